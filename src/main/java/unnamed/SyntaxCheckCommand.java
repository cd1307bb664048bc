package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Sends the document for a syntax check and passes the problems to a callback, with the parsed
 * system when one follows.
 */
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
        // An empty list is allowed when the first token is already NEWLINE.
        Vector identifiers = new Vector();
        for(; tokenreader.state == TokenReader.TOKEN; tokenreader.nextToken())
            identifiers.addElement(tokenreader.getText());

        // The NEWLINE stays the current token; the caller must advance past it.
        if(tokenreader.state != TokenReader.NEWLINE)
            throw new StateReadException("While reading identifiers");
        else
            return identifiers;
    }

    private String readId(TokenReader tokenreader)
        throws StateReadException, IOException
    {
        // An ID is exactly one TOKEN followed by a NEWLINE, so the reader always ends just
        // past the terminator.
        if(tokenreader.state != TokenReader.TOKEN)
            throw new StateReadException("While reading ID");
        String id = tokenreader.getText();
        if(tokenreader.nextToken() != TokenReader.NEWLINE)
            throw new StateReadException("While reading ID");
        else
            return id;
    }

    public final void process()
        throws ModelException, StateReadException, IOException
    {
        // The order is fixed: command line, document, then the terminator, then flush before
        // reading the reply.
        writeLine("syntaxCheck");
        // The whole document is sent as XML and terminated by the "." line.
        writeLine(document.saveXML(null));
        writeLine(".");
        flush();
        expectOk();
        // the reply starts with the list of errors and warnings
        Vector problems = new Vector();
        // Each error entry reads its own tokens; the list stops at the first END_OF_DOCUMENT.
        for(; tokenizer.nextToken() != TokenReader.END_OF_DOCUMENT;)
            problems.add(new ProblemReport(tokenizer));

        // A second END_OF_DOCUMENT straight away means no symbol data follows, which is taken as a
        // syntax failure.
        if(tokenizer.nextToken() != TokenReader.END_OF_DOCUMENT)
        {
            BinaryInput system = new BinaryInput(document);
            system.variables = readIdentifiers(tokenizer);
            // Steps past the NEWLINE of the variables line onto the clocks line.
            tokenizer.nextToken();
            system.clocks = readIdentifiers(tokenizer);
            // Each entry is two IDs followed by name/value attributes up to an END_OF_DOCUMENT; an
            // entry with no attributes gets a DefaultNameEscaper.
            while(tokenizer.nextToken() != TokenReader.END_OF_DOCUMENT) 
            {
                // Instance name, then template name, each on its own line; the nextToken between
                // them skips the first NEWLINE.
                String instanceName = readId(tokenizer);
                tokenizer.nextToken();
                String templateName = readId(tokenizer);
                // Keys are names and values the rest of their line; a repeated name keeps the last
                // value.
                Hashtable renamings = new Hashtable();
                while(tokenizer.nextToken() != TokenReader.END_OF_DOCUMENT) 
                {
                    String name = readId(tokenizer);
                    // The value is taken as the raw rest of the line, not as tokens.
                    renamings.put(name, tokenizer.readLine());
                }
                if(renamings.isEmpty())
                    system.addEntry(instanceName, templateName, new DefaultNameEscaper());
                else
                    system.addEntry(instanceName, templateName, new TokenReplacer(renamings));
            }
            // The problems are passed along with the system even when the list is not empty.
            onVerified(problems, system);
        } else
        {
            onSyntaxErrors(problems);
        }
    }

    /**
     * Default callbacks do nothing; subclasses decide what to do with the results.
     */
    public void onVerified(Vector problems, BinaryInput system)
    {
    }

    /**
     * Called when no symbol data follows; problems holds every report read.
     */
    public void onSyntaxErrors(Vector problems)
    {
    }
}
