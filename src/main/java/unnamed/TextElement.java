package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class TextElement extends DocumentElement{
    
    public TextElement(TalvitecDocument document){
        super(document,"target");
    }

    public final void accept(ElementVisitor visitor) throws Exception{
        // Dispatches to visitText, the handler of the "target" element.
        visitor.visitText(this);
    }
    
}
