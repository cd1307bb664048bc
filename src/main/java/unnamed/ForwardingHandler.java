package unnamed;

/**
 * Passes each message on to the relay's owner unchanged.
 */
public final class ForwardingHandler extends NodeVisitor {
    private final UnloadListener relay;

    public ForwardingHandler(final UnloadListener relay) {
        this.relay = relay;
    }

    public final void visitTemplate(final Template message) {
        UnloadListener.getOwner(relay).detachListeners(message);
    }
}
