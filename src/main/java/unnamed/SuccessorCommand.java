package unnamed;

import java.io.IOException;

/**
 * Asks for the state reached from a state by an event.
 */
public abstract class SuccessorCommand extends ProtocolClient
{
    private static String successorName = "successor";

    private BinaryInput system;
    private SavedState state;
    private MessageEvent event;

    public SuccessorCommand(BinaryInput system, SavedState state, MessageEvent event)
    {
        this.system = system;
        this.state = state;
        this.event = event;
    }

    public final void process() throws ModelException, StateReadException, IOException
    {
        // Order is fixed: command, state, event, then flush before waiting for the reply.
        writeLine(successorName);
        writeLine(state.format());
        // The event's text ends with its own "." line.
        writer.write(event.toString());
        flush();

        expectOk();
        // Moves onto the first token of the state before SavedState.read.
        tokenizer.nextToken();
        // If the reply fails or the state cannot be read, onResult is never called.
        onResult(SavedState.read(system, tokenizer));
    }

    /**
     * Called on the executor thread with the successor state.
     */
    public abstract void onResult(SavedState state);
}
