package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
A table cell renderer showing the name of a row in dark green
if the row is marked a warning, otherwise in black.
*/
public final class ColoredTableCellRenderer extends DefaultTableCellRenderer{
	public final Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) 
	{
		JComponent ret;
		HighlightRow rowObject;
		rowObject = (HighlightRow)value;
		// Value must be a HighlightRow; only its name is passed on for display.
		ret = (JComponent)super.getTableCellRendererComponent(
				table,
				rowObject.name,
				isSelected,
				hasFocus,
				row,
				column);
		// Set on every call because the same component is reused for every cell.
		ret.setForeground(rowObject.warning ?
				Color.GREEN.darker() :
				Color.BLACK);
		return ret;
	}

}
