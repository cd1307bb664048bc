package unnamed;

import java.io.IOException;

/**
 * Sends the <code>quit</code> command.
 */
public final class QuitCommand extends ProtocolClient {

    /** Name of the command sent. */
    private static String commandName = "quit";

    /**
     * Writes the <code>quit</code> command and flushes it.
     */
    public final void process() throws ModelException,
                                       StateReadException,
                                       IOException {
		// Flushes so the command is sent at once instead of waiting in the buffer.
		writeLine( commandName );
		// Nothing is read back after quit; process returns once the line is flushed.
		flush();
    }
}
