/*
 * Table model that shows problem reports from a check, with a position column and a description
 * column. setErrors replaces all rows at once. It resolves each report's message as an XPath
 * expression against the document to find the element that the row refers to.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;

public final class ErrorTableModel extends AbstractTableModel
{

    private String columnNames[] = {
        "Position", "Description"
    };
    private HighlightRow rows[];

    public ErrorTableModel()
    {
        rows = new HighlightRow[0];
    }

    /**
     * The cached XPath API is created once per call and reused for every report in the vector.
     */
    public final void setErrors(Vector vector, TalvitecDocument document)
    {
        CachedXPathAPI cachedxpathapi = new CachedXPathAPI();
        int i = vector.size();
        rows = new HighlightRow[i];
        for( int j = 0; j < i; j++)
            try
            {
                ProblemReport error = (ProblemReport)vector.get(j);
                // The report's message field is the XPath that selects the element, and a title of
                // "warning" flags the row as a warning. If the expression throws
                // TransformerException, that slot stays null but is still counted by getRowCount.
                rows[j] = new HighlightRow((DocumentElement)cachedxpathapi.selectSingleNode(document, error.message), error.details, error.title.equals("warning"));
            }
            catch(TransformerException transformerexception) { }

        fireTableDataChanged();
    }

    public final int getColumnCount()
    {
        return columnNames.length;
    }

    public final int getRowCount()
    {
        return rows.length;
    }

    /**
     * The column index j is not used, so both columns receive the same HighlightRow object for row
     * i.
     */
    public final Object getValueAt(int i, int j)
    {
        return rows[i];
    }

    public final String getColumnName(int i)
    {
        return columnNames[i];
    }
}
