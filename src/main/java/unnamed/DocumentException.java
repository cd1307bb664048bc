package unnamed;

/** A model document that cannot be read or made. */
public final class DocumentException extends Exception {
    public DocumentException(String message) {
        super(message);
    }
}
