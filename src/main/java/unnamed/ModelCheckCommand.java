package unnamed;

import java.io.IOException;
import java.util.Vector;

public class ModelCheckCommand extends ProtocolClient {
    private String query;
    private BinaryInput model;
    public int progress = 0;
    
    public ModelCheckCommand(BinaryInput m, String q) {
        model = m;
        query = q;
    }
    
    public final void process() throws ModelException, StateReadException, IOException {
        char state = 0;
        Vector passed = null;
        Vector failed = null;
        
        writeLine("modelCheck");
        writeLine(query);
        writeLine(".");
        flush();
        expectOk();

        TokenReader tr = tokenizer;
        // The reply opens with a TOKEN whose first character is the result state, followed
        // by a NEWLINE. Anything else is a protocol error.
        if (tr.nextToken() != TokenReader.TOKEN) throw new StateReadException("While processing query");
        state = tr.getText().charAt(0);
        if (tr.nextToken() != TokenReader.NEWLINE) throw new StateReadException("While processing query");
        reportChar(state);

        // If END_OF_DOCUMENT follows at once, there are no entry lists and reportResults is never
        // called.
        if (tr.nextToken() != TokenReader.END_OF_DOCUMENT) {
            int nPass = 0;
            int nFail = 0;
            // Two INTEGER tokens, each followed by NEWLINE, give the passed and failed counts. For
            // example, 3 and 2 report 5, the value progress reaches when all entries are parsed.
            if (tr.state != TokenReader.INTEGER) throw new StateReadException("While processing query");
            nPass = tr.value;
            if (tr.nextToken() != TokenReader.NEWLINE) throw new StateReadException("While processing query");
            
            if (tr.nextToken() != TokenReader.INTEGER) throw new StateReadException("While processing query");
            nFail = tr.value;
            if (tr.nextToken() != TokenReader.NEWLINE) throw new StateReadException("While processing query");
            reportCount(nPass + nFail);

            try {
                passed = new Vector();
                for (int i = 0; i < nPass; i++) {
                    // Advances to the entry's first token before parsing it.
                    tr.nextToken();
                    passed.addElement(ListEntry.parse(model, tr));
                    // progress is public and is written under this object's monitor, so readers
                    // should synchronize on the command.
                    synchronized (this) { progress++; }
                }

                failed = new Vector();
                for (int i = 0; i < nFail; i++) {
                    tr.nextToken();
                    failed.addElement(ListEntry.parse(model, tr));
                    synchronized (this) { progress++; }
                }
                
                if (tr.nextToken() != TokenReader.END_OF_DOCUMENT) throw new StateReadException("While processing query");
            } catch (Throwable t) {
                // on failure the handler is told with no result lists
                reportResults(null, null);
                throw t;
            }
            reportResults(passed, failed);
        }
    }

    /**
     * Default hooks ignore the results, the count and the state character.
     */
    public void reportResults(Vector passed, Vector failed) {}
    public void reportCount(int count) {}
    public void reportChar(char state) {}
}
