/*
 * Presents one option with a fixed set of values as a submenu of radio items, one per added
 * choice, grouped so that only one item is selected. Picking an item stores its key as the
 * option's value through the owning model and then notifies the model's listeners. refresh selects
 * the item whose key equals the current value.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public final class ChoiceOption extends OptionItem
{
	private Vector choices = new Vector();
	private final OptionsMenuModel owner;

	public ChoiceOption(OptionsMenuModel optionsmenumodel, String s, String s1, String s2) {
		super(optionsmenumodel, s, s1, s2);
		owner = optionsmenumodel;
	}

	public final void refresh(){
		if(super.menuItem != null && value != null)
			findChoice(value).getMenuItem().setSelected(true);
	}

	public final void addChoice(String s, String s1) {
		choices.add(new OptionEntry(owner, s, s1));
	}

	public final OptionEntry findChoice(String s){
		OptionEntry entry;
		for(Iterator iterator = choices.iterator(); iterator.hasNext();)
			if(s.equals((entry = (OptionEntry)iterator.next()).getKey()))
				return entry;
	   return null;
	}

	public final JMenuItem getMenuItem(){
		// The submenu is built once from the choices present at the first call, so a choice added
		// later gets no item.
		if(super.menuItem == null){
			JMenu jmenu = new JMenu(display);
			ButtonGroup buttongroup = new ButtonGroup();
			OptionEntry entry;
			for(Iterator iterator = choices.iterator(); iterator.hasNext();){
				entry = (OptionEntry)iterator.next();
				JMenuItem jmenuitem = new JRadioButtonMenuItem(entry.toString());
				jmenuitem.setActionCommand(entry.getKey());
				jmenu.add(jmenuitem);
				buttongroup.add(jmenuitem);
				jmenuitem.addActionListener(new ActionListener(){
					  public final void actionPerformed(ActionEvent actionevent) {
						  // The action command is the choice key, so the stored value is that key
						  // and not the display text.
						  OptionsMenuModel.setValue(owner, key, actionevent.getActionCommand());
						  owner.fireChanged(new ModelHolder(owner));
					  }
				});
				entry.setMenuItem(jmenuitem);
			}
			setMenuItem(jmenu);
		}
		return menuItem;
	}
}
