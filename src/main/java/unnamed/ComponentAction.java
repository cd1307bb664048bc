package unnamed;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/**
 * An Action that may have multiple GUI components associated with it. The
 * action's enabled flag will synchronize the enabled state of all its
 * components.
 */
abstract public class ComponentAction extends AbstractAction {
	private Vector components = new Vector();
	private String label;
	
	public ComponentAction() {}

	public ComponentAction(String label) {
		super(label);
		this.label = label;
	}

	/**
	 * Every registered component follows the action's state, so all bound buttons enable and
	 * disable together.
	 */
	public final void setEnabled(boolean enable) {
		super.setEnabled(enable);
		for (Enumeration en = components.elements(); en.hasMoreElements();) {
			Component c = (Component) en.nextElement();
			c.setEnabled(enable);
		}
	}

	public final void addComponent(Component c) {
		components.addElement(c);
	}

	public final void bindButton(AbstractButton button) {
		addComponent(button);
		// The label comes from the constructor; with the no-argument constructor it is null.
		button.setText(label);
		button.addActionListener(this);
	}
}
