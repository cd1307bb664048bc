/*
 * Shows the current state's variable values, followed by its zone text, in a read-only text area
 * and refreshes whenever the state holder changes. A second holder supplies the variable names;
 * when it changes, the menu items are enabled or disabled and the visibility flags for each
 * variable are rebuilt. attachMenu adds a Variables... item, which opens a dialog for choosing
 * visible variables, and a Full DBM toggle that switches the zone between constraint text and its
 * plain string form. attachMenu must run before the variable holder first notifies, because that
 * observer uses the menu items it creates.
 */
package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/** Panel displaying the variable values of the current state. */
public final class VariablesPanel
    extends JPanel
{
    private JTextArea          textArea;
    private JScrollPane        scroll;
    private ObservableHolder variableModel;
    private ObservableHolder stateModel;

    private JMenuBar      menuBar;
    private JMenu         menu;
    private JMenuItem          variablesItem;
    private JCheckBoxMenuItem  fullDbmItem;

    /**
     * fullDbm matches the checkbox's initial state; visibleFlags is null when no variables are
     * loaded, and showText then prints every value.
     */
    private boolean fullDbm = true;
    private boolean[] visibleFlags;
    private boolean highlighted = false;

    public VariablesPanel(ObservableHolder variableModel,
                          ObservableHolder stateModel) {
        super(new BorderLayout());

        setBorder(BorderFactory.createTitledBorder("Variables"));

        textArea = new JTextArea(0,10);
        textArea.setEditable(false);
        textArea.setBackground(GraphicsElement.PROCESS_FILL_COL);
        textArea.setForeground(new Color(0,0,0));

        scroll = new JScrollPane(
            textArea,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        add(scroll, BorderLayout.CENTER);

        this.variableModel = variableModel;
        variableModel.addObserver(new Observer() {
            public final void update(Observable o, Object arg) {
                updateMenuState();
                resetVisibility();
            }
        });

        this.stateModel = stateModel;
        stateModel.addObserver(new Observer() {
            public final void update(Observable o, Object arg) {
                showText();
            }
        });

        // Sets up the flags from whatever variables are already loaded, without touching the menu,
        // which does not exist yet.
        resetVisibility();
    }

    private BinaryInput getVariables() {
        return (BinaryInput)variableModel.value;
    }

    // Menu -------------------------------------------------------------------

    public final void attachMenu(JMenuBar s) {
        menuBar = s;
        // Takes the menu at position 2 of the bar, so the bar must already hold at least three
        // menus.
        menu = (JMenu)menuBar.getSubElements()[2];
        variablesItem = menu.add(new JMenuItem("Variables..."));
        // Both items start disabled; the updateMenuState call at the end enables them once
        // variables are loaded.
        variablesItem.setEnabled(false);
        variablesItem.addActionListener(new ActionListener() {
            public final void actionPerformed(
                ActionEvent e) {
                promptVisible();
            }
        });

        fullDbmItem = (JCheckBoxMenuItem)
            menu.add(new JCheckBoxMenuItem("Full DBM"));
        fullDbmItem.setMnemonic(KeyEvent.VK_D);
        fullDbmItem.setState(fullDbm);
        fullDbmItem.setEnabled(false);
        fullDbmItem.addActionListener(new ActionListener() {
            public final void actionPerformed(
                ActionEvent e) {
                // The panel keeps its own flag and flips it on each action, which keeps it in step
                // with the checkbox as it toggles itself on click.
                fullDbm = !fullDbm;
                showText();
            }
        });

        updateMenuState();
    }

    /**
     * Width is fixed at 100 pixels for both sizes, while height comes from the layout.
     */
    public final Dimension getPreferredSize() {
        return new Dimension(100, super.getPreferredSize().height);
    }

    public final Dimension getMinimumSize() {
        return new Dimension(100, super.getMinimumSize().height);
    }
    // End Menu ---------------------------------------------------------------

    // Private ----------------------------------------------------------------

    private void showText() {
        if (getZone() != null) {
            StringBuffer sb = new StringBuffer();

            Vector values = getZone().values;

            // The flags are indexed by the same i, so values must not be longer than the variable
            // count. Variables must be loaded whenever a zone is present.
            for (int i = 0; i < values.size(); i++) {
                if (visibleFlags == null || visibleFlags[i]) {
                    sb.append(getVariables().getVariable(i));
                    sb.append(" = ");
                    sb.append(
                        ((Integer)values.elementAt(i)).toString());
                    sb.append("\n");
                }
            }

            StateLabel label = getZone().label;
            // With Full DBM on, the zone is printed as constraint text, otherwise through the
            // label's toString; either way a newline ends the text.
            if (fullDbm) sb.append(label.toConstraintText());
            else sb.append(label.toString());

            sb.append("\n");
            textArea.setText(sb.toString());
        } else {
            textArea.setText("");
        }
    }

    private void promptVisible() {
        // Names are read fresh from the variable holder and visibleFlags is passed as the current
        // choices; the text is redrawn only when the dialog returns true.
        int count = getVariables().getVariableCount();
        String[] names = new String[count];
        for (int j = 0; j < count; j++) {
            names[j] = getVariables().getVariable(j);
        }

        if (ListSelectionDialog.show(
            (JFrame)menuBar.getTopLevelAncestor(),
            "Visible Variables", names, visibleFlags)) {
            showText();
        }
    }

    private void updateMenuState() {
        // Both items depend only on whether variables are loaded, not on whether a state is shown.
        variablesItem.setEnabled(getVariables() != null);
        fullDbmItem.setEnabled(getVariables() != null);
    }

    private void resetVisibility() {
        if (getVariables() != null) {
            int count = getVariables().getVariableCount();

            // Flags are kept when the variable count is unchanged, so choices survive a reload of
            // the same size. Otherwise every global becomes visible, e.g. going from 5 to 7
            // globals shows all 7.
            if (visibleFlags == null || count != visibleFlags.length) {
                visibleFlags = new boolean[count];
                while (count-- > 0) visibleFlags[count] = true;
            }
        } else {
            // Dropping the flags makes showText print every value.
            visibleFlags = null;
        }
    }

    private SavedState getZone() {
        return (SavedState)stateModel.value;
    }
    // End Private ------------------------------------------------------------

    public final void setHighlighted(boolean highlighted) {
        // The text is recolored only when the value actually changes: blue when highlighted, black
        // otherwise.
        if (highlighted != this.highlighted) {
            this.highlighted = highlighted;
            if (highlighted) {
                textArea.setForeground(new Color(49,101,255));
            } else {
                textArea.setForeground(Color.BLACK);
            }
        }
    }

}
