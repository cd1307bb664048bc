/*
 * Receives the enabled transitions for one saved state and passes them to the simulator window on
 * the Swing event thread. The window then re-selects the matching transition. On success and on
 * error it lowers the window's pending-task count.
 */
package unnamed;

import java.util.Vector;

import javax.swing.SwingUtilities;

public final class GetTransitionsCallback
    extends GetTransitionsCommand
{
    private final SimulatorWindow owner;

    public GetTransitionsCallback(SimulatorWindow owner,
					   BinaryInput pool,
					   SavedState source)
        throws Throwable
    {
        super(pool, source);
        this.owner = owner;
    }

    public final void handleResult(final Vector transitions)
    {
        SwingUtilities.invokeLater(new Runnable()
	    {
		public final void run()
		{
		    owner.setTransitions(transitions);
		    owner.restoreSelection();
		    owner.pendingTasks--;
		}
	    });
    }

    public final void handleError(Throwable cause)
        throws Throwable
    {
        SwingUtilities.invokeLater(new Runnable()
	    {
		public final void run()
		{
		    owner.pendingTasks--;
		}
	    });
        // The counter is lowered on the event thread, but the error still propagates to the caller
        // right away.
        throw cause;
    }

}
