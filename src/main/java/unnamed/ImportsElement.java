/*
 * Document element named "imports"; accept dispatches it to the visitor's visitImports, which is
 * the double-dispatch step of the element visitor.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class ImportsElement extends DocumentElement
{

    public ImportsElement(TalvitecDocument document)
    {
        super(document, "imports");
    }

    public final void accept(ElementVisitor elementvisitor)
        throws Exception
    {
        elementvisitor.visitImports(this);
    }
}
