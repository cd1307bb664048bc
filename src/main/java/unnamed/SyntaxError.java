package unnamed;

/** A character that the lexer cannot read, with its line and column. */
public final class SyntaxError extends RuntimeException {
    public final int line;
    public final int column;

    public SyntaxError(boolean eof, int lexState, int line, int column, String after, char c, int reason) {
        super("Lexical error at line " + line + ", column " + column + ": "
              + (eof ? "end of input" : "'" + c + "' (" + (int)c + ")") + " after \"" + after + "\"");
        this.line = line;
        this.column = column;
    }
}
