/*
 * Renders table cells whose values must be HighlightRow objects: the row's title is shown as text,
 * in dark green when its warning flag is set and in black otherwise.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class HighlightedCellRenderer extends DefaultTableCellRenderer {
	 
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JComponent label =(JComponent)super.getTableCellRendererComponent(table, ((HighlightRow)value).title, isSelected, hasFocus, row, column);
        label.setForeground(((HighlightRow)value).warning ? Color.GREEN.darker() : Color.BLACK);
		return label;
	}
}
