/*
 * Pairs an option or choice key with its display text, which toString returns as the menu label,
 * and holds the menu item once one is built.
 */
package unnamed;

import javax.swing.JMenuItem;

public class OptionEntry{
    public String key;
    public String display;
    public JMenuItem menuItem;

	public OptionEntry(OptionsMenuModel optionsmenumodel, String s, String s1) {
		key = s;
		display = s1;
	}

	public String toString() {
		return display;
	}

	public String getKey() {
		return key;
	}

	public void setMenuItem(JMenuItem jmenuitem) {
		menuItem = jmenuitem;
	}

	public JMenuItem getMenuItem() {
		return menuItem;
	}
}
