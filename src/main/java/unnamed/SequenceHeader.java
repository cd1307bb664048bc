/*
 * Paints the column header strip above a log chart, with each entry name from the log's
 * BinaryInput centred over its chart column. Its width follows the chart's preferred width and its
 * height is the log's fixed header height. Column positions come from the chart, which computes
 * them on first use with this Graphics.
 */
package unnamed;

import com.talvitec.gui.simulator.JMSCLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

public final class SequenceHeader extends JComponent {
  private JMSCLog log;
  private Font headerFont;

  private static final Color BACKGROUND_COLOR = new Color(230, 230, 230);
  private static final Color LABEL_COLOR = new Color(49, 101, 255);

  public SequenceHeader(JMSCLog log) {
    this.log = log;
    headerFont = new Font(JMSCLog.headerFontName,
			  JMSCLog.headerFontStyle,
			  JMSCLog.headerFontSize);
  }

  public final Dimension getPreferredSize() {
    Dimension preferredSize = log.chart.getPreferredSize();
    return new Dimension(preferredSize.width, JMSCLog.headerHeight);
  }

  /**
   * Fills only the clip rectangle grey and draws the bottom border line one pixel above the header
   * height.
   */
  public final void paint(Graphics graphics) {
    revalidate();
    Rectangle clipBounds = graphics.getClipBounds();

    graphics.setColor(BACKGROUND_COLOR);
    graphics.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
    graphics.setColor(Color.black);
    graphics.drawLine(clipBounds.x, JMSCLog.headerHeight - 1,
		      clipBounds.x + clipBounds.width, JMSCLog.headerHeight - 1);

    BinaryInput denotationSet = log.getInput();

    // Nothing is labelled while there is no input or the list model is missing or empty.
    if (log.listModel == null || denotationSet == null || log.listModel.getSize() == 0) return;

    // columnLefts and columnWidths are only valid after computeColumns, so they are computed here
    // when the chart has not yet done so.
    if (!log.chart.columnsComputed) log.chart.computeColumns(graphics);

    int count = denotationSet.getEntryCount();

    graphics.setColor(LABEL_COLOR);
    graphics.setFont(headerFont);
    for(int i = 0; i < count; i++) {
      String name = denotationSet.getEntryName(i);
      // Centres each name in its column at baseline 13: for a column at left 100 with width 60 and
      // a name 20 wide, x = 1 + 100 + (60 - 20) / 2 = 121.
      graphics.drawString(name, 1 + log.chart.columnLefts[i] + (log.chart.columnWidths[i] - log.chart.stringWidth(graphics, name)) / 2, 13);
    }
  }
}
