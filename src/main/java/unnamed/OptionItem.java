/*
 * Adds a current string value to an entry; setting either the value or the menu item calls
 * refresh, so the widget matches the value whichever is set last.
 */
package unnamed;

import javax.swing.JMenuItem;

public abstract class OptionItem extends OptionEntry
{
	public String value;

	public OptionItem(OptionsMenuModel optionsmenumodel, String s, String s1, String s2) {
		super(optionsmenumodel, s, s1);
		value = s2;
	}

	public final String toString() {
		return display;
	}

	public final String getKey() {
		return key;
	}

	public final void setValue(String s) {
		value = s;
		refresh();
	}

	public abstract void refresh();

	public final void setMenuItem(JMenuItem jmenuitem) {
		super.setMenuItem(jmenuitem);
		refresh();
	}
}
