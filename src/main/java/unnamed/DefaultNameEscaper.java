package unnamed;

/** The rewriting of a process without renamings: the text stays as it is. */
public final class DefaultNameEscaper implements NameEscaper {
    /**
     * Returns the very object it is given, null included.
     */
    public final String escape(String text) {
        return text;
    }
}
