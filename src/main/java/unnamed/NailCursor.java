/*
 * Walks the points of a transition's drawn path: first the source location's position, then each
 * nail's position in child order. start must be called before hasCurrent and next. When the edge
 * has nails, the starting point is pushed to just outside the source location's circle, toward the
 * first nail. After the last nail has been returned, hasCurrent turns false.
 */
package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.geom.Point2D;
import java.util.Enumeration;

public final class NailCursor
{
    private Transition edge;
    private Enumeration nailIterator;
    private Point2D currentPoint;
    private Point2D nextPoint;

    // moves the current point just outside the location circle, toward the given point
    private void advanceToward(Point2D other)
    {
        double dx = other.getX() - currentPoint.getX();
        double dy = other.getY() - currentPoint.getY();
        double norm;
        // A nail sitting exactly on the source position gives a zero norm, and the point is then
        // left where it is.
        if ((norm = Math.sqrt(dx * dx + dy * dy)) > 0.0) {
            // Example: dx 30 and dy 40 give a norm of 50, so alpha is (STATE_RADIUS + 1) / 50 and
            // the point moves STATE_RADIUS + 1 units along that line.
            double alpha = (GraphicsElement.STATE_RADIUS + 1) / norm;
            currentPoint = new Point2D.Double(currentPoint.getX() + alpha * dx, currentPoint.getY() + alpha * dy);
        }
    }

    private Point2D nextNail()
    {
        if (nailIterator.hasMoreElements()) return ((NailElement) nailIterator.nextElement()).getPosition();
        return null;
    }

    public final void start(Transition edge)
    {
        this.edge = edge;
        nailIterator = this.edge.getChildren("nail");
        currentPoint = this.edge.getSource().getPosition();
        nextPoint = nextNail();
        // With no nails the source position is used as is. next then returns only that point, and
        // hasCurrent turns false afterwards.
        if (nextPoint != null) advanceToward(nextPoint);
    }

    public final boolean hasCurrent()
    {
        if (currentPoint != null) return true;
        return false;
    }

    public final Point2D next()
    {
        Point2D current = currentPoint;
        currentPoint = nextPoint;
        // Once nextPoint is null the iterator is no longer read. The point returned now is the
        // last one.
        if (currentPoint != null) nextPoint = nextNail();
        return current;
    }
}
