package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class ImportsElement extends DocumentElement
{

    public ImportsElement(TalvitecDocument uppaaldocument)
    {
        // Binds this element to the "imports" tag.
        super(uppaaldocument, "imports");
    }

    public final void accept(ElementVisitor elementvisitor)
        throws Exception
    {
        // Double dispatch to the visitor's imports handler.
        elementvisitor.visitImports(this);
    }
}
