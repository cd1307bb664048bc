package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.geom.Point2D;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.MutationEvent;

/**
 * Handle at a transition's target end.
 */

public final class TargetHandle extends HandleController {
	/**
	 * The priority is handed unchanged to HandleController.
	 */
	public TargetHandle(int priority) {
		super(priority);
	}

	// TargetHandle methods.

	public final Point2D endPoint(DocumentElement edge) {
		// The element is cast to Transition without a check, so only transitions may be passed
		// here.
		Transition transition = (Transition) edge;
		// The first nail child, if any, is the reference point, so the end point faces the nearest
		// bend rather than the source.
		DocumentElement reference = transition.getChildElement("nail");

		// Get the target location coordinates.
		Point2D coordinates = transition.getTarget().getPosition();

		// If there are no nails on the transition, then the reference
		// point is the source location.
		if (reference == null)
			reference = transition.getSource();
		Point2D source = reference.getPosition();

		// Calculate the offset coordinates.
		double xOffset = source.getX() - coordinates.getX();
		double yOffset = source.getY() - coordinates.getY();

		// Calculate the length of the vector.
		double length = Math.sqrt(xOffset * xOffset + yOffset * yOffset);

		// Extend (or shrink) vector to end on the bounds of the
		// circle.
		if (length > 0) {
			// The returned point lies this far from the target's centre, toward the reference. For
			// example, with the reference 30 units right of the target and a distance of 15, the
			// ratio is 0.5 and the point lies 15 units right of the centre.
			double x = (GraphicsElement.STATE_RADIUS +
						GraphicsElement.NAIL_RADIUS + 1);
			// Dividing only inside this branch avoids a division by zero when the reference sits
			// on the target.
			double ratio = x / length;
			coordinates = new Point2D.Double(coordinates.getX() +
											 ratio * xOffset,
											 coordinates.getY() +
											 ratio * yOffset);
		} else
			coordinates = new Point2D.Double(coordinates.getX(),
											 coordinates.getY());
		// In both branches the result is a new Point2D, never the one getPosition returned.
		return coordinates;
	}

	/**
	 * Anything that is not a Transition gets -1 without consulting the superclass.
	 */
	public final int insertElement(LayoutContext context, DocumentElement target) {
		int targetStatus = -1;
		if (target instanceof Transition)
			targetStatus = super.insertElement(context, target);
		return targetStatus;
	}

	// Event handlers.

	public final void onNodeInserted(Event event) {
		// The event target is cast without a check, so every node this listener hears must be a
		// DocumentElement.
		DocumentElement target = (DocumentElement) event.getTarget();
		// Other inserted nodes are ignored; insertElement would turn them away with -1 anyway.
		if (target instanceof Transition)
			insertElement(getStore((Template) event.getCurrentTarget()),
					target);
	}

	/**
	 * Only changes to nails, sources or targets trigger rerouting, and the route is recomputed for
	 * the parent of the changed node.
	 */
	public final void onAttrModified(MutationEvent event) {
		DocumentElement node = (DocumentElement) event.getTarget();
		if (node instanceof NailElement || node instanceof SourceElement ||
			node instanceof TargetElement)
			refreshElement(getStore((Template) event.getCurrentTarget()),
				  node.getParentElement());
	}
}
