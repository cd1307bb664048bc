package unnamed;

import com.talvitec.model.core.TalvitecDocument;

/** The 'init' element of a template; its "ref" names the initial location. */
public final class InitElement extends DocumentElement {
    /**
     * Location.isInitial reads the "ref" of this element, so every template needs one.
     */
    public InitElement(TalvitecDocument document) {
        super(document, "init");
    }

    public final void accept(ElementVisitor visitor) throws Exception {
        visitor.visitInit(this);
    }
}
