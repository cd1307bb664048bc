package unnamed;

import java.io.IOException;

/** The engine cannot be reached. */
public final class ConnectionException extends IOException {
    /**
     * It is an IOException, so handlers of IOException catch it too.
     */
    public ConnectionException(String message) {
        super(message);
    }
}
