/*
 * Lays out the start handle of each transition at a point just outside the source location, on the
 * line towards the first nail or, if there are no nails, towards the target. Only transitions are
 * accepted. A transition is laid out again when an attribute of one of its nail, source or target
 * children changes. Transitions are added as they are inserted into the template whose layout
 * store the listener uses.
 */
package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.geom.Point2D;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.MutationEvent;

public final class SourceHandle extends HandleController {
 
	public SourceHandle(int priority) {
		super(priority);
	}

	// Point just outside the source location, facing the first nail or the target.
	public final Point2D endPoint(DocumentElement edge)  {
		Transition transition = (Transition)edge;
		DocumentElement nail = transition.getChildElement("nail");

        DocumentElement source = transition.getSource();
		Point2D source2d = source.getPosition();
		
		DocumentElement target2 = nail == null ? transition.getTarget() : nail;
		Point2D target = target2.getPosition();
		 
		double x = target.getX()-source2d.getX();
		double y = target.getY()-source2d.getY();
 
		double length = Math.sqrt(x*x+y*y);
		
		if (length > 0) {
			// The direction is scaled to STATE_RADIUS + NAIL_RADIUS + 1 from the source centre;
			// for example, with a target straight to the right, the point is that distance right
			// of the source.
			double scale = (GraphicsElement.STATE_RADIUS + GraphicsElement.NAIL_RADIUS + 1) / length;
			return new Point2D.Double(source2d.getX()+scale*x,
									  source2d.getY()+scale*y);
		} else {
			// Source and aim point coincide, so there is no direction and the source centre is
			// used.
			return new Point2D.Double(source2d.getX(), source2d.getY());
		}
	}
    
	public final int insertElement(LayoutContext layoutContext, DocumentElement edge) {
		int answer;
		if (edge instanceof Transition) {
			answer = super.insertElement(layoutContext, edge);
		} else
			answer = -1;

		return answer;
	}

	final  public void onAttrModified(MutationEvent evt) {
		DocumentElement documentElement = (DocumentElement)evt.getTarget();

		// A moved nail, source or target re-lays out its parent element.
		if (documentElement instanceof NailElement || documentElement instanceof SourceElement || documentElement instanceof TargetElement) {
			// The current target is cast to Template, so this listener must be registered on a
			// template.
			LayoutContext layoutContext = getStore((Template)evt.getCurrentTarget());
            refreshElement(layoutContext, documentElement.getParentElement());
		}
	}

	final  public void onNodeInserted(Event evt) {
		if (evt.getTarget() instanceof Transition) {
			LayoutContext layoutContext =getStore((Template)evt.getCurrentTarget());
			insertElement(layoutContext, (Transition)evt.getTarget());
		}
	}
}
