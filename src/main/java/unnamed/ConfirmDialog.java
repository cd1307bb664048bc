package unnamed;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Provides and manages a confirm dialog with yes and no responses.
 */
public final class ConfirmDialog extends BaseElement {

	private JFrame parent;
	private String title;
  
	/**
	 * Constructs a new <code>ConfirmDialog</code>.
	 * @param p parent component.
	 * @param title title of the dialog.
	 */
	public ConfirmDialog( JFrame p, String title ) {
		this.title = title;
		parent = p;
	}

	/**
	 * Confirm dialog.
	 * @param text the text message.
	 * @return true if yes is pressed.
	 */ 
	public final boolean confirm( String text ) {
		// title is the dialog title and text the body; any answer other than yes, including
		// closing the dialog, returns false.
		if ( JOptionPane.showConfirmDialog( parent, text, title, 
	                                      JOptionPane.YES_NO_OPTION ) == 
			 JOptionPane.YES_OPTION )
			return true;
		return false;
	}
}
