/*
 * Callback for a syntax check started from the main frame. Each outcome is handed to the Swing
 * event thread, which clears the busy flag before showing anything. A verified model shows the
 * stored errors of the query at index, then the check's own problems, and places the compiled
 * system in the system holder. A failed check shows the problems with a notice, and a connection
 * failure first empties the request queue and disconnects.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core.TalvitecDocument;

import java.util.Vector;

import javax.swing.SwingUtilities;

public final class FailureCallback extends SyntaxCheckCommand
{

    private final int index;
    
    private final MainFrame owner;
    
    public FailureCallback(MainFrame owner, TalvitecDocument document, int index)
        throws Throwable
    {
        super(document);
        this.owner = owner;
        this.index = index;
    }

    public final void handleError(final Throwable e)
        throws Throwable
    {
        // Only connection failures are handled here; any other throwable propagates unchanged to
        // the caller.
        if(!(e instanceof ConnectionException))
            throw e;
        MainFrame.getConnection(owner).clearQueue();
        MainFrame.getConnection(owner).disconnect();
        SwingUtilities.invokeLater(new Runnable() {

            public final void run()
            {
                MainFrame.setBusy(owner, false);
                e.printStackTrace();
                Main.infoError.showMessage(e.getMessage());
            }

        });
    }

    public final void onVerified(final Vector vector, final BinaryInput result)
    {
        SwingUtilities.invokeLater(new Runnable() {

            public final void run()
            {
                MainFrame.setBusy(owner, false);
                // The stored errors for the query at index are passed to showErrors before the
                // problems of this check.
                MainFrame.showErrors(owner, MainFrame.getQueryErrors(owner, index));
                MainFrame.showErrors(owner, vector);
                MainFrame.getSystemHolder(owner).setValue(result);
            }

        });
    }

    public final void onSyntaxErrors(final Vector vector)
    {
        SwingUtilities.invokeLater(new Runnable() {

            public final void run()
            {
                MainFrame.setBusy(owner, false);
                MainFrame.showErrors(owner, vector);
                Main.infoError.showMessage("Syntax errors found. The simulator\nand verifier have not been updated");
            }

        });
    }

}
