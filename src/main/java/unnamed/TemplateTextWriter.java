/*
 * Serialises one template as a process block, driven by visitTemplate. It visits the name,
 * parameter, declaration and location children, ends the state list, and writes the commit and
 * urgent lists gathered while the locations were visited. It then visits the init and transition
 * children and closes the blocks. The per-template fields are reset there: firstState and
 * firstTrans choose a keyword or a separator, the two id vectors collect owner names, and nameMap
 * caches generated names, so references reuse the name a location was written with.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;

/**
Writes a template in Talvitec text format to a writer.
*/
public final class TemplateTextWriter extends ElementVisitor{
	private Writer out;
	private NameEscaper escaper;
	private boolean skipParams;
	private Vector urgentIds, commitIds;
	private boolean firstState, firstTrans;
	private Template template;
	/**
	 * Set in visitTemplate; nameOf reads it for elements without a name child, so a template visit
	 * must have begun first.
	 */
	private Hashtable nameMap;

	public TemplateTextWriter(Writer out) {
		this.out = out;
		this.escaper = new DefaultNameEscaper();
		skipParams = false;
	}
	
	/**
	Retrieves the text of an element, and checks if it is non-blank
	before it is written. If it is non-blank, it is prepended with
	given prefix and appended with given suffix before written.
	*/
	private void writeIfNonBlank(DocumentElement elem,
								 String prefix, String suffix) 
		throws IOException
	{
		String value;
		value = escaper.escape(elem.getText());
		// The trimmed escaped text decides: whitespace-only text writes nothing, not even the
		// prefix or suffix.
		if(!value.trim().equals("")) {
			out.write(prefix + value + suffix);
		}
	}

	/**
	 * Writes e.g. "urgent a, b;\n" for [a, b]; an empty list writes nothing.
	 */
	private void writeList(String label, Vector list) throws IOException {
		if(!list.isEmpty()) {
			out.write(label + " ");
			out.write((String)list.elementAt(0));
			for(int i=1; i<list.size(); i++) {
				out.write(", " + (String)list.elementAt(i));
			}
			out.write(";\n");
		}
	}

	private String nameOf(DocumentElement elem) {
		DocumentElement name = elem.getChildElement("name");
		if(name != null) {
			return name.getText();
		}
		else {
			// An unnamed element gets template.nextStateName() once; later calls return the cached
			// name.
			String nameString = (String)nameMap.get(elem);
			if(nameString == null) {
				nameString = template.nextStateName();
				nameMap.put(elem, nameString);
			}
			return nameString;
		}
	}

	private String nameOfOwner(Node n) {
		return nameOf((DocumentElement)n.getParentNode());
	}

	private String nameOfReferenced(DocumentElement doc) throws Exception {
		return nameOf(doc.getReference());
	}
	
	public final void visitImports(ImportsElement decls) throws Exception {
		writeIfNonBlank(decls, "", "\n");
	}
	
	public final void visitSystemDeclaration(SystemDeclaration decl) 
		throws Exception 
	{
		writeIfNonBlank(decl, "", "\n");
	}

	public final void visitInstantiation(InstantiationElement decl) 
		throws Exception 
	{
		// The line ends here, so a closing comment cannot swallow the system line.
		writeIfNonBlank(decl, "", "\n");
	}

	public final void visitSystem(SystemElement sys) 
		throws Exception 
	{
		out.write(escaper.escape(sys.getText()));
	}

	public final void visitTemplate(Template templateElem) throws Exception {
		nameMap = new Hashtable();
		this.template = templateElem;
		template.resetCounter();
		commitIds = new Vector();
		urgentIds = new Vector();
		out.write("process ");
		firstState = true; // keep track of first state written
		firstTrans = true; // keep track of first edge written
		String[] header =
						{"name", "parameter", "declaration", "location"};
		String[] afterState = 
						{"init", "transition"};
		// visitParameter writes the "{\n" that opens the body, which the final "}" closes.
		template.acceptNamed(this, header);
		// firstState still being true means no location was written, so there is no state list to
		// end.
		if(!firstState) {
			out.write(";\n");
		}
		
		// These lists fill during the header visit through visitUrgent and visitCommitted, so they
		// must be written after it.
		writeList("commit", commitIds);
		writeList("urgent", urgentIds);

		template.acceptNamed(this, afterState);
		// Each transition leaves its "{" open and the next one closes it with "},", so only the
		// last needs "};" here; two label-less transitions give "trans a -> b{},\nb -> c{};\n".
		if(!firstTrans) {
			out.write("};\n");
		}
		out.write("}\n");
		// put nameMap in template
		template.getDocument().putData(template, "writerMap", nameMap);
	}

	public final void visitName(NameElement decl) 
		throws Exception 
	{
		out.write(escaper.escape(decl.getText()));
	}

	public final void visitParameter(ParameterElement param) 
		throws Exception 
	{
		if(!skipParams) {
			writeIfNonBlank(param, "(", ")");
		}
		out.write("{\n");
	}

	public final void visitLocation(Location location) throws Exception {
		if(firstState) {
			firstState = false;
			out.write("state ");
		}
		else {
			out.write(", ");
		}
		out.write(nameOf(location));
		String[] props = {"label", "urgent", "committed"};
		// The urgent and committed children write nothing here; they only record this location's
		// name for the lists written after the header.
		location.acceptNamed(this, props);
	}

	/**
	Records the name of the location owning the given urgent marker.
	*/
	public final void visitUrgent(UrgentElement urgentId) {
		urgentIds.addElement(nameOfOwner(urgentId));
	}

	/**
	Records the name of the location owning the given committed marker.
	*/
	public final void visitCommitted(CommittedElement commitId) {
		commitIds.addElement(nameOfOwner(commitId));
	}

	public final void visitLabel(LabelElement labelBlock) 
		throws Exception 
	{
		writeIfNonBlank(labelBlock, "{", "}");
	}

	public final void visitInit(InitElement init) throws Exception {
		DocumentElement ref = init.getReference();
		// An init without a reference writes no init line.
		if(ref != null) {
			out.write("init " + escaper.escape(nameOf(ref)) + ";\n");
		}
	}

	public final void visitTransition(Transition trans) throws Exception {
		LabelElement guard=null, sync=null, assign=null;
		Enumeration labels = trans.getChildren("label");
		while(labels.hasMoreElements()) {
			LabelElement label = (LabelElement)labels.nextElement();
			// With several labels of one kind the last one wins, and code 3 or any other code is
			// ignored; the output order is always guard, sync, assign.
			switch(label.getKindCode()) {
				case 0 : guard = label; break;
				case 1 : assign = label; break;
				case 2 : sync = label; break;
			}
		}
		if(firstTrans) {
			firstTrans = false;
			out.write("trans ");
		}
		else {
			out.write("},\n");
		}
		// The source writes "name -> " and the target "name{", leaving the brace open for the
		// labels.
		trans.getChildElement("source").accept(this);
		trans.getChildElement("target").accept(this);
		if(guard != null) {
			writeGuard(guard);
		}
		if(sync != null) {
			writeSync(sync);
		}
		if(assign != null) {
			writeAssign(assign);
		}
	}

	public final void visitSource(SourceElement source) 
		throws Exception 
	{
		out.write(nameOfReferenced(source) + " -> ");
	}

	public final void visitTarget(TargetElement target) throws Exception {
		out.write(nameOfReferenced(target) + "{");
	}

	public final void writeGuard(LabelElement guard) throws Exception {
		writeIfNonBlank(guard, "guard ", "; ");
	}

	public final void writeSync(LabelElement sync) throws Exception {
		writeIfNonBlank(sync, "sync ", "; ");
	}

	public final void writeAssign(LabelElement assign) throws Exception {
		writeIfNonBlank(assign, "assign ", "; ");
	}

}
