/*
 * Writes a check box menu item's state into the options model as "1" or "0", keyed by the item's
 * action command, then notifies the owner's listeners with a new ModelHolder.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

public final class ToggleItemListener
    implements ActionListener
{

    private final BooleanOption option;
    
    public ToggleItemListener(BooleanOption option)
    {
        this.option = option;
    }

    public final void actionPerformed(ActionEvent actionevent)
    {
        boolean flag = ((JCheckBoxMenuItem)actionevent.getSource()).getState();
        OptionsMenuModel.setValue(BooleanOption.getOwner(option), actionevent.getActionCommand(), flag ? "1" : "0");
        BooleanOption.getOwner(option).fireChanged(new ModelHolder(BooleanOption.getOwner(option)));
    }

}
