package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/** Listener triggered when the document is unloaded. */
public final class UnloadListener implements EventListener {
    private final ElementController owner;

    public UnloadListener(ElementController owner) {
        this.owner = owner;
    }

    /**
     * On unload, walks the whole document with a TemplateDetacher bound to this listener. The
     * target must be a TalvitecDocument.
     */
    public final void handleEvent(Event evt) {
        ((TalvitecDocument) evt.getTarget()).acceptRootOrReport(new TemplateDetacher(this));
    }

    /**
     * Gives access to the private owner field.
     */
    public static final ElementController getOwner(UnloadListener listener) {
        return listener.owner;
    }
}
