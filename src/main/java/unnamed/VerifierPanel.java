/*
 * A query list for a verifier, with editors for the selected query's formula and comment. The
 * JList shows Query objects held in a DefaultListModel, and its renderer appends the status word
 * and colours the row by Query.status. Each selection change moves both text areas onto the
 * documents of the selected query's DocumentPair. Editing the formula resets that query's status.
 * Check hands the chosen queries to owner.verify, while Insert and Remove edit the model in place.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The verifier tab: the list of queries with their status and, below it, the formula and comment
 * of the selected query.
 */
public final class VerifierPanel extends JPanel {
    /**
     * STATUS and COLORS are parallel arrays indexed by Query.status, so a status must stay within
     * 0..4; 0 means no result and renders no bracket.
     */
    private static final String[] STATUS = {"", "satisfied", "not satisfied", "maybe satisfied", "checking..."};
    private static final Color[] COLORS = {Color.BLACK, new Color(0, 140, 0), Color.RED, new Color(200, 120, 0), Color.BLUE};

    private DefaultListModel queries = new DefaultListModel();
    private JList list = new JList(queries);
    private JTextArea formula = new JTextArea(3, 40);
    private JTextArea comment = new JTextArea(3, 40);
    private final MainFrame owner;

    /** Updates the list row of the query whose formula is edited; its old result no longer holds. */
    private DocumentListener rowUpdater = new DocumentListener() {
        public final void insertUpdate(DocumentEvent e) { changed(); }
        public final void removeUpdate(DocumentEvent e) { changed(); }
        public final void changedUpdate(DocumentEvent e) { changed(); }
        private void changed() {
            // With nothing selected the areas show a fresh DocumentPair and are read-only, so
            // there is no row to reset.
            int i = list.getSelectedIndex();
            if (i < 0) return;
            ((Query)queries.get(i)).status = 0;
            // Setting the same element again fires a contents change, so the JList repaints the
            // row without its old status.
            queries.set(i, queries.get(i));
        }
    };

    public VerifierPanel(MainFrame owner) {
        super(new BorderLayout());
        this.owner = owner;
        list.setCellRenderer(new DefaultListCellRenderer() {
            public final Component getListCellRendererComponent(JList l, Object value, int index, boolean selected, boolean focus) {
                Query query = (Query)value;
                // For example, status 2 renders as the query text followed by "   [not satisfied]"
                // in red.
                super.getListCellRendererComponent(l, query.getText() + (query.status == 0 ? " " : "   [" + STATUS[query.status] + "]"), index, selected, focus);
                // Selected rows keep the renderer's selection foreground, so the status colour
                // shows only on unselected rows.
                if (!selected) setForeground(COLORS[query.status]);
                return this;
            }
        });
        list.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                showSelected();
            }
        });
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 4));
        buttons.add(button("Check", "Check the selected queries, or all of them when none is selected."));
        buttons.add(button("Insert", "Insert a new query."));
        buttons.add(button("Remove", "Remove the selected queries."));
        JPanel top = new JPanel(new BorderLayout(6, 0));
        top.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel side = new JPanel(new BorderLayout());
        side.add(buttons, BorderLayout.NORTH);
        top.add(side, BorderLayout.EAST);
        top.setBorder(BorderFactory.createTitledBorder("Overview"));
        JPanel texts = new JPanel(new GridLayout(0, 1));
        texts.add(titled(formula, "Query"));
        texts.add(titled(comment, "Comment"));
        add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, texts), BorderLayout.CENTER);
        // Nothing is selected yet, so this installs an empty DocumentPair and leaves both areas
        // read-only.
        showSelected();
    }

    private JButton button(final String name, String tip) {
        JButton b = new JButton(name);
        b.setToolTipText(tip);
        b.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // Any button name other than Check or Insert removes.
                if (name.equals("Check")) owner.verify(selectedOrAll());
                else if (name.equals("Insert")) insertQuery();
                else removeSelected();
            }
        });
        return b;
    }

    private static JScrollPane titled(JTextArea area, String title) {
        JScrollPane scroll = new JScrollPane(area);
        scroll.setBorder(BorderFactory.createTitledBorder(title));
        return scroll;
    }

    /** Shows the formula and comment of the selected query, editable only while one is selected. */
    private void showSelected() {
        // The listener was added to the document now in the formula area, so it must come off
        // before the swap, or edits to a query no longer shown would reset the selected row.
        formula.getDocument().removeDocumentListener(rowUpdater);
        Query query = (Query)list.getSelectedValue();
        DocumentPair pair = query == null ? new DocumentPair() : query.text;
        formula.setDocument(pair.firstDocument);
        comment.setDocument(pair.secondDocument);
        formula.setEditable(query != null);
        comment.setEditable(query != null);
        pair.firstDocument.addDocumentListener(rowUpdater);
    }

    public final Query insertQuery() {
        Query query = new Query();
        // No selection gives -1 + 1 = 0, which is turned into an append; with row 2 selected the
        // query goes in at 3.
        int index = list.getSelectedIndex() + 1;
        if (index == 0) index = queries.size();
        queries.add(index, query);
        // Selecting the new row runs showSelected, which puts its documents into the text areas
        // before focus moves there.
        list.setSelectedIndex(index);
        formula.requestFocusInWindow();
        return query;
    }

    private void removeSelected() {
        int[] selected = list.getSelectedIndices();
        // Indices come in increasing order and are removed from the last down, so earlier removals
        // don't shift the pending ones; for {1, 3}, row 3 goes first, then row 1.
        for (int i = selected.length - 1; i >= 0; i--) queries.remove(selected[i]);
    }

    public final Vector selectedOrAll() {
        Object[] chosen = list.isSelectionEmpty() ? queries.toArray() : list.getSelectedValues();
        Vector v = new Vector();
        for (int i = 0; i < chosen.length; i++) v.addElement(chosen[i]);
        return v;
    }

    public final int indexOf(Query query) {
        // -1 when the query is not in the list.
        return queries.indexOf(query);
    }
}
