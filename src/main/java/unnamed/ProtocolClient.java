/*
 * Base for client-side protocols: execute stores the writer, wraps the input in a TokenReader and
 * runs process, which subclasses override. Any Throwable goes to handleError, which by default
 * rethrows it. The helpers write lines and read the server's status replies.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class for implementing client-side protocols.
 */
public class ProtocolClient {
	public BufferedWriter writer;
	public TokenReader tokenizer;

	/**
	 * The writer and tokenizer are only set here, so the helpers work only during or after
	 * execute.
	 */
	public final void execute(BufferedWriter writer, InputStream input)
			throws Throwable {
		try {
			this.writer = writer;
			tokenizer = new TokenReader(input);
			process();
		} catch (Throwable t) {
			handleError(t);
		}
	}

	public void process() throws Throwable {
	}

	public void handleError(Throwable t) throws Throwable {
		throw t;
	}

	public final void flush() throws IOException {
		writer.flush();
	}

	private void throwServerError() throws ModelException, IOException {
		throw new ModelException(tokenizer.readBlock());
	}

	public final void skipResponse() throws IOException {
		tokenizer.readBlock();
	}

	/**
	 * Accepts "ok" followed by a newline. "error" followed by a newline reads the next block as
	 * the ModelException message. Any other word has its block skipped before a
	 * StateReadException.
	 */
	public final void expectOk() throws ModelException, StateReadException,
			IOException {
		if (tokenizer.nextToken() == TokenReader.TOKEN) {
			String word = tokenizer.getText();
			if (tokenizer.nextToken() != TokenReader.NEWLINE) {
				throw new StateReadException(
						"Server violated protocol: Expected a new line but got a token of type "
								+ tokenizer.state);
			} else if (word.equals("ok")) {
				return;
			} else if (word.equals("error")) {
				throwServerError();
				return;
			}
			skipResponse();
			throw new StateReadException(
					"Server violated protocol: Did expect 'ok' or 'error', but got '"
							+ word + "'");
		}
		throw new StateReadException(
				"Server violated protocol: Did expect 'ok' or 'error', but got a token of type "
						+ tokenizer.state);
	}

	/**
	 * Always ends with '\n'; nothing is sent until flush.
	 */
	public final void writeLine(String line) throws IOException {
		writer.write(line);
		writer.write('\n');
	}
}
