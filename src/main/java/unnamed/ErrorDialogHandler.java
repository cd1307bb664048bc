/*
 * Shows error dialogs that use the stored title and are parented to the stored frame; showError
 * builds its message from the throwable's text.
 */
package unnamed;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class ErrorDialogHandler extends BaseElement {
    public String title;
    public JFrame frame;
    
    public ErrorDialogHandler(JFrame frm, String t) {
        title = t;
        frame = frm;
    }
    
    public final boolean showMessage(String msg) {
        // The method always returns true.
        JOptionPane.showMessageDialog(frame, msg, title, JOptionPane.ERROR_MESSAGE);
        return true;
    }
    
    /**
     * msg is appended directly after the throwable's toString with no separator, so any spacing
     * has to come from msg itself.
     */
    public final boolean showError(Throwable t, String msg) {
        return showMessage("Caught unexpected " + t + msg);
    }
}
