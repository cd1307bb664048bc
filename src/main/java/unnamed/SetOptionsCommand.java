/*
 * Sends setOptions with the serialized options and a lone "." line closing the block, then
 * requires OK and discards the rest of the reply.
 */
package unnamed;

import java.io.IOException;

public final class SetOptionsCommand extends ProtocolClient {
    private static String command = "setOptions";
    private OptionsMenuModel options;
    
    public SetOptionsCommand(OptionsMenuModel m) {
        options = m;
    }
    
    public final void process() throws ModelException, StateReadException, IOException {
        writeLine(command);
        writeLine(options.serialize());
        writeLine(".");
        flush();
        expectOk();
        skipResponse();    
    }
}
