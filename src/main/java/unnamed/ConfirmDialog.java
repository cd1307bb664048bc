package unnamed;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Provides and manages a confirm dialog with yes and no responses.
 */
public final class ConfirmDialog extends BaseElement {

	private JFrame parent;
	private String message;
  
	/**
	 * Constructs a new <code>ConfirmDialog</code>.
	 * @param p parent component.
	 * @param m message to display.
	 */
	public ConfirmDialog( JFrame p, String m ) {
		message = m;
		parent = p;
	}

	/**
	 * Confirm dialog.
	 * @param text the text message.
	 * @return true if yes is pressed.
	 */ 
	public final boolean confirm( String text ) {
		// message is the dialog title and text the body; any answer other than yes, including
		// closing the dialog, returns false.
		if ( JOptionPane.showConfirmDialog( parent, text, message, 
	                                      JOptionPane.YES_NO_OPTION ) == 
			 JOptionPane.YES_OPTION )
			return true;
		return false;
	}
}
