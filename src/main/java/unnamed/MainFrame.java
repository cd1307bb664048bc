/*
 * Builds and runs the main window: it creates the engine connection, the editor, simulator and
 * verifier tabs, the actions behind the menus and tool bar, and the status line. Four
 * ObservableHolders carry shared state: the current document, the selection, the file path and the
 * system loaded by the last syntax check. Observers on them reset the check state when the
 * document changes, and start waiting verifications once a system arrives. A syntax check sends
 * the document through the connection with a callback; verify checks first when the document is
 * new, edited or unchecked, then runs the queries through a SequenceRunner. Static accessors
 * expose the private state to other classes.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.canvas.GraphicsElement;
import com.talvitec.gui.simulator.JMSCLog;
import com.talvitec.model.core.TalvitecDocument;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

/**
 * The main window: the menus, the Editor, Simulator and Verifier tabs, the status line and the
 * connection to the engine.
 */
public final class MainFrame extends JFrame implements ConnectionListener, OptionListener {
    /**
     * Holds the current TalvitecDocument; its observer below rewires the change listener on every
     * replacement.
     */
    private ObservableHolder documentHolder = new ObservableHolder();
    private ObservableHolder selectionHolder = new ObservableHolder();
    /**
     * Holds the model's file path as a String, or null for an untitled model.
     */
    private ObservableHolder fileHolder = new ObservableHolder();
    /**
     * Holds the BinaryInput of the last successful check, or null while no system is loaded.
     */
    private ObservableHolder systemHolder = new ObservableHolder();
    private ProcessSocketClient connection;
    private OptionsMenuModel options;
    private TemplateEditor editor;
    private SimulatorWindow simulator;
    private VerifierPanel verifier;
    private JTabbedPane tabs = new JTabbedPane();
    /**
     * Read and written only through getPreviousTab and setPreviousTab.
     */
    private int previousTab;
    private JLabel status = new JLabel(" ");
    /**
     * Actions keyed by their key plus Main.actionSuffix, as describe stores them.
     */
    private Hashtable actions = new Hashtable();
    private FileModel modelFile;
    private FileModel traceFile;
    /**
     * The document last sent for checking; null or a different document means the next verify must
     * check again. Compared by identity.
     */
    private TalvitecDocument checkedDocument;
    /**
     * Set by setBusy; while true, verify ignores requests.
     */
    private boolean checking;
    private Vector lastErrors = new Vector();
    /**
     * Queries waiting for a running check; taken and cleared by the systemHolder observer.
     */
    private Vector pendingQueries;
    private SequenceRunner runner;
    private ProgressDialog progressDialog;

    /** Any change of the model means it has to be checked again. */
    private final EventListener changeListener = new EventListener() {
        public final void handleEvent(Event event) {
            // Registered for DOMSubtreeModified, so any edit, including one made during a check,
            // forces a new check.
            checkedDocument = null;
        }
    };

    public MainFrame() {
        super(Main.VERSION);
        // serverOnly takes precedence over nativeOnly; with neither flag set the connection mode
        // is automatic.
        int mode = Main.serverOnly ? ProcessSocketClient.MODE_STRICT
            : Main.nativeOnly ? ProcessSocketClient.MODE_OFF : ProcessSocketClient.MODE_AUTO;
        connection = new ProcessSocketClient(mode, Main.serverPort, Main.serverHost, Main.enginePath + Main.engineName);
        connection.addErrorListener(new ConnectionFailureListener(this));
        connection.addConnectionListener(this);
        modelFile = new FileModel(this, "Model");
        modelFile.addFilter(new ExtensionFileFilter("xta", "Text Model File"));
        modelFile.addFilter(new ExtensionFileFilter("xml", "XML Model File"));
        traceFile = new FileModel(this, "Trace");
        traceFile.addFilter(new ExtensionFileFilter("trc", "Trace File"));

        editor = new TemplateEditor(this, documentHolder, selectionHolder, fileHolder);
        simulator = new SimulatorWindow(this, systemHolder, connection);
        verifier = new VerifierPanel(this);
        tabs.addTab("Editor", editor);
        tabs.addTab("Simulator", simulator);
        tabs.addTab("Verifier", verifier);

        // Every key gets its action here before the menus and tool bar look them up by key plus
        // suffix; a key missing here would give those lookups null.
        String[] keys = {"new", "open", "save", "saveAs", "openTrace", "saveTrace", "export", "exit",
                         "insertTemplate", "removeTemplate", "undo", "redo", "copy",
                         "zoomIn", "zoomOut", "zoomNormal", "zoomToFit", "checkSyntax", "about"};
        for (int i = 0; i < keys.length; i++)
            makeAction(keys[i]);
        JMenuBar bar = new JMenuBar();
        // A null entry in a key list becomes a separator.
        bar.add(menu("File", new String[] {"new", "open", "save", "saveAs", null, "openTrace", "saveTrace", null, "export", null, "exit"}));
        bar.add(menu("Edit", new String[] {"insertTemplate", "removeTemplate", null, "undo", "redo", "copy"}));
        JMenu view = menu("View", new String[] {"zoomIn", "zoomOut", "zoomNormal", "zoomToFit"});
        final JCheckBoxMenuItem grid = new JCheckBoxMenuItem("Show Grid", true);
        grid.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                editor.setGridVisible(grid.isSelected());
                editor.refreshCanvas();
            }
        });
        view.add(grid);
        bar.add(view);
        bar.add(menu("Tools", new String[] {"checkSyntax"}));
        bar.add(new JMenu("Options"));
        bar.add(menu("Help", new String[] {"about"}));
        setJMenuBar(bar);
        simulator.installMenu(bar);
        options = new OptionsMenuModel();
        options.addMenuItems(bar);
        options.addListener(this);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        String[] tools = {"new", "open", "save", null, "zoomIn", "zoomOut", "zoomNormal", "zoomToFit", null};
        for (int i = 0; i < tools.length; i++) {
            if (tools[i] == null) toolBar.addSeparator();
            else toolBar.add(toolButton(new JButton(getAction(this, tools[i] + Main.actionSuffix))));
        }
        // The group makes the editor's mode buttons mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        for (Iterator it = editor.getActions().iterator(); it.hasNext();) {
            Action a = (Action)it.next();
            // Each editor action's command key must end in Main.actionSuffix, because describe
            // strips that many characters to find its resource key.
            describe(a, (String)a.getValue(Action.ACTION_COMMAND_KEY));
            JToggleButton b = new JToggleButton(a);
            group.add(b);
            toolBar.add(toolButton(b));
        }
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(status, BorderLayout.SOUTH);
        tabs.addChangeListener(new ZoomTabListener(this));

        // On each new document the change listener moves from the old document to the new one, the
        // check state is dropped and the loaded system is cleared; clearing it notifies the
        // systemHolder observer, which returns at once on null.
        documentHolder.addObserver(new Observer() {
            public final void update(Observable o, Object old) {
                if (old != null) ((EventTarget)old).removeEventListener("DOMSubtreeModified", changeListener, false);
                ((EventTarget)documentHolder.value).addEventListener("DOMSubtreeModified", changeListener, false);
                checkedDocument = null;
                systemHolder.setValue(null);
            }
        });
        systemHolder.addObserver(new Observer() {
            public final void update(Observable o, Object old) {
                // Null only means the system was cleared, not that a check finished.
                if (systemHolder.value == null) return;
                display("Syntax check done: the system is loaded into the simulator and verifier.");
                final Vector queries = pendingQueries;
                // Cleared before scheduling, so a later system update does not run the same
                // queries again.
                pendingQueries = null;
                // invokeLater lets the current notification finish before the verification run and
                // its dialog start.
                if (queries != null) SwingUtilities.invokeLater(new Runnable() {
                    public final void run() {
                        startVerification(queries);
                    }
                });
            }
        });
        // Closing the window goes through exit, so the engine is told to quit and settings are
        // saved first.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                exit();
            }
        });
        // Once all components exist, the connection is started and asked to connect; the connected
        // callback then sends the current options.
        connection.start();
        connection.connect();
    }

    /** Builds the action of a key of talvitec.properties: label, mnemonic, tip and image. */
    private void makeAction(final String key) {
        // Being ComponentActions, these are the actions setControlsEnabled switches.
        Action a = new ComponentAction() {
            public final void actionPerformed(ActionEvent e) {
                perform(key);
            }
        };
        describe(a, key + Main.actionSuffix);
    }

    private void describe(Action a, String actionKey) {
        // For example, with actionKey "open" plus the suffix, key is "open" and the label, tip,
        // mnemonic and image resources are "open" plus their suffixes.
        String key = actionKey.substring(0, actionKey.length() - Main.actionSuffix.length());
        a.putValue(Action.NAME, Main.getResourceString(key + Main.labelSuffix));
        a.putValue(Action.SHORT_DESCRIPTION, Main.getResourceString(key + Main.tipSuffix));
        String mnemonic = Main.getResourceString(key + Main.mnemonicSuffix);
        // The mnemonic is the upper case of the resource's first character; with no resource the
        // action has none.
        if (mnemonic != null) a.putValue(Action.MNEMONIC_KEY, new Integer(Character.toUpperCase(mnemonic.charAt(0))));
        URL image = Main.getResourceUrl(key + Main.imageSuffix);
        if (image != null) a.putValue(Action.SMALL_ICON, new ImageIcon(image));
        actions.put(actionKey, a);
    }

    private JMenu menu(String name, String[] keys) {
        JMenu menu = new JMenu(name);
        // The mnemonic is the menu name's first letter, e.g. F for File.
        menu.setMnemonic(name.charAt(0));
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null) menu.addSeparator();
            else menu.add(new JMenuItem(getAction(this, keys[i] + Main.actionSuffix)));
        }
        return menu;
    }

    private AbstractButton toolButton(AbstractButton b) {
        // Tool buttons do not take focus, so clicking one leaves keyboard focus where it was.
        b.setFocusable(false);
        return b;
    }

    /**
     * Dispatches on the plain key; the Simulator-tab zoom branches come before the editor's zoom
     * branches so that tab takes those keys, zoomToFit always goes to the editor, and any
     * exception is shown as a message instead of reaching Swing.
     */
    private void perform(String key) {
        try {
            if (key.equals("new")) newModel();
            else if (key.equals("open")) {
                // A cancelled chooser leaves the current document in place.
                if (modelFile.chooseFile("Open")) setDocument(readDocument(modelFile.openInputStream()), modelFile.getPath());
            } else if (key.equals("save")) {
                // A model with no path, such as a new or URL-loaded one, is saved through Save As.
                if (fileHolder.value == null) saveAs();
                else save(new File((String)fileHolder.value));
            } else if (key.equals("saveAs")) saveAs();
            else if (key.equals("openTrace")) openTrace();
            else if (key.equals("saveTrace")) saveTrace();
            else if (key.equals("export")) editor.exportSelectedTemplate();
            else if (key.equals("exit")) exit();
            else if (key.equals("insertTemplate")) editor.addTemplate();
            else if (key.equals("removeTemplate")) editor.deleteSelected();
            else if (key.equals("undo")) editor.undo();
            else if (key.equals("redo")) editor.redo();
            else if (key.equals("copy")) editor.copy();
            else if (tabs.getSelectedComponent() == simulator && key.equals("zoomIn")) simulator.expandProcesses();
            else if (tabs.getSelectedComponent() == simulator && key.equals("zoomOut")) simulator.collapseProcesses();
            else if (tabs.getSelectedComponent() == simulator && key.equals("zoomNormal")) simulator.refreshProcesses();
            else if (key.equals("zoomIn")) editor.zoomIn();
            else if (key.equals("zoomOut")) editor.zoomOut();
            else if (key.equals("zoomNormal")) editor.resetZoom();
            else if (key.equals("zoomToFit")) editor.zoomToFit();
            else if (key.equals("checkSyntax")) runSyntaxCheck(this);
            else if (key.equals("about")) Main.showInfoMessage(Main.VERSION);
        } catch (Exception e) {
            Main.infoError.showMessage(e.getMessage());
        }
    }

    // Model files -----------------------------------------------------------

    /** Reads a model file into a document of the model's element classes, completed and laid out. */
    public static final TalvitecDocument readDocument(InputStream in) throws DocumentException {
        // Parses without loading an external DTD, strips layout white space, copies the tree into
        // a new TalvitecDocument, runs MissingElementAdder and then ReferenceChecker over it, and
        // lays out each template. Any failure becomes a DocumentException carrying only the
        // original message.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document parsed = factory.newDocumentBuilder().parse(in);
            dropBlankText(parsed.getDocumentElement());
            TalvitecDocument document = new TalvitecDocument();
            document.appendChild(document.importNode(parsed.getDocumentElement(), true));
            document.acceptRootOrReport(new MissingElementAdder());
            document.acceptRootOrReport(new ReferenceChecker());
            for (Enumeration e = ((DocumentElement)document.getDocumentElement()).getChildren("template"); e.hasMoreElements();)
                new LayoutVisitor().startLayout((Template)e.nextElement());
            return document;
        } catch (Exception e) {
            throw new DocumentException(e.getMessage());
        }
    }

    /** Removes the white space between elements that the file's layout brings. */
    private static void dropBlankText(Node node) {
        // A whitespace-only text node is removed only when it has a sibling, so an element whose
        // sole child is blank text keeps it; e.g. <a> <b/> </a> loses both blank nodes, while <c>
        // </c> keeps its space. The next sibling is taken before removal so the walk continues.
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0
                && (child.getPreviousSibling() != null || next != null))
                node.removeChild(child);
            else dropBlankText(child);
            child = next;
        }
    }

    /** Writes the document as XML, or in the text format when the name ends in ".xta". */
    public static final void writeDocument(TalvitecDocument document, File file) throws Exception {
        // The suffix test ignores case, so "M.XTA" is also written as text.
        if (StringUtil.endsWithIgnoreCase(file.getName(), ".xta")) {
            Writer out = new FileWriter(file);
            document.accept(new TemplateTextWriter(out));
            out.close();
            return;
        }
        DOMImplementationLS ls = (DOMImplementationLS)document.getImplementation();
        LSSerializer serializer = ls.createLSSerializer();
        // Pretty printing is set only if the serializer supports it; otherwise the output is
        // written without it.
        if (serializer.getDomConfig().canSetParameter("format-pretty-print", Boolean.TRUE))
            serializer.getDomConfig().setParameter("format-pretty-print", Boolean.TRUE);
        LSOutput output = ls.createLSOutput();
        OutputStream out = new java.io.FileOutputStream(file);
        output.setByteStream(out);
        output.setEncoding("UTF-8");
        serializer.write(document, output);
        out.close();
    }

    private static TalvitecDocument readDocument(URL url) throws DocumentException {
        try {
            return readDocument(url.openStream());
        } catch (java.io.IOException e) {
            throw new DocumentException("Cannot open " + url + ": " + e.getMessage());
        }
    }

    public final void open(URL url) throws DocumentException {
        // Only a file: URL gives a path; any other source leaves the model untitled.
        setDocument(readDocument(url), "file".equals(url.getProtocol()) ? new File(url.getPath()).getPath() : null);
    }

    public final void newModel() throws DocumentException {
        // A new model is read from a built-in resource and has no path.
        setDocument(readDocument(ClassLoader.getSystemResource(Main.DEFAULT_NEW_SYSTEM)), null);
    }

    /**
     * Setting the document first fires its observer, so the check state is reset before the path
     * and title change.
     */
    private void setDocument(TalvitecDocument document, String path) {
        documentHolder.setValue(document);
        fileHolder.setValue(path);
        modelFile.setFile(path);
        setTitle(Main.VERSION + " - " + (path == null ? "untitled" : new File(path).getName()));
    }

    private void saveAs() throws Exception {
        if (modelFile.chooseFile("Save As")
            && (!modelFile.exists() || Main.choiceError.confirm("Overwrite " + modelFile.getFileName() + "?"))) {
            String path = modelFile.getPath();
            save(new File(path));
            // A path ending in .xta is written but not adopted, so the title and Save keep the
            // earlier path.
            if (!StringUtil.endsWithIgnoreCase(path, ".xta")) setDocument((TalvitecDocument)documentHolder.value, path);
        }
    }

    private void save(File file) throws Exception {
        editor.clearAll();
        writeDocument((TalvitecDocument)documentHolder.value, file);
        display("Saved " + file.getPath());
    }

    private void openTrace() throws Exception {
        // A trace is read against the loaded system, so it needs a successful syntax check.
        BinaryInput system = (BinaryInput)systemHolder.value;
        if (system == null) {
            Main.infoError.showMessage("A trace needs a system: check the syntax first.");
            return;
        }
        TraceModel trace = simulator.traceView.listModel;
        // Confirmation is asked only when the trace holds more than one entry.
        if (traceFile.chooseFile("Open Trace") && (trace.getSize() <= 1 || simulator.confirmOverwrite())) {
            InputStream in = traceFile.openInputStream();
            trace.load(system, in);
            in.close();
            // After loading, the first step is selected and the simulator is synced and shown.
            simulator.traceView.select(0);
            simulator.syncSelection();
            tabs.setSelectedComponent(simulator);
        }
    }

    private void saveTrace() throws Exception {
        // Nothing happens for an empty trace or a cancelled chooser.
        if (simulator.traceView.listModel.getSize() > 0 && traceFile.chooseFile("Save Trace")
            && (!traceFile.exists() || Main.choiceError.confirm("Overwrite " + traceFile.getFileName() + "?")))
            simulator.traceView.listModel.save(traceFile.openOutputStream());
    }

    /** Tells the engine to quit, saves the settings and ends the program. */
    private void exit() {
        // A running engine is told to quit and awaited before settings are saved and the program
        // ends.
        if (connection.isRunning()) {
            connection.handleStreams(new QuitCommand());
            connection.awaitIdle();
        }
        GraphicsElement.saveSettings();
        JMSCLog.saveSettings();
        System.exit(0);
    }

    // Engine ------------------------------------------------------------------

    public final void connected(final ProcessSocketClient client) {
        // Options are sent right away; the status text is set later on the Swing event thread.
        if (client.isRunning()) client.handleStreams(new SetOptionsCommand(options));
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                // Running is tested again inside the runnable, since it executes later than the
                // callback.
                if (client.isRunning())
                    display(client.isConnected() ? "Connected to " + client.host + ":" + client.port : "Engine started: " + client.command);
            }
        });
    }

    public final void disconnected(ProcessSocketClient client) {
        // The engine that held the model is gone, so the next check sends it again.
        checkedDocument = null;
        setBusy(this, false);
    }

    public final void optionChanged(ModelHolder holder) {
        // Reconnects first if the engine is not running, so the command has an engine to go to.
        ensureConnected();
        connection.handleStreams(new SetOptionsCommand(holder.model));
    }

    private void ensureConnected() {
        if (!connection.isRunning()) connection.connect();
    }

    /** Sends the model to the engine through the given check command. */
    private void check(SyntaxCheckCommand command) {
        editor.clearAll();
        // checkedDocument is set before the command is sent, so an edit during the check nulls it
        // and forces another check.
        checkedDocument = (TalvitecDocument)documentHolder.value;
        setBusy(this, true);
        display("Checking syntax...");
        ensureConnected();
        connection.handleStreams(command);
    }

    /** Checks the queries one by one; a changed model is checked first. */
    final void verify(Vector queries) {
        // An empty list or a check already in progress is ignored.
        if (queries.isEmpty() || checking) return;
        pendingQueries = queries;
        // A check is needed when the document differs from the one last sent, was edited since, or
        // produced no system; the queries then wait in pendingQueries until the systemHolder
        // observer runs them.
        if (checkedDocument != documentHolder.value || systemHolder.value == null) {
            try {
                // The callback gets the verifier index of the first query.
                check(new FailureCallback(this, (TalvitecDocument)documentHolder.value, verifier.indexOf((Query)queries.firstElement())));
            } catch (Throwable e) {
                Main.internalError.showMessage(e.toString());
            }
        } else {
            pendingQueries = null;
            startVerification(queries);
        }
    }

    private void startVerification(Vector queries) {
        Vector formulas = new Vector();
        // The engine gets only the query texts, in list order.
        for (int i = 0; i < queries.size(); i++) formulas.addElement(((Query)queries.elementAt(i)).getText());
        ensureConnected();
        setBusy(this, true);
        runner = new SequenceRunner((BinaryInput)systemHolder.value, connection, formulas, 200, new VerificationListener(this, queries));
        // The dialog's listener cancels the run; any property change it reports counts as a
        // cancel.
        progressDialog = new ProgressDialog(this, new PropertyChangeListener() {
            public final void propertyChange(PropertyChangeEvent e) {
                runner.stop();
                display("Verification cancelled.");
            }
        });
        runner.start();
        progressDialog.showDialog();
    }

    public final void setControlsEnabled(boolean enabled) {
        for (Iterator it = actions.values().iterator(); it.hasNext();) {
            Action a = (Action)it.next();
            // Only ComponentActions are switched, and the action stored under "exitAction" is left
            // alone.
            if (a instanceof ComponentAction && a != getAction(this, "exitAction")) a.setEnabled(enabled);
        }
    }

    /** The status line. */
    public final void display(String text) {
        status.setText(text);
        verifier.repaint();
    }

    // Accessors -----------------------------------------------------------------

    public static final ProcessSocketClient getConnection(MainFrame f) { return f.connection; }
    public static final MainFrame getStatusView(MainFrame f) { return f; }
    public static final ProgressDialog getProgressDialog(MainFrame f) { return f.progressDialog; }
    public static final SimulatorWindow getSimulator(MainFrame f) { return f.simulator; }
    public static final ObservableHolder getSystemHolder(MainFrame f) { return f.systemHolder; }
    public static final JTabbedPane getTabs(MainFrame f) { return f.tabs; }
    public static final Action getAction(MainFrame f, String key) { return (Action)f.actions.get(key); }
    /**
     * The tab indices follow the order of addTab in the constructor: Editor 0, Simulator 1,
     * Verifier 2.
     */
    public static final int getEditorTab(MainFrame f) { return 0; }
    public static final int getSimulatorTab(MainFrame f) { return 1; }
    public static final int getVerifierTab(MainFrame f) { return 2; }
    public static final int getPreviousTab(MainFrame f) { return f.previousTab; }
    public static final void setPreviousTab(MainFrame f, int tab) { f.previousTab = tab; }
    public static final TemplateEditor getEditor(MainFrame f) { return f.editor; }
    public static final ObservableHolder getDocumentHolder(MainFrame f) { return f.documentHolder; }
    public static final TalvitecDocument getCheckedDocument(MainFrame f) { return f.checkedDocument; }
    public static final boolean isChecking(MainFrame f) { return f.checking; }

    /**
     * Marks a check or verification as running, which blocks verify, and shows the wait cursor.
     */
    public static final void setBusy(MainFrame f, boolean busy) {
        f.checking = busy;
        f.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    /** Shows the problems of a syntax check in the editor. */
    public static final void showErrors(MainFrame f, Vector problems) {
        // The problems are kept for getQueryErrors, and the busy state ends whatever they contain.
        f.lastErrors = problems;
        setBusy(f, false);
        // A check with errors loaded no system in the engine, so the model counts as unchecked.
        for (int i = 0; i < problems.size(); i++)
            if (((ProblemReport)problems.elementAt(i)).title == "error") f.checkedDocument = null;
        f.editor.showErrors(problems);
        // An empty list leaves the previous status line in place.
        if (!problems.isEmpty()) f.display(problems.size() + " problem(s) found by the syntax check.");
    }

    /** The problems of the last syntax check that concern the query at index. */
    public static final Vector getQueryErrors(MainFrame f, int index) {
        Vector errors = new Vector();
        // The query index is zero-based and the path one-based: index 0 matches messages starting
        // "/nta/queries/query[1]", and the closing bracket keeps query[1] from matching query[10].
        for (int i = 0; i < f.lastErrors.size(); i++)
            if (((ProblemReport)f.lastErrors.elementAt(i)).message.startsWith("/nta/queries/query[" + (index + 1) + "]"))
                errors.addElement(f.lastErrors.elementAt(i));
        return errors;
    }

    public static final void runSyntaxCheck(MainFrame f) {
        // Clears waiting queries so a plain check does not start a verification when its system
        // arrives.
        f.pendingQueries = null;
        f.check(new ResultCallback(f, (TalvitecDocument)f.documentHolder.value, f.systemHolder));
    }
}
