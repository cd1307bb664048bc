/*
 * Yields the points along which a transition is drawn: its source position, each nail position in
 * order, then its target position. start must run before hasNext or next; it resets all four
 * fields for the new edge and moves the source point a distance of STATE_RADIUS + 1 toward the
 * first following point.
 */
package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.geom.Point2D;
import java.util.Enumeration;

/**
Iterates over edge points. Construct an instance 
of the iterator, then call start may be called
repeatedly, each time for a new edge.
*/
public final class EdgePointIterator {
	private Transition edge;
	private Enumeration nails;
	private Point2D current, next;
	private boolean endReached;

	private void shortenToward(Point2D other) {
		double x1 = other.getX();
		double y1 = other.getY();
		double x0 = current.getX();
		double y0 = current.getY();
		double dx = x1 - x0;
		double dy = y1 - y0;
		double c = Math.sqrt(dx*dx + dy*dy);
		if(c > 0) {
			double b = (GraphicsElement.STATE_RADIUS + 1) / c;			
			current = new Point2D.Double(x0 + b*dx, y0 + b*dy);
		}
	}
	
	private Point2D nextNailPoint() {
		if(nails.hasMoreElements()) {
			return ((NailElement)nails.nextElement()).getPosition();
		}
		else {
			if(!endReached) {
				endReached = true;
				return edge.getTarget().getPosition();
			}
			else {
				return null;
			}
		}
	}

	public final void start(Transition edge) {
		this.edge = edge;
		nails = this.edge.getChildren("nail");		
		current = this.edge.getSource().getPosition();
		endReached = false;
		next = nextNailPoint();
		shortenToward(next);
	}
	
	public final boolean hasNext() {
		return current != null;		
	}

	public final Point2D next() {
		Point2D ret = current;
		current = next;
		if(current != null) {
			next = nextNailPoint();
			// A null next means current now holds the target, so the target is pulled back toward
			// the point just returned; points that coincide stay where they are.
			if(next == null) {
				shortenToward(ret);
			}
		}
		return ret;
	}

}
