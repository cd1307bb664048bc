/*
 * A "template" element that takes its name from its name child and proposes fresh state names S1,
 * S2, and so on.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import java.util.Set;

public final class Template extends DocumentElement{
	public int nameCounter = 0;

	public Template(TalvitecDocument document) {
		super(document, "template");
	}

	public final String nextStateName(){
		// The counter persists between calls, so names keep rising until resetCounter is called.
		// For example, with S1 and S2 already used and the counter at 0, S1 and S2 are tried and
		// S3 is returned, leaving the counter at 3.
		IdentifierCollector identifiercollector = new IdentifierCollector();
		traverse(identifiercollector);
		Set set = identifiercollector.identifiers;
		String s;
		do{
			nameCounter++;
			s = (new StringBuffer()).append("S").append(nameCounter).toString();
		}
		while(set.contains(s));
		return s;
	}

	public final void resetCounter() {
		nameCounter = 0;
	}

	public final String getName() {
		return getChildElement("name").getText();
	}

	public final void setName(String s) {
		NameElement element;
		// A missing name child is created and appended. The cast relies on the document creating a
		// NameElement for "name".
		if((element = (NameElement)getChildElement("name")) == null){
			element = (NameElement)getOwnerDocument().createElement("name");
			appendChild(element);
		}
		element.setText(s);
	}

	public final void accept(ElementVisitor elementvisitor) throws Exception {
		elementvisitor.visitTemplate(this);
	}

	public final String getDisplayName() {
		return getName();
	}
}
