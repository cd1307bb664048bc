/*
 * Walks the element tree and adds an anchor position to the stored position of names, parameters,
 * labels and nails. A name inside a location is shifted by the location's position, and a
 * parameter by the position of its parent's name element. Labels and nails are shifted by
 * currentPosition, which is set by the most recently visited location, or by the midpoint between
 * a transition's source and target. Because currentPosition is shared state, the order of the walk
 * decides which anchor applies.
 */
package unnamed;

public final class PositionAdjuster extends NodeVisitor
{

    /**
     * Holds the anchor for the labels and nails that follow, set by the last transition or
     * location visited.
     */
    private GridPoint currentPosition;

    public PositionAdjuster()
    {
    }

    /**
     * Adds offset to the element's own position; nothing changes if either position is null. For
     * example, (10,5) shifted by (100,200) becomes (110,205).
     */
    private void shiftBy(DocumentElement documentelement, GridPoint offset)
    {
        GridPoint position = documentelement.getPosition();
        if(position != null && offset != null)
            documentelement.setPosition(position.x + offset.x, position.y + offset.y);
    }

    private void shiftToParent(DocumentElement documentelement)
    {
        // The parent must be a DocumentElement, or the cast throws.
        DocumentElement documentelement1 = (DocumentElement)documentelement.getParentNode();
        GridPoint position = documentelement1.getPosition();
        if(position != null)
            shiftBy(documentelement, position);
    }

    public final void visitName(NameElement nameelement)
    {
        // Only names nested directly in a location are shifted.
        if("location".equals(nameelement.getParentNode().getNodeName()))
            shiftToParent(nameelement);
        nameelement.visitChildren(this);
    }

    public final void visitParameter(ParameterElement parameterelement)
    {
        DocumentElement documentelement = (DocumentElement)parameterelement.getParentNode();
        // The parameter is anchored to the position of the name element that is its sibling, not
        // to the parent itself.
        DocumentElement documentelement1 = documentelement.getChildElement("name");
        shiftBy(parameterelement, documentelement1.getPosition());
        parameterelement.visitChildren(this);
    }

    // labels of a transition are placed relative to the middle between source and target
    public final void visitTransition(Transition transition)
    {
        DocumentElement documentelement = transition.getChildElement("source").getReference();
        DocumentElement documentelement1 = transition.getChildElement("target").getReference();
        GridPoint position = documentelement.getPosition();
        GridPoint position1 = documentelement1.getPosition();
        // Integer division truncates: a source at (0,0) and a target at (101,51) give an anchor of
        // (50,25). If either end has no position, the anchor is cleared, so that transition's
        // labels and nails keep their positions.
        if(position != null && position1 != null)
            currentPosition = new GridPoint((position.x + position1.x) / 2, (position.y + position1.y) / 2);
        else
            currentPosition = null;
        transition.visitChildren(this);
    }

    public final void visitLocation(Location location)
    {
        // The location's own labels, such as invariants, are then shifted by the location's
        // position. The anchor stays set after the children are visited, until the next location
        // or transition replaces it.
        currentPosition = location.getPosition();
        location.visitChildren(this);
    }

    public final void visitLabel(LabelElement labelelement)
    {
        shiftBy(labelelement, currentPosition);
        labelelement.visitChildren(this);
    }

    public final void visitNail(NailElement nailelement)
    {
        shiftBy(nailelement, currentPosition);
        nailelement.visitChildren(this);
    }
}
