/*
 * Parses a problem report from a TokenReader in a fixed order: a title, a newline, a message, a
 * newline, four integers (start line, start column, end line, end column), a newline, and then a
 * details block. Each helper consumes exactly one token and throws StateReadException when its
 * type does not match. toString writes the fields back in the same order, one group per line.
 */
package unnamed;

import java.io.IOException;

public final class ProblemReport {
    public String title;
    public String message;
    public int startLine, startColumn;
    public int endLine, endColumn;
    public String details;

    private int readInt(TokenReader in) throws StateReadException, IOException {
        if (in.nextToken() != TokenReader.INTEGER) {
            throw new StateReadException("While reading problem report");
        }

        return in.value;
    }

    private String readString(TokenReader in) throws StateReadException, IOException {
        if (in.nextToken() != TokenReader.TOKEN) {
            throw new StateReadException("While reading problem report");
        }

        return in.getText();
    }

    private void readSeparator(TokenReader in) throws StateReadException, IOException {
        if (in.nextToken() != TokenReader.NEWLINE) {
            throw new StateReadException("While reading problem report");
        }
    }

    /**
     * The reader must already sit on the title string token (TOKEN). Any token out of order
     * throws StateReadException.
     */
    public ProblemReport(TokenReader in) throws StateReadException, IOException    {
        if (in.state != TokenReader.TOKEN) {
            throw new StateReadException("While reading problem report");
        }

        // The title is taken from the token the reader already sits on and is not read again.
        // Interning means equal titles share one String instance.
        title = in.getText().intern();
        readSeparator(in);
        message = readString(in);
        readSeparator(in);
        startLine = readInt(in);
        startColumn = readInt(in);
        endLine = readInt(in);
        endColumn = readInt(in);
        readSeparator(in);
        details = in.readBlock();
    }

    public final String toString() {
        // The four positions go on one line separated by spaces, matching the order they are read
        // in.
        return new StringBuffer().append(title).append("\n").append(message).
            append("\n").append(startLine).append(" ").append(startColumn).
            append(" ").append(endLine).append(" ").append(endColumn).append("\n").append(
                details).append("\n").toString();
    }
}
