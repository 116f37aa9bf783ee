import com.raltetor.jeda.comps.JetInitHeap;

// Asks the licence path given first for each feature named after it, and prints what it got.
public class Checkout {
	public static void main( String[] args ) {
		JetInitHeap mgls = new JetInitHeap();
		// The first argument, the licence path, must be present.
		mgls.setHeapPath( args[0] );
		for( int i = 1; i < args.length; i++ ) {
			long id = mgls.initHeap( 0, args[i] );
			if ( -1 == id ) {
				System.out.println( args[i] + ": refused: " + mgls.getLasterror() + " (" + mgls.getHeapErrno() + ")" );
			} else {
				System.out.println( args[i] + ": transaction " + id );
				// Each granted licence is released before the next request.
				mgls.releaseLicenses( id );
			}
		}
		mgls.cleanHeap();
	}
}
