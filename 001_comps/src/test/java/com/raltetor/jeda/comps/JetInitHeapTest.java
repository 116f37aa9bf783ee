/*
 * Checks that a refused checkout of "falcon" returns -1 and names the feature in the last error,
 * and that nothing is then held: no lost heaps and no heap type.
 */
package com.raltetor.jeda.comps;

import static org.junit.Assert.*;

import org.junit.Test;

// 001_comps's class on the one libJetInitHeap.so that 002_comps builds.
public class JetInitHeapTest {

	@Test
	public void runsOnTheSameLibrary() {
		JetInitHeap mgls = new JetInitHeap( System.getProperty( "java.library.path" ) );
		mgls.setNoErrMsgMode();
		assertEquals( -1, mgls.initHeap( 0, "falcon" ) );
		assertTrue( mgls.getLasterror().contains( "falcon" ) );
		assertEquals( 0, mgls.heapLost().length );
		assertNull( mgls.getHeapType() );
	}
}
