/*
 * A "label" element whose kind attribute selects a numeric code and a suffix for its display name.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class LabelElement extends NamedElement{
	public LabelElement(TalvitecDocument document){
		super(document, "label");
	}

	public final void accept(ElementVisitor elementvisitor) throws Exception {
		elementvisitor.visitLabel(this);
	}

	public final int getKindCode(){
		String s;
		// Maps guard, assignment, synchronisation and invariant to 0 through 3; any other kind,
		// including an absent attribute that DOM reads as the empty string, gives -1.
		if((s = getAttribute("kind")).equals("guard"))
			return 0;
		if(s.equals("assignment"))
			return 1;
		if(s.equals("synchronisation"))
			return 2;
		return !s.equals("invariant") ? -1 : 3;
	}

	public final String getDisplayName() {
		String s = super.getDisplayName();
		switch(getKindCode()){
		case 0:
			return (new StringBuffer()).append(s).append("/Guard").toString();

		case 1:
			return (new StringBuffer()).append(s).append("/Assignment").toString();

		case 2:
			return (new StringBuffer()).append(s).append("/Synchronisation").toString();

		case 3:
			return (new StringBuffer()).append(s).append("/Invariant").toString();
		}
		// Code -1 leaves the inherited display name unchanged.
		return s;
	}
}
