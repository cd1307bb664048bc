package unnamed;

public final class MissingElementAdder extends NodeVisitor
{

	/**
	 * Adds an empty s element only when absent, placed before the first s1 child. With no s1
	 * child, insertBefore gets null and appends at the end.
	 */
	private void addMissingChild(DocumentElement documentelement, String s, String s1) {
		if(documentelement.getChildElement(s) == null)
			documentelement.insertBefore(documentelement.getOwnerDocument().createElement(s), documentelement.getChildElement(s1));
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
