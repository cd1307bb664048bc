package unnamed;

/** A source of tokens. */
public interface TokenSource {
    /**
     * Each call hands out the next token this source holds.
     */
    Token readToken();
}
