package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

public final class ToggleItemListener
    implements ActionListener
{

    private final OptionsMenuListener owner;
    
    public ToggleItemListener(OptionsMenuListener listener)
    {
        owner = listener;
    }

    public final void actionPerformed(ActionEvent actionevent)
    {
        // The menu item's action command is used as the option name; a checked item stores "1" and
        // an unchecked one stores "0".
        boolean flag = ((JCheckBoxMenuItem)actionevent.getSource()).getState();
        OptionsPanel.setOption(OptionsMenuListener.getPanel(owner), actionevent.getActionCommand(), flag ? "1" : "0");
        // The change is applied at once, without any separate confirm step.
        OptionsMenuListener.getPanel(owner).apply(new OptionsUpdate(OptionsMenuListener.getPanel(owner)));
    }

}
