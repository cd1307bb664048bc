package unnamed;

import java.util.EventListener;

/**
 * Marker interface with no methods.
 */
public  interface ModelChangeListener extends  EventListener{
}
