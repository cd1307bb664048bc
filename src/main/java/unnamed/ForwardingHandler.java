package unnamed;

/**
 * Passes each message on to the relay's owner unchanged.
 */
public final class ForwardingHandler extends NodeVisitor {
    private final MessageRelay relay;

    public ForwardingHandler(final MessageRelay relay) {
        this.relay = relay;
    }

    public final void forward(final Message message) {
        MessageRelay.getOwner(relay).send(message);
    }
}
