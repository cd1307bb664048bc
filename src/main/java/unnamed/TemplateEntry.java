/*
 * Groups a template with its name, name escaper and vectors of location names and
 * synchronisations, stored by reference as passed to the constructor.
 */
package unnamed;

import java.util.Vector;

public final class TemplateEntry {
	public String name;
	public Template template;
	public NameEscaper escaper;
	public Vector locationNames, synchronisations;

	public TemplateEntry(String name, Template template, Vector locationNames,
			Vector synchronisations, NameEscaper escaper) {
		this.name = name;
		this.template = template;
		this.locationNames = locationNames;
		this.synchronisations = synchronisations;
		this.escaper = escaper;
	}
}
