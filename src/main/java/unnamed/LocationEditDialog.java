/*
 * Edit dialog for a location element: it loads the location's name, invariant label and initial,
 * urgent and committed flags into form fields, and onOk writes them back to the document. The name
 * and invariant are kept as child elements, which the setters either update in place or create.
 * New children are placed relative to the location and inserted before later children, so the
 * child order is kept. The urgent and committed check boxes exclude each other: checking one
 * clears the other.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public final class LocationEditDialog extends EditDialog {

	private JTextField nameField;
	private JTextArea invariantArea;
	private JCheckBox initialBox;
	private JCheckBox urgentBox;
	private JCheckBox committedBox;

	public LocationEditDialog(JFrame owner, DocumentElement element) {
		super(owner, element);
		 buildUi(owner);
	}

	/**
	 * Returns the text of the first label child whose kind attribute is "invariant", or "" when
	 * there is none.
	 */
	private String getInvariant() {
		Enumeration labelElements= element.getChildren("label");
		 LabelElement label;
		 while (labelElements.hasMoreElements()) {
            label = (LabelElement)labelElements.nextElement();
			if ("invariant".equals(label.getAttribute("kind"))) {
				return label.getText();
			}
		}
		return "";
	}

	/**
	 * An existing invariant label is always updated, even with empty text; a new label is created
	 * only for non-empty text.
	 */
	private void setInvariant(String invariant) {
		Enumeration labelElements = element.getChildren("label");
		LabelElement label;
		while (labelElements.hasMoreElements()) {
			label =(LabelElement)labelElements.nextElement();
			if ("invariant".equals(label.getAttribute("kind"))) {
				label.setText(invariant);
				return;
			}
		}

		if (invariant.length() > 0) {
			// the new label goes before these child elements
			String[] order = { "urgent", "committed" };
			
			// The new label sits 10 left of and 15 below the location; for example, a location at
			// (100, 50) puts it at (90, 65).
			Point point = element.getPosition();
			point.translate(-10, (+15));
			
			LabelElement label2 =(LabelElement) element.getOwnerDocument().createElement("label");
			label2.setAttribute("kind", "invariant");
			label2.setText(invariant);
			label2.setPosition(point.x, point.y);

			// Inserting before the first urgent or committed child keeps the invariant label ahead
			// of those flag elements.
			DocumentElement nextElement = element.findFirstChild(order);
			element.insertBefore(label2, nextElement);
		}
	}

	private String getLocationName() {
		DocumentElement name = element.getChildElement("name");
		if (name != null) {
			return name.getText();
		} else {
			return "";
		}
	}

	/**
	 * A name child is created only for a non-empty name, while an existing name is overwritten
	 * even with an empty string.
	 */
	private void setLocationName(String newName) {
		// the new name goes before these child elements
		String[] order = { "label", "urgent", "committed" };

		DocumentElement name = element.getChildElement("name");

		if (name == null && newName.length() != 0) {
			Point point = element.getPosition();

			// The name sits 10 left of and 30 above the location; for example, (100, 50) gives
			// (90, 20).
			point.translate(-10, -30);

			name =(DocumentElement) element.getOwnerDocument().createElement("name");
			name.setText(newName);
			name.setPosition(point.x, point.y);

			DocumentElement nextElement = element.findFirstChild(order);
			element.insertBefore(name, nextElement);
		} else if (name != null) {
			name.setText(newName);
		}
	}

	private void buildUi(JFrame owner) {
        
		nameField = new JTextField(getLocationName(), 30);
		nameField.setCaretColor(Color.black);
		JLabel nameLabel = new JLabel("Name: ", SwingConstants.LEFT);
		nameLabel.setLabelFor(nameField);
		nameLabel.setDisplayedMnemonic('N');
		JPanel namePanel = new JPanel(new BorderLayout());
		namePanel.add(nameLabel, BorderLayout.WEST);
		namePanel.add(nameField, BorderLayout.CENTER);
		namePanel.setAlignmentX(0);

		invariantArea = new JTextArea(4, 30);
		invariantArea.setCaretColor(Color.black);
		invariantArea.setText(getInvariant());
		JLabel invariantLabel = new JLabel("Invariant:", SwingConstants.LEFT);
		invariantLabel.setAlignmentX(0);
		invariantLabel.setLabelFor(invariantArea);
		invariantLabel.setDisplayedMnemonic('i');

		JScrollPane invariantPanel = new JScrollPane(invariantArea,
		                                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
										ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		invariantPanel.setAlignmentX(0);

		initialBox = new JCheckBox("Initial");
		// element is cast to Location here and in onOk, so this dialog works only on Location
		// elements.
		initialBox.setSelected(((Location)element).isInitial());
		initialBox.setAlignmentX(0);
		initialBox.setMnemonic('t');

		urgentBox = new JCheckBox("Urgent");
		urgentBox.setSelected(((Location)element).isUrgent());
		// Clearing the other box fires its listener too, but by then only one box is checked, so
		// the two listeners do not bounce back and forth.
		urgentBox.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent e) {
				if (committedBox.isSelected() && urgentBox.isSelected()) {
					committedBox.setSelected(false);
				}
			}
		});
		urgentBox.setAlignmentX(0);
		urgentBox.setMnemonic('u');

		committedBox = new JCheckBox("Committed");
		committedBox.setSelected(((Location)element).isCommitted());
		committedBox.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent e) {
				if (urgentBox.isSelected() && committedBox.isSelected()) {
					urgentBox.setSelected(false);
				}
			}
		});
		committedBox.setAlignmentX(0);
		committedBox.setMnemonic('c');

		Box checkBoxPanel = new Box(BoxLayout.Y_AXIS);

		contentPanel.add(namePanel, BorderLayout.NORTH);

		checkBoxPanel.add(invariantLabel);
		checkBoxPanel.add(invariantPanel);
		checkBoxPanel.add(initialBox);
		checkBoxPanel.add(urgentBox);
		checkBoxPanel.add(committedBox);

		contentPanel.add(checkBoxPanel, BorderLayout.CENTER);

		pack();
        setLocationRelativeTo(owner);
	}

	/**
	 * Name and invariant are trimmed first; for example, a whitespace-only invariant with no
	 * existing label creates no label.
	 */
	public final void onOk() {
		setLocationName(nameField.getText().trim());


		setInvariant(invariantArea.getText().trim());


		((Location)element).setInitial(initialBox.isSelected());
		((Location)element).setUrgent(urgentBox.isSelected());
		((Location)element).setCommitted(committedBox.isSelected());

		dispose();
	}

	
	public static final JCheckBox getCommittedBox(LocationEditDialog x) {
		return x.committedBox;
	}




	public static final JCheckBox getUrgentBox(LocationEditDialog x) {
		return x.urgentBox;
	}




}
