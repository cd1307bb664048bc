/*
 * Document element for a template parameter: it is never selectable, is dispatched to
 * visitParameter, and is displayed as the inherited display name followed by "/Parameter".
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class ParameterElement extends NamedElement {

    public ParameterElement(TalvitecDocument document) {
    	super(document, "parameter");
    }

	public final boolean isSelectable() {
		return false;
	}

	public final void accept(ElementVisitor visitor) throws Exception {
		visitor.visitParameter(this);
	}

	public final String getDisplayName() {
		return super.getDisplayName() +"/" + "Parameter";
	}
}
