/*
 * Gives default positions to a template's elements, starting from startLayout, which resets the
 * grid counters and traverses the template. Every visit method goes through placeNode, which keeps
 * any existing position and then visits the children, so nested labels are placed too. The
 * visitLocation calls share column and row, so each location's cell depends on how many came
 * before it. Transition labels and self-loop nails are derived from location positions, which must
 * already be set.
 */
package unnamed;

import java.awt.Point;

/**
 * Assigns default positions to elements that have none: locations are placed
 * on a diagonal grid, labels relative to their parents or to the midpoint of
 * their transition, and self-loop transitions get two nails.
 */
public final class LayoutVisitor extends NodeVisitor {
	/**
	 * Grid cell for the next location, in cells 150 pixels apart.
	 */
	private int column, row;

	private void placeNode(DocumentElement el, int x, int y) {
		if (el.getPosition() == null) {
			el.setPosition(x, y);
		}
		el.visitChildren(this);
	}

	private void placeRelative(DocumentElement el, DocumentElement relative,
			int xpad, int ypad) {
		Point pt = relative.getPosition();

		pt.translate(xpad, ypad);
		placeNode(el, pt.x, pt.y);
	}

	private void placeUnderParent(DocumentElement el, int xpad, int ypad) {
		DocumentElement parent = (DocumentElement) el.getParentNode();

		placeRelative(el, parent, xpad, ypad);
	}

	public final void startLayout(Template t) {
		column = 0;
		row = 0;
		t.traverse(this);
	}

	public final void visitName(NameElement el) {
		DocumentElement parent = (DocumentElement) el.getParentNode();
		// A name directly under the template sits at a fixed corner; otherwise it goes 10 left and
		// 30 above its parent.
		if (parent.getTagName() == "template")
			placeNode(el, 5, 5);
		else
			placeUnderParent(el, -10, -30);
	}

	public final void visitParameter(ParameterElement el) {
		placeNode(el, 5, 20);
	}

	public final void visitLocation(Location loc) {
		placeNode(loc, 150 * column + 40, 150 * row + 80);

		// Counters
		if (column == 0) {
			column = row + 1;
			row = 0;
		} else if (row < column) {
			row = row + 1;
		} else {
			column = column - 1;
		}
	}

	public final void visitInvariant(LabelElement el) {
		placeUnderParent(el, -10, 15);
	}

	private void addNail(DocumentElement el, Point pos) {
		DocumentElement nail = (DocumentElement) el.getOwnerDocument()
				.createElement("nail");
		nail.setPosition(pos.x, pos.y);
		el.appendChild(nail);
	}

	public final void visitTransition(Transition el) {
		// Only a self-loop without nails gets any: for a location at (40,80) the nails go to
		// (10,50) and (70,50).
		if (el.getChildElement("nail") == null) {
			DocumentElement src = el.getSource();
			DocumentElement dst = el.getTarget();
			if (src == dst) {
				Point pos = src.getPosition();
				pos.translate(-30, -30);
				addNail(el, pos);
				pos.translate(60, 0);
				addNail(el, pos);
			}
        }

		el.visitChildren(this);
	}

	private Point midpoint(Transition el) {
		DocumentElement src = el.getSource();
		DocumentElement dst = el.getTarget();
		Point a = src.getPosition();
		Point b = dst.getPosition();
		// Integer division truncates, e.g. x of 40 and 191 gives 115.
		return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
	}

	/**
	 * Guard, sync and assignment share an x of 60 left of the midpoint and are stacked at y
	 * offsets -30, -15 and 0.
	 */
	public final void visitGuard(LabelElement lab) {
		Transition parent = (Transition) lab.getParentNode();
		Point pos = midpoint(parent);
		pos.translate(-60, -30);
		placeNode(lab, pos.x, pos.y);

	}

	public final void visitSync(LabelElement lab) {
		Transition parent = (Transition) lab.getParentNode();
		Point pos = midpoint(parent);
		pos.translate(-60, -15);
		placeNode(lab, pos.x, pos.y);

	}

	public final void visitAssignment(LabelElement lab) {
		Transition parent = (Transition) lab.getParentNode();
		Point pos = midpoint(parent);
		pos.translate(-60, 0);
		placeNode(lab, pos.x, pos.y);

	}
}
