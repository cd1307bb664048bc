/*
 * Runs the program's Main in a separate headless JVM with this JVM's java binary and class path,
 * merges its error output into standard output, and checks the text printed for --help and for an
 * unknown option.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/** Command line: the usage and an unknown option, in a child process since the usage exits. */
public class CommandLineTest {
    static String run(String option) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                                       "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                                       "com.talvitec.gui.Main", option).redirectErrorStream(true).start();
        // The output is read fully before waitFor, so the child cannot stall on a full pipe; both
        // options must end with exit status 1.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(1, p.waitFor());
        return out;
    }

    @Test
    void helpAndUnknownOptionPrintTheUsage() throws Exception {
        assertTrue(run("--help").startsWith("Usage: talvitec [OPTION] ... [FILE]"));
        String out = run("--bogus");
        assertTrue(out.startsWith("Unknown option:bogus.\nUsage: talvitec"), out);
    }
}
