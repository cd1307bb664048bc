package unnamed;

/** Rewrites the text of a label as one process sees it. */
public interface NameEscaper {
    /**
     * SyntaxCheckCommand picks DefaultNameEscaper or TokenReplacer as the implementation.
     */
    String escape(String text);
}
