/*
 * Draws states, which are Location elements, as circles and keeps them in the layout store. Only
 * locations are registered, and each is pinned. paint can add a ring for the template's initial
 * state and an arc for a committed or urgent child. Adding or removing a committed or urgent
 * child, or changing the init element's ref, only repaints the affected location and does not
 * re-lay out anything. The draw helpers share the arc and circle shape objects, and each helper
 * resets the shape's geometry before drawing it.
 */
package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.MutationEvent;

public class StateController extends ElementController {
    /**
     * radius and diameter both come from GraphicsElement.STATE_RADIUS, and diameter is always
     * twice radius.
     */
    private final int radius = GraphicsElement.STATE_RADIUS, diameter =
        2 * GraphicsElement.STATE_RADIUS;

    private Arc2D arc = new Arc2D.Double(Arc2D.OPEN);

    private Ellipse2D circle = new Ellipse2D.Double();

    /**
     * Kinds used in setSelected: nameKind marks NameElement children and
     * invariantKind marks LabelElement children.
     */
    private int invariantKind, nameKind;

    public StateController(int priority, int invariantKind, int nameKind) {
        super(priority);
        this.invariantKind = invariantKind;
        this.nameKind = nameKind;
    }

    /**
     * This returns false here and is not final, so a subclass can override it to get the inner
     * emphasis dot drawn.
     */
    public boolean isEmphasized(DocumentElement f) {
        return false;
    }

    private void drawCircle(Graphics2D g, double x, double y, int radius,
        Color color) {
        // setFrame takes a top-left corner and a size, so the circle is centred on (x, y) with a
        // width of 2 × radius.
        circle.setFrame(x - radius, y - radius, radius + radius,
            radius + radius);
        g.setColor(color);
        g.draw(circle);
    }

    private void drawArc(Graphics2D g, double x, double y, int radius,
        Color color, int a, int e) {
        // a is the start angle and e is the angular extent, both in degrees.
        arc.setArcByCenter(x, y, radius, a, e, Arc2D.OPEN);
        g.setColor(color);
        g.draw(arc);
    }

    private void drawFilledCircle(Graphics2D g, double x, double y, int radius,
        Color borderColor, Color fillColor) {
        circle.setFrame(x - radius, y - radius, radius + radius,
            radius + radius);
        // The fill is drawn first and the outline second, so the border stays visible on top.
        g.setColor(fillColor);
        g.fill(circle);
        g.setColor(borderColor);
        g.draw(circle);
    }

    private void fillCircle(Graphics2D g, double x, double y, int radius,
        Color color) {
        circle.setFrame(x - radius, y - radius, radius + radius,
            radius + radius);
        g.setColor(color);
        g.fill(circle);
    }

    /**
     * Only locations are registered, and they are pinned (bit 8). Anything else returns
     * -1, which callers treat as not inserted.
     */
    public final int insertElement(LayoutContext store, DocumentElement e) {
        if (e instanceof Location) {
            // The base insert also sets the bounds. Pinning happens after the index is known.
            int index = super.insertElement(store, e);
            store.setPinned(index, true);
            return index;
        }
        return -1;
    }

    public final void updateBounds(LayoutContext store, DocumentElement e,
        int index) {
        Point2D position;
        // x and y are the top-left corner of the circle's square. For example, with a radius of 10
        // at (100, 50), x = 90 and y = 40, and the bounds run from 89 to 112 across and from 39 to
        // 72 down.
        double x = (position = e.getPosition()).getX() - radius, y =
            position.getY() - radius;

        store.setBounds(index, x - 1, y - 1, x + diameter + 2,
            y + diameter + 2);
    }

    public final void paint(LayoutContext store, int index, Graphics2D g) {
        DocumentElement e;
        Point2D p = (e = (DocumentElement) store.getObject(index)).getPosition();
        drawFilledCircle(g, p.getX(), p.getY(), radius,
            GraphicsElement.STATE_OUTLINE_COL,
            pickColor(store, index, GraphicsElement.STATE_FILL_COL));

        if (isEmphasized(e)) {
            // Integer division runs first. For example, a radius of 10 gives 10 / 3 = 3, so the
            // dot has a radius of 6.
            fillCircle(g, p.getX(), p.getY(),
                2 * (GraphicsElement.STATE_RADIUS / 3), GraphicsElement.EMPH_COL);
        }

        // The initial ring is drawn when the current template's init child has a ref attribute
        // equal to this state's id.
        if (((Template) canvas.currentObject).getChildElement("init").getAttribute(
                        "ref").equals(e.getId())) {
            drawCircle(g, p.getX(), p.getY(),
                GraphicsElement.STATE_INIT_RADIUS,
                GraphicsElement.STATE_INIT_OUTLINE_COL);
        }

        // committed is checked before urgent, so a state with both children only gets the
        // committed arc.
        if (e.getChildElement("committed") != null) {
            drawArc(g, p.getX(), p.getY(),
                GraphicsElement.STATE_COMMIT_RADIUS,
                GraphicsElement.STATE_INIT_OUTLINE_COL, 50, 260);
        }
        else if (e.getChildElement("urgent") != null) {
            drawArc(g, p.getX(), p.getY(),
                GraphicsElement.STATE_URGENT_RADIUS,
                GraphicsElement.STATE_INIT_OUTLINE_COL, 150, 240);
        }
    }

    public final boolean hitTest(LayoutContext store, int index, double x,
        double y) {
        Point2D p = ((DocumentElement) store.getObject(index)).getPosition();
        double dx, dy;
        dx = x - p.getX();
        dy = y - p.getY();
        // The test covers the disc of the drawn radius, boundary included, not the padded bounds.
        if (dx * dx + dy * dy <= radius * radius) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Marks child labels and declarations through setMarked. On the state itself only the hovered
     * bit is set, not the selected bit.
     */
    public final void setSelected(LayoutContext store, int index,
        boolean flag) {
        // Only direct children are visited. Name children are marked under nameKind and label
        // children under invariantKind, and each marked child is repainted by setMarked.
        for (Node n = ((DocumentElement) store.getObject(index)).getFirstChild();
            n != null; n = n.getNextSibling()) {
            if (n instanceof NameElement) {
                setMarked(store, nameKind, n, flag);
            }
            else if (n instanceof LabelElement) {
                setMarked(store, invariantKind, n, flag);
            }
        }
        store.setHovered(index, flag);
        canvas.repaintElement(index);
    }

    private void repaintElement(Object doc, Object e) {
        canvas.repaintElement(canvas.getData(doc).indexOf(e, kind));
    }

    public final void onNodeInserted(Event evt) {
        // Urgent and committed children are never registered and only change how their parent
        // looks. So, instead of walking the subtree, only the parent location is repainted.
        if (!(evt.getTarget() instanceof UrgentElement) &&
            !(evt.getTarget() instanceof CommittedElement)) {
            super.onNodeInserted(evt);
            return;
        }
        repaintElement(evt.getCurrentTarget(),
            ((DocumentElement) evt.getTarget()).getParentNode());
    }

    public final void onNodeRemoved(Event evt) {
        if (!(evt.getTarget() instanceof UrgentElement) &&
            !(evt.getTarget() instanceof CommittedElement)) {
            super.onNodeRemoved(evt);
            return;
        }
        repaintElement(evt.getCurrentTarget(),
            ((DocumentElement) evt.getTarget()).getParentNode());
    }

    public final void onAttrModified(MutationEvent evt) {
        // A change to the init element's ref moves the initial ring. Both the previously
        // referenced state and the newly referenced one are repainted, and null or empty ids are
        // skipped. Changes to other attributes of init are ignored.
        if (evt.getTarget() instanceof InitElement) {
            if (!evt.getAttrName().equals("ref")) {
                return;
            }

            Document doc =
                ((DocumentElement) evt.getTarget()).getOwnerDocument();
            String prevRef = evt.getPrevValue();
            String newRef = evt.getNewValue();

            if (prevRef != null && prevRef.length() > 0) {
                repaintElement(evt.getCurrentTarget(),
                    doc.getElementById(prevRef));
            }

            if (newRef != null && newRef.length() > 0) {
                repaintElement(evt.getCurrentTarget(),
                    doc.getElementById(newRef));
            }
            return;
        }
        // Every other attribute change goes through the base refresh, which recomputes the bounds
        // and repaints.
        super.onAttrModified(evt);
    }
}
