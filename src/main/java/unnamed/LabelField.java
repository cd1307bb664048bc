package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * One-line text field bound to the text of a DocumentElement. Typed text is written to the
 * element on Enter, on focus loss and by commit.
 */
public final class LabelField extends JTextField {
	/**
	 * Null while the field is not bound to an element.
	 */
	private DocumentElement element;

	/** Shows text the bound element is given elsewhere, e.g. a template renamed in the tree. */
	private EventListener textListener = new EventListener() {
		public final void handleEvent(Event e) {
			// The comparison skips the update when the field already shows the text, for instance
			// after commitText's own write.
			if (!element.getText().equals(getText())) setText(element.getText());
		}
	};

	public LabelField(int columns) {
		super(columns);
		addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				commitText();
			}
		});
		addFocusListener(new FocusAdapter() {
			public final void focusLost(FocusEvent e) {
				commitText();
			}
		});
	}

	/**
	 * Writes pending text to the element bound so far, then binds the field to the given element
	 * and shows its text; with null the field is empty and not editable.
	 */
	public final void setText(DocumentElement documentElement) {
		// Commits first, so text typed for the old element goes to it and not to the new one.
		commitText();
		// The listener moves with the binding, so only the bound element updates the field.
		if (element != null) element.removeEventListener("TALVITECTextChanged", textListener, false);
		element = documentElement;
		if (element != null) element.addEventListener("TALVITECTextChanged", textListener, false);
		setEditable(element != null);
		// This calls JTextField.setText(String), not this overload.
		setText(element == null ? "" : element.getText());
	}

	/** Writes the typed text to the bound element, which stays bound. */
	public final void commit() {
		commitText();
	}

	/** Writes only when the text differs from the element's. */
	private void commitText() {
		// Skipping equal text avoids element.setText, which would clear the element's parse errors
		// and fire a change event.
		if (element != null && !element.getText().equals(getText()))
			element.setText(getText());
	}
}
