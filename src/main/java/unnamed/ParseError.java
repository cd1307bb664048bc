package unnamed;

/** An error of the last syntax check at [start, end) of an element's text. */
public final class ParseError {
    /**
     * start is inclusive and end exclusive; all fields are public and mutable.
     */
    public int start;
    public int end;
    public String message;

    public ParseError(int start, int end, String message) {
        this.start = start;
        this.end = end;
        this.message = message;
    }
}
