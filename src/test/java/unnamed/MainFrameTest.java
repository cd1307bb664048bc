/*
 * Starts the whole application through Main.main, finds the visible MainFrame and drives it as a
 * user would. The tests open models and traces, add and verify queries, step the simulator, zoom,
 * save and set options. Swing state is read and changed only through invokeAndWait or invokeLater,
 * and waitFor polls conditions on the event thread. The frame and its engine connection are shared
 * by all tests. The first test is ordered before the rest, and each later test that needs a model
 * reopens MODEL first. Helpers find components by walking container trees and answer modal dialogs
 * from the test thread.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;
import com.talvitec.model.core.TalvitecDocument;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The program started as a user starts it, with the engine stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MainFrameTest {
    /**
     * Found by start among all frames, since Main.main does not return it.
     */
    static MainFrame frame;

    /**
     * S sends on c from s0 to s1, and R receives from r0 to r1, then returns to r0 unlabelled.
     * (S.s1, R.r0) is therefore reachable but then nothing is enabled, so "E<> S.s1 and R.r0"
     * holds and "A[] not deadlock" does not. R reaches r1 only after S has left s0, so "E<> S.s0
     * and R.r1" fails.
     */
    static final String MODEL = "<nta><declaration>chan c;</declaration>"
        + "<template><name>S</name><location id='a'><name>s0</name></location><location id='b'><name>s1</name></location>"
        + "<init ref='a'/><transition><source ref='a'/><target ref='b'/><label kind='synchronisation'>c!</label></transition></template>"
        + "<template><name>R</name><location id='c'><name>r0</name></location><location id='d'><name>r1</name></location>"
        + "<init ref='c'/><transition><source ref='c'/><target ref='d'/><label kind='synchronisation'>c?</label></transition>"
        + "<transition><source ref='d'/><target ref='c'/></transition></template>"
        + "<system>system S, R;</system></nta>";

    /** The condition is read on the event thread, so it never sees an event half done. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        boolean[] met = {false};
        // Up to 300 tries 50 ms apart, about 15 s of sleeping. The array lets the event-thread
        // lambda hand back its result.
        for (int i = 0; i < 300 && !met[0]; i++) {
            SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
            if (!met[0]) Thread.sleep(50);
        }
        assertTrue(met[0], "timed out");
    }

    @BeforeAll
    static void start() throws Exception {
        Main.main(new String[] {"--splashScreen", "off", "--native", "on", "--enginePath", "stubs/bin-Linux"});
        waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof MainFrame && f.isVisible()) frame = (MainFrame)f;
            return frame != null;
        });
        // Tests start only once the engine connection runs.
        waitFor(() -> MainFrame.getConnection(frame).isRunning());
    }

    @AfterAll
    static void stop() throws Exception {
        // The connection is shut down before the frame is disposed on the event thread.
        MainFrame.getConnection(frame).shutdown();
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    static void openModel() throws Exception {
        // A new model is opened only once no check is running.
        waitFor(() -> !MainFrame.isChecking(frame));
        File file = File.createTempFile("model", ".xml");
        // The temporary file is removed when the JVM exits.
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        out.write(MODEL);
        out.close();
        SwingUtilities.invokeAndWait(() -> {
            try {
                frame.open(file.toURI().toURL());
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so they are wrapped and resurface
                // through invokeAndWait.
                throw new RuntimeException(e);
            }
        });
    }

    static VerifierPanel verifier() {
        // The tab index comes from the frame, not a fixed number.
        return (VerifierPanel)MainFrame.getTabs(frame).getComponentAt(MainFrame.getVerifierTab(frame));
    }

    static Query addQuery(String formula) throws Exception {
        Query[] query = new Query[1];
        SwingUtilities.invokeAndWait(() -> {
            query[0] = verifier().insertQuery();
            query[0].text.setFirstText(formula);
        });
        return query[0];
    }

    /** Answers the first dialog that shows a component of the given type. */
    static <T> void answer(Class<T> type, java.util.function.Consumer<T> answer) throws Exception {
        Object[] found = {null};
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w != frame && find(w, type) != null) found[0] = find(w, type);
            return found[0] != null;
        });
        // A modal dialog keeps dispatching events, so this call runs while the dialog is still
        // open.
        SwingUtilities.invokeAndWait(() -> answer.accept(type.cast(found[0])));
    }

    /** Runs a menu action as a click does and chooses the file in its file dialog. */
    static void chooseFile(String key, File file) throws Exception {
        // invokeLater, because the action opens a modal chooser that would block invokeAndWait
        // until it closed.
        SwingUtilities.invokeLater(() -> MainFrame.getAction(frame, key + Main.actionSuffix).actionPerformed(null));
        answer(JFileChooser.class, chooser -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    static void verify(Query query) throws Exception {
        // The status is reset so the wait sees the new answer; 0 and 4 are treated as not yet
        // answered.
        query.status = 0;
        SwingUtilities.invokeAndWait(() -> frame.verify(new Vector(List.of(query))));
        waitFor(() -> query.status != 0 && query.status != 4 && !MainFrame.isChecking(frame));
    }

    static void step(SimulatorWindow sim) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            sim.getActionMap().get("selectNext").actionPerformed(null);
            // step must return true, meaning the selected move was taken; pendingTasks dropping to
            // 0 ends the wait.
            assertTrue(sim.step());
        });
        waitFor(() -> sim.pendingTasks == 0);
    }

    static void click(Component c, String text) {
        // Every matching button in the tree is clicked, not only the first.
        if (c instanceof JButton && text.equals(((JButton)c).getText())) ((JButton)c).doClick();
        else if (c instanceof java.awt.Container)
            for (Component child : ((java.awt.Container)c).getComponents()) click(child, text);
    }

    /** Start: menus, the three tabs and the new system of default.xml in the editor's tree. */
    @Test
    @Order(1)
    void startsWithTheDefaultModel() {
        JMenuBar bar = frame.getJMenuBar();
        String menus = "";
        for (int i = 0; i < bar.getMenuCount(); i++) menus += bar.getMenu(i).getText() + " ";
        // Each menu text is followed by a space, hence the trailing one.
        assertEquals("File Edit View Tools Options Help ", menus);
        JTabbedPane tabs = MainFrame.getTabs(frame);
        assertEquals("Editor Simulator Verifier", tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2));
        TreeModel tree = ((javax.swing.JTree)find(MainFrame.getEditor(frame), javax.swing.JTree.class)).getModel();
        String rows = tree.getRoot() + ":";
        for (int i = 0; i < tree.getChildCount(tree.getRoot()); i++) rows += " " + tree.getChild(tree.getRoot(), i);
        assertEquals("Project: Global declarations Template Process assignments System definition", rows);
    }

    static Component find(Component c, Class type) {
        // Depth-first and returns the first match, which may be the component itself.
        if (type.isInstance(c)) return c;
        if (c instanceof java.awt.Container)
            for (Component child : ((java.awt.Container)c).getComponents()) {
                Component found = find(child, type);
                if (found != null) return found;
            }
        return null;
    }

    /** Verifier: a run of two queries, checked after the syntax check, gives one satisfied and one not. */
    @Test
    void checksQueriesOneByOne() throws Exception {
        openModel();
        Query reachable = addQuery("E<> S.s1 and R.r0");
        Query safe = addQuery("A[] not deadlock");
        // Both queries go in one verify call and are answered one after the other.
        SwingUtilities.invokeAndWait(() -> frame.verify(new java.util.Vector(java.util.List.of(reachable, safe))));
        waitFor(() -> reachable.status != 0 && reachable.status != 4 && safe.status != 0 && safe.status != 4);
        assertEquals(1, reachable.status);
        // Following MODEL, 1 means the reachability query holds and 2 means the deadlock query
        // does not.
        assertEquals(2, safe.status);
        // The progress dialog must be gone before the formula is edited.
        waitFor(() -> !MainFrame.getProgressDialog(frame).isVisible());
        SwingUtilities.invokeAndWait(() -> safe.text.setFirstText("A[] S.s0"));
        // Editing the formula resets its status to 0 straight away.
        assertEquals(0, safe.status);
    }

    /** Verifier: after a syntax check that found errors, Check checks the model again and shows the errors, not an answer. */
    @Test
    void checkAfterFailedSyntaxCheckShowsTheErrors() throws Exception {
        openModel();
        Query unreachable = addQuery("E<> S.s0 and R.r1");
        verify(unreachable);
        TalvitecDocument document = (TalvitecDocument)MainFrame.getDocumentHolder(frame).value;
        SwingUtilities.invokeAndWait(() -> {
            ((DocumentElement)document.getDocumentElement()).getChildElement("system").setText("system S, R, X;");
            MainFrame.runSyntaxCheck(frame);
        });
        waitFor(() -> !MainFrame.isChecking(frame));
        unreachable.status = 0;
        // invokeLater, because verify shows a modal message that would block invokeAndWait.
        SwingUtilities.invokeLater(() -> frame.verify(new Vector(List.of(unreachable))));
        String[] message = {""};
        while (!message[0].startsWith("Syntax errors found")) // a trace question of an earlier test may come first
            answer(JOptionPane.class, pane -> {
                message[0] = String.valueOf(pane.getMessage());
                // Each dialog is answered NO until the syntax error message is seen.
                pane.setValue(JOptionPane.NO_OPTION);
            });
        // A status still 0 shows no answer was given.
        assertEquals(0, unreachable.status);
    }

    /** Options and diagnostic trace: with the trace option on, a satisfied E<> query fills the simulator's trace. */
    @Test
    void diagnosticTraceFillsTheSimulator() throws Exception {
        openModel();
        // Index 4 is Options, by the menu order the first test asserts.
        JMenu options = frame.getJMenuBar().getMenu(4);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < options.getItemCount(); i++)
                if (options.getItem(i) instanceof JCheckBoxMenuItem && options.getItem(i).getText().equals("Diagnostic Trace")) {
                    // Clicked only when off, so the option ends up on whatever earlier tests left.
                    if (!options.getItem(i).isSelected()) options.getItem(i).doClick();
                }
        });
        addQuery("E<> S.s1 and R.r0");
        SwingUtilities.invokeAndWait(() -> click(verifier(), "Check"));
        TraceModel trace = MainFrame.getSimulator(frame).traceView.listModel;
        waitFor(() -> trace.getSize() == 5);
        // The last of the five entries is the state that satisfies the query.
        assertEquals("(S.s1, R.r0)", ((SavedState)trace.getElementAt(4)).identifier.getName());
    }

    /** Files: a model opened by File > Open from a path with a space and a '#' is named by it, and Save writes that file. */
    @Test
    void openedFileWithASpaceIsSavedInPlace() throws Exception {
        File dir = Files.createTempDirectory("models").toFile();
        // A space and a '#' both need escaping in a URL, so the title and the saved path show
        // whether the name survived.
        File file = new File(dir, "my model#2.xml");
        Files.writeString(file.toPath(), MODEL);
        chooseFile("open", file);
        waitFor(() -> frame.getTitle().endsWith(" - my model#2.xml"));
        SwingUtilities.invokeAndWait(() -> MainFrame.getAction(frame, "save" + Main.actionSuffix).actionPerformed(null));
        // The content differs after Save, so the file was written.
        assertTrue(!MODEL.equals(Files.readString(file.toPath())));
        // A single file in the directory shows Save wrote to the opened path, not to a differently
        // spelled one.
        assertEquals(1, dir.list().length);
    }

    /** Engine: after the engine was disconnected, the next check sends the model again and answers from it. */
    @Test
    void checkAfterDisconnectSendsTheModelAgain() throws Exception {
        openModel();
        Query unreachable = addQuery("E<> S.s1 and R.r0");
        verify(unreachable);
        MainFrame.getConnection(frame).disconnect();
        // The test waits until the connection has really stopped before verifying again.
        waitFor(() -> !MainFrame.getConnection(frame).isRunning());
        verify(unreachable);
        // The same answer as before shows the model was sent again after reconnecting.
        assertEquals(1, unreachable.status);
    }

    /** Simulator: a trace opened by File > Open Trace is shown from its first state, and Next steps from it. */
    @Test
    void openedTraceIsShownAndSteppedFrom() throws Exception {
        openModel();
        SwingUtilities.invokeAndWait(() -> MainFrame.runSyntaxCheck(frame));
        SimulatorWindow sim = MainFrame.getSimulator(frame);
        TraceModel trace = sim.traceView.listModel;
        // The syntax check shows the initial state alone, selected, with no task pending.
        waitFor(() -> trace.getSize() == 1 && sim.traceView.getIndex() == 0 && sim.pendingTasks == 0);
        step(sim);
        File file = File.createTempFile("trace", ".trc");
        file.deleteOnExit();
        // Saved after one step; the second step makes the shown trace differ from the file, so the
        // wait below passes only once the file's trace has replaced it.
        trace.save(new FileOutputStream(file));
        step(sim);
        chooseFile("openTrace", file);
        // The question shown after choosing the file is answered YES.
        answer(JOptionPane.class, pane -> pane.setValue(JOptionPane.YES_OPTION));
        waitFor(() -> trace.getSize() == 3 && sim.traceView.getIndex() == 0 && sim.pendingTasks == 0);
        step(sim);
        // Stepping from the first state puts the synchronised state at entry 2.
        assertEquals("(S.s1, R.r1)", ((SavedState)trace.getElementAt(2)).getName());
    }

    /** Simulator: View > Zoom In on the Simulator tab zooms its process panels. */
    @Test
    void zoomOnTheSimulatorTabZoomsItsProcesses() throws Exception {
        openModel();
        SwingUtilities.invokeAndWait(() -> MainFrame.runSyntaxCheck(frame));
        SimulatorWindow sim = MainFrame.getSimulator(frame);
        waitFor(() -> sim.traceView.listModel.getSize() == 1 && sim.pendingTasks == 0);
        ProcessPanel panel = (ProcessPanel)find(sim, ProcessPanel.class);
        double zoom = panel.getZoom();
        SwingUtilities.invokeAndWait(() -> {
            MainFrame.getTabs(frame).setSelectedComponent(sim);
            // The tab is selected first so the action applies to the simulator.
            MainFrame.getAction(frame, "zoomIn" + Main.actionSuffix).actionPerformed(null);
        });
        // One Zoom In adds exactly 0.25, compared as a double.
        assertEquals(zoom + 0.25, panel.getZoom());
    }

    /** Options: each exclusion of OptionsMenuModel.setValue, and the values serialized for the engine. */
    @Test
    void optionsApplyTheirExclusions() {
        OptionsMenuModel m = new OptionsMenuModel();
        // Setting trace to 1 resets representation from 3 to 0.
        OptionsMenuModel.setValue(m, "representation", "3");
        OptionsMenuModel.setValue(m, "trace", "1");
        assertEquals("0", m.getValue("representation"));
        // The exclusion works both ways: representation 3 resets trace to 0.
        OptionsMenuModel.setValue(m, "representation", "3");
        assertEquals("0", m.getValue("trace"));
        OptionsMenuModel.setValue(m, "representation", "2");
        // representation 2 resets reuse to 0, and setting reuse to 1 then resets representation to
        // 0.
        assertEquals("0", m.getValue("reuse"));
        OptionsMenuModel.setValue(m, "reuse", "1");
        // The serialized form is one "name value" pair per line in this order, with no trailing
        // newline.
        assertEquals("trace 0\nrepresentation 0\nreuse 1", m.serialize());
    }
}
