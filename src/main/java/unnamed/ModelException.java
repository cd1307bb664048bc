package unnamed;

/**
 * Checked exception for model errors; callers must catch or declare it.
 */
public final class ModelException extends Exception {
    /**
     * Creates an unspecified model exception.
     */
    public ModelException() {}

    /**
     * Creates a model exception with a specific error message.
     * @param s the error message
     */
    public ModelException(String s) {
        super(s);
    }
}
