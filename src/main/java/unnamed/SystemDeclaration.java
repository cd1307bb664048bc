/*
 * Declaration element that visitors handle through visitSystemDeclaration; it can never be
 * removed, and it is global when its parent node is an NtaElement.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class SystemDeclaration extends DocumentElement {

    public SystemDeclaration(TalvitecDocument talvitecDocument) {
        super(talvitecDocument,"declaration");
    }

    public final void accept(ElementVisitor visitor) throws Exception{
        visitor.visitSystemDeclaration(this);
    }

    public final boolean isRemovable() {
        return false;
    }

    public final boolean isGlobal() {
        return getParentNode() instanceof NtaElement;
    }
    
    public final String getDisplayName() {
        // With no inherited label the name is "Global declarations"; a label "P" gives
        // "P/Declarations".
        String label = super.getDisplayName();
        return label == null ? "Global declarations" : ((new StringBuffer()).append(label).append("/Declarations").toString());
    }
}
