/*
 * Presents one on/off option as a check-box menu item, created on first request, whose checked
 * state mirrors the option's string value: "1" means checked and any other value means unchecked.
 */
package unnamed;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public final class BooleanOption extends OptionItem
{
	private final OptionsMenuModel owner;

	public BooleanOption(OptionsMenuModel optionsmenumodel, String s, String s1, String s2) {
		super(optionsmenumodel, s, s1, s2);
		owner = optionsmenumodel;
	}

	public final JMenuItem getMenuItem(){
		// The item is built only once, and later calls return the same object.
		if(super.menuItem == null){
			JCheckBoxMenuItem jcheckboxmenuitem = new JCheckBoxMenuItem(display);
			jcheckboxmenuitem.setActionCommand(key);
			jcheckboxmenuitem.addActionListener(new ToggleItemListener(this));
			setMenuItem(jcheckboxmenuitem);
		}
		return super.menuItem;
	}

	public final void refresh(){
		// Until the item exists there is nothing to update; setMenuItem calls refresh once the
		// item is set.
		if(super.menuItem != null && value != null)
			menuItem.setSelected(value.equals("1"));
	}

	// Used by the toggle listener to reach the owning model.
	public static final OptionsMenuModel getOwner(BooleanOption option) {
		return option.owner;
	}
}
