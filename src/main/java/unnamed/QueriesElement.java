/*
 * Models the 'queries' tag: the constructor hands that tag name to DocumentElement, and accept
 * routes visitors to visitQueries.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

/** A 'queries' element. */
public final class QueriesElement extends DocumentElement {
    public QueriesElement(TalvitecDocument document) {
        super(document, "queries");
    }

    public final void accept(ElementVisitor visitor) throws Exception {
        visitor.visitQueries(this);
    }
}
