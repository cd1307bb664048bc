package unnamed;

/**
 * Only the current target is emphasized; every other element returns false.
 */
public final class LocationMatcher extends StateController {

    private DocumentElement target = null;

    public LocationMatcher(int priority) {
        super(priority, -1, -1);
    }
    public final boolean isEmphasized(DocumentElement element) {
        // Compares by identity, not by equals.
        if(element==target)return true;
        return false;
    }

    public final void setTarget(DocumentElement target){
        // Setting the same target again repaints nothing. Otherwise the old target and the new one
        // are repainted, skipping null.
        if (this.target != target) {
            // Both repaints use the layout store of the canvas's current object.
            LayoutContext layoutContext = getStore(canvas.currentObject);
            if(this.target != null){
                canvas.repaintElement(layoutContext.indexOf(this.target,kind));
            }
            // The field changes between the two repaints, so the old target is drawn without
            // emphasis and the new one with it.
            this.target = target;
            if(this.target != null){
                canvas.repaintElement(layoutContext.indexOf(this.target,kind));
            }
        }
    }
  
}
