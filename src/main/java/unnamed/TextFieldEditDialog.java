/*
 * Edits the text of one element in a single text field and writes the trimmed value back on OK.
 */
package unnamed;

/**
 * Simple dialog containing a single JTextField for editing documentElements
 * with a simple content, for example, names.
 */
public final class TextFieldEditDialog extends EditDialog
{
	private javax.swing.JTextField textField = new javax.swing.JTextField(30);
	
	/**
	 * Expects non-empty text; only the first character is upper-cased.
	 */
	private static String capitalize(String text)
	{
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	public TextFieldEditDialog(javax.swing.JFrame window, DocumentElement element)
	{
		// The title combines the parent's tag name with the kind attribute, or the tag name when
		// kind is empty; a name element under a location gives "Edit Location Name".
		this
		(
			window,
			element,
			"Edit " + capitalize(element.getParentElement().getTagName())
				+ " " + capitalize(element.getAttribute("kind").length() == 0 ? element.getTagName() : element.getAttribute("kind")),
			capitalize(element.getAttribute("kind").length() == 0 ? element.getTagName() : element.getAttribute("kind"))
		);
	}

	public TextFieldEditDialog(javax.swing.JFrame window, DocumentElement element, String title, String prefix)
	{
		super(window, element, title);
		
		textField.setCaretColor(java.awt.Color.black);
		textField.setText(element.getText());

		contentPanel.add(textField);
		
		setResizable(false);

		pack();
		setLocationRelativeTo(window);
	}

		
	public final void onOk()
	{
		element.setText(textField.getText().trim());
		dispose();
	}
}
