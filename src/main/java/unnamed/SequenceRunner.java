/*
 * Checks a list of property strings one after another on a single worker thread. Each property
 * goes through the shared connection as a SequenceCheckCommand, and the loop waits for the
 * connection to go idle before sending the next. The worker field doubles as the stop flag,
 * cleared by stop, by onError and by the finished loop. stop blocks until runAll's finally block
 * notifies it.
 */
package unnamed;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Checks a sequence of properties one by one on a worker thread.
 */
public final class SequenceRunner implements ErrorListener {

  private BinaryInput system;
  private ProcessSocketClient connection;
  private Vector items;
  private int delay;
  private Thread worker;
  private VerificationListener listener;
	
  public SequenceRunner( BinaryInput e, 
		                 ProcessSocketClient s,
                         Vector i,
                         int d, 
		                 VerificationListener l ) {
    system    = e;
    connection = s;
    items     = i;
    delay     = d;
    listener  = l;
  }
	
  public final void start() {
    // A second call while a worker exists does nothing.
    if ( worker == null ) {
      worker = new Thread() {
	      public final void run() {
	        runAll();
	      }
      };
      worker.start();
    }
  }

  public final synchronized void stop() {
    if ( worker != null ) {
      worker = null;
      connection.shutdown();
      try {
        wait();
      } catch ( InterruptedException e ) {
      }
    }
  }

  /**
   * Any reported connection error ends the loop after the current property.
   */
  public final void onError( Throwable error ) {
    worker = null;
  }
  
  private void runAll() {
    connection.awaitIdle();
    connection.addErrorListener( this );

    try {
      // Clearing worker from another thread ends the sequence before the next item.
      for ( int i = 0 ; i < items.size() && worker != null ; ++i ) {
	      final int index = i;
	      String item = (String)items.elementAt( i );
	      SwingUtilities.invokeLater( new Runnable() {
	        public final void run() {
	          listener.onPropertyStarted( index );
	        }
	      } );
        
	      connection.handleStreams( new SequenceCheckCommand( this, system, item, i ) );
	      // Waiting for idle keeps only one command on the connection at a time.
	      connection.awaitIdle();
      } 
    } finally {
      worker = null;
      connection.removeErrorListener( this );
      SwingUtilities.invokeLater( new Runnable() {
	      public final void run() {
	        listener.hideProgress();
	      }
      } );
      // Wakes the thread blocked in stop.
      synchronized ( this ) {
        notify();
      }
    }
  }

  public static final VerificationListener getListener( SequenceRunner runner ) {
    return runner.listener;
  }

  public static final int getDelay( SequenceRunner runner ) {
    return runner.delay;
  }
}
