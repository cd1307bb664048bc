package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * Controller for the handles of a transition's edge points: each registered element is drawn as a
 * small circle of NAIL_RADIUS at the point endPoint gives for it. The handles are not pinned, so
 * they show only while hovered, marked (their transition is hovered) or selected.
 */
public abstract class HandleController extends ElementController {
    /**
     * A single shape is reused by every paint call.
     */
    private Ellipse2D circle = new Ellipse2D.Double();

    public HandleController(int priority) {
        super(priority);
    }

    /** Centre of the handle drawn for the element. */
    public abstract Point2D endPoint(DocumentElement e);

    /** One unit wider than the circle on every side. */
    public final void updateBounds(LayoutContext store, DocumentElement e, int index) {
        Point2D p = endPoint(e);
        // The bounds reach one unit past the circle. For a radius of 3 at x = 10, the box spans 6
        // to 14.
        int r = GraphicsElement.NAIL_RADIUS + 1;
        store.setBounds(index, p.getX() - r, p.getY() - r, p.getX() + r, p.getY() + r);
    }

    public final void paint(LayoutContext store, int index, Graphics2D g) {
        Point2D p = endPoint((DocumentElement) store.getObject(index));
        int r = GraphicsElement.NAIL_RADIUS;
        // setFrame takes the top-left corner and the diameter, which is r + r.
        circle.setFrame(p.getX() - r, p.getY() - r, r + r, r + r);
        g.setColor(pickColor(store, index, GraphicsElement.NAIL_FILL_COL));
        g.fill(circle);
        g.setColor(GraphicsElement.NAIL_COL);
        g.draw(circle);
    }

    public final boolean hitTest(LayoutContext store, int index, double x, double y) {
        // A hit is any point within NAIL_RADIUS of the centre, rim included.
        return endPoint((DocumentElement) store.getObject(index)).distance(x, y)
            <= GraphicsElement.NAIL_RADIUS;
    }

    /** Only the hovered bit of the handle itself is set. */
    public final void setSelected(LayoutContext store, int index, boolean flag) {
        // Only this handle is repainted.
        store.setHovered(index, flag);
        canvas.repaintElement(index);
    }
}
