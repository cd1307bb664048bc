/*
 * Models a 'query' tag of a document; accept calls the visitor's visitQuery with this element.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

/** A 'query' element. */
public final class QueryElement extends DocumentElement {
    public QueryElement(TalvitecDocument document) {
        super(document, "query");
    }

    public final void accept(ElementVisitor visitor) throws Exception {
        visitor.visitQuery(this);
    }
}
