package unnamed;

/**
 * A query of the verifier: its formula and comment, and the status of its last check
 * (0 unchecked, 1 satisfied, 2 not satisfied, 3 maybe satisfied, 4 running).
 */
public final class Query {
    /**
     * Starts unchecked; see the class comment for the other codes.
     */
    public int status = 0;
    public DocumentPair text = new DocumentPair();

    /** The formula on one line, as the engine takes it. */
    public final String getText() {
        return text.getOneLineText();
    }
}
