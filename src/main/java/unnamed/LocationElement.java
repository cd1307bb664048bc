package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class LocationElement extends DocumentElement
{
	public LocationElement(TalvitecDocument uppaaldocument) {
		// Created with tag "source" yet dispatched to visitLocation.
		super(uppaaldocument, "source");
	}

	public final void accept(ElementVisitor elementvisitor) throws Exception {
		elementvisitor.visitLocation(this);
	}
}
