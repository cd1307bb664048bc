/*
 * A Swing panel that draws a diagram of elements through painters, one per element kind, with
 * zoom, a scroll origin, a dotted grid and a selection rectangle. Each displayed object keeps its
 * own LayoutContext in dataByObject. setCurrentObject picks or creates that context and has every
 * painter attach to it, postponing this until the canvas is shown. paintComponent rebuilds
 * viewTransform from zoom and origin, and the selection, scroll and repaint helpers reuse it, so
 * they convert model coordinates with the transform of the latest paint. Element bounds are four
 * floats per index: left, top, right, bottom.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class ZoomableCanvas extends JPanel {
  /**
   * Model coordinates shown at the component's top-left corner; a model point p appears at zoom *
   * (p - origin).
   */
  private double originX, originY;

  private Color gridColor = new Color(0x303030);

  public int gridSpacing = 32;
  public boolean gridVisible = true;
  public double zoom = 1.0;

  /**
   * The position of a painter in this array is the kind value that data.getKind returns for its
   * elements.
   */
  private ElementPainter[] painters;

  /**
   * Index of the element marked through its painter's setSelected, or -1 for none; it refers to
   * the current context only.
   */
  private int selectedIndex = -1;

  // True if initialization of an element was postponed because the canvas
  // was not visible.  Reset by ancestorAdded() below when it has initialized
  // the pending element, or by setCurrentObject() when it drops it.
  private boolean pendingLayout;

  public Object currentObject;
  /**
   * data is the context of currentObject, or an empty context when there is none.
   */
  private Hashtable dataByObject = new Hashtable(); private LayoutContext data;

  /**
   * Stored in component pixels, not model coordinates, because paintComponent draws it before
   * applying viewTransform.
   */
  private Rectangle2D selectionArea;
  private Dimension preferredSize = new Dimension();

  public AffineTransform viewTransform = new AffineTransform();
  private AffineTransform paintTransform = new AffineTransform();

  public ZoomableCanvas(ElementPainter[] painters) {
    super();
    data = new LayoutContext();
    this.painters = painters;
    // Each painter learns its canvas and its own index, so painters and kinds line up.
    for(int i = 0; i < this.painters.length; i++) this.painters[i].setCanvas(this, i);
    setBackground(GraphicsElement.PROCESS_FILL_COL);
    addAncestorListener(new AncestorListener() {
      // Finishes an attach that setCurrentObject postponed while the canvas was hidden, then
      // centres the new content.
      public final void ancestorAdded(AncestorEvent event) {
	if (pendingLayout && currentObject != null) {
	  pendingLayout = false;
	  for(int i = 0; i < ZoomableCanvas.this.painters.length; i++)
	    ZoomableCanvas.this.painters[i].attach(data, currentObject);
	  centerContent();
	}
      }
      public final void ancestorRemoved(AncestorEvent event) {}
      public final void ancestorMoved(AncestorEvent event) {}
    });
  }

  /**
   * Preferred size is the zoomed content size, for example a width of 400 at zoom 1.5 gives 600,
   * and 0 by 0 when there are no elements. The canvas revalidates only when the size changes, so
   * an enclosing scroll pane lays out again.
   */
  private void updatePreferredSize() {
    int width, height;
    if (data.size == 0) {
      width = 0;
      height = 0;
    }
    else {
      width = (int)(data.width * zoom);
      height = (int)(data.height * zoom);
    }
    if (preferredSize.width != width || preferredSize.height != height) {
      preferredSize.width = width;
      preferredSize.height = height;
      setPreferredSize(preferredSize);
      revalidate();
    }
  }

  /**
   * The origin is kept whole: callers pass ints, and a repaint happens only when it moves.
   */
  private void setOrigin(int x, int y) {
    if (originX != x || originY != y) {
      originX = x;
      originY = y;
      repaint();
    }
  }

  /**
   * When the zoomed content is smaller than the visible extent, the origin moves so the content
   * sits in the middle. With an 800-wide view, zoom 2, content 300 wide at minX 50: centerX = 50 -
   * 0.5 * (400 - 300) = 0, so the content spans screen 100 to 700. A larger axis keeps its origin
   * at the content's minimum.
   */
  public final void centerContent() {
    data.recomputeBounds();
    updatePreferredSize();

    // If the diagram is empty then anchor the origin in the top-left corner.
    if (data.size == 0) {
      setOrigin(0, 0);
      return;
    }
    Dimension extent;
    if (getParent() instanceof JViewport)
      extent = ((JViewport)getParent()).getExtentSize();
    else
      extent = getSize(null);
    double scaledWidth = zoom * data.width, scaledHeight = zoom * data.height;
    double centerX = data.minX, centerY = data.minY;
    if (scaledWidth < extent.width) centerX -= .5 * (extent.width / zoom - data.width);
    if (scaledHeight < extent.height) centerY -= .5 * (extent.height / zoom - data.height);
    setOrigin((int)centerX, (int)centerY);
  }

  /**
   * Keeps the current origin where the content still fits, otherwise pulls it back. With an
   * 800-wide view, zoom 1 and content 300 wide at minX 50, an origin of 100 becomes 50, which puts
   * the content's left edge on the view edge. An origin of -600 becomes -450, which puts its right
   * edge at 800.
   */
  public final void clampOrigin() {
    updatePreferredSize();

    // If the diagram is empty then anchor the origin in the top-left corner.
    if (data.size == 0) {
      setOrigin(0, 0);
      return;
    }
    Dimension extent;
    if (getParent() instanceof JViewport)
      extent = ((JViewport)getParent()).getExtentSize();
    else
      extent = getSize(null);
    double scaledWidth = zoom * data.width, scaledHeight = zoom * data.height;
    double minimumX = data.minX, minimumY = data.minY;

    double x, y;
    if (zoom * (minimumX - originX) < extent.width - scaledWidth)
      x = Math.min(originX, minimumX);
    else
      x = Math.min(minimumX - (extent.width - scaledWidth) / zoom, minimumX);
    if (zoom * (minimumY - originY) < extent.height - scaledHeight)
      y = Math.min(originY, minimumY);
    else
      y = Math.min(minimumY - (extent.height - scaledHeight) / zoom, minimumY);
    setOrigin((int)x, (int)y);
  }

  /**
   * Returns null for an object that has never been shown.
   */
  public final LayoutContext getData(Object data) {
    return (LayoutContext)dataByObject.get(data);
  }

  public final void setCurrentObject(Object object) {
    if (currentObject != object) {
      // Indices belong to the old context, so the painter selection is dropped before switching.
      setSelectedIndex(-1);
      // A layout still waiting for the canvas to be shown is dropped, so it is made afresh when
      // its object comes back.
      if (pendingLayout) {
	dataByObject.remove(currentObject);
	pendingLayout = false;
      }
      currentObject = object;
      if (currentObject != null) {
	data = getData(currentObject);
	if (data == null) {
	  data = new LayoutContext();
	  dataByObject.put(currentObject, data);
	  pendingLayout = !isShowing();
	  // Attaching needs a shown canvas; otherwise ancestorAdded does it later. A context found
	  // again in dataByObject is reused without attaching again.
	  if (!pendingLayout)
	    for(int i = 0; i < painters.length; i++)
	      painters[i].attach(data, currentObject);
	}
      }
      else
	data = new LayoutContext();
      centerContent();
    }
  }

  /**
   * Changing zoom recentres, so any earlier scroll origin is replaced.
   */
  public final void setZoom(double zoom) {
    this.zoom = zoom;
    centerContent();
    repaint();
  }

  public final void setGridVisible(boolean visible) {
    if (visible != gridVisible) {
      gridVisible = visible;
      repaint();
    }
  }

  public final void setGridSpacing(int spacing) {
    // Spacings below 32 and unchanged values are ignored.
    if (spacing != gridSpacing && spacing >= 32) {
      gridSpacing = spacing;
      if (gridVisible) repaint();
    }
  }

  public final void setSelectionArea(double x, double y, double width, double height) {
    if (selectionArea != null &&
	selectionArea.getX() == x &&
	selectionArea.getY() == y &&
	selectionArea.getWidth() == width &&
	selectionArea.getHeight() == height) return;

    // Arguments are in model units and are converted to component pixels through the transform of
    // the last paint.
    Point2D p1 = new Point2D.Double(x, y),
	    p2 = new Point2D.Double(x + width, y + height);
    viewTransform.transform(p1, p1);
    viewTransform.transform(p2, p2);

    if (selectionArea != null)
      repaint((int)selectionArea.getX(),
	      (int)selectionArea.getY(),
	      (int)(selectionArea.getWidth() + selectionArea.getX()) + 1,
	      (int)(selectionArea.getHeight() + selectionArea.getY()) + 1);
    else
      selectionArea = new Rectangle2D.Double();

    // The rectangle is rounded outward, for example 10.4 to 10 on the left and 52.3 to 53 on the
    // right, and the repaint adds a pixel for the outline stroke.
    int x0 = (int)Math.floor(p1.getX()),
	y0 = (int)Math.floor(p1.getY()),
	x1 = (int)Math.ceil(p2.getX()),
	y1 = (int)Math.ceil(p2.getY());
    selectionArea.setRect(x0, y0, x1 - x0, y1 - y0);

    repaint(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
  }

  public final void clearSelection() {
    if (selectionArea != null) {
      // The extra pixel covers the outline drawn on the rectangle's right and bottom edges.
      repaint((int)selectionArea.getX(),
	      (int)selectionArea.getY(),
	      (int)selectionArea.getWidth() + 1,
	      (int)selectionArea.getHeight() + 1);
      selectionArea = null;
    }
  }

  /**
   * Rounds to grid multiples: snapDown(70, 32) is 64 and snapUp(70, 32) is 96.
   */
  private double snapDown(double value, double size) {
    return Math.floor(value / size) * size;
  }
  private double snapUp(double value, double size) {
    return Math.ceil(value / size) * size;
  }

  private void drawGrid(Graphics2D graphics, Rectangle bounds) {
    double spacing = gridSpacing * zoom;
    // Grid columns line up with model multiples of the spacing: with origin 10, zoom 1, spacing 32
    // and a clip starting at 0, left = 0 - 10 = -10, which is model x 0.
    double left = snapDown(bounds.x + originX * zoom, spacing) - originX * zoom,
	   right = snapUp(bounds.x + bounds.width, spacing),
	   top = snapDown(bounds.y + originY * zoom, spacing) - originY * zoom,
	   bottom = snapUp(bounds.y + bounds.height, spacing);

    Color oldColor = graphics.getColor();

    graphics.setColor(gridColor);
    // Draws dots every 4 pixels down each grid column and across each grid row, restoring the
    // caller's colour afterwards.
    for(double x = left; x <= right; x += spacing) {
      int I = (int)x;
      for(double y = top; y <= bottom; y += 4.0) graphics.drawLine(I, (int)y, I, (int)y);
    }
    for(double y = top; y <= bottom; y += spacing) {
      int I = (int)y;
      for(double x = left; x < right; x += 4.0) graphics.drawLine((int)x, I, (int)x, I);
    }
    graphics.setColor(oldColor);
  }

  public final void paintComponent(Graphics g) {
    Graphics2D graphics = (Graphics2D)g;

    // Background, grid and selection are drawn in component pixels before the view transform is
    // applied.
    graphics.setColor(getBackground());
    graphics.fill(graphics.getClipBounds());

    // The grid is skipped when grid points would be under 2 pixels apart, for example 32 * 0.05 =
    // 1.6.
    if (gridVisible && zoom * gridSpacing >= 2.0) drawGrid(graphics, graphics.getClipBounds());

    if (selectionArea != null) {
      graphics.setColor(GraphicsElement.AREA_SELECT_COL);
      graphics.draw(selectionArea);
    }

    viewTransform.setToIdentity();
    viewTransform.scale(zoom, zoom);
    viewTransform.translate(-originX, -originY);

    AffineTransform transform = graphics.getTransform();
    paintTransform.setToIdentity();
    // The existing transform, which carries Swing's offset for this component, comes first, so the
    // view scaling happens inside it.
    paintTransform.concatenate(transform);
    paintTransform.concatenate(viewTransform);
    graphics.setTransform(paintTransform);
    graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
			      Main.antialias ?
			      RenderingHints.VALUE_STROKE_NORMALIZE :
			      RenderingHints.VALUE_STROKE_PURE);
    graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
			      RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
			      RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    graphics.setRenderingHint(RenderingHints.KEY_RENDERING,
			      RenderingHints.VALUE_RENDER_QUALITY);
    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			      Main.antialias ?
			      RenderingHints.VALUE_ANTIALIAS_ON :
			      RenderingHints.VALUE_ANTIALIAS_OFF);
    graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
			      RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

    // Read after the transform is set, so the clip is in model units and can be compared with
    // element bounds.
    Rectangle2D region = graphics.getClipBounds();
    float minimumX = (float)region.getX(),
	  minimumY = (float)region.getY(),
	  maximumX = minimumX + (float)region.getWidth(),
	  maximumY = minimumY + (float)region.getHeight();

    if (data != null) {
      data.ensureSorted();
      float[] bounds = data.bounds;

      // Drawing follows sortedOrder, so later elements cover earlier ones, and elements outside
      // the clip are skipped.
      for(int i = 0; i < data.size; ++i) {
	int index = data.sortedOrder[i];
	// Pinned elements are always drawn, the others only while hovered, marked or selected.
	if (data.hasAnyFlag(index)) {
	  int j = index << 2;
	  if (maximumX < bounds[j] || maximumY < bounds[j + 1] ||
	      minimumX > bounds[j + 2] || minimumY > bounds[j + 3]) continue;
	  painters[data.getKind(index)].paint(data, index, graphics);
	}
      }
    }
    // Restores the original transform so later painting in Swing is not scaled.
    graphics.setTransform(transform);
  }

  /**
   * Converts a model rectangle to component pixels and asks the enclosing viewport to scroll it
   * into view.
   */
  public final void scrollToVisible(double x, double y, double width, double height) {
    Point2D p1 = new Point2D.Double(x, y),
	    p2 = new Point2D.Double(x + width, y + height);
    viewTransform.transform(p1, p1);
    viewTransform.transform(p2, p2);
    scrollRectToVisible(new Rectangle((int)Math.floor(p1.getX()),
				      (int)Math.floor(p1.getY()),
				      (int)Math.ceil(p2.getX() - p1.getX()),
				      (int)Math.ceil(p2.getY() - p1.getY())));
  }

  public final void repaintArea(double x, double y, double width, double height) {
    Point2D p1 = new Point2D.Double(x, y),
	    p2 = new Point2D.Double(x + width, y + height);
    viewTransform.transform(p1, p1);
    viewTransform.transform(p2, p2);
    // Rounds the left and top down before measuring width and height, so partly covered pixels are
    // repainted too.
    repaint((int)Math.floor(p1.getX()),
	    (int)Math.floor(p1.getY()),
	    (int)Math.ceil(p2.getX() - Math.floor(p1.getX())),
	    (int)Math.ceil(p2.getY() - Math.floor(p1.getY())));
  }

  public final void repaintElement(int index) {
    // -1 means no element and is ignored.
    if (index > -1) {
      float[] bounds = data.bounds;
      int j = index << 2;
      repaintArea(bounds[j],
		  bounds[j + 1],
		  bounds[j + 2] - bounds[j],
		  bounds[j + 3] - bounds[j + 1]);
    }
  }

  /**
   * Size in unzoomed model units, rounded up.
   */
  public final Dimension getContentSize() {
    data.recomputeBounds();
    return new Dimension((int)Math.ceil(data.width), (int)Math.ceil(data.height));
  }

  public final int findTopElementAt(double x, double y) {
    data.ensureSorted();
    float[] bounds = data.bounds;

    // Searches from the last-drawn element back, so the topmost drawn hit wins; bounds are widened
    // by 3 units to make thin elements easier to hit.
    for(int i = data.size - 1; i >= 0; --i) {
      int j = (data.sortedOrder[i]) << 2;
      if (data.hasAnyFlag(data.sortedOrder[i]) && x >= bounds[j] - 3.0f && y >= bounds[j + 1] - 3.0f &&
	  x <= bounds[j + 2] + 3.0f && y <= bounds[j + 3] + 3.0f &&
	  painters[data.getKind(data.sortedOrder[i])].hitTest(data, data.sortedOrder[i], x, y))
	return data.sortedOrder[i];
    }
    return -1;
  }

  /**
   * Unlike findTopElementAt this filters by kind instead of flags, so elements that are not drawn
   * can still be hit; it returns -1 on a miss.
   */
  public final int findElementAtKind(double x, double y, int kind) {
    data.ensureSorted();
    float[] bounds = data.bounds;

    for(int i = data.size - 1; i >= 0; --i) {
      int j = (data.sortedOrder[i]) << 2;
      if (data.getKind(data.sortedOrder[i]) == kind &&
	  x >= bounds[j] - 3.0f && y >= bounds[j + 1] - 3.0f &&
	  x <= bounds[j + 2] + 3.0f && y <= bounds[j + 3] + 3.0f &&
	  painters[kind].hitTest(data, data.sortedOrder[i], x, y))
	return data.sortedOrder[i];
    }
    return -1;
  }

  public final int findIndex(Object object, int kind) {
    return data.indexOf(object, kind);
  }

  /**
   * flags[i] becomes true only when element i's bounds lie entirely inside the rectangle; flags is
   * indexed by element index and needs at least getElementCount() slots.
   */
  public final void markElementsInside(double x, double y, double width, double height, boolean[] flags) {
    float[] bounds = data.bounds;
    for(int i = data.size - 1; i >= 0; --i) {
      int j = i << 2;
      flags[i] =
	x <= bounds[j] && y <= bounds[j + 1] &&
	x + width >= bounds[j + 2] && y + height >= bounds[j + 3];
    }
  }

  public final int getElementCount() {
    return data.size;
  }

  public final Object getElementObject(int index) {
    return data.elements[index];
  }

  public final int getPainterIndex(int index) {
    return data.getKind(index);
  }

  public final boolean isElementSelected(int index) {
    return data.isSelected(index);
  }

  public final void setElementSelected(int index, boolean selected) {
    // Repaints only when the state really changes.
    if (data.isSelected(index) != selected) {
      data.setSelected(index, selected);
      repaintElement(index);
    }
  }

  public final void setSelectedIndex(int index) {
    if (selectedIndex != index) {
      // The old element is cleared through its own painter before the index is replaced, and -1
      // clears without selecting anything.
      if (selectedIndex > -1)
	painters[data.getKind(selectedIndex)].
	  setSelected(data, selectedIndex, false);
      selectedIndex = index;
      if (selectedIndex > -1)
	painters[data.getKind(selectedIndex)].
	  setSelected(data, selectedIndex, true);
    }
  }

  public final ElementPainter getPainter(int index) {
    return painters[index];
  }

  /**
   * Unzoomed model bounds of all elements, recomputed on every call.
   */
  public final Rectangle2D getContentBounds() {
    data.recomputeBounds();
    return new Rectangle2D.Double(data.minX, data.minY,
				  data.width, data.height);
  }
}
