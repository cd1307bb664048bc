/*
 * Lays out handles for nail elements, each at the nail's own position. Only nails are accepted. An
 * inserted nail goes to the base insertion handling, while an inserted transition has each of its
 * nail children added in turn, using the layout store of the template the listener sits on.
 */
package unnamed;

import java.awt.geom.Point2D;
import java.util.Enumeration;

import org.w3c.dom.events.Event;

/**
 * Handles of a transition's nails; only nail elements are laid out.
 */
public final class NailHandle extends HandleController
 {
	public NailHandle(int priority) {
		super(priority);
	}

	public final Point2D endPoint(DocumentElement document) {
		return document.getPosition();
	}

	public final int insertElement(LayoutContext layoutContext, DocumentElement document) {
		int answer;
		// Any element that is not a nail is refused with -1.
		if (document instanceof NailElement) {
			answer = super.insertElement(layoutContext, document);
		} else {
			answer = -1;
		}
		return answer;
	}

	final public void onNodeInserted(Event evt) {
		if (evt.getTarget() instanceof NailElement) {
			super.onNodeInserted(evt);
		} else if (evt.getTarget() instanceof Transition) { 
			LayoutContext layoutContext = getStore((Template)evt.getCurrentTarget());
            Transition transition = (Transition)evt.getTarget();
			Enumeration nails = transition.getChildren("nail");
			while (nails.hasMoreElements()) {
				DocumentElement nail = (DocumentElement)nails.nextElement();
				insertElement(layoutContext, nail);
			}
		}
	}
}
