/*
 * Sends a getTransitions request with the formatted saved state and requires an OK reply. It then
 * parses every returned list entry against the model and hands the resulting Vector to
 * handleResult.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class GetTransitionsCommand extends ProtocolClient {
    private static String command = "getTransitions";
    private SavedState query;
    private BinaryInput model;    
    
    public GetTransitionsCommand(BinaryInput m, SavedState q) {
        model = m;
        query = q;
    }
    
    public final void process() throws StateReadException, ModelException, IOException {
        writeLine(command);
        writeLine(query.format());
        flush();
        expectOk();
        TokenReader tr = tokenizer;
        Vector r = new Vector();
        // Parses one ListEntry per token until the reader returns END_OF_DOCUMENT. One straight away
        // yields an empty result.
        while (tr.nextToken() != TokenReader.END_OF_DOCUMENT) {
            r.addElement(ListEntry.parse(model, tr));
        }
        handleResult(r);        
    }
    
    /**
     * Does nothing here; subclasses override it to use the entries, and the Vector may be empty.
     */
    public void handleResult(Vector result) {    
    }
}
