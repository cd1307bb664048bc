/*
 * Fetches a system's initial state through the command it extends, then resets the window's trace
 * view to that state on the Swing event thread. Connection failures are reported to the user; any
 * other error is rethrown unchanged. Both the result path and the connection-error path lower the
 * window's pending-task count.
 */
package unnamed;

import com.talvitec.gui.Main;

import javax.swing.SwingUtilities;

public final class InitialStateCallback
    extends InitialStateCommand
{
    private final SimulatorWindow owner;

    public InitialStateCallback(SimulatorWindow owner,
                                    BinaryInput pool)
    {
        super(pool);
        this.owner = owner;
    }

    public final void onResult(final SavedState state)
    {
        SwingUtilities.invokeLater(new Runnable()
	    {
		public final void run()
		{
		    owner.traceView.reset(owner.currentSystem(), state);
		    owner.pendingTasks--;
		}
	    });
    }

    public final void handleError(Throwable cause)
        throws Throwable
    {
        // Only connection problems are handled here. Every other throwable leaves through this
        // throw before any Runnable is queued.
        if (!(cause instanceof ConnectionException)) throw cause;
        // The message is copied into a final local so the Runnable, which runs later on the event
        // thread, can use it.
        final String message = cause.getMessage();
        SwingUtilities.invokeLater(new Runnable()
	    {
		public final void run()
		{
		    owner.pendingTasks--;
		    Main.infoError.showMessage("Cannot retrieve initial state: " + message);
		}
	    });
    }
}
