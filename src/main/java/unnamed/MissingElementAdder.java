package unnamed;

public final class MissingElementAdder extends NodeVisitor
{

	/**
	 * Adds an empty tagName element only when absent, placed before the first nextTagName child.
	 * With no such child, insertBefore gets null and appends at the end.
	 */
	private void addMissingChild(DocumentElement documentelement, String tagName, String nextTagName) {
		if(documentelement.getChildElement(tagName) == null)
			documentelement.insertBefore(documentelement.getOwnerDocument().createElement(tagName), documentelement.getChildElement(nextTagName));
	}

	public final void visitNta(NtaElement ntaelement) {
		addMissingChild(ntaelement, "declaration", "template");
		addMissingChild(ntaelement, "instantiation", "system");
		ntaelement.visitChildren(this);
	}

	public final void visitTemplate(Template template) {
		// declaration goes in first so that parameter, added next, lands before it.
		addMissingChild(template, "declaration", "location");
		addMissingChild(template, "parameter", "declaration");
		addMissingChild(template, "init", "transition");
		template.visitChildren(this);
	}

}
