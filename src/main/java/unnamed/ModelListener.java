package unnamed;

import java.util.EventListener;

/**
 * Marker listener interface.
 */
public interface ModelListener extends EventListener {
}
