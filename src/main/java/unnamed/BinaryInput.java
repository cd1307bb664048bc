/*
 * Collects the result of a system parse: a deep copy of the document, its templates keyed by name,
 * caller-filled variable and clock name lists, and one entry per process instance. addEntry
 * resolves a template and records its location names and escaped synchronisation labels, so the
 * index-based getters can later answer by entry number and by position within the template.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import java.util.Enumeration;

public final class BinaryInput
{
	private java.util.Vector entries = new java.util.Vector();
	/**
	 * Keyed by template name; a later template with the same name replaces an earlier one in this
	 * map.
	 */
	private java.util.Map templates = new java.util.HashMap();

	/**
	 * Public so the parser can assign whole lists read from its input; getClock and getVariable
	 * cast each element to String.
	 */
	public java.util.Vector clocks = new java.util.Vector();
	public java.util.Vector variables = new java.util.Vector();

	private TalvitecDocument document = null;

	public BinaryInput() { }

	public BinaryInput(TalvitecDocument document)
	{
		// cloneNode(true) deep-copies the tree, so entries refer to this copy's templates rather
		// than the caller's document.
		this.document = (TalvitecDocument)document.cloneNode(true);

		DocumentElement system = (DocumentElement)this.document.getDocumentElement();

		Enumeration templates = system.getChildren("template");

		while (templates.hasMoreElements())
		{
			Template template = (Template)templates.nextElement();

			this.templates.put(template.getName(), template);
		}
	}

	public final void addEntry(String instanceName, String templateName, NameEscaper escaper)
	{
		NtaElement system = (NtaElement)document.getDocumentElement();
		Template template = system.findTemplate(templateName);

		// Built a list of all location identifiers

		java.util.Vector locationIdentifiers = new java.util.Vector();

		// Names are stored in document order, so index i in getLocationName matches the i-th
		// location child; a location without a name child contributes null.
		Enumeration locations = template.getChildren("location");

		while (locations.hasMoreElements())
		{
			Location location = (Location)locations.nextElement();
			locationIdentifiers.addElement(location.getName());
		}

		// Build a list of escaped synchronisation labels

		java.util.Vector synchronisations = new java.util.Vector();

		Enumeration transitions = template.getChildren("transition");

		while (transitions.hasMoreElements())
		{
			Transition transition = (Transition)transitions.nextElement();

			String synchronisation = transition.getSynchronisation();

			// Transitions without a label still add null, keeping synchronisation indices aligned
			// with transition order.
			if (synchronisation != null)
				synchronisation = escaper.escape(synchronisation);

			synchronisations.addElement(synchronisation);
		}

		entries.add(new TemplateEntry(instanceName, template, locationIdentifiers, synchronisations, escaper));
	}

	private TemplateEntry getEntryAt(int index)
	{
		return (TemplateEntry)entries.get(index);
	}

	public final int getEntryCount()
	{
		return entries.size();
	}

	public final String getEntryName(int index)
	{
		return getEntryAt(index).name;
	}

	/**
	 * Linear scan returning the first matching entry, or -1; instanceName must not be null.
	 */
	public final int indexOfEntry(String instanceName)
	{
		for (int entry = 0; entry < entries.size(); entry++)
			if (instanceName.equals(getEntryName(entry)))
				return entry;

		return -1;
	}

	public final int getVariableCount()
	{
		return variables.size();
	}
	
	public final String getVariable(int index)
	{
		return (String)(variables.elementAt(index));
	}

	public final int getClockCount()
	{
		return clocks.size();
	}

	public final String getClock(int index)
	{
		return (String)(clocks.elementAt(index));
	}

	public final Template getTemplate(int entry)
	{
		return getEntryAt(entry).template;
	}

	public final String getLocationName(int entry, int location)
	{
		return (String)getEntryAt(entry).locationNames.get(location);
	}

	public final String getSynchronisation(int entry, int transition)
	{
		return (String)getEntryAt(entry).synchronisations.get(transition);
	}

	public final NameEscaper getEscaper(int entry)
	{
		return getEntryAt(entry).escaper;
	}
}
