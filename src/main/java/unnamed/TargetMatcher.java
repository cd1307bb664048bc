/*
 * Transition controller that matches a single element, compared by identity. setTarget swaps that
 * element and asks the canvas to repaint the areas of both the old and the new target.
 */
package unnamed;

public final class TargetMatcher extends TransitionController
{

    private DocumentElement target;

    public TargetMatcher(int priority)
    {
        super(priority, -1, -1, -1, -1, -1, -1);
    }

    public final boolean matches(DocumentElement documentelement)
    {
        // This is a reference comparison, not equals, so while no target is set only a null
        // argument matches.
        if(documentelement == target)
            return true;
        else
            return false;
    }

    public final void setTarget(DocumentElement documentelement)
    {
        if(target != documentelement)
        {
            // the area of the old and of the new target has to be redrawn
            LayoutContext layoutcontext = getStore(canvas.currentObject);
            // A null old or new target is skipped, so clearing or setting the first target
            // repaints a single area.
            if(target != null)
                canvas.repaintElement(layoutcontext.indexOf(target, kind));
            target = documentelement;
            if(target != null)
                canvas.repaintElement(layoutcontext.indexOf(target, kind));
        }
    }
}
