package unnamed;

import com.talvitec.model.core.TalvitecDocument;

/**
 * The "target" element of the document; visitors reach it through visitTarget.
 */
public final class TargetElement extends DocumentElement{
    
    public TargetElement(TalvitecDocument document){
        super(document,"target");
    }

    public final void accept(ElementVisitor visitor) throws Exception{
        // Dispatches to visitTarget, the handler of the "target" element.
        visitor.visitTarget(this);
    }
    
}
