package unnamed;

/**
 * A token of the lexer: its kind, image, line and column, and links to the tokens read around it.
 */
public final class Token {
    public int column;
    public String  image;
    public Token parent;
    public Token next;
 
    public int line;
    public int kind;
 
    public final String  toString() {  return image;  }

    /**
     * The argument is ignored.
     */
    public static final Token create(int c) {
          // Each call yields a new Token with all fields at 0 or null.
          return new  Token();
     }
}
