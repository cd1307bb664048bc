/*
 * Document element named "urgent"; accept dispatches it to the visitor's visitUrgent, the
 * double-dispatch step of the element visitor.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class UrgentElement extends DocumentElement
{

    public UrgentElement(TalvitecDocument document)
    {
        super(document, "urgent");
    }

    public final void accept(ElementVisitor elementvisitor)
        throws Exception
    {
        elementvisitor.visitUrgent(this);
    }
}
