package unnamed;

/**
 * This final class implements a node visitor for snapping nodes to
 * the grid.
 */

public final class GridSnapVisitor extends NodeVisitor {
	// GridSnapVisitor fields.

	private int gridSize;

	// GridSnapVisitor constructors.

	public GridSnapVisitor(int size) {
		gridSize = size;
	}

	// GridSnapVisitor methods.

	private void snapToGrid(DocumentElement node) {
		GridPoint center = node.getPosition();

		// Adding half the grid before the integer division rounds to the nearest multiple. For
		// example, with grid 10, 14 becomes 10 and 15 becomes 20. A grid size of 0 throws
		// ArithmeticException.
		node.setPosition(((gridSize / 2) + center.x) / gridSize * gridSize,
						 ((gridSize / 2) + center.y) / gridSize * gridSize);
	}

	// NodeVisitor methods.

	public final void visitNode(DocumentElement node) {
		node.visitChildren(this);
	}

	public final void visitLocation(Location shape) {
		snapToGrid(shape);
		// The shape is snapped before its children are visited.
		shape.visitChildren(this);
	}

	public final void visitNail(NailElement nail) {
		// Nails are snapped without visiting further children.
		snapToGrid(nail);
	}

	public final void visitLabel(LabelElement label) {
		snapToGrid(label);
	}
}
