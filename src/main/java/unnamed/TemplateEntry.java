package unnamed;

import java.util.Vector;

/**
 * Holds the given references as passed; nothing is copied or checked, so later changes to the
 * vectors show here.
 */
public final class TemplateEntry {
	public String name;
	public Template template;
	public NameEscaper escaper;
	public Vector parameters, arguments;

	public TemplateEntry(String name, Template template, Vector parameters,
			Vector arguments, NameEscaper escaper) {
		this.name = name;
		this.template = template;
		this.parameters = parameters;
		this.arguments = arguments;
		this.escaper = escaper;
	}
}
