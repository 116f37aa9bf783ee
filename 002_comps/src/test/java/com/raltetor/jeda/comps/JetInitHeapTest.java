/*
 * Tests the class against the native library. All tests share one instance, built once in load(),
 * because a second construction throws. JUnit fixes no test order, so each test that depends on
 * the licence path or the message prefix sets it first. Every checkout is refused with -1. Each
 * refusal is recorded in the last error text, the errno and a FLEX error record, and the setters
 * and mode switches are checked only for their results and kept values.
 */
package com.raltetor.jeda.comps;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Runs the class on libJetInitHeap.so: the JNI layer and the stand-in runtime, which refuses every licence.
public class JetInitHeapTest {

	private static final String LIBRARY_FOLDER = System.getProperty( "java.library.path" );
	/**
	 * Shared by every test, so the path, prefix and modes set in one test carry over into the
	 * next.
	 */
	private static JetInitHeap mgls;

	@BeforeClass
	public static void load() {
		mgls = new JetInitHeap( LIBRARY_FOLDER );
		// Called once, before any test runs, so every test runs in this mode.
		mgls.setNoErrMsgMode();
	}

	@Test
	public void loadsOnceOnly() {
		assertEquals( JetInitHeap.MGLS_MAX_TIMEOUT_DEFAULT, mgls.getHeapMaxTimeout() );
		try {
			// Both the no-argument constructor and the folder constructor throw
			// IllegalStateException once an instance exists, which is why load() builds the only
			// one.
			new JetInitHeap();
			fail();
		} catch( IllegalStateException expected ) {
		}
		try {
			new JetInitHeap( LIBRARY_FOLDER );
			fail();
		} catch( IllegalStateException expected ) {
		}
	}

	@Test
	public void checkoutIsRefusedWithItsReason() {
		// Set here rather than assumed, because another test may run first and leave the path
		// null.
		mgls.setHeapPath( "1717@localhost" );
		mgls.setHeapErrMsgPrefix( "jeda: " );
		assertEquals( -1, mgls.initHeap( 0, "falcon" ) );
		// The prefix set just before is prepended to the last error message.
		assertTrue( mgls.getLasterror().startsWith( "jeda: " ) );
		assertTrue( mgls.getLasterror().contains( "falcon" ) );
		assertEquals( -1, mgls.initHeapAttrs( 0, "spice", "attr", 1 ) );
		assertTrue( mgls.getLasterror().contains( "spice" ) );
		assertEquals( -1, mgls.initQuantityHeap( 0, "quill", 2 ) );
		assertTrue( mgls.getLasterror().contains( "quill" ) );
		// The errno reflects only the latest refusal: with a server path set, the request failed.
		assertEquals( JetInitHeap.Mgls_errno.MGLS_license_request_failed, mgls.getHeapErrno() );
	}

	@Test
	public void errorFollowsLicencePath() {
		// With a null path the errno is MGLS_no_license_source and existsHeap reports ERROR. With
		// "1717@localhost" the request fails instead and existsHeap reports UNAVAILABLE, so both
		// results follow the path set just before.
		mgls.setHeapPath( null );
		assertEquals( -1, mgls.initHeap( 0, "falcon" ) );
		assertEquals( JetInitHeap.Mgls_errno.MGLS_no_license_source, mgls.getHeapErrno() );
		assertEquals( JetInitHeap.Mgls_exists.ERROR, mgls.existsHeap( 0 ) );
		mgls.setHeapPath( "1717@localhost" );
		assertEquals( -1, mgls.initHeap( 0, "falcon" ) );
		assertEquals( JetInitHeap.Mgls_errno.MGLS_license_request_failed, mgls.getHeapErrno() );
		assertEquals( JetInitHeap.Mgls_exists.UNAVAILABLE, mgls.existsHeap( 0 ) );
	}

	@Test
	public void queueIsRefused() {
		// The queue setting is accepted with true, yet each queued checkout is still refused.
		assertTrue( mgls.setHeapQueue( JetInitHeap.Mgls_queue.MGLS_QUEUE_NOT ) );
		assertEquals( -1, mgls.initQueue( 0, 0, "falcon" ) );
		assertTrue( mgls.getLasterror().contains( "falcon" ) );
		assertEquals( -1, mgls.initQueueAttrs( 0, 0, "spice", "attr", 1 ) );
		assertTrue( mgls.getLasterror().contains( "spice" ) );
	}

	@Test
	public void noLicenceCanBeHad() {
		assertFalse( mgls.checkHeap( 0, "falcon" ) );
		assertFalse( mgls.checkHeapAttrs( 0, "falcon", "attr" ) );
		assertEquals( JetInitHeap.Mgls_check.UNAVAILABLE, mgls.checkInuseHeap( 0, "falcon" ) );
		assertEquals( JetInitHeap.Mgls_check.UNAVAILABLE, mgls.checkInuseHeapAttrs( 0, "falcon", "attr" ) );
		assertEquals( 0, mgls.heapCandidates( 0 ).length );
	}

	@Test
	public void releasingUnknownTransactionFails() {
		// Id 42 was never handed out, so the release returns false with MGLS_trans_id_not_found,
		// and the id appears in the message.
		assertFalse( mgls.releaseLicenses( 42 ) );
		assertEquals( JetInitHeap.Mgls_errno.MGLS_trans_id_not_found, mgls.getHeapErrno() );
		assertTrue( mgls.getLasterror().contains( "42" ) );
		assertFalse( mgls.releaseQuantity( 43, 1 ) );
		assertTrue( mgls.getLasterror().contains( "43" ) );
		// Cleaning still succeeds when nothing is held.
		assertTrue( mgls.cleanHeap() );
	}

	@Test
	public void stateShowsNothingHeld() {
		assertFalse( mgls.heapConnectionOK() );
		assertNull( mgls.getHeapType() );
		assertEquals( -1, mgls.getHeapExpiration() );
		assertNull( mgls.getHeapName( 0 ) );
		// Mirrors the DISPLAY environment variable; if it is unset, both sides are null and the
		// check still passes.
		assertEquals( System.getenv( "DISPLAY" ), mgls.getHeapDisplay() );
		assertEquals( -1, mgls.whichHeap( 1 ) );
		// The sum of three lengths is zero only if each length is zero.
		assertEquals( 0, mgls.containsHeap( 0 ).length + mgls.listHeap().length + mgls.memberHeap( 0 ).length );
		assertEquals( 0, mgls.countHeap( 0, "falcon", 0 ) );
		assertEquals( 0, mgls.infoHeap().length );
		assertEquals( -1, mgls.getFeatureTimeoutHeap( 1 ) );
		assertEquals( -1, mgls.getHeapPid( "/tmp" ) );
	}

	@Test
	public void refusalIsTheFlexError() {
		mgls.setHeapPath( "1717@localhost" );
		// The return value is ignored; the call is made only for the FLEX error record it leaves.
		mgls.initHeap( 0, "falcon" );
		JetInitHeap.Mgls_FLEX_err[] errors = mgls.ferrsHeap();
		// One refused request gives exactly one record: the requested feature, no actual feature,
		// status -1, the path as the server, and the same text as the last error.
		assertEquals( 1, errors.length );
		assertEquals( "falcon", errors[0].req_feat );
		assertNull( errors[0].act_feat );
		assertEquals( -1, errors[0].flex_stat );
		assertEquals( "1717@localhost", errors[0].server );
		assertEquals( mgls.getLasterror(), errors[0].flex_err );
		assertEquals( 0, mgls.heapLost().length );
	}

	@Test
	public void pathsAreKept() {
		// Each setter returns true, and each getter checked returns the value last set.
		assertTrue( mgls.setLibPath( "/opt/mgls/lib" ) );
		assertTrue( mgls.setPkginfoPath( "/opt/mgls/pkginfo" ) );
		assertEquals( "/opt/mgls/pkginfo", mgls.getPkginfoPath() );
		assertTrue( mgls.setHeapPath( "1717@localhost" ) );
		assertEquals( "1717@localhost", mgls.getHeapPath() );
		assertTrue( mgls.setHeapErrMsgPrefix( "jeda: " ) );
		assertEquals( "jeda: ", mgls.getHeapErrMsgPrefix() );
		assertTrue( mgls.setHeapEnvIncludeLicenses( "falcon" ) );
		assertEquals( "falcon", mgls.getHeapEnvIncludeLicenses() );
		assertTrue( mgls.setHeapEnvExcludeLicenses( "spice" ) );
		assertEquals( "spice", mgls.getHeapEnvExcludeLicenses() );
	}

	@Test
	public void modesAreKept() {
		assertTrue( mgls.setBatchMode() );
		assertTrue( mgls.setMultipleCounts() );
		assertTrue( mgls.getMultipleCounts() );
		// An argument of 0 turns the setting off, while the no-argument form turns it on.
		assertTrue( mgls.setMultipleCounts( 0 ) );
		assertFalse( mgls.getMultipleCounts() );
		assertTrue( mgls.setLicPerInvoke() );
		assertTrue( mgls.getLicPerInvoke() );
		assertTrue( mgls.setLicPerInvoke( 0 ) );
		assertFalse( mgls.getLicPerInvoke() );
		assertTrue( mgls.setHeapControlDefault() );
		assertTrue( mgls.setHeapControlExplicit() );
		assertTrue( mgls.setHeapVfork() );
		assertTrue( mgls.getHeapVfork() );
		assertTrue( mgls.setHeapLicenseSearch() );
		assertTrue( mgls.getHeapLicenseSearch() );
		assertTrue( mgls.setPollingException( 1, 1 ) );
		assertTrue( mgls.installHeapInterruptHandler() );
		assertTrue( mgls.installHeapInterruptHandler( 0, 2, 10 ) );
		// The same call that accepts 2 as its second argument rejects 999 with false.
		assertFalse( mgls.installHeapInterruptHandler( 0, 999, 10 ) );
	}
}
