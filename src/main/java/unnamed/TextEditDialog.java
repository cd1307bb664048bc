/*
 * Dialog that edits the text of one document element in a scrolling text area and stores the
 * trimmed text when OK is pressed.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class TextEditDialog extends EditDialog {
   
	private JTextArea textArea =new JTextArea(4, 30);

	/**
	 * text must be non-empty, since its first character is upper-cased.
	 */
	private  static String capitalize(String text) {
        return new StringBuffer().append(text.substring(0,1).toUpperCase()).append(text.substring(1)).toString();
	}


	public TextEditDialog(JFrame owner, DocumentElement element) {
		// The title is "Edit <Parent> <Kind>", where the kind attribute is used or, if it is
		// empty, the tag name; for example, a label of kind guard under a transition gives "Edit
		// Transition Guard".
		this(owner, element, new StringBuffer()
           .append("Edit ")
		   .append(capitalize(element.getParentElement().getTagName()))
		   .append(" ")
		   .append(capitalize(element.getAttribute("kind").length() == 0 ? element.getTagName() : element.getAttribute("kind"))).toString(),
		   capitalize(element.getAttribute("kind").length() == 0 ? element.getTagName() : element.getAttribute("kind")));
	}

	public TextEditDialog(JFrame owner, DocumentElement element, String title, String elementName) {
		super(owner, element, title);

		textArea.setCaretColor(Color.black);
		textArea.setText(element.getText());

		JScrollPane textPanel = new JScrollPane(textArea,
								  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
								  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		contentPanel.add(textPanel);
		pack();
		setLocationRelativeTo(owner);
	}

	public final void onOk() {
		element.setText(textArea.getText().trim());
        dispose();
	}

}
