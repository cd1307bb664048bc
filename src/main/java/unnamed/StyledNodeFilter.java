package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.Vector;

import org.w3c.dom.events.Event;

/**
 * Renders only labels of one kind code, all in the fixed font and color given at construction.
 */
public final class StyledNodeFilter extends TextRenderer {
    private Font font;
    private Color color;
    private int column;
    private int typeCode;
    
    public StyledNodeFilter(int col, int nodecode, Font f, Color c, int filterCol) {
        super(col);
        typeCode = nodecode;
        color = c;
        font = f;
        column = filterCol;
    }
    
    /**
     * Only a LabelElement whose kind code equals typeCode reaches the superclass; anything else
     * returns -1 and is not inserted.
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
        LayoutContext eld = getStore(((Template)((Object)e.getCurrentTarget())));
        DocumentElement node = (DocumentElement)e.getTarget();
        int index;
        // If the removed node is hovered, its parent in the filter column is deselected before the
        // superclass handles the removal.
        if ((index = eld.indexOf(node, kind)) > -1 && eld.isHovered(index))
            setFlag(eld, column, node.getParentNode(), false);
        super.onNodeRemoved(e);
    }
    
    /**
     * The selection state is mirrored onto the parent in the filter column before the element
     * itself is set.
     */
    public final void setSelected(LayoutContext eld, int index, boolean b) {
        setFlag(eld, column, ((DocumentElement)eld.getObject(index)).getParentNode(), b);
        super.setSelected(eld, index, b);
    }    
}
