package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class LocationElement extends DocumentElement
{
	public LocationElement(TalvitecDocument document) {
		// Created with tag "source" yet dispatched to visitLocation.
		super(document, "source");
	}

	public final void accept(ElementVisitor elementvisitor) throws Exception {
		elementvisitor.visitLocation(this);
	}
}
