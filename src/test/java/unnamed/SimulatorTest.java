/*
 * Drives a live SimulatorWindow against an engine process. open() starts the engine through
 * ProcessSocketClient, has MODEL checked and compiled into system, and shows a window with that
 * system in a visible frame; close() disposes of the frame and sends quit. The client, window and
 * menu bar are static and shared by all tests, so each test fires "first" before stepping and
 * counting rows. Every interaction goes through edt(), which runs on the Swing event thread and
 * then waits until the engine has answered. shown() reads the marked locations and the variables
 * text back from the component tree.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.talvitec.gui.simulator.JMSCLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class SimulatorTest {
    /**
     * P1 is P with its channel parameter c bound to a, so each of its edges sends on a while Q
     * receives on a. In every state exactly one transition is enabled, and it moves P1 and Q
     * together, setting n to 1 on the way to sent and to 2 on the way back to idle.
     */
    static final String MODEL =
        "<nta><declaration>chan a; int n; clock x, y;</declaration>"
        + "<template><name>P</name><parameter>chan &amp;c</parameter>"
        + "<location id='p0'><name>idle</name></location><location id='p1'><name>sent</name></location><init ref='p0'/>"
        + "<transition><source ref='p0'/><target ref='p1'/><label kind='synchronisation'>c!</label><label kind='assignment'>n = 1</label></transition>"
        + "<transition><source ref='p1'/><target ref='p0'/><label kind='synchronisation'>c!</label><label kind='assignment'>n = 2</label></transition></template>"
        + "<template><name>Q</name>"
        + "<location id='q0'><name>wait</name></location><location id='q1'><name>got</name></location><init ref='q0'/>"
        + "<transition><source ref='q0'/><target ref='q1'/><label kind='synchronisation'>a?</label></transition>"
        + "<transition><source ref='q1'/><target ref='q0'/><label kind='synchronisation'>a?</label></transition></template>"
        + "<instantiation>P1 = P(a);</instantiation><system>system P1, Q;</system></nta>";

    static ProcessSocketClient client;
    static BinaryInput system;
    static SimulatorWindow sim;
    static JMenuBar bar;
    static JFrame frame;

    @BeforeAll
    static void open() throws Exception {
        client = new ProcessSocketClient(ProcessSocketClient.MODE_OFF, 0, "localhost", "stubs/bin-Linux/server");
        client.start();
        client.connect();
        client.handleStreams(new SyntaxCheckCommand(MainFrame.readDocument(new ByteArrayInputStream(MODEL.getBytes(StandardCharsets.UTF_8)))) {
            public void onVerified(Vector problems, BinaryInput result) { system = result; }
        });
        // Waits for the syntax check to finish, so system is set before the window receives it
        // below.
        client.awaitIdle();
        ObservableHolder systemHolder = new ObservableHolder();
        edt(() -> {
            sim = new SimulatorWindow(null, systemHolder, client);
            bar = new JMenuBar();
            // installMenu gets a bar that already holds File, Edit and View.
            // variablesTextInBothDbmForms then takes Full DBM as the last item of the third menu,
            // View.
            for (String name : new String[] {"File", "Edit", "View"})
                bar.add(new JMenu(name));
            sim.installMenu(bar);
            frame = new JFrame();
            frame.setJMenuBar(bar);
            frame.add(sim);
            frame.setSize(900, 700);
            frame.setVisible(true);
            systemHolder.setValue(system);
        });
    }

    @AfterAll
    static void close() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
        client.handleStreams(new QuitCommand());
        client.stop();
    }

    /** Runs on the event thread, then waits until the simulator's engine requests are answered. */
    static void edt(Executable r) throws Exception {
        // Any Throwable from r, checked ones included, is wrapped in an AssertionError, so it
        // surfaces through invokeAndWait and fails the test.
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.execute();
            } catch (Throwable t) {
                throw new AssertionError(t);
            }
        });
        int[] pending = new int[1];
        // The loop runs up to 500 rounds with a 10 ms sleep each, so the test fails after about
        // five seconds plus engine time; one round is enough when no request is outstanding.
        for (int i = 0; i < 500; i++) {
            client.awaitIdle();
            SwingUtilities.invokeAndWait(() -> pending[0] = sim.pendingTasks);
            if (pending[0] == 0) return;
            Thread.sleep(10);
        }
        fail("engine requests never answered");
    }

    static void act(String key) throws Exception {
        // Actions are fired with a null event, so every action used here must not read its event
        // argument.
        edt(() -> sim.getActionMap().get(key).actionPerformed(null));
    }

    /** Selects the (only) enabled transition the way the X key does, then steps. */
    static void step() throws Exception {
        edt(() -> {
            sim.getActionMap().get("selectNext").actionPerformed(null);
            assertTrue(sim.step());
        });
    }

    static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) find((Container) child, type, found);
        }
        return found;
    }

    /** The highlighted location of each process, then the variables text. */
    static String shown() {
        StringBuilder s = new StringBuilder();
        for (ProcessPanel p : find(sim, ProcessPanel.class, new ArrayList<>())) {
            LocationMatcher marks = (LocationMatcher) p.canvas.getPainter(2);
            for (Enumeration e = p.template.getChildren("location"); e.hasMoreElements();) {
                Location l = (Location) e.nextElement();
                if (marks.isEmphasized(l)) s.append(l.getName()).append(' ');
            }
        }
        // Example: in the initial state this gives "idle wait " followed by the text of the first
        // JTextArea in the first VariablesPanel, "n = 0\nx = 0\ny = 0\ny = x\n\n".
        return s + find(find(sim, VariablesPanel.class, new ArrayList<>()).get(0), JTextArea.class, new ArrayList<>()).get(0).getText();
    }

    /** A step from the initial state moves both processes and adds the event and state rows. */
    @Test
    void stepMovesBothProcesses() throws Exception {
        act("first");
        step();
        TraceModel rows = sim.traceView.listModel;
        assertEquals(3, rows.getSize());
        assertEquals("(P1.idle, Q.wait)", ((SavedState) rows.getElementAt(0)).getName());
        // The label lists each moving process with its 1-based edge number and its
        // synchronisation. P1's c! appears as a!, after the parameter binding.
        assertEquals("(P1.1.a!, Q.1.a?)", ((MessageEvent) rows.getElementAt(1)).toLabelString());
        assertEquals("(P1.sent, Q.got)", ((SavedState) rows.getElementAt(2)).getName());
        assertEquals(2, sim.traceView.getIndex());
        BufferedImage image = new BufferedImage(900, 700, BufferedImage.TYPE_INT_RGB);
        // Painting into an offscreen image only checks that painting runs without an exception;
        // nothing is compared.
        edt(() -> frame.getContentPane().paint(image.getGraphics()));

        // A window built with a holder that already has the system shows one ProcessPanel per
        // process, here P1 and Q.
        edt(() -> assertEquals(2, find(new SimulatorWindow(null, new ObservableHolder(system), client),
                                       ProcessPanel.class, new ArrayList<>()).size()));
        JPanel panels = new JPanel(new WrapFlowLayout(FlowLayout.LEFT, 5, 5));
        for (int width : new int[] {100, 25, 25, 25, 25}) {
            JPanel p = new JPanel();
            p.setPreferredSize(new Dimension(width, 10));
            panels.add(p);
        }
        panels.setSize(panels.getPreferredSize());
        panels.doLayout();
        // The last panel's bottom must lie within the height the layout asked for. So the
        // preferred size must allow for every row the components wrap into.
        assertTrue(panels.getComponent(4).getY() + 10 <= panels.getHeight());
    }

    /** Prev, next, first, last and a click in the message chart select the right rows, and each row shows its state. */
    @Test
    void navigationShowsTheSelectedState() throws Exception {
        act("first");
        step();
        step();
        act("first");
        assertEquals(0, sim.traceView.getIndex());
        assertEquals("idle wait n = 0\nx = 0\ny = 0\ny = x\n\n", shown());
        act("next");
        assertEquals(1, sim.traceView.getIndex());
        // Row 1 is an event row, yet the text shows the state that follows it: sent, got and n =
        // 1. Unlike the initial state, this state has no clock lines, only the blank ending.
        assertEquals("sent got n = 1\n\n", shown());
        act("last");
        assertEquals(4, sim.traceView.getIndex());
        act("prev");
        assertEquals(3, sim.traceView.getIndex());
        assertEquals("idle wait n = 2\n\n", shown());
        SequenceChartPanel chart = find(sim, SequenceChartPanel.class, new ArrayList<>()).get(0);
        // y adds up the chart's top margin, 15 more, two event heights and one pixel. As the next
        // assertion shows, a release at this height selects row 2.
        int y = JMSCLog.logTopMargin + 15 + 2 * JMSCLog.logEventHeight + 1;
        edt(() -> chart.mouseReleased(new MouseEvent(chart, MouseEvent.MOUSE_RELEASED, 0, 0, 5, y, 1, false)));
        assertEquals(2, sim.traceView.getIndex());
        assertEquals("sent got n = 1\n\n", shown());
    }

    /** A saved trace opened into the simulator gives the same rows. */
    @Test
    void savedTraceOpensWithTheSameRows() throws Exception {
        act("first");
        step();
        step();
        ByteArrayOutputStream saved = new ByteArrayOutputStream(), again = new ByteArrayOutputStream();
        sim.traceView.listModel.save(saved);
        act("first");
        // Cutting the trace back to three rows before the load shows that load replaces the rows:
        // five remain, not eight.
        step();
        edt(() -> sim.traceView.listModel.load(system, new ByteArrayInputStream(saved.toByteArray())));
        assertEquals(5, sim.traceView.listModel.getSize());
        sim.traceView.listModel.save(again);
        assertEquals(saved.toString(), again.toString());
    }

    /** The variables text gives the values and the closed clock constraints, or the raw ones without Full DBM. */
    @Test
    void variablesTextInBothDbmForms() throws Exception {
        act("first");
        step();
        act("first");
        JMenuItem fullDbm = bar.getMenu(2).getItem(bar.getMenu(2).getItemCount() - 1);
        assertEquals("Full DBM", fullDbm.getText());
        assertEquals("idle wait n = 0\nx = 0\ny = 0\ny = x\n\n", shown());
        edt(fullDbm::doClick);
        // With Full DBM the raw pairs are listed, each clock bounded against t(0) both ways, and
        // the derived y = x is not shown.
        assertEquals("idle wait n = 0\nx - t(0) <= 0\nt(0) - x <= 0\ny - t(0) <= 0\nt(0) - y <= 0\n", shown());
        edt(fullDbm::doClick);
        assertEquals("idle wait n = 0\nx = 0\ny = 0\ny = x\n\n", shown());
    }
}
