package unnamed;

import com.talvitec.model.core.TalvitecDocument;

/**
 * Simple element providing access to the 'committed' element of a state.
 */
public final class CommittedElement extends DocumentElement {

    /**
     * A location is committed while it holds this element; see Location.setCommitted.
     */
    public CommittedElement(TalvitecDocument d) {
        super(d, "committed");
    }

    /**
     * Double dispatch to the visitor's overload for this type.
     */
    public final void accept(ElementVisitor v) throws Exception {
        v.visitCommitted(this);
    }
}
