/*
 * Reports the progress and result of one property check to the listener of a SequenceRunner,
 * moving every callback onto the Swing event thread. reportCount starts a repeating progress
 * timer, and reportResults stops it and hands over the traces. The lock guards the timer field,
 * which the checking thread and the event thread both use.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Check command for one property of a <code>SequenceRunner</code> sequence.
 */
public final class SequenceCheckCommand extends ModelCheckCommand {

  private Object lock = new Object();
  /**
   * Position of the property in the sequence, passed along with each result.
   */
  private int index;
  private Timer timer;
  private final SequenceRunner runner;
  
  public SequenceCheckCommand( SequenceRunner r, 
		                       BinaryInput e, 
                               String property, 
                               int index ) {
    super( e, property );
    runner = r;
    this.index = index;
  }

  public final void reportChar( final char c ) {
    SwingUtilities.invokeLater( new Runnable() {
      public final void run() {
        SequenceRunner.getListener( runner ).onPropertyResult( index, c );
      }
    } );
  }
  
  public final void reportCount( final int count ) {
    timer = new Timer( SequenceRunner.getDelay( runner ), new ActionListener() {
      public final void actionPerformed( ActionEvent a ) {
        SequenceRunner.getListener( runner ).onProgress( progress );
      }
    } );

    SwingUtilities.invokeLater( new Runnable() {
      public final void run() {
        SequenceRunner.getListener( runner ).onStart( count );
        // reportResults may already have cleared the timer by the time this runs, so the timer
        // starts only if it is still set.
        synchronized ( lock ) {
          if ( timer != null ) {
	        timer.start();
	      }
        }
      }
    } );
  }
  
  public final void reportResults( final Vector traces, final Vector messages ) {
    synchronized ( lock ) {
      timer.stop();
      timer = null;
    }

    // Results are passed on only when both vectors are present; otherwise the timer is stopped and
    // the listener gets no finish call.
    if ( traces != null && messages != null ) {
      SwingUtilities.invokeLater( new Runnable() {
        public final void run() {
          SequenceRunner.getListener( runner ).onFinished( traces, messages );
        }
      } );
    }
  }
}
