package unnamed;

import java.util.EventListener;

/**
 * Told when the engine connection opens or closes.
 */
public interface ConnectionListener extends EventListener {
    /**
     * Both methods receive the client whose connection changed state.
     */
    void connected(ProcessSocketClient client);
    void disconnected(ProcessSocketClient client);
}
