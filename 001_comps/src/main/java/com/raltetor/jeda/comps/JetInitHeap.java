package com.raltetor.jeda.comps;

import java.io.File;

public class JetInitHeap {
	public JetInitHeap(String path) {
		// construct portable dynamic library name
		String libnm = System.mapLibraryName("JetInitHeap");
		// System.load needs a full file name, so the platform name is appended to the directory,
		// e.g. "libJetInitHeap.so" on Linux or "JetInitHeap.dll" on Windows.
		System.load(path + File.separator + libnm);
		// init() is native and can only run after the library above has loaded; calling it earlier
		// throws UnsatisfiedLinkError.
		JetInitHeap.init();
	}
	
	public JetInitHeap() {
		// Searches java.library.path for the platform-specific name before init() runs.
		System.loadLibrary("JetInitHeap");
		JetInitHeap.init();
	}

		/* MGLS License types */
		public static enum Mgls_lictype  {
			/* Floating (lmgrd) etc... */
			MGLS_FLOATING,
			/* Node locked licensing - counted */
			MGLS_NODELOCKED_COUNTED,
			/* Node locked licensing - un counted */
			MGLS_NODELOCKED_UNCOUNTED
			}


		/*
		 * Given that MGLS uses daemon (pd,lm_daemon) for license
		 * management, the lingering time will reduce the process overhead
		 * when used within a EDA environment. These constants define the
		 * lingering time
		 */

		public static final int MGLS_LINGER_OFF =		0;
		public static final int MGLS_LINGER_RECOMMENDED =  3;	// default time to linger
		public static final int MGLS_LINGER_MIN =		1;	// minimum linger time
		/**
		 * -1 is a sentinel for no limit rather than an upper bound, so range checks must not
		 * compare against it numerically.
		 */
		public static final int MGLS_LINGER_MAX =		-1;	// no linger limit on server
		
		/*
		 * With floating licenses there is a chance to check out a license
		 * from a server which deamon process aborted (or need to abort now)
		 * To check for this condition, a thread can launched which polls for
		 * lost connections (the default is to check after 180 seconds.
		 * The minimum value for this is 30 and max is 3600 seconds.
		 * Funtion 'initHeap()' will override to this value if option was issued using
		 * parm options and MGLS_LIC_POLLINIT.
		 * Function 'initQueue()' will override to this value if option was issued
		 * using parm options and MGLS_LIC_POLLINIT. This will become the default queue
		 * (there can only be on queue that has this poll value.
		 *
		 */
		public static final int MGLS_CHECK_MIN_INTERVAL = 30;
		/**
		 * Check interval in seconds: 30 to 3600, default 180 (3 minutes).
		 */
		public static final int MGLS_CHECK_DEFAULT_INTERVAL = 180;
		public static final int MGLS_CHECK_MAX_INTERVAL = 3600;

		/*
		 *  When a feature/resource is unavailable, a thread loop can be used to support
		 * re-attempts to that feature/resource. This value defines
		 * the time between retrys. Function 'initQueue()' will override to this value
		 * if option was issued using parm options and MGLS_LIC_POLLINIT. This will become
		 * the default queue (there can only be on queue that has this poll value.
		 */
		public static final int MGLS_RETRY_MIN_INTERVAL =(30); // seconds
		/**
		 * 60*3 = 180 seconds, the same default as the check interval.
		 */
		public static final int MGLS_RETRY_DEFAULT_INTERVAL=(60*3); // seconds
		/**
		 * 60*60 = 3600 seconds, one hour.
		 */
		public static final int MGLS_RETRY_MAX_INTERVAL =(60*60); // seconds
		
        public static final String JEDA_ERROR_NOLIB = "Problem loading MGLS runtime";

	
		/* Lost features */
        public class MglsLostFeatures {
        	/**
        	 * The constructor is private, and because the class is inner each instance needs an
        	 * enclosing JetInitHeap. A null feature or server makes new String throw
        	 * NullPointerException.
        	 */
        	private MglsLostFeatures(String feature,String server, boolean dongle_lost, int retry_count, long duration) {
        		this.granted_feature=new String(feature);
        		this.server=new String(server);
        		this.dongle_lost=dongle_lost;
        		this.retry_count=retry_count;
        		this.duration=duration;
        	}
        	// name of feature
    		public String granted_feature;
    		// name of serv where the feaure was retrieved
    		public String server;
    		// whether it was ptp/dongle
    		public boolean dongle_lost;
    		// number of retrys attempted
    		public int retry_count;
    		// how long was the feature lost before
    		// re-aquired
    		public long duration;
    		}

    	/**
    	 * Both constructors call this right after loading the library.
    	 */
    	private static native void init();
        /**************** Candidate Functons **************/
        /* Get heap candidates available */
        public native int[] heapCandidates(int heap_type);
    
        
        /* Open heap request */
        public native long initHeap(int type,String name);
    
        /* Options included */
        public native long initHeapAttrs(int type,String name,String path,int options);
        
        /* check Heap existence given type and name */
        public native boolean checkHeap(int type,String name);
        
        /* check Heap existence given type and name with attrs */
        public native boolean checkHeapAttrs(int type,String name,String path);
        
    	/*
    	 * check whether initHeapXXX() was successful
    	 */
        public native boolean heapConnectionOK();
        
        /*
         * release bound heap handle
         */
        public native boolean releaseLicenses(long heap);

        public native String getHeapName(int h);
        /* ************ Suporting functions **********/
		/* Ask MGLS the last error message */
		public native String getLasterror();
		
		/* note: If loading come from the pkginfo directory, path must be specified */
		public native boolean setLibPath(String path);
		
		/* Once loaded - set the pkginfo path */
		public native boolean setPkginfoPath(String path);
		
		/* connected to centralized server */
		public native boolean setHeapPath(String path);
		
		/* Ask mgls where is the license managers pointing to */
		public native String getHeapPath();
			
		/* Ask when does the license expire */
		public native int getHeapExpiration();
		/**
		 * Returns the raw type code; getHeapType turns it into Mgls_lictype.
		 */
		private native int cGetHeapType(); 
		/* Ask what is the heap bound to */
		public  Mgls_lictype  getHeapType() {
		    // The native type code is matched to the enum by ordinal, so MGLS_FLOATING must stay
		    // 0, NODELOCKED_COUNTED 1 and NODELOCKED_UNCOUNTED 2. Reordering or inserting
		    // constants changes the mapping.
		    int heap_type = cGetHeapType();
		    for (Mgls_lictype type:Mgls_lictype.values())  {
		      if (heap_type == type.ordinal()) {
			  
		          return type;
		      }
		    }
            // Any code outside 0..2, negative included, yields null, so callers must handle a null
            // type.
            return null;
		}
		
		public native String getHeapDisplay();

        /* Open Queue in order to perform  licensing operations */
		public native long initQueue( long heap, int type , String name);
        /* Options included */
		public native long initQueueAttrs( long heap, int type , String name,String path, int options );
		
		public native boolean setPollingException(int type,int code);
        /* Return a list of lost sessions to inform caller */
		public native MglsLostFeatures[] heapLost();
		public native boolean setHeapControlDefault();
		public native boolean setHeapControlExplicit();

		/*
		 * Make install to use signal service routines
		 */
		public native boolean installHeapInterruptHandler();
		
		/*
		 * set workstation to batch mode
		 */
		public native boolean setBatchMode();
		
		/*
		 * set workstation so libraries will not print anything to the screen
		 */
		public native boolean setNoErrMsgMode();
		
 		/*
 		 * set the workstation to make LICMULTIPLE mode
 		 * return false if failed
 		 */
		public native boolean setMultipleCounts();
        
 		/*
 		 * set the workstation to perform multiple invokes
 		 * return false if failed
 		 */
		public native boolean setLicPerInvoke();

		
}
