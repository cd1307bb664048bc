package unnamed;

import java.io.IOException;

public class InitialStateCommand extends ProtocolClient
{
    private static String initialStateName = "getInitialState";

    private BinaryInput system;

    public InitialStateCommand(BinaryInput system)
    {
        this.system = system;
    }

    public final void process() throws ModelException, StateReadException, IOException
    {
        // The request is flushed before expectOk waits for the reply.
        writeLine(initialStateName);
        flush();

        expectOk();
        
        // A lone end-of-document line means the server sent no state, and onResult then gets null.
        // Otherwise the state is parsed from the same tokenizer.
        if (tokenizer.nextToken() != TokenReader.END_OF_DOCUMENT) {
            onResult(SavedState.read(system, tokenizer));
            return;
        }
        onResult(null);
    }

    /**
     * Override this method in order to react on results from server protocol
     * call.
     * 
     * @param state
     *          New initial state, or null if the server sent none.
     */
    public void onResult(SavedState state) {
        // Override me in order to react on result of invocation
    }
}
