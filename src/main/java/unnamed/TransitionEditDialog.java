/*
 * Edits a transition's guard, synchronisation and assignment labels in three text areas. The
 * constructor fills each area from the first label child of the matching kind and lays the areas
 * out in a grid. onOk writes each trimmed text back, either updating an existing label or, for
 * non-empty text, creating a new label placed near the midpoint between the transition's source
 * and target.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/** Dialog to edit a transition. */
public final class TransitionEditDialog extends EditDialog {

    /**
     * Integer division truncates, so positions (0,0) and (5,3) give (2,1).
     */
    private Point midpoint(Transition t) {
        DocumentElement source = t.getSource();
        DocumentElement target = t.getTarget();

        Point p1 = source.getPosition();
        Point p2 = target.getPosition();
        return new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    private JTextArea guardArea;
    private JTextArea syncArea;
    private JTextArea updateArea;

    private static final String[] ANCHOR_TAGS = {
        "nail"
    };

    public TransitionEditDialog(JFrame parent, DocumentElement element) {
        super(parent, element);

        JLabel guardLabel = new JLabel("Guard:", SwingConstants.LEFT);
        guardArea = new JTextArea(3, 30);
        guardArea.setCaretColor(Color.black);
        guardArea.setText(textOf("guard"));

        JLabel syncLabel = new JLabel("Sync:", SwingConstants.LEFT);
        syncArea = new JTextArea(3, 30);
        syncArea.setCaretColor(Color.black);
        syncArea.setText(textOf("synchronisation"));

        JLabel updateLabel = new JLabel("Update: ", SwingConstants.LEFT);
        updateArea = new JTextArea(3, 30);
        updateArea.setCaretColor(Color.black);
        updateArea.setText(textOf("assignment"));

        JComponent[] labels =
            new JComponent[] {guardLabel, syncLabel, updateLabel};
        JComponent[] texts =
            new JComponent[] {guardArea, syncArea, updateArea};

        GridBagLayout gridbag = new GridBagLayout();
        JPanel panel = new JPanel(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;

        for (int i = 0; i < labels.length; i++) {
            JLabel l = (JLabel)labels[i];
            JComponent t = texts[i];
            // Each mnemonic is the first character of its label text, giving G, S and U.
            l.setDisplayedMnemonic(l.getText().charAt(0));
            l.setLabelFor(t);

            // Column 0 holds the label at its natural size; column 1 holds the text area's scroll
            // pane, which takes all extra width and height.
            c.gridx = 0;
            c.gridy = i;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0;
            c.weighty = 0.0;
            panel.add(l, c);

            JScrollPane s = new JScrollPane(t,
                                            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

            c.gridx = 1;
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1.0;
            c.weighty = 1.0;
            panel.add(s, c);
        }
        contentPanel.add(panel);

        pack();
        setLocationRelativeTo(parent);
    }

    private String textOf(String kind) {
        // Only the first label of this kind counts; an empty string stands for no such label.
        Enumeration e = element.getChildren("label");
        while (e.hasMoreElements()) {
            LabelElement label = (LabelElement)e.nextElement();
            if (kind.equals(label.getAttribute("kind")))
                return label.getText();
        }
        return "";
    }

    private void storeLabel(String kind, String value) {
        Enumeration e = element.getChildren("label");
        while (e.hasMoreElements()) {
            LabelElement label = (LabelElement)e.nextElement();

            // An existing label is updated even with empty text, so clearing a field leaves an
            // empty label rather than removing it.
            if (kind.equals(label.getAttribute("kind"))) {
                label.setText(value);
                return;
            }
        }

        // When no label of this kind exists, empty text adds nothing.
        if (value.length() > 0) {
            Point anchor = midpoint((Transition)element);
            LabelElement label =
                (LabelElement)element.getOwnerDocument().createElement("label");
            label.setAttribute("kind", kind);
            // The offset from the midpoint depends on the kind code: 0 moves the label 60 left and
            // 30 up, 1 moves it only 60 left, and 2 moves it 60 left and 15 up; any other code
            // leaves it on the midpoint. Example: midpoint (200,100) with code 2 gives (140,85).
            switch (label.getKindCode()) {
            case 0:
                anchor.translate(-60, -30);
                break;
            case 1:
                anchor.translate(-60, 0);
                break;
            case 2:
                anchor.translate(-60, -15);
                break;
            }
            label.setText(value);
            label.setPosition(anchor.x, anchor.y);
            // New labels are inserted before the first nail child, so they come ahead of the nails
            // among the transition's children.
            element.insertBefore(label,
                                 element.findFirstChild(ANCHOR_TAGS));
        }
    }

    public final void onOk() {
        // Labels are stored in this order, so newly created ones appear as guard, synchronisation,
        // then assignment.
        storeLabel("guard", guardArea.getText().trim());
        storeLabel("synchronisation", syncArea.getText().trim());
        storeLabel("assignment", updateArea.getText().trim());
        dispose();
    }
}
