/*
 * Supplies TextRenderer with the font, colour, position and escaped text of each process element,
 * and filters out elements that are not to be laid out.
 */
package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.Vector;

public final class ProcessTextRenderer extends TextRenderer{
	private NameEscaper escaper;
	
	public ProcessTextRenderer(int priority, NameEscaper escaper) {
		super(priority);
		this.escaper = escaper;
	}

	public final int insertElement(LayoutContext context, 
	                               DocumentElement elem) 
	{
		// Only named elements are laid out, except parameters and names sitting
		// directly under a template; -1 marks an element not inserted.
		if((elem instanceof NamedElement) && 
			!(elem instanceof ParameterElement) &&
			!(elem instanceof NameElement && 
			elem.getParentNode() instanceof Template)) {
			return super.insertElement(context, elem);
		}
		return -1;
	}

	public final Font fontFor(DocumentElement elem) {
		return GraphicsElement.FONT;
	}

	public final Color colorFor(DocumentElement elem) {
		if(elem instanceof LabelElement) {
			// Kind codes 0 to 3 map to the guard, assignment, synchronisation and invariant
			// colours. Any other code, and any element that is neither a label nor a name, gets
			// null.
			switch(((LabelElement)elem).getKindCode()) {
				case 0 : return GraphicsElement.GUARD_COL;
				case 1 : return GraphicsElement.ASSIGN_COL;
				case 2 : return GraphicsElement.SYNC_COL;
				case 3 : return GraphicsElement.INVARIANT_COL;
			}
		}
		else if(elem instanceof NameElement) {
			return GraphicsElement.STATE_LABEL_COL;
		}
		return null;
	}

	public final Point2D positionFor(DocumentElement elem) {
		return elem.getPosition();
	}

	public final String textFor(DocumentElement elem) {
		// Text is passed through the NameEscaper supplied to the constructor before it is
		// returned.
		return escaper.escape(elem.getText());
	}

	public final Vector spansFor(DocumentElement elem) {
		return null;
	}

	public final int textOffsetFor(DocumentElement elem) {
		return 0;
	}

}
