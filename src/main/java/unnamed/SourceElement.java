/*
 * Models a 'source' tag; accept hands this element to visitSource, letting any visitor exception
 * propagate.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class SourceElement extends DocumentElement
{
	public SourceElement(TalvitecDocument document) {
		super(document, "source");
	}

	public final void accept(ElementVisitor elementvisitor) throws Exception {
		elementvisitor.visitSource(this);
	}
}
