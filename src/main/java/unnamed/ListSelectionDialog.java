/*
 * Modal dialog that lists strings, each with a check box, and lets the user tick them, with All
 * and None shortcuts. The dialog holds the caller's item array and flag array and edits the flags
 * in place. The inner list model toggles a flag on a single click and notifies the list, and the
 * renderer draws each cell from the same two arrays by index. The static show method runs the
 * dialog on a copy of the flags and writes them back only when Ok has set confirmed.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public final class ListSelectionDialog extends JDialog {

	private JButton okButton;
	private JButton cancelButton;
	private JButton allButton;
	private JButton noneButton;
	private JPanel contentPanel;
	private JPanel buttonPanel;
	private CheckListModel model;
	private JList list;
	private JScrollPane scrollPane;

	/**
	 * items and checked are parallel arrays: the row count comes from items.length and the
	 * renderer reads checked at the same index, so checked must be at least as long as items.
	 */
	private String items[];
	private boolean checked[];
	/**
	 * Set to true only by the Ok button, just before that button disposes the dialog.
	 */
	public boolean confirmed;

	/**
	 * Shows the dialog on a copy of the flags; the flags are only updated
	 * when the dialog is confirmed.
	 */
	public static final boolean show(JFrame frame, String s, String as[],
			boolean flag[]) {
		boolean flag1[] = new boolean[flag.length];
		System.arraycopy(flag, 0, flag1, 0, flag.length);
		ListSelectionDialog listselectiondialog = new ListSelectionDialog(frame,s, as, flag1);
		listselectiondialog.pack();
		listselectiondialog.setVisible(true);
		// Because the dialog is modal, setVisible returns only after the dialog is disposed. For
		// example, with flags {true,false}, ticking the second item and pressing Cancel returns
		// false and leaves the flags {true,false}.
		if (!listselectiondialog.confirmed)
			return false;
		System.arraycopy(flag1, 0, flag, 0, flag.length);
		return true;
	}

	public ListSelectionDialog(JFrame frame, String s, String as[],
			boolean flag[]) {
		// The third argument, true, makes the dialog modal, which show relies on to wait for the
		// user.
		super(frame, s, true);
		okButton = new JButton("Ok");
		cancelButton = new JButton("Cancel");
		allButton = new JButton("All");
		noneButton = new JButton("None");
		contentPanel = new JPanel(new BorderLayout());
		buttonPanel = new JPanel(new FlowLayout());
		model = new CheckListModel();
		list = new JList(model);
		scrollPane = new JScrollPane(list);
		confirmed = false;
		setLocationRelativeTo(frame);
		// The window is disposed on close; confirmed stays false, which counts as cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		items = as;
		// The flag array is edited directly by the model; when the dialog is opened through show,
		// this array is the copy.
		checked = flag;
		cancelButton.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent actionevent) {
				dispose();
			}
		});
		okButton.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent actionevent) {
				confirmed = true;
				dispose();
			}
		});
		allButton.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent actionevent) {
				model.selectAll();
			}
		});
		noneButton.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent actionevent) {
				model.selectNone();
			}
		});
		buttonPanel.add(allButton);
		buttonPanel.add(noneButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		// The model also acts as the mouse listener, so flags change on clicks rather than through
		// the list's own selection.
		list.setCellRenderer(new CheckRenderer());
		list.addMouseListener(model);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.add(buttonPanel, "South");
		contentPanel.add(scrollPane, "Center");
		getContentPane().add(contentPanel, "Center");
	}

	/**
	 * shared data model to support selecting of multiple items in a 
	 * JList via check boxes
	 */
final class CheckListModel extends AbstractListModel implements MouseListener
{
   public int getSize() 
   {
	   return items.length;
   }
   
   public Object getElementAt(int i) 
   {
	   return items[i];
   }
   
   public void mouseClicked(MouseEvent e)
	{
	  // Only the first click of a sequence toggles a flag. The second event of a double click has
	  // a count of 2 and is ignored, so a double click toggles the flag once.
	  if (e.getClickCount() == 1)
	  {
		  // locationToIndex gives the nearest cell, or -1 when the list is empty, so only an empty
		  // list is skipped.
		  int i = list.locationToIndex(e.getPoint());
		  if (i >= 0)
		  {
			  checked[i] = !checked[i];
			  // Notifying the list of the single changed row makes it repaint that cell with its
			  // new check state.
			  fireContentsChanged(this, i, i);
		  }
	  }
	}

	public void mouseEntered(MouseEvent e) { }
	
	public void mouseExited(MouseEvent e) { }
	
	public void mousePressed(MouseEvent e) { }
	
	public void mouseReleased(MouseEvent e) { }
	
	public void selectAll()
	{
	  for (int i = 0; i < checked.length; i++)
		 checked[i] = true;
	  this.fireContentsChanged(this, 0, checked.length-1);
	}
	
	public void selectNone()
	{
	  for (int i = 0; i < checked.length; i++)
		 checked[i] = false;
	  this.fireContentsChanged(this, 0, checked.length-1);
	}

}

/**
 * Renderer responsible for displaying check box + item names
 */
final class CheckRenderer extends JCheckBox
			                        implements ListCellRenderer 
{
	public Component getListCellRendererComponent(JList list,
										                    Object value,
										                    int index,
										                    boolean isSelected,
										                    boolean cellHasFocus)
	{
	  // A single check box instance is reused for every cell. Each call resets its text and check
	  // state from the arrays by index. isSelected is not used, so the list's selection highlight
	  // is not drawn, and the box is made transparent so the list background shows through.
	  setText(items[index]);
   	setSelected(checked[index]);
   	setOpaque(false);

   	return this;
	}
}

}
