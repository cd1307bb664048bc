package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.w3c.dom.Node;
import org.w3c.dom.events.MutationEvent;

/**
 * Controller for transition elements. Draws each as a line from its source through its nails to
 * its target with an arrow head, pins it in the layout, and marks the transition's labels, nails
 * and end handles while the transition is hovered.
 */
public abstract class TransitionController extends ElementController {
    /**
     * One iterator and one line serve every method; calls must not overlap.
     */
    private EdgePointIterator points = new EdgePointIterator();

    private Line2D line = new Line2D.Double();

    /**
     * Kinds used in setSelected: labelKinds is indexed by LabelElement.getKindCode (guard,
     * assignment, synchronisation); sourceKind and targetKind are the painters of the transition's
     * end handles. -1 marks none.
     */
    private int[] labelKinds;
    private int nailKind, sourceKind, targetKind;

    public TransitionController(int priority, int guardKind, int assignmentKind, int syncKind, int nailKind,
        int sourceKind, int targetKind) {
        super(priority);
        // Argument order fixes the index: guard 0, assignment 1, synchronisation 2.
        this.labelKinds = new int[] {guardKind, assignmentKind, syncKind};
        this.nailKind = nailKind;
        this.sourceKind = sourceKind;
        this.targetKind = targetKind;
    }

    /** Matched transitions are drawn in EMPH_COL. */
    public abstract boolean matches(DocumentElement e);

    /** Only transitions are registered, and they are pinned. */
    public final int insertElement(LayoutContext store, DocumentElement e) {
        if (e instanceof Transition) {
            int index = super.insertElement(store, e);
            store.setPinned(index, true);
            return index;
        }
        return -1;
    }

    /**
     * Index of the first segment (0 runs from the source to the first nail) that passes within
     * TRANS_TOUCH_DISTANCE of (x,y), or -1.
     */
    public final int segmentAt(DocumentElement e, double x, double y) {
        points.start((Transition) e);
        Point2D from = points.next();
        // i counts segments; an edge with two nails has three, numbered 0 to 2.
        for (int i = 0; points.hasNext(); i++) {
            Point2D to = points.next();
            // Distance to the segment, not its infinite line, so points past an end miss.
            if (Line2D.ptSegDist(from.getX(), from.getY(), to.getX(), to.getY(), x, y)
                <= GraphicsElement.TRANS_TOUCH_DISTANCE) {
                return i;
            }
            from = to;
        }
        return -1;
    }

    /** The box around all edge points, widened by the arrow length on every side. */
    public final void updateBounds(LayoutContext store, DocumentElement e, int index) {
        points.start((Transition) e);
        Point2D p = points.next();
        double minX = p.getX(), minY = p.getY(), maxX = minX, maxY = minY;
        while (points.hasNext()) {
            p = points.next();
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
        }
        // One unit beyond the arrow length; for example, an arrow length of 8 would widen each
        // side by 9.
        int margin = GraphicsElement.ARROW_LENGTH + 1;
        store.setBounds(index, minX - margin, minY - margin, maxX + margin, maxY + margin);
    }

    public final void paint(LayoutContext store, int index, Graphics2D g) {
        DocumentElement e = (DocumentElement) store.getObject(index);
        g.setColor(pickColor(store, index,
                matches(e) ? GraphicsElement.EMPH_COL : GraphicsElement.TRANS_COL));

        points.start((Transition) e);
        // to starts at from, so an edge with one point still yields a defined angle, atan2(0, 0)
        // being 0.
        Point2D from = points.next(), to = from;
        while (points.hasNext()) {
            to = points.next();
            line.setLine(from, to);
            g.draw(line);
            // from stays put after the last segment, so from and to still span it for the arrow
            // angle.
            if (points.hasNext()) from = to;
        }

        // The arrow head sits on the target end and points along the last segment.
        double angle = Math.atan2(to.getY() - from.getY(), to.getX() - from.getX());
        for (int side = -1; side <= 1; side += 2) {
            // Adding PI turns back toward the source; the two strokes open ARROW_ANGLE to either
            // side.
            double a = angle + Math.PI + side * GraphicsElement.ARROW_ANGLE;
            line.setLine(to.getX(), to.getY(),
                to.getX() + GraphicsElement.ARROW_LENGTH * Math.cos(a),
                to.getY() + GraphicsElement.ARROW_LENGTH * Math.sin(a));
            g.draw(line);
        }
    }

    public final boolean hitTest(LayoutContext store, int index, double x, double y) {
        return segmentAt((DocumentElement) store.getObject(index), x, y) > -1;
    }

    /** Marks the labels, nails and end handles of the transition, and hovers the transition. */
    public final void setSelected(LayoutContext store, int index, boolean flag) {
        Object t = store.getObject(index);
        for (Node n = ((DocumentElement) t).getFirstChild(); n != null; n = n.getNextSibling()) {
            // Children that are not labels get -1, which fails the range check.
            int code = n instanceof LabelElement ? ((LabelElement) n).getKindCode() : -1;
            if (code >= 0 && code < labelKinds.length) {
                setMarked(store, labelKinds[code], n, flag);
            }
            else if (n instanceof NailElement) {
                setMarked(store, nailKind, n, flag);
            }
        }
        // Both ends are marked on the transition itself; the kind tells source from target.
        setMarked(store, sourceKind, t, flag);
        setMarked(store, targetKind, t, flag);
        store.setHovered(index, flag);
        canvas.repaintElement(index);
    }

    /** A moved nail or a changed source or target ref re-lays out the transition. */
    public final void onAttrModified(MutationEvent evt) {
        DocumentElement e = (DocumentElement) evt.getTarget();
        if (e instanceof NailElement || e instanceof SourceElement || e instanceof TargetElement) {
            // Nails and refs are children of the transition, so the parent is refreshed and the
            // default handling skipped.
            refreshElement(getStore(evt.getCurrentTarget()), e.getParentElement());
            return;
        }
        super.onAttrModified(evt);
    }
}
