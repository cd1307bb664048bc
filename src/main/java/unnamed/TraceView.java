package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The simulation trace: states at even rows and the transitions between them at odd rows. The
 * selected row is what the simulator shows (it listens to getSelectionModel()); a step cuts the trace
 * after the selected state and appends to it.
 */
public final class TraceView extends JPanel {
    /**
     * Parallel arrays: actionNames[i] labels actionKeys[i], and only the first four get buttons.
     */
    private static String[] actionKeys = { "prev", "next", "replay", "random", "first", "last" };
    private static String[] actionNames = { "Back", "Forward", "Replay", "Random", "First", "Last" };

    public TraceModel listModel;
    private SimulatorWindow owner;
    private JList list;
    /** The replay or random run going on, else null. */
    private PeriodicInvoker run;

    /** Replay: the next row, once the shown state's transitions have arrived; stops at the end. */
    private Runnable replayStep = new Runnable() {
            public final void run() {
                // A tick with tasks pending does nothing; the next tick tries again.
                if (owner.pendingTasks > 0) return;
                // With no selection getIndex is -1, so replay starts at row 0; an empty trace
                // halts at once.
                if (getIndex() < listModel.getLastIndex()) select(getIndex() + 1);
                else halt();
            }
        };
    /** Random: a random enabled transition; runToFraction is false on a deadlock or failed step. */
    private Runnable randomStep = new Runnable() {
            public final void run() {
                if (!owner.runToFraction(Math.random())) halt();
            }
        };

    public TraceView(SimulatorWindow owner, Object prototype) {
        super(new BorderLayout());
        this.owner = owner;
        listModel = new TraceModel(owner);
        list = new JList(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
                public final Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
                    // States show their name; events are indented four spaces under them.
                    if (value instanceof SavedState) value = ((SavedState) value).getName();
                    else if (value instanceof MessageEvent) value = "    " + ((MessageEvent) value).toLabelString();
                    return super.getListCellRendererComponent(list, value, index, selected, focused);
                }
            });
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(40, 42));
        add(scroll, "Center");
        JPanel buttons = new JPanel(new GridLayout(1, 0));
        for (int i = 0; i < actionKeys.length; ++i) {
            // Copied to a final local so each anonymous action keeps its own key.
            final String key = actionKeys[i];
            getActionMap().put(key, new AbstractAction(actionNames[i]) {
                    public final void actionPerformed(ActionEvent event) {
                        perform(key);
                    }
                });
            // first and last have keys only (and the simulator's Reset button).
            if (i < 4) {
                JButton button = new JButton(getActionMap().get(key));
                // Unfocusable, so SPACE stays with the simulator's toggle key.
                button.setFocusable(false);
                buttons.add(button);
            }
        }
        add(buttons, "South");
    }

    private void perform(String key) {
        int index = getIndex();
        if (key.equals("replay") || key.equals("random")) {
            // Either control stops a run going on; otherwise it starts its own run.
            if (run != null) halt();
            else (run = new PeriodicInvoker(key.equals("replay") ? replayStep : randomStep, 500)).start();
        } else if (key.equals("prev")) {
            // Back does nothing on the first row or with no selection.
            if (index > 0) select(index - 1);
        } else if (key.equals("next")) {
            // With no selection, Forward selects row 0.
            if (index < listModel.getLastIndex()) select(index + 1);
        } else {
            select(key.equals("first") ? 0 : listModel.getLastIndex());
        }
    }

    private void halt() {
        if (run != null) run.stop();
        run = null;
    }

    final void select(int index) {
        list.setSelectedIndex(index);
        // Scrolls the row into view, so a replay keeps the current step visible.
        list.ensureIndexIsVisible(index);
    }

    public final ListSelectionModel getSelectionModel() {
        return list.getSelectionModel();
    }

    /**
     * The selected row, or -1.
     */
    public final int getIndex() {
        return list.getSelectedIndex();
    }

    /**
     * Starts a new trace at the given state (none for null) and selects it.
     */
    public final void reset(BinaryInput system, SavedState state) {
        // Stopped before the model changes, so a run's next tick never steps the replaced trace.
        halt();
        listModel.setRootState(state);
        select(0);
    }

    /**
     * Shows a trace from the current initial state: the entries taken, then the entries still
     * ahead of the cursor; the initial state is selected.
     */
    public final void setTrace(Vector trace, Vector validity) {
        halt();
        listModel.rebuildItems(trace, validity);
        select(0);
    }

    /**
     * Appends a step from the selected state, dropping what followed it, and selects the new
     * state. False when no state is selected.
     */
    public final boolean advance(MessageEvent event, SavedState state) {
        int index = getIndex();
        if (index < 0) return false;
        // An event row counts as the state before it, since addPair rounds odd indices down.
        listModel.addPair(index, event, state);
        // The new state is always the last entry after addPair.
        select(listModel.getLastIndex());
        return true;
    }
}
