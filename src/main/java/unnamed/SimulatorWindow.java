/*
 * Swing panel that drives an interactive simulation of the loaded system. It shows process panels,
 * the list of enabled transitions, the trace, the variables and a message chart. A change to the
 * system holder calls refresh, which rebuilds the panels and asks the executor for the initial
 * state. Moving in the trace calls syncSelection, which asks for that state's enabled transitions;
 * the callbacks return the results on the event thread. Selecting a transition publishes a state
 * to stateHolder, which the variables panel and the location highlights follow. step computes a
 * successor and waits for it, then extends the trace. pendingTasks counts executor requests still
 * outstanding.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.canvas.GraphicsElement;
import com.talvitec.gui.simulator.JMSCLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class SimulatorWindow extends JPanel implements ComponentListener {

    /**
     * Shown by confirmOverwrite when a new trace would replace one holding more than one entry.
     */
    private static String overwriteWarning = "Storing the new trace in the simulator will\ndestroy the old one. Continue?";

    /**
     * Holds the current BinaryInput, or null. Its observer calls refresh on every change.
     */
    private ObservableHolder systemHolder;
    private ProcessSocketClient executor;
    private ProcessPanel[] processPanels;
    private VariablesPanel variablesPanel;
    private JPanel processContainer, transitionsPanel, simulationControls;
    private JList transitionList;
    /**
     * The trace state whose transitions were last requested. syncSelection compares against it to
     * skip a repeat request. computeSuccessor starts from it, and it is the fallback shown when
     * the transition selection is cleared.
     */
    private SavedState selectedState;
    /**
     * The state shown by the variables panel and the process highlights. While a transition is
     * selected it holds that list entry's state rather than selectedState.
     */
    private ObservableHolder stateHolder;
    private JSplitPane splitPane;
    /**
     * Package-private so that InitialStateCallback can reset it.
     */
    TraceView traceView;
    private TransitionListModel transitionModel;
    private JMSCLog traceLog;
    /**
     * Number of process panels. It is zero when no system is loaded, so the per-panel loops then
     * do nothing.
     */
    private int processCount;
    private MainFrame owner;
    private JMenuItem processesItem;
    private FileModel postscriptDialog;
    /**
     * Raised on submit here and lowered by the callbacks, or by computeSuccessor after its wait.
     * runToFraction does nothing while it is above zero.
     */
    int pendingTasks;
    private DetachablePanel controlDock;
    private DetachablePanel variablesDock;

    /**
     * The button shares the mapped Action, so setActionEnabled on that name also greys out the
     * button. It is not focusable, so clicking it does not move focus.
     */
    private JButton createButton(String text, String toolTip, String actionName) {
        JButton button = new JButton(getActionMap().get(actionName));
        button.setText(text);
        button.setToolTipText(toolTip);
        button.setFocusable(false);
        return button;
    }

    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        return label;
    }

    /**
     * An action name that is not in the map is ignored.
     */
    private void setActionEnabled(String actionName, boolean enabled) {
        Action action = getActionMap().get(actionName);
        if (action != null) action.setEnabled(enabled);
    }

    public SimulatorWindow(MainFrame owner, ObservableHolder systemHolder, ProcessSocketClient executor) {
        // Order matters here. traceView and transitionModel exist before the actions that use
        // them, and transitionList and transitionsPanel are built before createSimulationControls
        // adds them. The splitPane exists before refresh first sets its divider.
        super(new BorderLayout());
        stateHolder = new ObservableHolder();
        pendingTasks = 0;
        this.owner = owner;
        this.executor = executor;
        this.systemHolder = systemHolder;
        traceView = new TraceView(this, null);
        transitionModel = new TransitionListModel(new Vector());
        // Any move in the trace re-syncs the transition list with the state at the new position.
        traceView.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public final void valueChanged(ListSelectionEvent event) {
                    syncSelection();
                }
            });
        ActionMap actions = getActionMap();
        actions.put("selectPrev", new AbstractAction() {
                public final void actionPerformed(ActionEvent event) {
                    int index;
                    // Moves the selection up one row: index 3 becomes 2, and index 0 stays. The
                    // check below still sees the old index, so with nothing selected (-1) it jumps
                    // to the last row.
                    if ((index = transitionList.getSelectedIndex()) > 0 && index < transitionModel.getSize()) {
                        transitionList.setSelectedIndex(index - 1);
                    }
                    if (transitionModel.getSize() > 0 && (index == -1 || index > transitionModel.getSize())) {
                        transitionList.setSelectedIndex(transitionModel.getSize() - 1);
                    }
                }
            });
        actions.put("selectNext", new AbstractAction() {
                public final void actionPerformed(ActionEvent event) {
                    int index;
                    // Moves the selection down one row. With 5 rows, index 4 stays put, and with
                    // nothing selected the first row is chosen.
                    if ((index = transitionList.getSelectedIndex()) >= 0 && index < transitionModel.getSize() - 1) {
                        transitionList.setSelectedIndex(index + 1);
                    }
                    if (transitionModel.getSize() > 0 && (index == -1 || index > transitionModel.getSize())) {
                        transitionList.setSelectedIndex(0);
                    }
                }
            });
        actions.put("step", new AbstractAction() {
                public final void actionPerformed(ActionEvent event) {
                    step();
                }
            });
        actions.put("toggle", new AbstractAction() {
                public final void actionPerformed(ActionEvent event) {
                    // With nothing selected, it reselects the lead index if that index is still
                    // inside the list. Otherwise it clears the selection. An empty list ignores
                    // the key.
                    if (transitionModel.getSize() > 0) {
                        int index;
                        if ((index = transitionList.getSelectedIndex()) == -1) {
                            if ((index = transitionList.getLeadSelectionIndex()) >= 0 && index < transitionModel.getSize()) {
                                transitionList.setSelectedIndex(index);
                            }
                        } else {
                            transitionList.clearSelection();
                        }
                    }
                }
            });
        // The trace navigation actions are the trace view's own objects, so these keys and the
        // trace's controls share their enabled state.
        actions.put("prev", traceView.getActionMap().get("prev"));
        actions.put("next", traceView.getActionMap().get("next"));
        actions.put("first", traceView.getActionMap().get("first"));
        actions.put("last", traceView.getActionMap().get("last"));
        actions.put("replay", traceView.getActionMap().get("replay"));
        actions.put("random", traceView.getActionMap().get("random"));
        // The single-letter keys work wherever focus is inside this window.
        InputMap keys = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        keys.put(KeyStroke.getKeyStroke("Z"), "selectPrev");
        keys.put(KeyStroke.getKeyStroke("X"), "selectNext");
        keys.put(KeyStroke.getKeyStroke("Q"), "prev");
        keys.put(KeyStroke.getKeyStroke("A"), "next");
        keys.put(KeyStroke.getKeyStroke("P"), "replay");
        keys.put(KeyStroke.getKeyStroke("R"), "random");
        keys.put(KeyStroke.getKeyStroke("F"), "first");
        keys.put(KeyStroke.getKeyStroke("L"), "last");
        keys.put(KeyStroke.getKeyStroke("ENTER"), "step");
        keys.put(KeyStroke.getKeyStroke("SPACE"), "toggle");
        // A single row of equal-width buttons. Reset is bound to the trace's "first" action.
        JPanel buttons = new JPanel(new GridLayout(1, 0));
        buttons.add(createButton("Next", "Perform selected transition.", "step"));
        buttons.add(createButton("Reset", "Reset system to inital state.", "first"));
        JPanel buttonWrapper = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        buttonWrapper.add(buttons);
        variablesPanel = new VariablesPanel(this.systemHolder, stateHolder);
        // The list starts from the empty model created above, and setTransitions later replaces
        // that model.
        transitionList = new JList(transitionModel);
        // With single selection, getSelectedIndex describes the whole selection.
        transitionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        transitionList.setVisibleRowCount(2);
        transitionList.addListSelectionListener(new ListSelectionListener() {
                public final void valueChanged(ListSelectionEvent event) {
                    // A valid selection publishes that entry's state and enables step. Clearing
                    // the selection falls back to the current trace state and disables step.
                    int index = transitionList.getSelectedIndex();
                    if (index >= 0 && index < transitionModel.getSize()) {
                        setSelectedState(transitionModel.getStateAt(index));
                        setActionEnabled("step", true);
                    } else {
                        setSelectedState(selectedState);
                        setActionEnabled("step", false);
                    }
                    refreshTransitionHighlights();
                }
            });
        transitionList.addMouseListener(new MouseAdapter() {
                public final void mouseClicked(MouseEvent event) {
                    // A double click behaves like the Next button, but only while step is enabled.
                    // The step action does not use its event, so passing null is enough.
                    if (event.getClickCount() == 2) {
                        Action action = getActionMap().get("step");
                        if (action.isEnabled()) action.actionPerformed(null);
                    }
                }
            });
        JScrollPane scrollWrapper = new JScrollPane(transitionList);
        scrollWrapper.setPreferredSize(new Dimension(40, 42));
        Box controls = new Box(BoxLayout.Y_AXIS);
        controls.add(Box.createVerticalStrut(5));
        controls.add(buttonWrapper);
        transitionsPanel = new JPanel();
        transitionsPanel.setLayout(new BorderLayout());
        transitionsPanel.add(scrollWrapper, "Center");
        transitionsPanel.add(controls, "South");
        simulationControls = createSimulationControls();
        // The chart shares the trace's list and selection models, so it follows the same trace and
        // position as the trace view.
        traceLog = new JMSCLog(this.systemHolder, traceView.listModel, traceView.getSelectionModel());
        processContainer = new JPanel();
        processContainer.setBorder(new EmptyBorder(10, 10, 10, 10));
        processContainer.setBackground(GraphicsElement.PROCESS_FILL_COL);
        postscriptDialog = new FileModel(this.owner, "Encapsulated Postscript File");
        postscriptDialog.addFilter(new ExtensionFileFilter("eps", "Encapsulated PS File"));
        JScrollPane scrollLayers = new JScrollPane(processContainer, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollLayers.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
        // Each scroll-arrow click moves 32 pixels.
        scrollLayers.getVerticalScrollBar().setUnitIncrement(32);
        scrollLayers.getHorizontalScrollBar().setUnitIncrement(32);
        // The processes stack above the message chart.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollLayers, traceLog);
        splitPane.setOneTouchExpandable(true);
        // The docks nest. controlDock pairs the simulation controls with variablesDock, and
        // variablesDock pairs the variables with the split pane. Each divider is reset after its
        // content is set.
        variablesDock = new DetachablePanel();
        variablesDock.setContent(variablesPanel, "Variables");
        variablesDock.setExtra(splitPane);
        variablesDock.resetDivider();
        controlDock = new DetachablePanel();
        // The component-listener methods below are all empty, so this registration has no effect
        // yet.
        controlDock.addComponentListener(this);
        controlDock.setContent(simulationControls, "Simulation Control");
        controlDock.setExtra(variablesDock);
        controlDock.resetDivider();
        add(controlDock, "Center");
        this.systemHolder.addObserver(new Observer() {
                public final void update(Observable source, Object event) {
                    refresh();
                }
            });
        // Shows a system that is already in the holder when the window is built.
        refresh();
        stateHolder.addObserver(new Observer() {
                public final void update(Observable source, Object event) {
                    // updateProcessHighlights reads the holder itself, so the event value passed
                    // here is overwritten.
                    updateProcessHighlights((SavedState) event);
                }
            });
    }

    public final void installMenu(JMenuBar menuBar) {
        // Takes the bar's third top-level element as the menu to extend, and casts it to JMenu.
        JMenu menu = (JMenu) menuBar.getSubElements()[2];
        processesItem = new JMenuItem("Processes...");
        menu.addSeparator();
        menu.add(processesItem);
        // The item is enabled only when processes exist. rebuildProcesses keeps this up to date
        // later.
        processesItem.setEnabled(processCount > 0);
        processesItem.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    chooseVisibleProcesses();
                }
            });
        variablesPanel.attachMenu(menuBar);
    }

    /**
     * Returns null while no system is loaded.
     */
    BinaryInput currentSystem() {
        return (BinaryInput) systemHolder.value;
    }

    private void loadInitialState() {
        if (currentSystem() == null) return;
        // The count is raised before submitting, so InitialStateCallback's decrement balances it.
        pendingTasks++;
        executor.handleStreams(new InitialStateCallback(this, currentSystem()));
    }

    private JPanel createSimulationControls() {
        JLabel transitionsLabel = createLabel("Enabled Transitions");
        Box transitionWrapper = new Box(BoxLayout.Y_AXIS);
        transitionWrapper.add(transitionsLabel);
        transitionWrapper.add(Box.createVerticalStrut(6));
        transitionWrapper.add(transitionsPanel);
        // setLabelFor with mnemonic E lets the label's key move focus to the transition list.
        transitionsLabel.setLabelFor(transitionList);
        transitionsLabel.setDisplayedMnemonic('E');
        Box traceWrapper = new Box(BoxLayout.Y_AXIS);
        traceWrapper.add(Box.createVerticalStrut(11));
        traceWrapper.add(createLabel("Simulation Trace"));
        traceWrapper.add(Box.createVerticalStrut(6));
        traceWrapper.add(traceView);
        JPanel wrapper = new JPanel(new GridBagLayout());
        wrapper.setBorder(new EmptyBorder(12, 12, 11, 11));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        // The weights give the transition list 30% and the trace 70% of the extra height.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.weightx = 1.0;
        constraints.weighty = 0.3;
        wrapper.add(transitionWrapper, constraints);
        constraints.gridy = 1;
        constraints.weighty = 0.7;
        wrapper.add(traceWrapper, constraints);
        return wrapper;
    }

    public final void hideProcess(String name) {
        int index;
        // A name the system does not contain gives an index of -1 or lower, and nothing changes. A
        // loaded system is required.
        if ((index = currentSystem().indexOfEntry(name)) > -1) {
            processPanels[index].setVisible(false);
            processContainer.revalidate();
            processContainer.repaint();
        }
    }

    public final void updateTrace(Vector trace, Vector validity) {
        // A trace of zero or one entries is replaced without asking.
        if (traceView.listModel.getSize() > 1 && !confirmOverwrite()) return;
        traceView.setTrace(trace, validity);
        // Re-requests transitions for the position the new trace selects.
        syncSelection();
    }

    public final boolean confirmOverwrite() {
        return Main.choiceError.confirm(overwriteWarning);
    }

    public final void setControlsEnabled(boolean enabled) {
        // Step stays enabled only when the controls are on and a transition is selected.
        setActionEnabled("step", enabled && selectedTransition() != null);
        owner.setControlsEnabled(enabled);
    }

    public final void expandProcesses() {
        // Each zoom method applies to every panel, then revalidates so the wrapping layout
        // reflows.
        for (int index = 0; index < processCount; ++index) processPanels[index].zoomIn();
        processContainer.revalidate();
    }

    public final void collapseProcesses() {
        for (int index = 0; index < processCount; ++index) processPanels[index].zoomOut();
        processContainer.revalidate();
    }

    public final void refreshProcesses() {
        for (int index = 0; index < processCount; ++index) processPanels[index].zoomNormal();
        processContainer.revalidate();
    }

    public final void setProcessZoom(float zoom) {
        for (int index = 0; index < processCount; ++index) processPanels[index].setZoom(zoom);
        processContainer.revalidate();
    }

    public final boolean isReady() {
        // Because of the short-circuit, variablesDock.disposeFrame runs only if
        // controlDock.disposeFrame returned true.
        if (controlDock.disposeFrame() && variablesDock.disposeFrame()) return true;
        return false;
    }

    /**
     * Requires a loaded system; before installMenu there is no menu item to update. Panel i
     * belongs to entry i, and the highlight code indexes panels by process number.
     */
    private void rebuildProcesses() {
        BinaryInput system = currentSystem();
        processCount = system.getEntryCount();
        if (processesItem != null) processesItem.setEnabled(processCount > 0);
        processContainer.removeAll();
        // A new WrapFlowLayout is installed on every rebuild, with 5-pixel gaps.
        processContainer.setLayout(new WrapFlowLayout(FlowLayout.LEFT, 5, 5));
        processPanels = new ProcessPanel[processCount];
        for (int index = 0; index < processCount; ++index) {
            processPanels[index] = new ProcessPanel(this, system.getEntryName(index), system.getTemplate(index), system.getEscaper(index));
            processContainer.add(processPanels[index]);
        }
    }

    public final void chooseVisibleProcesses() {
        // Both arrays are indexed like processPanels. The dialog edits the visibility array in
        // place, and the edits are applied only when it returns true.
        String[] names = new String[processCount];
        boolean[] visibility = new boolean[processCount];
        for (int index = 0; index < processCount; ++index) {
            names[index] = currentSystem().getEntryName(index);
            visibility[index] = processPanels[index].isVisible();
        }
        if (ListSelectionDialog.show(owner, "Visible Processes", names, visibility)) {
            for (int index = 0; index < processCount; ++index) processPanels[index].setVisible(visibility[index]);
            processContainer.revalidate();
            processContainer.repaint();
        }
    }

    public final void refresh() {
        // The trace is cleared first. With a system, panels are rebuilt and the initial state is
        // loaded asynchronously. The divider at 0.7 gives the processes 70% of the split height.
        // Without a system, processCount is zero, so the loops that follow do nothing.
        traceView.reset(null, null);
        processContainer.removeAll();
        if (currentSystem() != null) {
            rebuildProcesses();
            loadInitialState();
            if (splitPane != null) splitPane.setDividerLocation(0.7);
        } else {
            processCount = 0;
            processPanels = null;
        }
        refreshProcesses();
        repaint();
    }

    /**
     * Returns null when nothing valid is selected.
     */
    private MessageEvent selectedTransition() {
        int index;
        if ((index = transitionList.getSelectedIndex()) >= 0 && index < transitionModel.getSize()) return transitionModel.getTransition(index);
        return null;
    }

    private SavedState getSelectedState() {
        return (SavedState) stateHolder.value;
    }

    private void setSelectedState(SavedState state) {
        stateHolder.setValue(state);
    }

    final void syncSelection() {
        // Trace entries alternate between states at even indexes and transitions at odd ones. An
        // odd index steps back to the state before it; for example, index 3 reads the state at 2.
        int index = traceView.getIndex();
        TraceModel trace = traceView.listModel;
        if (index >= 0 && index < trace.getSize()) {
            if (trace.isOddIndex(index)) --index;
            SavedState state = (SavedState) trace.getElementAt(index);
            // If the state is unchanged, only the list selection is restored and no request is
            // sent.
            if (state.equals(selectedState)) {
                restoreSelection();
                return;
            }
            // The old transitions are dropped before the state is published, so the list never
            // shows another state's moves.
            transitionList.clearSelection();
            setTransitions(new Vector());
            setSelectedState(selectedState = state);
            // The request is sent only while the executor is running. Otherwise the list stays
            // empty.
            if (executor.isRunning() && state != null) {
                pendingTasks++;
                // the callback constructor declares Throwable; pass it on unchecked
                try {
                    executor.handleStreams(new GetTransitionsCallback(this, currentSystem(), state));
                } catch (Throwable error) {
                    // sneakyThrow always throws. The throw keyword here only satisfies the
                    // compiler's flow check.
                    throw sneakyThrow(error);
                }
            }
            return;
        }
        setSelectedState(selectedState = null);
        transitionList.clearSelection();
        setTransitions(new Vector());
    }

    /**
     * Runs after transitions arrive. At an odd trace index it selects the list entry equal to the
     * trace's transition, found by indexOf. At the last state it picks a random entry. At any
     * earlier state it clears the selection.
     */
    void restoreSelection() {
        int index = traceView.getIndex();
        TraceModel trace = traceView.listModel;
        if (index >= 0 && index < trace.getSize()) {
            if (trace.isOddIndex(index)) {
                Object element = trace.getElementAt(index);
                if ((index = transitionModel.indexOf((MessageEvent) element)) >= 0 && index < transitionModel.getSize()) {
                    transitionList.setSelectedIndex(index);
                    transitionList.ensureIndexIsVisible(index);
                    transitionList.revalidate();
                }
            } else if (trace.isLastIndex(index)) {
                // pick a random enabled transition
                index = (int) (transitionModel.getSize() * Math.random());
                transitionList.setSelectedIndex(index);
                transitionList.ensureIndexIsVisible(index);
                transitionList.revalidate();
            } else transitionList.clearSelection();
        } else {
            transitionList.clearSelection();
        }
    }

    private void updateProcessHighlights(SavedState state) {
        // The parameter is replaced by the holder's value. Each panel gets the location its
        // process holds in that state, and -1 clears the mark.
        if ((state = getSelectedState()) != null) {
            StateIdentifier identifier = state.identifier;
            for (int index = 0; index < processCount; ++index) processPanels[index].showLocation(identifier.getLocation(index));
        } else {
            for (int index = 0; index < processCount; ++index) processPanels[index].showLocation(-1);
        }
    }

    private void refreshTransitionHighlights() {
        // All marks are cleared first, so only the selected transition's edges stay shown.
        // processOf gives a panel index and must be below processCount.
        for (int index = 0; index < processCount; ++index) processPanels[index].showTransition(-1);
        int index;
        if ((index = transitionList.getSelectedIndex()) >= 0 && index < transitionModel.getSize()) {
            MessageEvent transition = transitionModel.getTransition(index);
            // Each pair names a process panel and an edge in it. A transition can mark edges in
            // several panels.
            for (int pair = 0; pair < transition.size(); ++pair) processPanels[transition.processOf(pair)].showTransition(transition.edgeOf(pair));
            // The variables panel is highlighted only while a transition is selected.
            variablesPanel.setHighlighted(true);
        } else {
            variablesPanel.setHighlighted(false);
        }
    }

    public final void savePostscript(ProcessPanel panel) {
        // Writes only after a file has been chosen, and only when that file is new or the
        // overwrite is confirmed. Any exception becomes an error message.
        if (postscriptDialog.chooseFile("Save Postscript") && (!postscriptDialog.exists() || Main.choiceError.confirm("Overwrite " + postscriptDialog.getFileName() + "?"))) try {
            Rectangle2D bbox = panel.canvas.getContentBounds();
            Writer out = new OutputStreamWriter(postscriptDialog.openOutputStream());
            try {
                // The template is visited by a PostscriptWriter sized to the canvas content
                // bounds. The finally block closes the stream even when writing fails.
                panel.template.accept(new PostscriptWriter(out, "", bbox, panel.escaper));
            } finally {
                out.close();
            }
        } catch (Exception error) {
            Main.infoError.showMessage("Error Saving Templates as Postscript: " + error.getMessage());
        }
    }

    /**
     * Runs synchronously. It submits the command, then awaitIdle blocks the calling thread until
     * the executor is idle, and onResult fills the holder in between. The result is null if
     * onResult never ran. The successor is computed from selectedState, the trace state, not from
     * stateHolder.
     */
    public final SavedState computeSuccessor(MessageEvent transition) {
        final ObservableHolder holder = new ObservableHolder();
        pendingTasks++;
        executor.handleStreams(new SuccessorCommand(currentSystem(), selectedState, transition) {
                public final void onResult(SavedState result) {
                    holder.setValue(result);
                }
            });
        executor.awaitIdle();
        pendingTasks--;
        return (SavedState) holder.value;
    }

    public final void setTransitions(Vector transitions) {
        // JList.setModel clears the selection, so step is disabled until restoreSelection picks an
        // entry.
        transitionModel = new TransitionListModel(transitions);
        transitionList.setModel(transitionModel);
    }

    public final boolean step() {
        // An empty list, or a transition with no process pairs, is reported as a deadlock.
        if (transitionModel.getSize() == 0 || selectedTransition().size() == 0) {
            Main.showLocalizedMessage(owner, "deadlockNotice", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        SavedState successor = computeSuccessor(selectedTransition());
        if (successor == null) {
            Main.showLocalizedMessage(owner, "badSuccessorNotice", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else {
            // Returns the trace view's result for appending the transition and its successor.
            return traceView.advance(selectedTransition(), successor);
        }
    }

    public final boolean runToFraction(double fraction) {
        // Returns true without stepping while any request is still outstanding. False means a
        // deadlock or a failed step.
        if (pendingTasks > 0) return true;
        if (transitionModel.getSize() == 0) {
            Main.showLocalizedMessage(owner, "deadlockNotice", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else {
            // Example: with 5 transitions and fraction 0.5, index is (int) 2.5 = 2. A fraction in
            // [0, 1) keeps the index inside the list.
            int index = (int) (transitionModel.getSize() * fraction);
            transitionList.setSelectedIndex(index);
            return step();
        }
    }

    public final void componentHidden(ComponentEvent event) {
    }

    public final void componentMoved(ComponentEvent event) {
    }

    public final void componentResized(ComponentEvent event) {
    }

    public final void componentShown(ComponentEvent event) {
    }

    /**
     * T is inferred as RuntimeException at the call site, and the erased cast does no check at run
     * time. A checked throwable therefore leaves without being declared. The RuntimeException
     * return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
