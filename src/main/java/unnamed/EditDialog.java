/*
 * Builds a modal dialog around a DocumentElement whose content panel carries an OK/Cancel button
 * row at the bottom, leaving the centre free for editing fields. The OK button, Enter through the
 * default button, and Alt+O reach onOk. Cancel, Escape and the window close button all reach
 * onCancel. Both handlers only dispose the dialog here, and onOk is the one that can be
 * overridden.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class EditDialog extends JDialog {
  public DocumentElement element;
  public JPanel contentPanel = new JPanel(new BorderLayout());

  private Action okAction = new AbstractAction("ok") {
    public final void actionPerformed(ActionEvent e) {
      EditDialog.this.onOk();
    }
  };
  private Action cancelAction = new AbstractAction("cancel") {
    public final void actionPerformed(ActionEvent e) {
      EditDialog.this.onCancel();
    }
  };

  /**
   * Builds the title from the tag name with its first letter upper-cased, so "process" gives "Edit
   * Process"; the tag name must have at least one character for substring(0, 1).
   */
  public EditDialog(JFrame frame, DocumentElement element) {
    this(frame, element, "Edit " + element.getTagName().substring(0, 1).toUpperCase() +
	 element.getTagName().substring(1));
  }

  public EditDialog(JFrame frame, DocumentElement element, String title) {
    super(frame, title, true);

    this.element = element;

    JButton ok = new JButton("OK");
    ok.addActionListener(okAction);

    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(cancelAction);

    ok.setMnemonic('o');
    getRootPane().setDefaultButton(ok);

    JPanel panel = new JPanel(new GridLayout(1, 2, 5, 5)),
	   buttonPanel = new JPanel();

    panel.add(ok);
    panel.add(cancel);

    buttonPanel.add(panel);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);

    contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    getContentPane().add(contentPanel);

    // WHEN_IN_FOCUSED_WINDOW lets Escape cancel whichever child holds focus, and the action object
    // doubles as its own action-map key.
    contentPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
      put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelAction);
    contentPanel.getActionMap().put(cancelAction, cancelAction);

    // The close button is routed through onCancel, and DO_NOTHING_ON_CLOSE stops Swing from also
    // disposing the dialog on its own.
    addWindowListener(new WindowAdapter() {
      public final void windowClosing(WindowEvent event) {
	EditDialog.this.onCancel();
      }
    });
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  public void onOk() {
    dispose();
  }

  public final void onCancel() {
    dispose();
  }
}
