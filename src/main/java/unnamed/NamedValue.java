/*
 * Pairs a name with a string value and an optional Location, all held in public mutable fields.
 */
package unnamed;

import org.apache.xerces.util.XMLAttributesImpl;
import org.apache.xerces.xni.XMLString;

public final class NamedValue
{
	public String name;
	public String value;

	static
	{
		new XMLAttributesImpl();
	}

	public Location location = null;

	public NamedValue(String name, String value)
	{
		new XMLString();
		this.name = name;
		this.value = value;
	}
}
