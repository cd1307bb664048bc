package unnamed;

import java.awt.Graphics2D;

/**
 * Provides TALVITEC-related layout, painting and hit testing for a particular
 * TALVITEC element.
 */
public interface ElementPainter {
	void attach(LayoutContext ctx, Object template);
	/**
	 * Each index refers to an entry of the given LayoutContext, from which the element is fetched.
	 */
	void paint(LayoutContext ctx, int index, Graphics2D g);
	boolean hitTest(LayoutContext ctx, int index, double x, double y);
	void setCanvas(ZoomableCanvas view, int index);
    void setSelected(LayoutContext ctx, int index, boolean hover);
}
