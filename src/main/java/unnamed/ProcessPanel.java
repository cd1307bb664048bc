/*
 * Panel that shows one process of a simulator window: a header with the process name above a
 * zoomable canvas drawing the process's template. The canvas paints with a text renderer and two
 * matchers. showLocation and showTransition pick a location or transition child by index and set
 * it as the target of the matching matcher. A right-button, middle-button, Alt or Meta press opens
 * a popup menu for zooming, for hiding the process through the owning window, and for saving
 * PostScript. Resizing the panel recenters the canvas content.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public final class ProcessPanel extends JPanel implements MouseListener {
	public Template template;
 
	private String processName;
	public NameEscaper escaper;

	private SimulatorWindow owner;
 

	public ZoomableCanvas canvas;

    private TargetMatcher transitionMatcher;
    private LocationMatcher locationMatcher;

	public ProcessPanel(SimulatorWindow owner, String processName, Template template, NameEscaper escaper) {
		super(new BorderLayout());

		setBorder(new LineBorder(Color.black));

		this.owner = owner;
        this.processName = processName;
		this.template = template;
		this.escaper = escaper;

		locationMatcher = new LocationMatcher(10);
		transitionMatcher = new TargetMatcher(8);

		ElementPainter painters[] = {new ProcessTextRenderer(6, this.escaper), transitionMatcher, locationMatcher};

		canvas = new ZoomableCanvas(painters);
		canvas.addMouseListener(this);

		canvas.setGridVisible(false);
		canvas.setCurrentObject(this.template);
        
		JPanel canvasPanel = new JPanel();
        canvasPanel.add(canvas);
        canvasPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        canvasPanel.setBackground(Color.white);

        JLabel processNameLabel = new JLabel(processName);
		processNameLabel.setBorder(new EmptyBorder(1, 3, 1, 3));
		processNameLabel.setOpaque(true);
		processNameLabel.setBackground(new Color(230, 230, 230, 230));
		processNameLabel.setForeground(new Color(49, 101, 255)); 
		processNameLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
	 
		add(processNameLabel, BorderLayout.NORTH);
		add(canvasPanel, BorderLayout.CENTER);

		// Recentering on every resize keeps the drawing in the middle of the panel.
		addComponentListener(new ComponentAdapter() {
			public final void componentResized(ComponentEvent e) {
				canvas.centerContent();
			}
		});
	}

	/**
	 * The enumeration is advanced locationIndex + 1 times, so index 0 picks the first location
	 * child. The index must be below the number of location children; a negative index leaves the
	 * matcher's target null.
	 */
	public final void showLocation(int locationIndex) {
        Object location = null;
        
        Enumeration locations = template.getChildren("location");
        for (; locationIndex >= 0; locationIndex--)
			location = locations.nextElement();

		locationMatcher.setTarget((DocumentElement) location);
	}

	/**
	 * Same index walk as showLocation, over the transition children.
	 */
	public final void showTransition(int transitionIndex) {
		Object transition = null;
		Enumeration transitions = template.getChildren("transition");
		for (; transitionIndex >= 0; transitionIndex--)
			transition = transitions.nextElement();

		transitionMatcher.setTarget((DocumentElement) transition);
	}

	public final void zoomIn() {
		
		// Adds 0.25 to the zoom, because (8z + 2) / 8 = z + 0.25; for example, 1.0 becomes 1.25.
		setZoom((8 * getZoom() + 2) / 8);
	}

	public final void zoomOut() {
		
		// Subtracts 0.25 from the zoom but never goes below 0.25; for example, 0.4 gives 0.25, not
		// 0.15.
		setZoom(Math.max((8 * getZoom() - 2) / 8, 0.25));
	}

	public final void zoomNormal() {
		setZoom( Main.defaultSimulatorZoom);
	}

	public final void setZoom(double zoomNew) { canvas.setZoom(zoomNew); }

	public final double getZoom() { return canvas.zoom; }

	/**
	 * Minimum size is a fixed 160 by 120, whatever the template's size.
	 */
	public final Dimension getMinimumSize() {
		return new Dimension(160, 120);
	}
 
	/**
	 * A new menu is built on each press, so the demo flag that disables Save Postscript is read at
	 * that moment.
	 */
	public final void mousePressed(MouseEvent e)  {
		 // Alt or Meta marks the popup request, and so does the middle or right button.
		 if (e.isAltDown() || e.isMetaDown() || e.getButton() > MouseEvent.BUTTON1) {
		  
		  JPopupMenu popupMenu = new JPopupMenu("Process " + processName);

		  JMenuItem itemZoomIn = new JMenuItem("Zoom In");
		  popupMenu.add(itemZoomIn);
		  itemZoomIn.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				zoomIn();
			}
		});

		  JMenuItem itemNormal = new JMenuItem("Zoom Normal");
		  popupMenu.add(itemNormal);
		  itemNormal.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				zoomNormal();
			}
		});

		JMenuItem itemZoomOut = new JMenuItem("Zoom Out");
		  popupMenu.add(itemZoomOut);
		  itemZoomOut.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e)  {
				zoomOut();
			}
		});

		  popupMenu.addSeparator();

		  JMenuItem itemHideSimulator = new JMenuItem("Hide");
		  popupMenu.add(itemHideSimulator);
		  itemHideSimulator.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				owner.hideProcess(processName);
			}
		});

		  popupMenu.addSeparator();

		  JMenuItem itemSavePS = new JMenuItem("Save Postscript");
		  popupMenu.add(itemSavePS);
		  itemSavePS.setEnabled(!Main.demo);
		  itemSavePS.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e)  {
				owner.savePostscript(ProcessPanel.this);
			}
		});

		  // The listener is on the canvas, so the event coordinates are already canvas-relative
		  // and the menu opens at the press point.
		  popupMenu.show(canvas, e.getX(), e.getY());
		}
	}

	/**
	 * Only presses open the menu; other mouse events are ignored.
	 */
	public final void mouseReleased(MouseEvent e) {}
	public final void mouseEntered(MouseEvent e)  {}
 	public final void mouseExited(MouseEvent e)   {}
	public final void mouseClicked(MouseEvent e)  {}
}
