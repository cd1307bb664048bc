package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class SyntaxCheckCommand extends ProtocolClient
{

    private TalvitecDocument document;

    public SyntaxCheckCommand(TalvitecDocument document)
    {
        this.document = document;
    }

    /**
     * Collects consecutive TOKENs and requires the list to end on NEWLINE; any other
     * token ends the read with an exception.
     */
    private Vector readIdentifiers(TokenReader tokenreader)
        throws IOException, StateReadException
    {
        Vector vector = new Vector();
        for(; tokenreader.state == TokenReader.TOKEN; tokenreader.nextToken())
            vector.addElement(tokenreader.getText());

        if(tokenreader.state != TokenReader.NEWLINE)
            throw new StateReadException("While reading identifiers");
        else
            return vector;
    }

    private String readId(TokenReader tokenreader)
        throws StateReadException, IOException
    {
        // An ID is exactly one TOKEN followed by a NEWLINE, so the reader always ends just
        // past the terminator.
        if(tokenreader.state != TokenReader.TOKEN)
            throw new StateReadException("While reading ID");
        String s = tokenreader.getText();
        if(tokenreader.nextToken() != TokenReader.NEWLINE)
            throw new StateReadException("While reading ID");
        else
            return s;
    }

    public final void process()
        throws ModelException, StateReadException, IOException
    {
        writeLine("syntaxCheck");
        // The whole document is sent as XML and terminated by the "." line.
        writeLine(document.saveXML(null));
        writeLine(".");
        flush();
        expectOk();
        // the reply starts with the list of errors and warnings
        Vector vector = new Vector();
        TokenReader tokenreader = tokenizer;
        // Each error entry reads its own tokens; the list stops at the first END_OF_DOCUMENT.
        for(; tokenreader.nextToken() != TokenReader.END_OF_DOCUMENT;)
            vector.add(new ProblemReport(tokenreader));

        // A second END_OF_DOCUMENT straight away means no symbol data follows, which is taken as a
        // syntax failure.
        if(tokenreader.nextToken() != TokenReader.END_OF_DOCUMENT)
        {
            BinaryInput binaryinput = new BinaryInput(document);
            binaryinput.variables = readIdentifiers(tokenreader);
            tokenreader.nextToken();
            binaryinput.clocks = readIdentifiers(tokenreader);
            // Each entry is two IDs followed by name/value attributes up to an END_OF_DOCUMENT; an
            // entry with no attributes gets EmptyAttributes.
            while(tokenreader.nextToken() != TokenReader.END_OF_DOCUMENT) 
            {
                String s = readId(tokenreader);
                tokenreader.nextToken();
                String s1 = readId(tokenreader);
                Hashtable hashtable = new Hashtable();
                while(tokenreader.nextToken() != TokenReader.END_OF_DOCUMENT) 
                {
                    String s2 = readId(tokenreader);
                    hashtable.put(s2, tokenreader.readLine());
                }
                if(hashtable.isEmpty())
                    binaryinput.addEntry(s, s1, new DefaultNameEscaper());
                else
                    binaryinput.addEntry(s, s1, new TokenReplacer(hashtable));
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
