/*
 * An element named "name" that dispatches to visitName and can tell whether its parent element is
 * named "location".
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class NameElement extends NamedElement {
    public NameElement(TalvitecDocument d) {
        super(d, "name");
    }
    
    public final boolean isInLocation() { return getParentNode().getNodeName().equals("location"); }
    
    public final void accept(ElementVisitor visitor) throws Exception { visitor.visitName(this); }
}
