package unnamed;

/** Rewrites the text of a label as one process sees it. */
public interface Simulator {
    String escape(String text);
}
