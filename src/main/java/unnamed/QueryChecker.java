package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class QueryChecker extends StreamHandler
{

    private TalvitecDocument document;

    public QueryChecker(TalvitecDocument uppaaldocument)
    {
        document = uppaaldocument;
    }

    /**
     * Collects consecutive tokens of type 2 and requires the list to end on token 0; any other
     * token ends the read with an exception.
     */
    private Vector readIdentifiers(TokenReader tokenreader)
        throws IOException, StateReadException
    {
        Vector vector = new Vector();
        for(; tokenreader.token == 2; tokenreader.next())
            vector.addElement(tokenreader.getString());

        if(tokenreader.token != 0)
            throw new StateReadException("While reading identifiers");
        else
            return vector;
    }

    private String readId(TokenReader tokenreader)
        throws StateReadException, IOException
    {
        // An ID is exactly one type 2 token followed by a 0 token, so the reader always ends just
        // past the terminator.
        if(tokenreader.token != 2)
            throw new StateReadException("While reading ID");
        String s = tokenreader.getString();
        if(tokenreader.next() != 0)
            throw new StateReadException("While reading ID");
        else
            return s;
    }

    public final void checkSyntax()
        throws ConnectionException, StateReadException, IOException
    {
        write("syntaxCheck");
        // The whole document is sent as XML and terminated by the "." line.
        write(document.saveXML(null));
        write(".");
        flush();
        readReply();
        // the reply starts with the list of errors and warnings
        Vector vector = new Vector();
        TokenReader tokenreader = reader;
        // Each error entry reads its own tokens; the list stops at the first type 1 token.
        for(; tokenreader.next() != 1;)
            vector.add(new ErrorEntry(tokenreader));

        // A second type 1 token straight away means no symbol data follows, which is taken as a
        // syntax failure.
        if(tokenreader.next() != 1)
        {
            BinaryInput binaryinput = new BinaryInput(document);
            binaryinput.processes = readIdentifiers(tokenreader);
            tokenreader.next();
            binaryinput.variables = readIdentifiers(tokenreader);
            // Each entry is two IDs followed by name/value attributes up to a type 1 token; an
            // entry with no attributes gets EmptyAttributes.
            while(tokenreader.next() != 1) 
            {
                String s = readId(tokenreader);
                tokenreader.next();
                String s1 = readId(tokenreader);
                Hashtable hashtable = new Hashtable();
                while(tokenreader.next() != 1) 
                {
                    String s2 = readId(tokenreader);
                    hashtable.put(s2, tokenreader.readValue());
                }
                if(hashtable.isEmpty())
                    binaryinput.addEntry(s, s1, new EmptyAttributes());
                else
                    binaryinput.addEntry(s, s1, new AttributeTable(hashtable));
            }
            onVerified(vector, binaryinput);
        } else
        {
            onSyntaxErrors(vector);
        }
    }

    /**
     * Default callbacks do nothing; subclasses decide what to do with the results.
     */
    public void onVerified(Vector vector, BinaryInput binaryinput)
    {
    }

    public void onSyntaxErrors(Vector vector)
    {
    }
}
