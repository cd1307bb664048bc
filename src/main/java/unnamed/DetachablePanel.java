/*
 * Shows content in the left half of a horizontal split pane, below a "Drag out" button, with an
 * optional extra component in the right half. Pressing the button goes through onDragOut to
 * detach, which moves the content into its own frame and leaves only the right panel in this
 * panel. Closing that frame goes through onWindowClose to attach, which moves the content back and
 * rebuilds the split. The frame is built on the first detach and reused afterwards.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A splitpane which can be attached/detached to a separate window.
 */
public class DetachablePanel extends JPanel {
	private JPanel leftPanel, rightPanel;
	private JSplitPane splitPane;
	private JButton dragButton = new JButton("Drag out");
	/**
	 * Null until the first detach; after that it is kept, even once disposed, and reused.
	 */
	private JFrame detachedFrame;
	private JComponent content, extra;
	private String frameTitle;

	public DetachablePanel() {
		super(new BorderLayout());
		dragButton.setToolTipText("Open in separate window.");
		dragButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				onDragOut(DetachablePanel.this);
			}
		});

		leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(dragButton, BorderLayout.NORTH);
		rightPanel = new JPanel(new BorderLayout());

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setOneTouchExpandable(true);
		splitPane.setLeftComponent(leftPanel);
		splitPane.setRightComponent(rightPanel);
		splitPane.setBorder(null);

		this.add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * The title is only read when the frame is first created, so a later title does not rename an
	 * existing frame.
	 */
	public final void setContent(JComponent content, String title) {
		if (this.content != null)
			leftPanel.remove(this.content);
		this.content = content;
		frameTitle = title;
		leftPanel.add(content, BorderLayout.CENTER);
	}

	/**
	 * A null extra simply empties the right side; revalidate and repaint are needed because the
	 * shown hierarchy changed.
	 */
	public final void setExtra(JComponent extra) {
		if (this.extra != null)
			rightPanel.remove(this.extra);
		this.extra = extra;
		if (this.extra != null)
			rightPanel.add(extra);
		this.revalidate();
		this.repaint();
	}

	public final void resetDivider() {
		splitPane.resetToPreferredSizes();
	}

	/**
	 * Returns true whether or not a frame ever existed.
	 */
	public final boolean disposeFrame() {
		if (detachedFrame != null) {
			detachedFrame.dispose();
		}
		return true;
	}

	/**
	 * Moves the content to a separate frame; closing that frame attaches the
	 * content again.
	 */
	private void detach() {
		leftPanel.remove(content);
		// Removing the split pane and adding rightPanel directly reparents it, so the extra
		// component stays visible while the content is away.
		remove(splitPane);
		add(rightPanel, BorderLayout.CENTER);
		revalidate();
		if(detachedFrame == null) {
			detachedFrame = new JFrame(frameTitle);
			// Closing must go through windowClosing so attach can move the content back before the
			// frame goes away.
			detachedFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			detachedFrame.addWindowListener(
					new WindowAdapter() {
						public final void windowClosing(WindowEvent e) {
							onWindowClose(DetachablePanel.this);
						}
					}
			);
			detachedFrame.getContentPane().setLayout(new BorderLayout());
			detachedFrame.getContentPane().add(this.content, BorderLayout.CENTER);
			detachedFrame.pack();
		} else {
			// The reused frame is not packed again, so it keeps its earlier size.
			detachedFrame.getContentPane().add(this.content, BorderLayout.CENTER);
		}
		detachedFrame.setVisible(true);
	}

	private void attach() {
		
		detachedFrame.dispose();
		detachedFrame.remove(content);
		leftPanel.add(content, BorderLayout.CENTER);
		
		// rightPanel sits directly in this panel since detach, so it is taken out and both sides
		// are put back into the split pane.
		this.remove(rightPanel);
		this.splitPane.setLeftComponent(leftPanel);
		this.splitPane.setRightComponent(rightPanel);
		this.add(splitPane, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}

	/**
	 * Static entry points used by the button and the frame's window listener.
	 */
	public static final void onDragOut(DetachablePanel panel) {
		panel.detach();
	}

	public static final void onWindowClose(DetachablePanel panel) {
		panel.attach();
	}

}
