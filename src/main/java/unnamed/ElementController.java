/*
 * Keeps a canvas's LayoutContext in step with a Template's DOM tree. attach registers every
 * DocumentElement found in the template, then listens for node insertions, removals and attribute
 * changes on the template, and for unload on its owner document. Each event inserts, drops or
 * re-bounds the affected entries and repaints them. Subclasses decide which elements are
 * registered and supply bounds, painting, hit testing and selection. setCanvas must run before any
 * event arrives, because every handler uses canvas and kind.
 */
package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.Color;
import java.awt.Graphics2D;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;

/** Abstract base for the object-specific controller classes. */

public abstract class ElementController implements ElementPainter {
    /**
     * canvas and kind are set by setCanvas and stay null or 0 until then.
     */
    public ZoomableCanvas canvas;

    /** Kind id. */
    public int kind;

    /** Priority given to the elements this controller inserts. */
    public int priority;

    /**
     * The listeners are kept in fields so detachListeners can remove the same instances that
     * attach added.
     */
    private final EventListener insertListener = new EventListener() {
            public final void handleEvent(Event evt) {
                // Text nodes, inserted and removed by DocumentElement.setText, are not laid out.
                if (evt.getTarget() instanceof DocumentElement) onNodeInserted(evt);
            }
        };

    private final EventListener removeListener = new EventListener() {
            public final void handleEvent(Event evt) {
                if (evt.getTarget() instanceof DocumentElement) onNodeRemoved(evt);
            }
        };

    /**
     * The target is not filtered here, so every attribute change under the template reaches
     * onAttrModified.
     */
    private EventListener attrListener = new EventListener() {
            public final void handleEvent(Event evt) {
                onAttrModified((MutationEvent) evt);
            }
        };

    /**
     * There is one unload listener per controller, which lets the unload handler find this
     * controller through UnloadListener.getOwner.
     */
    private EventListener unloadListener = new UnloadListener(this);

    public ElementController(int priority) {
        this.priority = priority;
    }

    /** Pick a color for the element based on various flags. */
    public final Color pickColor(LayoutContext store, int handle,
        Color baseCol) {
        // The flags are checked in a fixed order: selected wins over marked, and marked wins over
        // hovered. For example, an element that is both marked and hovered gets the brighter base
        // color.
        if (store.isSelected(handle)) {
            return GraphicsElement.SELECTED_COL;
        }
        else if (store.isMarked(handle)) {
            return baseCol.brighter();
        }
        else if (store.isHovered(handle)) {
            return GraphicsElement.MOUSE_OVER_COL;
        }
        else {
            return baseCol;
        }
    }

    /**
     * Bounds are set at once so the overall box includes the new element.
     */
    public int insertElement(LayoutContext store, DocumentElement o) {
        // If the element is already registered under this kind, store.insert returns its existing
        // index and only updates the priority. The bounds are still recomputed.
        int index = store.insert(o, kind, priority);
        updateBounds(store, o, index);
        return index;
    }

    public abstract void updateBounds(LayoutContext store, DocumentElement elem,
        int index);

    /**
     * The store is found from the current target, which is the Template the listener is attached
     * to, not from the inserted node. The whole inserted subtree is walked.
     */
    public void onNodeInserted(Event evt) {
        final DocumentElement elem = (DocumentElement) evt.getTarget();

        final LayoutContext store =
            (canvas.getData((Template) evt.getCurrentTarget()));

        elem.traverse(new NodeVisitor() {
                public final void visitNode(DocumentElement f) {
                    int i;
                    // Subclasses may return -1 for elements they do not register, and those
                    // elements are not repainted.
                    if ((i = insertElement(store, f)) > -1)
                        canvas.repaintElement(i);
                    super.visitNode(f);
                }
            });
        // The origin is clamped after the loop because the inserted bounds may have grown the
        // overall box.
        canvas.clampOrigin();
    }

    public void onNodeRemoved(Event evt) {
        final DocumentElement elem = (DocumentElement) evt.getTarget();
        // A removed Template only loses its listeners. Its entries in the store are left as they
        // are.
        if (evt.getTarget() instanceof Template) {
            detachListeners((Template) evt.getTarget());
            return;
        }

        final LayoutContext store =
            (canvas.getData((Template) evt.getCurrentTarget()));

        elem.traverse(new NodeVisitor() {
                public final void visitNode(DocumentElement f) {
                    int i;
                    // The index is looked up again for each node because store.remove shifts every
                    // later index down by one.
                    if ((i = store.indexOf(f, kind)) > -1) {
                        if (store.isHovered(i)) {
                            // When the removed element is the hovered one, the canvas selection is
                            // cleared so it does not point at a stale index.
                            canvas.setSelectedIndex(-1);
                        }
                        // The element is repainted before it is removed, while its index and
                        // bounds are still valid.
                        canvas.repaintElement(i);
                        store.remove(i);
                    }
                    super.visitNode(f);
                }
            });
    }


    /**
     * The element is repainted twice, once with its old bounds and once with its new ones, so both
     * the area it left and the area it now covers are redrawn. Elements that are not registered
     * are ignored.
     */
    public void refreshElement(LayoutContext store, DocumentElement e) {
        int index;
        if ((index = store.indexOf(e, kind)) > -1) {
            canvas.repaintElement(index);
            updateBounds(store, e, index);
            canvas.repaintElement(index);
            canvas.clampOrigin();
        }
    }

    public void onAttrModified(MutationEvent evt) {
        refreshElement(canvas.getData(((Template) evt.getCurrentTarget())),
            (DocumentElement) evt.getTarget());
    }

    public final void setCanvas(ZoomableCanvas canvas, int kind) {
        this.canvas = canvas;
        this.kind = kind;
    }

    /**
     * o must be a Template. Existing nodes are registered first, and only then are the listeners
     * added.
     */
    public void attach(final LayoutContext store, Object o) {
        Template elem = (Template) o;

        elem.traverse(new NodeVisitor() {
                public final void visitNode(DocumentElement f) {
                    insertElement(store, f);
                    super.visitNode(f);
                }
            });

        // Passing false means the listeners do not fire in the capture phase. They handle events
        // at the target and while bubbling up to the template.
        elem.addEventListener("DOMNodeInserted", insertListener, false);
        elem.addEventListener("DOMNodeRemoved", removeListener, false);
        elem.addEventListener("DOMAttrModified", attrListener, false);
        ((EventTarget) elem.getOwnerDocument()).addEventListener("unload",
            unloadListener, false);
    }

    /**
     * Removal only matches listeners added with the same instances and capture flag that attach
     * used.
     */
    public final void detachListeners(Object o) {
        Template t = (Template) o;
        t.removeEventListener("DOMNodeInserted", insertListener, false);
        t.removeEventListener("DOMNodeRemoved", removeListener, false);
        t.removeEventListener("DOMAttrModified", attrListener, false);
        ((EventTarget) t.getOwnerDocument()).removeEventListener("unload",
            unloadListener, false);
    }

    /** Update the 'marked' flag of the associated graphical element. */
    public final void setMarked(LayoutContext store, int kind, Object o,
        boolean flag) {
        // The kind parameter hides the field, so this can mark elements registered under another
        // kind, as StateController does for name and label children. Elements that are not
        // registered are left alone.
        int index;
        if ((index = store.indexOf(o, kind)) > -1) {
            store.setMarked(index, flag);
            canvas.repaintElement(index);
        }
    }

    public final LayoutContext getStore(Object doc) {
        return canvas.getData(doc);
    }

    public abstract void paint(LayoutContext store, int index, Graphics2D g);

    public abstract boolean hitTest(LayoutContext store, int index, double x,
        double y);

    public abstract void setSelected(LayoutContext store, int index,
        boolean selectFlag);
}
