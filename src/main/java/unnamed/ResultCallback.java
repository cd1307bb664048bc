/*
 * Syntax check callback that hands its results to the Swing event thread. When verification
 * succeeds, the compiled system is stored in the given holder and then the problems are shown.
 * When it fails, only the problems are shown. The busy state is not changed here.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import java.util.Vector;

import javax.swing.SwingUtilities;

public final class ResultCallback extends SyntaxCheckCommand
{

    private final ObservableHolder systemHolder;
    private final MainFrame owner;

    public ResultCallback(MainFrame owner, TalvitecDocument document, ObservableHolder systemHolder)
    {
        super(document);
        this.owner = owner;
        this.systemHolder = systemHolder;
    }

    public final void onVerified(Vector vector, final BinaryInput binaryinput)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public final void run()
            {
                systemHolder.setValue(binaryinput);
            }
        });
        // Both outcomes show the problem list. Since invokeLater keeps order, the holder is
        // updated before the problems are shown.
        onSyntaxErrors(vector);
    }

    public final void onSyntaxErrors(final Vector vector)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public final void run()
            {
                MainFrame.showErrors(owner, vector);
            }
        });
    }

}
