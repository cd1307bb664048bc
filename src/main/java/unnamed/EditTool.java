/*
 * Base for editing tools. Subclasses must supply a label and an enabled state, and may override
 * any of the empty cancel, deactivate, action and mouse hooks; each mouse hook also receives a
 * Point2D position.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public abstract class EditTool {
    public abstract String getLabel();
    public abstract boolean isEnabled();
    public void cancel() {}
    public void deactivate() {}
    public void onAction(ActionEvent e) {}
    public void mousePressed(MouseEvent e, Point2D p) {}
    public void mouseDragged(MouseEvent e, Point2D p) {}
    public void mouseReleased(MouseEvent e, Point2D p) {}
    public void mouseMoved(MouseEvent e, Point2D p) {}
    public void mouseClicked(MouseEvent e, Point2D p) {}
    public void mouseExited(MouseEvent e, Point2D p) {}
}
