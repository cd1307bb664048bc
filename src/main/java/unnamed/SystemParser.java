/*
 * Sends the document as XML to the server with the newXMLSystem2 command, then reads the reply
 * section by section. Warnings come first; if the next section is empty only onDeclarationsRead
 * runs, otherwise the variable line, clock line and per-instance blocks are built into a
 * BinaryInput and passed to onTemplatesRead. Subclasses override these two empty callbacks to
 * receive results.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class SystemParser extends ProtocolClient
{
	private TalvitecDocument document;

	public SystemParser(TalvitecDocument document)
	{
		super();

		this.document = document;
	}

	/**
	 * Leaves the reader on the NEWLINE token, so callers must advance before reading the next
	 * line.
	 */
	private Vector readIdentifiers(TokenReader tokens) throws IOException, StateReadException
	{
		Vector list = new Vector();

		// TOKEN marks an identifier token, NEWLINE the end of a line
		while (tokens.state == TokenReader.TOKEN)
		{
			list.addElement(tokens.getText());
			tokens.nextToken();
		}
		
		if (tokens.state != TokenReader.NEWLINE)
			throw new StateReadException("While reading identifiers");

		return list;
	}

	/**
	 * Accepts exactly one token followed by a line end.
	 */
	private String readIdentifier(TokenReader tokens) throws StateReadException, IOException
	{
		if (tokens.state != TokenReader.TOKEN)
			throw new StateReadException("While reading ID");

		String identifier = tokens.getText();
		
		if (tokens.nextToken() != TokenReader.NEWLINE)
			throw new StateReadException("While reading ID");
			
		return identifier;
	}

	public final void process() throws ModelException, StateReadException, IOException
	{
		writeLine("newXMLSystem2");
		// The XML body is terminated by a line holding a single dot.
		writeLine(document.saveXML(null));
		writeLine(".");
		flush();

		expectOk();

		Vector warnings = new Vector();

		TokenReader tokens = tokenizer;

		// END_OF_DOCUMENT terminates a section
		while (tokens.nextToken() != TokenReader.END_OF_DOCUMENT)
			warnings.add(new ProblemReport(tokens));

		if (tokens.nextToken() == TokenReader.END_OF_DOCUMENT)
			onDeclarationsRead(warnings);
		else
		{
			BinaryInput input = new BinaryInput(document);

			input.variables = readIdentifiers(tokens);

			tokens.nextToken();

			input.clocks = readIdentifiers(tokens);

			while (tokens.nextToken() != TokenReader.END_OF_DOCUMENT)
			{
				String instanceName = readIdentifier(tokens);

				tokens.nextToken();

				String templateName = readIdentifier(tokens);

				Hashtable lookup = new Hashtable();

				// Each pair maps an identifier to the text tokens.readLine returns after it; an
				// instance with no pairs gets a DefaultNameEscaper instead of a TokenReplacer.
				while (tokens.nextToken() != TokenReader.END_OF_DOCUMENT)
				{
					String oldText = readIdentifier(tokens);
					String newText = tokens.readLine();

					lookup.put(oldText, newText);
				}

				if (lookup.isEmpty())
					input.addEntry(instanceName, templateName, new DefaultNameEscaper());
				else
					input.addEntry(instanceName, templateName, new TokenReplacer(lookup));
			}

			onTemplatesRead(warnings, input);
		}
	}

	public void onTemplatesRead(Vector warnings, BinaryInput input) { }
	public void onDeclarationsRead(Vector warnings) { }
}
