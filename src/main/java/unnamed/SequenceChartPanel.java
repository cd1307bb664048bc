/*
 * Draws a scrollable sequence chart of a log whose list model alternates saved states (even
 * indices) with message events (odd indices), with one row of logEventHeight pixels per list entry
 * starting logTopMargin + 15 pixels down. Each model entry gets a vertical lifeline column;
 * computeColumns measures its width and position once from the header and state names. paint then
 * draws state boxes, arrowheads and message arrows for the rows inside the clip. Mouse and key
 * handlers track a hovered row and a selected row, both list indices or -1, and setSelectedRow
 * pushes the selection into the log's selection model.
 */
package unnamed;

import static com.talvitec.gui.simulator.JMSCLog.*;

import com.talvitec.gui.simulator.JMSCLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Acts as its own mouse, focus and key listener, and as a Scrollable so that a viewport scrolls it
 * by whole rows.
 */
public final class SequenceChartPanel extends JComponent
        implements Scrollable, MouseMotionListener, MouseListener, FocusListener, KeyListener {
    /**
     * Hover fills the whole row band; while pressed, a lighter band inset by 2 pixels is drawn on
     * top of it.
     */
    private final static Color HOVER_COLOR = new Color(230, 230, 230);
    private final static Color PRESSED_COLOR = new Color(240, 240, 240);

    /**
     * The selection band uses the same 2-pixel inset, and the outline colour is drawn only while
     * the panel has focus.
     */
    private final static Color SELECTED_COLOR = new Color(185, 194, 226);
    private final static Color FOCUS_COLOR = new Color(165, 174, 206);

    /**
     * State-box colours: the fills mark processes that took part in the preceding message, and the
     * lighter colours mark a hovered non-participant; the red-leaning pair is used for rows at or
     * after the log's cursor.
     */
    private final static Color ACTIVE_SEND_COLOR = new Color(226, 156, 156);
    private final static Color ACTIVE_RECEIVE_COLOR = new Color(206, 207, 255);

    private final static  Color ACTIVE_SEND_FILL = new Color(185, 115, 115);
    private final static Color ACTIVE_RECEIVE_FILL = new Color(165, 174, 206);
    private final static Color INACTIVE_TEXT_COLOR = new Color(70, 70, 70);

    private JMSCLog log = null;

    /**
     * True between mousePressed and the next setSelectedRow, which mouseReleased calls.
     */
    private boolean pressed = false;
    /**
     * List index of the selected row, or -1 for none; it counts state rows and message rows alike.
     */
    private int selectedRow = -1;
    private int hoveredRow = -1; // -1 to indicate no hovering

    /**
     * Indexed by model entry (column); they are filled by computeColumns and read by paint and
     * getPreferredSize.
     */
    public int[] columnWidths, columnCenters, columnLefts;
    /**
     * Once true, paint stops re-measuring, so later changes to names or entries keep the old
     * widths.
     */
    public boolean columnsComputed = false;

    private Font messageFont;
    private Font stateFont;
    private Font headerFont;

    /**
     * Measures with the font currently set on g, so callers set the font first.
     */
    public int stringWidth(Graphics g, String s) {
        return (int) g.getFontMetrics().getStringBounds(s, g).getWidth();
    }

    /**
     * Each column is as wide as the widest of its header name and the location names it takes in
     * every saved state (plus 4 pixels), with "-" standing in for a missing name.
     */
    public void computeColumns(Graphics g) {
        BinaryInput mscModel = log.getInput();
        if (log.listModel == null || mscModel == null || log.listModel.getSize() == 0) {
            return;
        }
        int n = mscModel.getEntryCount();
        // Saved states sit at even list indices, so a list of 5 entries holds 3 states (indices 0,
        // 2, 4).
        int stateCount = (log.listModel.getSize() + 1) / 2;

        if (n == 0) {
            return;
        }

        columnWidths = new int[n];
        columnCenters = new int[n];
        columnLefts = new int[n];

        // Running total of earlier column widths; each column also adds logEventHorizontalSpacing
        // per preceding column.
        int offset = 0;
        for (int col = 0; col < n; ++col) {
            g.setFont(headerFont);
            int max = stringWidth(g, mscModel.getEntryName(col));
            g.setFont(stateFont);
            for (int row = 0; row < stateCount; ++row) {
                SavedState msc = (SavedState) log.listModel.getElementAt(2 * row);
                String name = mscModel.getLocationName(col, msc.identifier.getLocation(col));
                if (name == null) {
                    name = "-";
                }
                int width = stringWidth(g, name) + 4;
                if (width > max) {
                    max = width;
                }
            }
            columnWidths[col] = max;
            // Example: with widths 40 and 60, margin 10 and spacing 20, the lefts are 10 and 10 +
            // 40 + 20 = 70, and the centers are 30 and 100.
            columnLefts[col] = logLeftMargin + offset + logEventHorizontalSpacing * col;
            columnCenters[col] = columnLefts[col] + columnWidths[col] / 2;

            offset += columnWidths[col];
        }
        columnsComputed = true;
    }

    /**
     * Only the mouse listener is added here; the motion listener is added on mouseEntered and
     * removed on mouseExited, so hover tracking runs only while the pointer is over the panel.
     */
    public SequenceChartPanel(JMSCLog log) {
        this.log = log;

        addFocusListener(this);
        addKeyListener(this);
        addMouseListener(this);

        messageFont = new Font(logMessageFontName, logMessageFontStyle, logMessageFontSize);
        stateFont = new Font(logStateFontName, logStateFontStyle, logStateFontSize);
        headerFont = new Font(headerFontName, headerFontStyle, headerFontSize);
    }

    /**
     * Paints only the rows that meet the clip, but the top markers and bottom bars for all columns
     * on every call.
     */
    public void paint(Graphics g) {
        // The preferred size depends on the list length and the column widths, so layout is asked
        // to refresh on each paint.
        revalidate();
        final BinaryInput mscModel = log.getInput();

        Rectangle r = g.getClipBounds();

        g.setColor(Color.white);
        g.fillRect(r.x, r.y, r.width, r.height);

        if (log.listModel == null || mscModel == null || log.listModel.getSize() == 0) {
            return;
        }
        // Forget a selected row that lies past the end of the list
        if (selectedRow >= log.listModel.getSize()) {
            selectedRow = -1;
        }
        // Forget a hovered row that lies past the end of the list
        if (hoveredRow >= log.listModel.getSize()) {
            hoveredRow = -1;
        }

        // Measurement needs a Graphics for font metrics, so it happens on the first paint that has
        // data.
        if (!columnsComputed) {
            computeColumns(g);
        }

        int rowsEnd;
        int width = getWidth();
        int n = mscModel.getEntryCount();
        // For an odd list of size 5 this gives 2 message rows and 3 state rows (rowsEnd 3).
        int stateIntervals = log.listModel.getSize() / 2;
        rowsEnd = stateIntervals + 1;

        if (hoveredRow != -1) {
            g.setColor(HOVER_COLOR);
            g.fillRect(0, hoveredRow * logEventHeight + logTopMargin + 15, width, logEventHeight);

            // while the mouse is pressed, an inner band is filled on top
            if (pressed) {
                g.setColor(PRESSED_COLOR);
                g.fillRect(0, hoveredRow * logEventHeight + 2 + logTopMargin + 15, width, logEventHeight - 4);
            }
        }

        if (selectedRow != -1) {
            g.setColor(SELECTED_COLOR);
            g.fillRect(0, selectedRow * logEventHeight + 2 + logTopMargin + 15, width, logEventHeight - 4);
            if (hasFocus()) {
                g.setColor(FOCUS_COLOR);
                g.drawRect(1, selectedRow * logEventHeight + 2 + logTopMargin + 16, width - 3, logEventHeight - 7);
            }
        }

        g.setColor(Color.black);
        for (int col = 0; col < n; ++col) {
            // A small box above each column with a 10-pixel tick down to where the rows start.
            g.drawRect(columnLefts[col], logTopMargin, columnWidths[col], 5);
            g.drawLine(columnCenters[col], logTopMargin + 5, columnCenters[col], logTopMargin + 15);
        }

        g.setFont(stateFont);

        // A state row plus its following message row span 2 * logEventHeight, so dividing the
        // clip's offset by that gives the first and last state row to draw.
        int firstRow = (int) (r.getY() - logTopMargin - 15) / (2 * logEventHeight);
        int lastRow = Math.min((int) (r.getY() + r.getHeight() - logTopMargin - 15) / (2 * logEventHeight), rowsEnd - 1);
        for (int row = firstRow; row <= lastRow; ++row) {
            // The argument is the message row just above this state, so a state counts as
            // highlighted when the message leading into it is at or after the cursor.
            boolean higlightFound = log.isAtOrAfterCursor(row - 1);
            int y = row * 2 * logEventHeight + logTopMargin + 15;
            for (int col = 0; col < n; ++col) {
                // Row 0 has no preceding message, so every process shows its initial state there.
                boolean isInitial = true;

                g.setColor(higlightFound ? Color.red : Color.black);
                g.drawLine(columnCenters[col], y, columnCenters[col], y + logEventHeight);

                if (row > 0) {
                    MessageEvent msc = (MessageEvent) log.listModel.getElementAt(2 * row - 1);
                    isInitial = msc.hasProcess(col);
                }

                // Non-participants get a box only when the pointer hovers this state row, whose
                // list index is row * 2.
                if (isInitial || hoveredRow == row * 2) {
                    SavedState msc = (SavedState) log.listModel.getElementAt(2 * row);
                    String name = mscModel.getLocationName(col, msc.identifier.getLocation(col));
                    if (name == null) {
                        name = "-";
                    }
                    // Adds 10 pixels of padding; the text starts 6 pixels inside the left edge.
                    int slen = stringWidth(g, name) + 10;

                    if (isInitial) {
                        g.setColor(higlightFound ? ACTIVE_SEND_FILL : ACTIVE_RECEIVE_FILL);
                    } else {
                        g.setColor(higlightFound ? ACTIVE_SEND_COLOR : ACTIVE_RECEIVE_COLOR);
                    }
                    g.fillRoundRect(columnCenters[col] - slen / 2, y + logEventMargin, slen + 1, logEventHeight - logEventMargin * 2, logRoundCorner, logRoundCorner);

                    g.setColor(isInitial ? Color.black : INACTIVE_TEXT_COLOR);
                    g.drawRoundRect(columnCenters[col] - slen / 2, y + logEventMargin, slen, logEventHeight - logEventMargin * 2 - 1, logRoundCorner, logRoundCorner);

                    // Approximate visible glyph height, used to centre the text vertically within
                    // the row.
                    int hsize = g.getFontMetrics().getAscent() - g.getFontMetrics().getLeading() - g.getFontMetrics().getDescent();
                    g.drawString(name, columnCenters[col] - slen / 2 + 6, y + hsize + (logEventHeight - hsize) / 2);
                }
            }
        }

        // Message rows sit one event height below their state row, so the same arithmetic is
        // shifted by logEventHeight; firstMsc is kept at 0 or more and lastMsc is capped at
        // stateIntervals-1 so that index 2*actionRow+1 stays inside the list.
        int firstMsc = Math.max(0, (int) (r.getY() - logTopMargin - 15 - logEventHeight) / (2 * logEventHeight));
        int lastMsc = Math.min((int) (r.getY() + r.getHeight() - logTopMargin - 15 - logEventHeight) / (2 * logEventHeight), stateIntervals - 1);
        for (int actionRow = firstMsc; actionRow <= lastMsc; ++actionRow) {
            // Message rows are highlighted by their own index, matching the state row below them,
            // which uses row - 1.
            boolean higlightFound = log.isAtOrAfterCursor(actionRow);
            int y = (2 * actionRow + 1) * logEventHeight + logTopMargin + 15;
            MessageEvent msc = (MessageEvent) log.listModel.getElementAt(2 * actionRow + 1);
            g.setColor(higlightFound ? Color.red : Color.black);
            for (int col = 0; col < n; ++col) {
                g.drawLine(columnCenters[col], y, columnCenters[col], y + logEventHeight);
                // Participants get a downward arrowhead at the top of the next state row.
                if (msc.hasProcess(col)) {
                    g.drawLine(columnCenters[col], y + logEventMargin + logEventHeight, columnCenters[col] - logArrowWidth, y + logEventMargin - logArrowLength + logEventHeight);
                    g.drawLine(columnCenters[col], y + logEventMargin + logEventHeight, columnCenters[col] + logArrowWidth, y + logEventMargin - logArrowLength + logEventHeight);
                }
            }
        }

        g.setFont(messageFont);
        g.setColor(Color.red);
        for (int actionRow = firstMsc; actionRow <= lastMsc; ++actionRow) {
            MessageEvent msc = (MessageEvent) log.listModel.getElementAt(2 * actionRow + 1);
            if (msc.size() > 1) {
                boolean leftPrinted = false;
                boolean rightPrinted = false;
                // Equal to (2 * actionRow + 1) * logEventHeight + logTopMargin + 15 +
                // logEventHeight / 2, the vertical middle of the message row.
                int y = actionRow * 2 * logEventHeight + logTopMargin + 15 + (int) (1.5 * logEventHeight);
                // Entry 0 of the event is drawn as the sender; entries 1 onward each get a line
                // from the sender's center to their own.
                int p = msc.processOf(0);
                String name = mscModel.getSynchronisation(p, msc.edgeOf(0));
                // The last character of the synchronisation name is dropped before drawing.
                name = name.substring(0, name.length() - 1);
                for (int i2 = 1; i2 < msc.size(); ++i2) {
                    int p2 = msc.processOf(i2);
                    g.drawLine(columnCenters[p], y, columnCenters[p2], y);
                    // A receiver to the right gets an arrowhead pointing right, and the label goes
                    // to the right of the sender; receivers on both sides put the label on both
                    // sides.
                    if (p < p2) {
                        g.drawLine(columnCenters[p2], y, columnCenters[p2] - logArrowLength, y - logArrowWidth);
                        g.drawLine(columnCenters[p2], y, columnCenters[p2] - logArrowLength, y + logArrowWidth);
                        leftPrinted = true;
                    } else {
                        g.drawLine(columnCenters[p2], y, columnCenters[p2] + logArrowLength, y - logArrowWidth);
                        g.drawLine(columnCenters[p2], y, columnCenters[p2] + logArrowLength, y + logArrowWidth);
                        rightPrinted = true;
                    }
                }
                if (leftPrinted) {
                    g.drawString(name, columnCenters[p] + 5, y - 3);
                }
                if (rightPrinted) {
                    g.drawString(name, columnCenters[p] - 3 - stringWidth(g, name), y - 3);
                }
            }
        }

        /* bottom state intervals */

        g.setColor(Color.black);
        for (int col = 0; col < n; ++col) {
            // Equal to (2 * stateIntervals + 1) * logEventHeight, the bottom of the last state
            // row; for a list of 5 that is 5 rows down.
            int y = rowsEnd * logEventHeight + stateIntervals * logEventHeight;
            g.drawLine(columnCenters[col], y + logTopMargin + 15, columnCenters[col], y + logTopMargin + 25);
            g.fillRect(columnLefts[col], y + logTopMargin + 25, columnWidths[col], 5);
        }
        return;
    }

    /**
     * Width reaches the right edge of the last column, and height is one row per list entry plus
     * 50 pixels; before the columns are measured the width is 0.
     */
    public Dimension getPreferredSize() {
        BinaryInput mscModel = log.getInput();
        if (!columnsComputed || mscModel == null) {
            return new Dimension(0, log.listModel.getSize() * logEventHeight + 50);
        }
        final int n = mscModel.getEntryCount();
        return new Dimension(columnWidths[n - 1] + columnLefts[n - 1], log.listModel.getSize() * logEventHeight + 50);
    }

    // Moving & Highlight
    public void mouseMoved(MouseEvent e) {
        // Maps the pointer's y to a list index; example: logTopMargin 20, logEventHeight 30 and y
        // 80 give 45 / 30 = row 1. Negative offsets and rows past the list end become -1, and only
        // the old and new bands are repainted.
        int oldHoveredRow = hoveredRow;
        hoveredRow = e.getPoint().y - logTopMargin - 15;
        if (hoveredRow >= 0) {
            hoveredRow /= logEventHeight;
            if (hoveredRow >= log.listModel.getSize()) {
                hoveredRow = -1;
            }
        } else {
            hoveredRow = -1;
        }
        //only repaint if change really occurred
        if (oldHoveredRow != hoveredRow) {
            if (oldHoveredRow != -1) {
                repaint(0, oldHoveredRow * logEventHeight + logTopMargin + 15,
                        getWidth(),
                        logEventHeight);
            }
            if (hoveredRow != -1) {
                repaint(0, hoveredRow * logEventHeight + logTopMargin + 15,
                        getWidth(),
                        logEventHeight);
            }
        }
    }

    public void mouseDragged(MouseEvent e) {
    }


    // Selection
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Runs a move first so that the row under the pointer lights up at once.
     */
    public void mouseEntered(MouseEvent e) {
        mouseMoved(e);
        addMouseMotionListener(this);
    }

    /**
     * Drops the hover so no band stays lit after the pointer leaves.
     */
    public void mouseExited(MouseEvent e) {
        removeMouseMotionListener(this);
        hoveredRow = -1;
        repaint();
    }

    /**
     * Takes focus so that the arrow keys act on this panel and the focus outline shows.
     */
    public void mousePressed(MouseEvent e) {
        grabFocus();
        pressed = true;
        repaint();
    }

    /**
     * Out-of-range values become -1; the selection model is updated only when the row changes,
     * while the press and hover states are cleared every time.
     */
    public void setSelectedRow(int selection) {
        int oldSelectedRow = selectedRow;
        pressed = false;
        selectedRow = (selection >= 0 && selection < log.listModel.getSize()) ? selection : -1;
        if (oldSelectedRow != selectedRow) {
            log.selectionModel.setSelectionInterval(selectedRow, selectedRow);
        }
        hoveredRow = -1;
        repaint();
    }

    /**
     * Scrolls to the band of the selected row after layout is refreshed.
     */
    public void ensureSelectedVisible() {
        revalidate();
        repaint();
        scrollRectToVisible(new Rectangle(0, selectedRow * logEventHeight + logTopMargin + 15, getWidth(), logEventHeight));
    }

    /**
     * floorDiv keeps y offsets between -logEventHeight and 0 at row -1, where plain division would
     * round them to row 0.
     */
    public void mouseReleased(MouseEvent e) {
        // A click above the chart gives a negative row, which clears the selection.
        int selection = Math.floorDiv(e.getPoint().y - logTopMargin - 15, logEventHeight);
        setSelectedRow(selection);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * Arrow clicks scroll by one row in either direction.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return logEventHeight;
    }

    /**
     * Page scrolling moves by a whole visible height or width.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
    }

    /**
     * The panel stretches to fill a wider viewport, and otherwise keeps its preferred width so the
     * viewport scrolls horizontally.
     */
    public boolean getScrollableTracksViewportWidth() {
        if (getParent() instanceof JViewport) {
            return ((JViewport) getParent()).getWidth() > getPreferredSize().width;
        }
        return false;
    }

    /**
     * Same rule as the width, applied to the height.
     */
    public boolean getScrollableTracksViewportHeight() {
        if (getParent() instanceof JViewport) {
            return ((JViewport) getParent()).getHeight() > getPreferredSize().height;
        }
        return false;
    }

    public void focusGained(FocusEvent e) {
        repaint();
    }

    public void focusLost(FocusEvent e) {
        repaint();
    }

    public boolean isFocusable() {
        return true;
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Acts on key release; each step moves by one list entry, through message rows as well as
     * state rows.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            // From no selection (-1), down selects row 0; up from row 0 does nothing.
            if (selectedRow < log.listModel.getSize() - 1) {
                setSelectedRow(selectedRow + 1);
            }
        }

        if (e.getKeyCode() == KeyEvent.VK_UP) {
            if (selectedRow > 0) {
                setSelectedRow(selectedRow - 1);
            }
        }
    }

    public void keyTyped(KeyEvent e) {
    }
}
