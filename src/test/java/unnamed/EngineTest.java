/*
 * Drives the engine program through a shared ProcessSocketClient. Each test parses MODEL, or a
 * variant made by string replacement, into a document and sends commands such as a syntax check,
 * initial state, transitions or successor. It then waits until the client is idle and asserts on
 * what the command's callbacks stored. Errors reported by the client land in errors, which the
 * one-argument run requires to be empty after every command. Some tests open their own clients to
 * check start-up modes, failure reporting and queue handling.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.talvitec.model.core.TalvitecDocument;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.apache.xpath.CachedXPathAPI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EngineTest {
    static final String SERVER = "stubs/bin-Linux/server";
    /**
     * P1 instantiates P with a for c and 2 for id. Q is listed directly, and Unused is declared
     * but left out of the system line. P's edge sends on c and sets n to 5. Q has an unlabelled
     * self-loop first and an edge receiving on a second, which gives the one synchronising pair
     * and one single move the transition test expects. Tests build broken variants by replacing
     * substrings, so those substrings must stay in this text.
     */
    static final String MODEL =
        "<nta><declaration>chan a; int n = 3; clock x;</declaration>"
        + "<template><name>P</name><parameter>chan &amp;c, const int id</parameter>"
        + "<location id='p0'><name>idle</name></location><location id='p1'><name>sent</name></location>"
        + "<init ref='p0'/><transition><source ref='p0'/><target ref='p1'/>"
        + "<label kind='synchronisation'>c!</label><label kind='assignment'>n = 5</label></transition></template>"
        + "<template><name>Q</name><declaration>int k;</declaration>"
        + "<location id='q0'><name>wait</name></location><location id='q1'><name>got</name></location>"
        + "<init ref='q0'/><transition><source ref='q0'/><target ref='q0'/></transition>"
        + "<transition><source ref='q0'/><target ref='q1'/><label kind='synchronisation'>a?</label></transition></template>"
        + "<template><name>Unused</name><location id='u0'/><init ref='u0'/></template>"
        + "<instantiation>P1 = P(a, 2);</instantiation><system>system P1, Q;</system></nta>";

    /**
     * Shared by every test that uses the one-argument run, so commands from different tests reach
     * one engine process in test order.
     */
    static ProcessSocketClient client;
    /**
     * Every Throwable the shared client hands to its error listener is added here. A test that
     * expects an error must remove it before the next one-argument run.
     */
    static final Vector errors = new Vector();

    /** What a syntax check delivered: the problems, and the system when it was loadable. */
    static class Check extends SyntaxCheckCommand {
        /**
         * Kept so the XPath carried in a problem's message can be resolved against the same parsed
         * document.
         */
        final TalvitecDocument document;
        Vector problems;
        /**
         * Stays null when only onSyntaxErrors is called, which is how tests tell a failed check
         * from a loadable model.
         */
        BinaryInput system;
        Check(TalvitecDocument document) { super(document); this.document = document; }
        public void onVerified(Vector problems, BinaryInput system) { this.problems = problems; this.system = system; }
        public void onSyntaxErrors(Vector problems) { this.problems = problems; }
    }

    @BeforeAll
    static void connect() {
        client = open(ProcessSocketClient.MODE_OFF, 0, SERVER, errors);
    }

    @AfterAll
    static void quit() {
        // QuitCommand is queued before stop. Unlike run, nothing here waits for idle or checks
        // errors.
        client.handleStreams(new QuitCommand());
        client.stop();
    }

    /**
     * The listener is added before start and connect, so failures while starting or connecting
     * reach seen. awaitIdle lets callers inspect seen and isRunning as soon as open returns.
     */
    static ProcessSocketClient open(int mode, int port, String command, Vector seen) {
        ProcessSocketClient c = new ProcessSocketClient(mode, port, "localhost", command);
        c.addErrorListener(t -> seen.add(t));
        c.start();
        c.connect();
        c.awaitIdle();
        return c;
    }

    /**
     * Blocks until the client has no queued work, so the command's callbacks have run and their
     * fields can be read. The command is returned for chaining.
     */
    static <T extends ProtocolClient> T run(ProcessSocketClient on, T command) {
        on.handleStreams(command);
        on.awaitIdle();
        return command;
    }

    static <T extends ProtocolClient> T run(T command) {
        run(client, command);
        // Comparing with an empty Vector makes a failure print the errors that arrived.
        assertEquals(new Vector(), errors);
        return command;
    }

    static TalvitecDocument parse(String xml) throws Exception {
        // The XML is encoded as UTF-8 bytes and read through the application's own document
        // reader.
        return MainFrame.readDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    static Check check(String xml) throws Exception {
        return run(new Check(parse(xml)));
    }

    /** An unbalanced bracket comes back as an error whose XPath and span locate the bracket. */
    @Test
    void unbalancedBracketIsReportedAtTheBracket() throws Exception {
        Check c = check(MODEL.replace("<label kind='assignment'>", "<label kind='guard'>n &gt;\n(n + 1</label><label kind='assignment'>"));
        assertNull(c.system);
        ProblemReport p = (ProblemReport) c.problems.get(0);
        // assertSame, not assertEquals, so the title must be the interned literal rather than a
        // string built at run time.
        assertSame("error", p.title);
        // The message field carries an XPath that selects the offending label element in the
        // document.
        DocumentElement at = (DocumentElement) new CachedXPathAPI().selectSingleNode(c.document, p.message);
        assertEquals("n >\n(n + 1", at.getText());
        assertArrayEquals(new int[] {2, 1, 2, 2}, new int[] {p.startLine, p.startColumn, p.endLine, p.endColumn});
        assertEquals("Unbalanced '('\n", p.details);
    }

    /** A problem message whose end marker falls on the reader's buffer boundary is read whole. */
    @Test
    void problemMessageAtBufferBoundaryIsReadWhole() throws Exception {
        // The name's length decides where the end marker falls in the reader's buffer. It only
        // tests the boundary while MODEL and the message wording stay as they are.
        String name = "Z".repeat(207);
        Check c = check(MODEL.replace("system P1, Q;", "system P1, Q, " + name + ";"));
        ProblemReport p = (ProblemReport) c.problems.get(0);
        assertEquals(name + " is neither a template nor a process assignment\n", p.details);
    }

    /** A correct model gives its processes (parameters replaced by arguments), variables and clocks. */
    @Test
    void correctModelGivesProcessesVariablesAndClocks() throws Exception {
        Check c = check(MODEL);
        // Even a loadable model reports a problem first, here a warning, so problems is not empty
        // when system is set.
        assertSame("warning", ((ProblemReport) c.problems.get(0)).title);
        BinaryInput s = c.system;
        // Two entries, P1 and Q; Unused is not instantiated.
        assertEquals(2, s.getEntryCount());
        assertEquals("P1 P Q Q", s.getEntryName(0) + " " + s.getTemplate(0).getName() + " " + s.getEntryName(1) + " " + s.getTemplate(1).getName());
        assertEquals("a!", s.getSynchronisation(0, 0));
        // Entry 0's escaper replaces parameter c with a and id with 2. Q has no parameters, so
        // entry 1 leaves the text unchanged.
        assertEquals("a!(2)", s.getEscaper(0).escape("c!(id)"));
        assertEquals("c!(id)", s.getEscaper(1).escape("c!(id)"));
        // Globals come unqualified; Q's local k is prefixed with its process name.
        assertEquals(List.of("n", "Q.k"), s.variables);
        assertEquals(List.of("t(0)", "x"), s.clocks);
        // From the assertions, nextToken returns 2 for word tokens (including "-ab" and a lone
        // "-"), 4 for the number -12 with its value in value, and 0 at end of input. A
        // 300-character token is read whole.
        TokenReader other = new TokenReader(new ByteArrayInputStream(("P\u00e4 -ab - -12 " + "y".repeat(300) + "\nx\n.\nc\n").getBytes(StandardCharsets.UTF_8)));
        other.nextToken();
        TokenReader in = new TokenReader(new ByteArrayInputStream("c\nid 2\n".getBytes(StandardCharsets.UTF_8)));
        in.nextToken();
        // readLine gives the rest of the current line after the token, without the separating
        // space or newline: empty after "c", "2" after "id".
        assertEquals("", in.readLine());
        in.nextToken();
        assertEquals("2", in.readLine());
        // Reading from in between the two calls does not disturb other's current token.
        assertEquals("P\u00e4", other.getText());
        assertEquals("2 -ab 2 - 4 -12 2", other.nextToken() + " " + other.getText() + " " + other.nextToken() + " " + other.getText() + " " + other.nextToken() + " " + other.value + " " + other.nextToken());
        assertEquals(300, other.getText().length());
        // The block runs from the newline that ended the long token up to the "." line.
        assertEquals("\nx\n", other.readBlock());
        assertEquals("2 c 0", other.nextToken() + " " + other.getText() + " " + other.nextToken());
        // At end of input readBlock must throw; the timeout turns a hang into a failure.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(java.io.IOException.class, other::readBlock));
    }

    /** The initial state, its enabled transitions (one a synchronising pair) and a successor are read. */
    @Test
    void initialStateTransitionsAndSuccessor() throws Exception {
        BinaryInput s = check(MODEL).system;
        SavedState[] got = new SavedState[2];
        Vector[] moves = new Vector[1];
        // The anonymous subclass overrides the callback and stores its result in a one-element
        // array, since the lambda-like body can only reach effectively final locals.
        run(new InitialStateCommand(s) { public void onResult(SavedState state) { got[0] = state; } });
        assertEquals("(P1.idle, Q.wait)", got[0].getName());
        // n is 3 from its declaration and Q.k is 0.
        assertEquals(List.of(3, 0), got[0].values);
        assertEquals("x - t(0) <= 0\nt(0) - x <= 0", got[0].label.toString());
        run(new GetTransitionsCommand(s, got[0]) { public void handleResult(Vector result) { moves[0] = result; } });
        // The synchronising pair comes first, then Q's unlabelled self-loop.
        assertEquals(2, moves[0].size());
        ListEntry sync = (ListEntry) moves[0].get(0);
        // Edge numbers follow each template's transition order, so Q's self-loop is 1 and its
        // receiving edge is 2.
        assertEquals("(P1.1.a!, Q.2.a?)", sync.event.toLabelString());
        assertEquals("(Q.1)", ((ListEntry) moves[0].get(1)).event.toLabelString());
        assertEquals("(P1.sent, Q.got)", sync.state.getName());
        // P's assignment sets n to 5 on the synchronised move.
        assertEquals(List.of(5, 0), sync.state.values);
        run(new SuccessorCommand(s, got[0], sync.event) { public void onResult(SavedState state) { got[1] = state; } });
        // The successor computed by the engine must equal the target listed with the transition.
        assertEquals(sync.state.toString(), got[1].toString());
    }

    /** An engine error reply reaches the error listener as a ModelException, and the next command still works. */
    @Test
    void engineErrorIsReportedAndTheStreamStaysInStep() throws Exception {
        BinaryInput s = check(MODEL).system;
        SavedState[] init = new SavedState[1];
        run(new InitialStateCommand(s) { public void onResult(SavedState state) { init[0] = state; } });
        // The engine now holds a system with only Q, so the test expects the state taken from s
        // not to fit it.
        check(MODEL.replace("system P1, Q;", "system Q;"));
        // Sent without run, because run would fail on the expected error. The error is removed
        // below so later runs start from an empty errors.
        client.handleStreams(new GetTransitionsCommand(s, init[0]));
        client.awaitIdle();
        assertEquals(1, errors.size());
        assertEquals("state does not fit the system\n", ((ModelException) errors.remove(0)).getMessage());
        // A following check still works, showing the error reply was consumed whole.
        assertNotNull(check(MODEL).system);
    }

    /** A missing engine program is a ConnectionException; a later connect with a good one works. */
    @Test
    void missingEngineIsReportedAndRetryConnects() throws Exception {
        Vector seen = new Vector();
        // No program exists at this path, so starting fails.
        ProcessSocketClient other = open(ProcessSocketClient.MODE_OFF, 0, "stubs/bin-Linux/missing", seen);
        assertInstanceOf(ConnectionException.class, seen.get(0));
        assertFalse(other.isRunning());
        // The same client is retried with a good command; seen keeping one entry shows the retry
        // added no error.
        other.command = SERVER;
        other.connect();
        Check c = run(other, new Check(parse(MODEL)));
        assertNotNull(c.system);
        assertEquals(1, seen.size());
        other.stop();
    }

    /** The command queue outlives tasks cleared before they start, and stop() returns while a command runs. */
    @Test
    void queueSurvivesClearingAndStopWhileBusy() throws Exception {
        ProcessSocketClient other = open(ProcessSocketClient.MODE_OFF, 0, SERVER, new Vector());
        // Each plain ProtocolClient is cleared before it starts; the queue must still accept and
        // run work afterwards.
        for (int i = 0; i < 50; i++) {
            other.handleStreams(new ProtocolClient());
            other.clearQueue();
        }
        // The timeout catches a queue that stopped taking commands.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertNotNull(run(other, new Check(parse(MODEL))).system));
        CountDownLatch busy = new CountDownLatch(1);
        other.handleStreams(new ProtocolClient() {
            public void process() throws Exception { busy.countDown(); Thread.sleep(300); }
        });
        // Waiting for the latch makes stop run while process is sleeping, not before the command
        // starts.
        busy.await();
        assertTimeoutPreemptively(Duration.ofSeconds(10), other::stop);
    }

    /** With no engine listening, the socket-only mode reports a ConnectionException and the automatic mode starts the program. */
    @Test
    void socketModesWithoutListener() throws Exception {
        int port;
        // The socket is closed when the try ends, so nothing listens on the port afterwards.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Vector seen = new Vector();
        // Strict mode reports the refused connection and does not start the program.
        ProcessSocketClient strict = open(ProcessSocketClient.MODE_STRICT, port, SERVER, seen);
        assertInstanceOf(ConnectionException.class, seen.get(0));
        assertFalse(strict.isRunning());
        strict.stop();
        // The same seen is reused, so its size staying 1 shows auto mode added no error; the
        // program runs but the client is not connected.
        ProcessSocketClient auto = open(ProcessSocketClient.MODE_AUTO, port, SERVER, seen);
        assertEquals(1, seen.size());
        assertTrue(auto.isRunning() && !auto.isConnected());
        auto.stop();
    }
}
