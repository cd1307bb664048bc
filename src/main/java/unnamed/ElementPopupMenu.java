/*
 * Builds the right-click menu for one document element: a "Show error(s)" item that lists the
 * element's parse errors in an info message, then an optional edit item and a delete item, both
 * titled with the capitalized element name. The caller's edit and delete actions are wired
 * straight to the items, so the menu keeps no state beyond its label.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ElementPopupMenu extends JPopupMenu {
	
	public String label;

	/**
	 * elementName must be non-empty, since its first character is upper-cased: "location" becomes
	 * "Location".
	 */
	public ElementPopupMenu(final DocumentElement element, String elementName, Action editAction, Action deleteAction) {
		super();
		label = new StringBuffer()
		.append(elementName.substring(0, 1).toUpperCase())
		.append(elementName.substring(1)).toString();

		setLabel(label);

		JMenuItem menuItem ;
        
		menuItem =new JMenuItem("Show error(s)");
		menuItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				showErrorsFor(ElementPopupMenu.this, element.getParseErrors(), "No errors in this item.");
			}
		});
		add(menuItem);
         
		addSeparator();

		// The edit item is added only if the edit action is enabled when the menu is built;
		// enabling the action later does not add it.
		if (editAction.isEnabled()) {
			menuItem = new JMenuItem(new StringBuffer().append("Edit ").append(label).toString());
			menuItem.addActionListener(editAction);
			add(menuItem);
		}

		// The item is built from the action so that it follows the action's enabled state, and
		// then its text is replaced with the element-specific title.
		menuItem = new JMenuItem(deleteAction);
		menuItem.setText(new StringBuffer().append("Delete ").append(label).toString());
		add(menuItem);
	}

	private void showErrors(Vector errors, String noErrorsMsg) {
		if (errors.isEmpty()) {
			Main.showInfoMessage(noErrorsMsg);
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append("ParseErrors:\n");
			// Each error becomes a "start - end:   message" line under the header.
			for (int i = 0; i < errors.size(); i++) {
				ParseError error = (ParseError)errors.elementAt(i);
				sb.append(new StringBuffer().append(error.start)
				.append(" - ")
				.append(error.end)
				.append(":   ")
				.append(error.message)
				.append("\n").toString());
			}
			Main.showInfoMessage(sb.toString());
		}
	}


	 
	public static final void showErrorsFor(ElementPopupMenu x, Vector errors, String noErrorsMsg) {
		x.showErrors(errors, noErrorsMsg);
	}




}
