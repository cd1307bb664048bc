package unnamed;

import java.util.EventListener;

/**
 * Told when an option of the options menu changes.
 */
public  interface OptionListener extends  EventListener{
    /**
     * Extends EventListener, so listeners can sit in a standard listener list.
     */
    void optionChanged(ModelHolder holder);
}
