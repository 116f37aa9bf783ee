/*
 * Wraps a native library named JetInitHeap behind one Java object: a constructor loads the
 * library, either from the JVM library path or from a given directory, then runs the static native
 * init before any instance method can be reached. Nearly every method is a native call; the few
 * Java bodies translate native results, turning a -1 status into false, an integer ordinal into
 * Mgls_lictype, and a null status into Mgls_exists.ERROR. The inner classes and enums are result
 * types that the native side returns as values or arrays. A static flag allows only one instance
 * per class loader.
 */
package com.raltetor.jeda.comps;

import java.io.File;

public class JetInitHeap {

	public static final String JEDA_ERROR_NOLIB = "Problem loading MGLS runtime";

	/**
	 * Order matters: the Mgls_licinfo constructor and getHeapType both match native integers
	 * against ordinal(), so 0 is MGLS_FLOATING, 1 MGLS_NODELOCKED_COUNTED and 2
	 * MGLS_NODELOCKED_UNCOUNTED; reordering the constants changes that mapping.
	 */
	public enum Mgls_lictype {
		MGLS_FLOATING,
		MGLS_NODELOCKED_COUNTED,
		MGLS_NODELOCKED_UNCOUNTED
	};

	/**
	 * existsHeap also returns ERROR when the native call yields null, so its callers never receive
	 * null.
	 */
	public enum Mgls_exists {
		AVAILABLE,
		UNAVAILABLE,
		ERROR
	};

	/**
	 * Non-static inner class, so each instance is bound to an enclosing JetInitHeap; the private
	 * constructor keeps other Java classes from building one, and heapLost returns arrays of it.
	 */
	public class MglsLostFeatures {
		public String granted_feature;
		public String server;
		public boolean dongle_lost;
		public int retry_count;
		public long duration;

		private MglsLostFeatures( String feature, String svr, boolean lost, int cnt, long time ) {
			// Copying with new String throws NullPointerException if feature or svr is null, so
			// both must be present.
			granted_feature = new String( feature );
			server = new String( svr );
			dongle_lost = lost;
			retry_count = cnt;
			duration = time;
		}
	}

	public class Mgls_FLEX_err {
		public int flex_stat;
		public String req_feat;
		public String act_feat;
		public String server;
		public String flex_err;

		private Mgls_FLEX_err( String req, String act, int stat, String srv, String err ) {
			req_feat = new String( req );
			// Unlike the other strings, act may be null and stays null; req, srv and err must be
			// non-null or the copy throws.
			act_feat = ( act != null ) ? new String( act ) : null;
			flex_stat = stat;
			server = new String( srv );
			flex_err = new String( err );
		}
	}

	public class Mgls_licinfo {
		public String feature_name;
		public Mgls_lictype     license_type;
		public int     expiration_info;
		public String serial_number;
		public int     count;
		public int     granted_application_id;
		public String server_hostid;
		public int     exact_access_year;
		public int     exact_access_month;
		public String granted_location;

		/**
		 * fname, snum, shostid and loc must be non-null, since each is copied with new String;
		 * infoHeap returns arrays of these objects.
		 */
		private Mgls_licinfo( String fname,         int ltype,                int expire,
				String snum,          int cnt,                  int id,
				String shostid,       int year,                 int month,
				String loc            ) {
			feature_name = new String( fname );
			// license type arrives as the ordinal of Mgls_lictype
			for( Mgls_lictype type : Mgls_lictype.values() ) {
				// No break is needed because ordinals are distinct; an ltype outside 0..2, such as
				// 5, matches nothing and leaves license_type null.
				if ( ltype == type.ordinal() )
					license_type = type;
			}
			expiration_info = expire;
			serial_number = new String( snum );
			count = cnt;
			granted_application_id = id;
			server_hostid = new String( shostid );
			exact_access_year = year;
			exact_access_month = month;
			granted_location = new String( loc );
		}
	}

	public enum Mgls_queue {
		MGLS_STAT_MAXUSERS,
		MGLS_QUEUE_DEFAULT,
		MGLS_QUEUE_NOT
	};

	public enum Mgls_check {
		UNAVAILABLE,
		AVAILABLE,
		INUSE
	};

	public enum Mgls_errno {
		MGLS_problem_starting_child,
		MGLS_no_mgls_home,
		MGLS_no_falconfw_license,
		MGLS_pkginfofile_corrupt,
		MGLS_svr_comm_failure,
		MGLS_license_file_problem,
		MGLS_unknown_attribute,
		MGLS_error_in_set_lou,
		MGLS_pkginfofile_not_found,
		MGLS_problem_locating_runtime,
		MGLS_malloc_failure,
		MGLS_persistent_lic_problem,
		MGLS_license_request_failed,
		MGLS_invalid_license_version,
		MGLS_subversion_detected,
		MGLS_somesort_of_failure,
		MGLS_comm_failure,
		MGLS_flexlm_failure,
		MGLS_no_license_source,
		MGLS_no_license_at_server,
		MGLS_invalid_hostid,
		MGLS_license_info_error,
		MGLS_flexlm_server_too_old,
		MGLS_maxusers,
		MGLS_some_ok,
		MGLS_free_bad_transids,
		MGLS_license_excluded,
		MGLS_waiting_in_queue,
		MGLS_checking_queue_status,
		MGLS_reconnect_in_progress,
		MGLS_reconnect_done,
		MGLS_waiting_for_response,
		MGLS_trans_id_not_found,
		MGLS_exp_warning_msg,
		MGLS_attr_out_of_range,
		MGLS_queue_not_requested,
		MGLS_lost_license,
		MGLS_lost_connection,
		MGLS_somesort_of_warning,
		MGLS_wont_override_env,
		MGLS_checkin_warning,
		MGLS_flexlm_warning,
		MGLS_unknown_license_name,
		MGLS_unknown_license_id,
		MGLS_invalid_version_num,
		MGLS_lost_asynch,
		MGLS_value_out_of_range,
		MGLS_values_out_of_range,
		MGLS_quantity_exceeds_checkedout,
		MGLS_lost_features_at_freeq,
		MGLS_all_checked_in,
		MGLS_not_atomic_id,
		MGLS_UNKNOWN_ERROR,
		MGLS_OK
	};


	/**
	 * Linger bounds: 0 is off, usable values run from 1 to 2147483646 (Integer.MAX_VALUE - 1), and
	 * 3 is the recommended value.
	 */
	public static final int MGLS_LINGER_OFF = 0;
	public static final int MGLS_LINGER_RECOMMENDED = 3;
	public static final int MGLS_LINGER_MIN = 1;
	public static final int MGLS_LINGER_MAX = Integer.MAX_VALUE - 1;

	/**
	 * Check and retry intervals share one range, 30 to 3600 with 180 as default; the retry count
	 * runs 1 to 20, and its default equals the maximum.
	 */
	public static final int MGLS_CHECK_MIN_INTERVAL = 30;
	public static final int MGLS_CHECK_DEFAULT_INTERVAL = 180;
	public static final int MGLS_CHECK_MAX_INTERVAL = 3600;

	public static final int MGLS_RETRY_MIN_INTERVAL = 30;
	public static final int MGLS_RETRY_DEFAULT_INTERVAL = 180;
	public static final int MGLS_RETRY_MAX_INTERVAL = 3600;

	public static final int MGLS_RETRY_CNT_MIN = 1;
	public static final int MGLS_RETRY_CNT_DEFAULT = 20;
	public static final int MGLS_RETRY_CNT_MAX = 20;

	public static final int MGLS_COUNT_DEFAULT = 0;
	public static final int MGLS_MAX_TIMEOUT_DEFAULT = 900;

	/**
	 * Static, so it is shared by every construction attempt and set only after the library loads
	 * and init returns; if either throws, it stays false and a later construction may try again.
	 */
	private static boolean isInitialized = false;

	public JetInitHeap() {
		// A second construction, through either constructor, throws IllegalStateException before
		// touching the library.
		if( isInitialized )
			throw new IllegalStateException( "JetInitHeap must be a singleton" );
		// loadLibrary searches java.library.path for the platform file name of JetInitHeap, and
		// init runs straight after, before the instance exists.
		System.loadLibrary( "JetInitHeap" );
		init();
		isInitialized = true;
	}

	public JetInitHeap( String path ) {
		if( isInitialized )
			throw new IllegalStateException( "JetInitHeap must be a singleton" );
		// mapLibraryName adds the platform prefix and suffix, e.g. libJetInitHeap.so on Linux or
		// JetInitHeap.dll on Windows, so path names only the directory; System.load needs the
		// joined result to be an absolute path.
		String libName = System.mapLibraryName( "JetInitHeap" );
		System.load( path + File.separator + libName );
		init();
		isInitialized = true;
	}

	// native-side initialization, run once after the library is loaded
	private static native void init();

	public native long initHeap( int heap, String name );

	public native long initHeapAttrs( int heap, String name, String attr, int attr_val );

	public native boolean checkHeap( int heap, String name );

	public native boolean checkHeapAttrs( int heap, String name, String attr );

	public native boolean heapConnectionOK();

	public native boolean setMultipleCounts();

	public native boolean setLicPerInvoke();

	public native boolean installHeapInterruptHandler();

	private native int cInstallHeapInterruptHandler( int action, int sig, int queueingTime );
	// the native call reports failure with -1
	public boolean installHeapInterruptHandler( int action, int sig, int queueingTime ) {
		// Only -1 counts as failure; any other return, including other negative values, gives
		// true.
		if ( -1 == cInstallHeapInterruptHandler( action, sig, queueingTime ) )
			return false;
		return true;
	}

	public native boolean setBatchMode();

	public native boolean setNoErrMsgMode();

	public native boolean releaseLicenses( long transId );

	public native String getLasterror();

	public native boolean setLibPath( String libPath );

	public native boolean setPkginfoPath( String pkginfoPath );

	public native boolean setHeapPath( String heapPath );

	public native String getHeapPath();

	public native int getHeapExpiration();

	private native int cGetHeapType();
	// maps the native ordinal to Mgls_lictype; -1 or an unknown value gives null
	public Mgls_lictype getHeapType() {
		int type = cGetHeapType();
		if ( -1 == type )
			return null;
		for( Mgls_lictype t : Mgls_lictype.values() ) {
			if ( type == t.ordinal() )
				return t;
		}
		return null;
	}

	public native String getHeapName( int index );

	public native String getHeapDisplay();

	public native long initQueue( long transId, int type, String name );

	public native long initQueueAttrs( long transId, int type, String name, String attr, int value );

	public native boolean setPollingException( int action, int enable );

	/**
	 * The returned elements are created by native code, which JNI allows despite the private
	 * constructor.
	 */
	public native MglsLostFeatures[] heapLost();

	public native boolean setHeapControlDefault();

	public native boolean setHeapControlExplicit();

	public native int[] heapCandidates( int candidate );

	public native boolean cleanHeap();

	private native Mgls_exists cExistsHeap( int checkout );
	// a null result from the native side is reported as ERROR
	public Mgls_exists existsHeap( int checkout ) {
		Mgls_exists status = cExistsHeap( checkout );
		if ( null == status )
			return Mgls_exists.ERROR;
		return status;
	}

	public native int whichHeap( long transId );

	public native int[] containsHeap( int index );

	public native int[] listHeap();

	public native int[] memberHeap( int index );

	public native Mgls_FLEX_err[] ferrsHeap();

	public native long initQuantityHeap( int checkout, String name, int quantity );

	public native boolean releaseQuantity( long id, int quantity );

	public native long countHeap( int flag, String name, long ref);

	public native Mgls_licinfo[] infoHeap();

	/**
	 * The enum constant itself is handed to native code, not its ordinal.
	 */
	public native boolean setHeapQueue( Mgls_queue queue );

	public native long getFeatureTimeoutHeap( long transId );

	public native long getHeapMaxTimeout();

	private native boolean cSetMultipleCounts( int flag );
	/**
	 * Overloads the no-argument native setMultipleCounts; flag reaches the private native
	 * unchanged and its result is returned as is.
	 */
	public boolean setMultipleCounts( int flag ) {
		return cSetMultipleCounts( flag );
	}

	public native boolean getMultipleCounts();

	public native Mgls_check checkInuseHeap( int index, String name );

	public native Mgls_check checkInuseHeapAttrs( int index, String name, String attr );

	private native boolean cSetLicPerInvoke( int flag );
	/**
	 * Same pattern as setMultipleCounts(int): flag passes unchanged to cSetLicPerInvoke, beside
	 * the separate no-argument native.
	 */
	public boolean setLicPerInvoke( int flag ) {
		return cSetLicPerInvoke( flag );
	}

	public native boolean getLicPerInvoke();

	public native boolean setHeapErrMsgPrefix( String msg );

	public native String getHeapErrMsgPrefix();

	public native boolean setHeapEnvIncludeLicenses( String includeLicenses );

	public native String getHeapEnvIncludeLicenses();

	public native boolean setHeapEnvExcludeLicenses( String excludeLicenses );

	public native String getHeapEnvExcludeLicenses();

	public native String getPkginfoPath();

	/**
	 * Unlike getLasterror, which returns text, this returns the last status as an Mgls_errno
	 * constant.
	 */
	public native Mgls_errno getHeapErrno();

	public native int getHeapPid( String path );

	public native boolean setHeapVfork();

	public native boolean getHeapVfork();

	public native boolean setHeapLicenseSearch();

	public native boolean getHeapLicenseSearch();
	}
