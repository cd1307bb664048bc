/*
 * Non-modal progress dialog with a message label and a progress bar, placed inside an option pane
 * whose only button is Cancel. Changes to the pane's value, made by Cancel or by closing the
 * window, are passed on to the listener supplied by the caller, but only while the dialog is
 * visible. The caller drives the display through setMessage, setMaximum and setProgress.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public final class ProgressDialog extends JDialog {

	private JLabel messageLabel;
	private JProgressBar progressBar;
	private JFrame parentFrame;
	private PropertyChangeListener listener;

	public ProgressDialog(JFrame parentframe,
			PropertyChangeListener propertychangelistener) {
		// false makes the dialog non-modal, so showDialog returns at once and the caller keeps
		// working while the dialog stays open.
		super(parentframe, "TALVITEC Model Checker", false);
		parentFrame = parentframe;
		listener = propertychangelistener;
		initUi();
	}

	private void initUi() {
		messageLabel = new JLabel("Please wait...");
		progressBar = new JProgressBar();
		// The only option shown is the single Cancel button.
		final JOptionPane optionPane = new JOptionPane(new Object[] {
				"Processing query", messageLabel, progressBar }, JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.YES_NO_OPTION, null,
				new String[] { "Cancel" });
		Container container = getContentPane();
		container.setLayout(new BorderLayout());
		container.add(optionPane, "Center");
		pack();
		setLocationRelativeTo(parentFrame);
		// Closing the window sets the pane's value to null, which reaches the forwarded listener
		// in the same way as a button press.
		addWindowListener(new WindowAdapter() {
			// Ensures that selectInitialValue runs only on the first activation, not each time the
			// window regains focus.
			public boolean initialized = false;
			
			public final void windowClosing(WindowEvent windowevent)
			{
				optionPane.setValue(null);
			}

			public final void windowActivated(WindowEvent windowevent)
			{
				if (!initialized)
				{
					optionPane.selectInitialValue();
					initialized = true;
				}
			}
		});
		// forwards the option pane's value changes while the dialog is shown
		optionPane.addPropertyChangeListener(new PropertyChangeListener() {

			public final void propertyChange(PropertyChangeEvent propertychangeevent) {
				// Events that arrive while the dialog is hidden are dropped, and so are other
				// property changes of the pane.
				if (isVisible() && propertychangeevent.getSource() == optionPane
						&& (propertychangeevent.getPropertyName().equals("value") || propertychangeevent.getPropertyName().equals("inputValue"))) {
					listener.propertyChange(propertychangeevent);
				}
			}
		});
	}

	public final void showDialog() {
		setVisible(true);
	}

	public final void setMessage(String s) {
		messageLabel.setText(s);
		// The dialog is repacked so that a longer message still fits.
		pack();
	}

	public final void setMaximum(int i) {
		progressBar.setMaximum(i);
	}

	public final void setProgress(int i) {
		progressBar.setValue(i);
	}

}
