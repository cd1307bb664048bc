/*
 * Reacts to a change of the main frame's selected tab. Zoom to fit is enabled only on the editor
 * tab, and the editor is cleared. Moving from the editor to the simulator or the verifier triggers
 * a syntax check when the current document object differs from the last checked one and no check
 * is running. The new index is then recorded as the previous tab.
 */
package unnamed;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ZoomTabListener
    implements ChangeListener
{

    private final MainFrame owner;
    
    public ZoomTabListener(MainFrame owner)
    {
        this.owner = owner;
    }

    public final void stateChanged(ChangeEvent changeevent)
    {
        int i = MainFrame.getTabs(owner).getSelectedIndex();
        // The action is enabled only when the editor tab is selected, and disabled on every other
        // tab.
        MainFrame.getAction(owner, "zoomToFitAction").setEnabled(i == MainFrame.getEditorTab(owner));
        MainFrame.getEditor(owner).clearAll();
        // leaving the editor for the simulator or verifier with a changed model triggers a check
        if((i == MainFrame.getSimulatorTab(owner) || i == MainFrame.getVerifierTab(owner)) && MainFrame.getDocumentHolder(owner).value != MainFrame.getCheckedDocument(owner) && MainFrame.getPreviousTab(owner) == MainFrame.getEditorTab(owner) && !MainFrame.isChecking(owner))
            SwingUtilities.invokeLater(new Runnable() {

                // The check is posted to run after this event has been handled.
                public final void run()
                {
                    MainFrame.runSyntaxCheck(owner);
                }

            });
        // The tab is recorded last so that the condition above compares against the tab being
        // left. For example, editor to verifier runs a check, but verifier to simulator does not.
        MainFrame.setPreviousTab(owner, i);
    }

}
