package unnamed;

/**
 * Detaches the owning painter's listeners from each template it visits.
 */
public final class TemplateDetacher extends NodeVisitor {
    /**
     * Held only to reach its owner through UnloadListener.getOwner.
     */
    private final UnloadListener listener;

    public TemplateDetacher(final UnloadListener listener) {
        this.listener = listener;
    }

    public final void visitTemplate(final Template template) {
        UnloadListener.getOwner(listener).detachListeners(template);
    }
}
