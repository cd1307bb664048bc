/*
 * Shows and edits the text of one DocumentElement, underlining in red the ranges reported as parse
 * errors. setElement switches the element being listened to, loads its text and repaints
 * highlights; the element's errors-changed event calls the same listener, and text flows back to
 * the element through commitText on focus loss. A popup menu item, enabled only while errors
 * exist, lists them in a message.
 */
package unnamed;

import com.talvitec.gui.Main;

/**
 * Extended <code>JTextPane</code> that draws errors from the specified <code>DocumentElement</code>.
 */
public final class ErrorPane extends javax.swing.JTextPane
{
	private DocumentElement element;

	private javax.swing.text.Style normalStyle;
	private javax.swing.text.Style errorStyle;
	
	private javax.swing.JPopupMenu popupMenu;
	private javax.swing.JMenuItem showErrorsItem;

	/**
	 * Ignores its event argument, which lets setElement call it directly with null. It resets the
	 * whole text to the normal style first, then overlays each error range; an error with start 5
	 * and end 9 restyles the 4 characters at offsets 5 to 8.
	 */
	private org.w3c.dom.events.EventListener errorListener = new org.w3c.dom.events.EventListener()
		{
			public final void handleEvent(org.w3c.dom.events.Event event)
			{
				java.util.Vector errors = getErrors(element);
				
				javax.swing.text.StyledDocument document = getStyledDocument();
	
				document.setCharacterAttributes(0, document.getLength(), normalStyle, true);
		
				for (int error = 0; error < errors.size(); error++)
				{
					ParseError parseError = (ParseError)errors.elementAt(error);
		
					document.setCharacterAttributes(parseError.start, parseError.end - parseError.start, errorStyle, true);
				}

				showErrorsItem.setEnabled(errors.size() > 0);
			}
		};

	public ErrorPane()
	{
		normalStyle = addStyle("normal", null);
		// errorStyle inherits the monospaced font from normalStyle and only adds red underlining.
		errorStyle = addStyle("error", normalStyle);
		
		javax.swing.text.StyleConstants.setFontFamily(normalStyle, "Monospaced");
		javax.swing.text.StyleConstants.setFontSize(normalStyle, 12);

		javax.swing.text.StyleConstants.setUnderline(errorStyle, true);
		javax.swing.text.StyleConstants.setForeground(errorStyle, java.awt.Color.red);
		
		setLogicalStyle(normalStyle);
		
		addFocusListener
		(
			new java.awt.event.FocusAdapter()
				{
					public final void focusLost(java.awt.event.FocusEvent event)
					{
						commitText();
					}
				}
		);
		
		popupMenu = new javax.swing.JPopupMenu();
		showErrorsItem = new javax.swing.JMenuItem("Show error(s)");
		
		showErrorsItem.addActionListener
		(
			new java.awt.event.ActionListener()
				{
					public final void actionPerformed(java.awt.event.ActionEvent event)
					{
						showErrorMessage(element.getParseErrors());
					}
				}
		);
		
		popupMenu.add(showErrorsItem);
		
		addMouseListener
		(
			new java.awt.event.MouseAdapter()
				{
					public final void mouseReleased(java.awt.event.MouseEvent event) { showPopupMenu(event); }
					public final void mousePressed(java.awt.event.MouseEvent event) { showPopupMenu(event); }

					private void showPopupMenu(java.awt.event.MouseEvent event)
					{
						// Checked on both press and release because which event counts as the
						// popup trigger differs between platforms.
						if (event.isPopupTrigger())
							popupMenu.show(event.getComponent(), event.getX(), event.getY());
					}
				}
		);
	}
	
	private java.util.Vector getErrors(DocumentElement documentElement)
	{
		return documentElement.getParseErrors();
	}

	public final void setElement(DocumentElement documentElement)
	{
		if (element != documentElement)
		{
			// Commit changes to the old element if there is one
			commitText();

			// The listener moves with the element, so events from a previously shown element no
			// longer repaint this pane.
			if (element != null)
				element.removeEventListener("TALVITECErrorsChanged", errorListener, false);

			element = documentElement;
			
			if (element != null)
				element.addEventListener("TALVITECErrorsChanged", errorListener, false);
		}

		// Set the content specified by the element
		setText(element.getText());

		// Set the highlighting of text to highlight
		// any parse errors contained within.
		errorListener.handleEvent(null);
	}

	/**
	 * Writes only when the text differs, so an unchanged pane never calls setText. Runs on
	 * every focus loss.
	 */
	public final void commitText()
	{
		String newText = this.getText();

		if ((element != null) && !(element.getText().equals(newText)))
		{
			element.setText(newText);
		}
	}

	private void showErrorMessage(java.util.Vector errors)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("ParseErrors:\n");

		// Each error becomes one line of the form start - end: message, in the order stored on the
		// element.
		for (int error = 0; error < errors.size(); error++)
		{
			ParseError parseError = (ParseError)errors.elementAt(error);
			buffer.append(parseError.start + " - " + parseError.end + ":   " + parseError.message + "\n");
		}
		
		Main.showInfoMessage(buffer.toString());
	}

	/**
	 * Widens the pane to at least 4000 pixels and at least the parent's width; together with
	 * getScrollableTracksViewportWidth returning false, long lines scroll horizontally instead of
	 * wrapping. The passed Dimension is modified in place.
	 */
	public final void setSize(java.awt.Dimension size)
	{
		if (size.width < 4000)
			size.width = 4000;
		
		// Never narrower than the parent
		if (size.width < getParent().getSize().width)
			size.width = getParent().getSize().width;
		
		super.setSize(size);
	}

	public final boolean getScrollableTracksViewportWidth()
	{
		return false;
	}
}
