/*
 * Renders only LabelElements whose kind code matches the configured one. It draws them in a fixed
 * font and color at the element's own position and text, and uses the element's parse errors as
 * spans. Selection state is also written to the element's parent under parentKind. When a hovered
 * element is removed, its parent is unmarked.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.Vector;

import org.w3c.dom.events.Event;

public final class StyledNodeFilter extends TextRenderer {
    private Font font;
    private Color color;
    private int parentKind;
    private int typeCode;
    
    /**
     * priority goes to TextRenderer unchanged, and nodecode is the label kind code this filter
     * accepts.
     */
    public StyledNodeFilter(int priority, int nodecode, Font f, Color c, int parentKind) {
        super(priority);
        typeCode = nodecode;
        color = c;
        font = f;
        this.parentKind = parentKind;
    }
    
    /**
     * Any element that does not match returns -1 without reaching the superclass, so it is never
     * inserted by this filter.
     */
    public final int insertElement(LayoutContext eld, DocumentElement elm) {
        if (elm instanceof LabelElement && ((LabelElement)elm).getKindCode() == typeCode) {
            return super.insertElement(eld, elm);
        }
        return -1;
    }

    public final Font fontFor(DocumentElement element) { return font; }

    public final Color colorFor(DocumentElement element) { return color; }

    public final Point2D positionFor(DocumentElement element) { return element.getPosition(); }

    public final String textFor(DocumentElement element) { return element.getText(); }

    public final Vector spansFor(DocumentElement element) { return element.getParseErrors(); }
    
    public final void onNodeRemoved(Event e) {
        // The current target gives the layout context of the node whose listener fired, while the
        // target is the element being removed.
        LayoutContext eld = getStore(e.getCurrentTarget());
        DocumentElement node = (DocumentElement)e.getTarget();
        int index;
        // If the removed node is hovered, its parent, of the parent kind, is deselected before the
        // superclass handles the removal.
        if ((index = eld.indexOf(node, kind)) > -1 && eld.isHovered(index))
            setMarked(eld, parentKind, node.getParentNode(), false);
        super.onNodeRemoved(e);
    }
    
    /**
     * The selection state is mirrored onto the parent, of the parent kind, before the element
     * itself is set.
     */
    public final void setSelected(LayoutContext eld, int index, boolean b) {
        setMarked(eld, parentKind, ((DocumentElement)eld.getObject(index)).getParentNode(), b);
        super.setSelected(eld, index, b);
    }    
}
