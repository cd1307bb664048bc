/*
 * A document element named "instantiation". It is never removable, shows the fixed display name
 * "Process assignments", and sends visitors to visitInstantiation.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

/** The 'instantiation' element, holding the process assignments. */

public final class InstantiationElement extends DocumentElement {
    public InstantiationElement(TalvitecDocument owner) {
        super(owner, "instantiation");
    }

    public final void accept(ElementVisitor v) throws Exception {
        v.visitInstantiation(this);
    }

    public final boolean isRemovable() {
        return false;
    }

    public final String getDisplayName() {
        return "Process assignments";
    }
}
