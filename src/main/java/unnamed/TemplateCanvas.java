package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.canvas.GraphicsElement;
import com.talvitec.model.core.TalvitecDocument;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * The template editor's canvas. Shows one template with the editor painters and edits it with the
 * select, location, transition and nail tools. Every change of the shown template is recorded for
 * undo; a mouse press or the Delete key starts a new undo step.
 */
public final class TemplateCanvas extends ZoomableCanvas {
    /** Painter kinds: the positions in the painter array. */
    private static final int LOCATIONS = 0, TRANSITIONS = 1, SOURCES = 2, TARGETS = 3, NAILS = 4,
        NAMES = 5, INVARIANTS = 6, GUARDS = 7, ASSIGNMENTS = 8, SYNCS = 9;

    /** Holds the id of the current tool. */
    public ObservableHolder toolHolder = new ObservableHolder();

    private Hashtable tools = new Hashtable();
    /**
     * Never null after the constructor, as long as setTool only gets ids put into tools there.
     */
    private EditTool tool;
    private TransitionAdder transitionAdder = new TransitionAdder();
    private boolean editable = true;
    private Template template;

    /** The element picked by the select tool, with the kind it was picked under. */
    private DocumentElement selection;
    /**
     * Meaningful only while selection is non-null; select uses it with findIndex to find the old
     * entry again.
     */
    private int selectionKind;

    /** Each step is a Vector of Changes; edit collects the changes of the step under way. */
    private Stack undoStack = new Stack(), redoStack = new Stack();
    private Vector edit = new Vector();
    /**
     * True while replay applies changes, so onChange does not record them a second time.
     */
    private boolean replaying;

    /** Element whose text is being replaced by setText, and its text before. */
    private Node textOwner;
    private String oldText;

    /**
     * Added to the shown template for insertions, removals and attribute changes; see setTemplate.
     */
    private EventListener changeListener = new EventListener() {
            public final void handleEvent(Event evt) {
                onChange((MutationEvent) evt);
            }
        };

    public TemplateCanvas() {
        super(createPainters());
        tools.put("select-select-tool", new SelectionTool());
        tools.put("select-location-tool", new LocationAdder());
        tools.put("select-transition-tool", transitionAdder);
        tools.put("select-nail-tool", new NailAdder());
        setTool("select-select-tool", false);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

        // The default input map only answers while the canvas has focus; a mouse press requests
        // it.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        getActionMap().put("delete", new AbstractAction() {
                public final void actionPerformed(ActionEvent e) {
                    // Closing first makes the deletion an undo step of its own.
                    closeEdit();
                    if (selection != null) delete(selection);
                }
            });
    }

    private static ElementPainter[] createPainters() {
        Font font = GraphicsElement.FONT;
        // The order must follow the kind constants: entry i is the painter of kind i, e.g. TARGETS
        // is 3 and the TargetHandle is fourth.
        return new ElementPainter[] {
            new StateController(10, INVARIANTS, NAMES),
            new TransitionController(8, GUARDS, ASSIGNMENTS, SYNCS, NAILS, SOURCES, TARGETS) {
                /** The editor emphasizes no transition. */
                public final boolean matches(DocumentElement e) {
                    return false;
                }
            },
            new SourceHandle(7), new TargetHandle(7), new NailHandle(7),
            new TextRenderer(6) {
                /** Only the names of locations are drawn; template names are not. */
                public final int insertElement(LayoutContext store, DocumentElement e) {
                    return e instanceof NameElement &&
                        ((NameElement) e).isInLocation() ? super.insertElement(store, e) : -1;
                }
                public final Font fontFor(DocumentElement e) { return GraphicsElement.FONT; }
                public final Color colorFor(DocumentElement e) { return GraphicsElement.STATE_LABEL_COL; }
                public final Point2D positionFor(DocumentElement e) { return e.getPosition(); }
                public final String textFor(DocumentElement e) { return e.getText(); }
                public final Vector spansFor(DocumentElement e) { return e.getParseErrors(); }
            },
            new StyledNodeFilter(6, 3, font, GraphicsElement.INVARIANT_COL, LOCATIONS),
            new StyledNodeFilter(6, 0, font, GraphicsElement.GUARD_COL, TRANSITIONS),
            new StyledNodeFilter(6, 1, font, GraphicsElement.ASSIGN_COL, TRANSITIONS),
            new StyledNodeFilter(6, 2, font, GraphicsElement.SYNC_COL, TRANSITIONS)};
    }

    /** Makes the tool with the id current; observers of toolHolder are told only when notify. */
    public final void setTool(String id, boolean notify) {
        // The id must be a key of tools; otherwise tool becomes null.
        EditTool next = (EditTool) tools.get(id);
        // Choosing the current tool again keeps its work under way, such as a transition being
        // drawn.
        if (tool != null && tool != next) tool.deactivate();
        tool = next;
        if (notify) toolHolder.setValue(id);
        else toolHolder.value = id;
    }

    public final String currentTool() {
        return (String) toolHolder.value;
    }

    public final void setEditable(boolean allowed) {
        editable = allowed;
        // Drops what the current tool has under way, e.g. a transition being drawn.
        tool.cancel();
    }

    public final void setTemplate(Template t) {
        // The same template again keeps the undo history and the tool's state.
        if (t == template) return;
        String[] types = {"DOMNodeInserted", "DOMNodeRemoved", "DOMAttrModified"};
        for (int i = 0; i < types.length; i++) {
            // Listeners move from the old template to the new one; the capture flag matches, so
            // removal finds them.
            if (template != null) template.removeEventListener(types[i], changeListener, false);
            if (t != null) t.addEventListener(types[i], changeListener, false);
        }
        tool.cancel();
        selection = null;
        // The recorded changes refer to nodes of the old template, so both stacks and the open
        // step are cleared.
        undoStack.removeAllElements();
        redoStack.removeAllElements();
        edit = new Vector();
        template = t;
        setCurrentObject(t);
    }

    public final void refresh() {
        centerContent();
        repaint();
    }

    public final void zoomIn() {
        // Adds 0.25 to the zoom, e.g. 1.0 becomes 1.25.
        setZoom((8 * zoom + 2) / 8);
    }

    public final void zoomOut() {
        // Subtracts 0.25 but never goes below 0.25.
        setZoom(Math.max((8 * zoom - 2) / 8, 0.25));
    }

    public final void resetZoom() {
        setZoom(Main.defaultEditorZoom);
    }

    public final Rectangle2D getDiagramBounds() {
        return getContentBounds();
    }

    /** Puts the XML text of the selected element on the system clipboard. */
    public final void copy() {
        if (selection == null) return;
        // The cast needs a DOM implementation that supports Load and Save.
        LSSerializer serializer = ((DOMImplementationLS) selection.getOwnerDocument()
            .getImplementation()).createLSSerializer();
        // Leaves out the XML declaration, so only the element's markup is copied.
        serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
        StringSelection text = new StringSelection(serializer.writeToString(selection));
        getToolkit().getSystemClipboard().setContents(text, text);
    }

    public final void undo() {
        closeEdit();
        // Closing first makes any open changes the step that is undone. The step moves to the redo
        // stack, then is replayed backward.
        if (!undoStack.isEmpty()) replay((Vector) redoStack.push(undoStack.pop()), false);
    }

    public final void redo() {
        closeEdit();
        // After new changes closeEdit empties the redo stack, so there is nothing left to redo.
        if (!redoStack.isEmpty()) replay((Vector) undoStack.push(redoStack.pop()), true);
    }

    /** Ends the undo step under way; a new step makes the redone ones unreachable. */
    private void closeEdit() {
        if (!edit.isEmpty()) {
            undoStack.push(edit);
            redoStack.removeAllElements();
            edit = new Vector();
        }
    }

    /** Undoes the changes last to first, or redoes them first to last. */
    private void replay(Vector changes, boolean forward) {
        // Highlight and selection are cleared first, since the replay may remove the selected
        // element.
        setSelectedIndex(-1);
        select(-1);
        replaying = true;
        // E.g. with three changes, undo applies 2, 1, 0 and redo 0, 1, 2.
        for (int i = 0; i < changes.size(); i++)
            ((Change) changes.elementAt(forward ? i : changes.size() - 1 - i)).apply(forward);
        replaying = false;
    }

    /**
     * Records the change for undo, and re-lays out the transitions whose course it moves: those of
     * a moved location and the one that gained or lost a nail.
     */
    private void onChange(MutationEvent evt) {
        Node node = (Node) evt.getTarget();
        boolean attribute = evt.getType().equals("DOMAttrModified");
        // Replayed changes and events on the template node itself are not recorded; the re-routing
        // below still runs during replay.
        if (!replaying && node != template) {
            if (node instanceof Text) {
                // setText removes the old text nodes, then inserts one with the new text.
                if (!evt.getType().equals("DOMNodeInserted")) {
                    // Only the first removal for an owner reads its text. DOMNodeRemoved fires
                    // before the removal, so the full old text is still there.
                    if (textOwner != evt.getRelatedNode())
                        oldText = XmlUtil.getText(textOwner = evt.getRelatedNode());
                } else {
                    // Without a removal seen first, the text counts as empty before.
                    edit.addElement(new Change(evt.getRelatedNode(), null,
                            textOwner == evt.getRelatedNode() ? oldText : "",
                            XmlUtil.getText(evt.getRelatedNode())));
                    textOwner = null;
                }
            }
            else if (attribute) {
                // An added attribute had no value before and a removed one has none after; null
                // there makes apply remove it.
                edit.addElement(new Change(node, evt.getAttrName(),
                        evt.getAttrChange() == MutationEvent.ADDITION ? null : evt.getPrevValue(),
                        evt.getAttrChange() == MutationEvent.REMOVAL ? null : evt.getNewValue()));
            }
            else {
                // DOMNodeRemoved fires before removal and DOMNodeInserted after insertion, so in
                // both cases the next sibling marks the node's place.
                edit.addElement(new Change(node, evt.getRelatedNode(), node.getNextSibling(),
                        evt.getType().equals("DOMNodeInserted")));
            }
        }

        // Any attribute change of a location re-routes the transitions that start or end there.
        if (node instanceof Location && attribute) {
            for (Enumeration e = template.getChildren("transition"); e.hasMoreElements();) {
                Transition t = (Transition) e.nextElement();
                if (t.isSourceOf((DocumentElement) node) || t.isTargetOf((DocumentElement) node))
                    refreshTransition(t);
            }
        }
        else if (node instanceof NailElement && !attribute) {
            // Only a nail added or removed re-routes here; its parent is the transition.
            refreshTransition(((NailElement) node).getParentElement());
        }
    }

    private void refreshTransition(DocumentElement t) {
        // The end handles depend on the nails too; TargetHandle aims at the first nail.
        int[] kinds = {TRANSITIONS, SOURCES, TARGETS};
        for (int i = 0; i < kinds.length; i++)
            ((ElementController) getPainter(kinds[i])).refreshElement(getData(template), t);
    }

    /** Mouse events go to the current tool in content coordinates. */
    protected final void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        toolEvent(e);
    }

    protected final void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        toolEvent(e);
    }

    private void toolEvent(MouseEvent e) {
        // Undoes the view's scale and translation; e.g. with scale 2 and translation 10, x 30 on
        // screen is x 10 in content.
        Point2D p = new Point2D.Double(
            (e.getX() - viewTransform.getTranslateX()) / viewTransform.getScaleX(),
            (e.getY() - viewTransform.getTranslateY()) / viewTransform.getScaleY());
        // Events while the tool is disabled are dropped, after the superclass has handled them.
        if (!tool.isEnabled()) return;
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            // Focus makes the Delete binding work; closing the edit starts a new undo step with
            // each press.
            requestFocusInWindow();
            closeEdit();
            tool.mousePressed(e, p);
            break;
        case MouseEvent.MOUSE_RELEASED:
            tool.mouseReleased(e, p);
            break;
        case MouseEvent.MOUSE_CLICKED:
            tool.mouseClicked(e, p);
            break;
        case MouseEvent.MOUSE_MOVED:
            tool.mouseMoved(e, p);
            break;
        case MouseEvent.MOUSE_DRAGGED:
            tool.mouseDragged(e, p);
            break;
        }
    }

    /** Draws the path of a transition being added over the diagram. */
    public final void paint(Graphics g) {
        super.paint(g);
        // Drawn after the diagram, so the path lies on top.
        transitionAdder.paintPath((Graphics2D) g);
    }

    /** Distance of the snap points: SNAP_PER_GRID of them per grid cell. */
    private int snapSize() {
        // Integer division, e.g. spacing 20 with 4 snap points per cell gives 5.
        return gridSpacing / GraphicsElement.SNAP_PER_GRID;
    }

    /** Top element at p that may be selected, or -1. */
    private int elementAt(Point2D p) {
        int index = findTopElementAt(p.getX(), p.getY());
        // An element that cannot be selected counts as nothing, even if it is drawn there.
        return index > -1 && ((DocumentElement) getElementObject(index)).isSelectable() ? index : -1;
    }

    /** Moves the selected flag from the previous selection to the element at index, if any. */
    private void select(int index) {
        // The old entry is found by element and kind instead of a stored index.
        int old = selection == null ? -1 : findIndex(selection, selectionKind);
        if (old > -1) setElementSelected(old, false);
        selection = index < 0 ? null : (DocumentElement) getElementObject(index);
        if (index > -1) {
            selectionKind = getPainterIndex(index);
            setElementSelected(index, true);
        }
    }

    /** Opens the edit dialog of the element; a nail opens the one of its transition. */
    private void edit(DocumentElement e) {
        // Null when the canvas is not inside a JFrame.
        JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
        EditDialog dialog;
        if (e instanceof Location)
            dialog = new LocationEditDialog(frame, e);
        else if (e instanceof Transition)
            dialog = new TransitionEditDialog(frame, e);
        else if (e instanceof NailElement)
            dialog = new TransitionEditDialog(frame, e.getParentElement());
        else if (e instanceof LabelElement)
            dialog = new TextEditDialog(frame, e);
        else
            dialog = new TextFieldEditDialog(frame, e);
        dialog.setVisible(true);
    }

    /**
     * Removes the element. A location takes its transitions with it and stops being the initial
     * one.
     */
    private void delete(DocumentElement e) {
        if (!editable || !e.isRemovable()) return;
        // Highlight and selection are cleared before anything is removed.
        setSelectedIndex(-1);
        select(-1);
        if (e instanceof Location) {
            for (Enumeration ts = template.getChildren("transition"); ts.hasMoreElements();) {
                Transition t = (Transition) ts.nextElement();
                // Transitions go first, so none is left pointing at the removed location.
                if (t.isSourceOf(e) || t.isTargetOf(e)) t.remove();
            }
            ((Location) e).setInitial(false);
        }
        e.remove();
    }

    private void showPopup(MouseEvent e) {
        // Captured now, so the actions act on this element even if the selection changes while the
        // menu is open.
        final DocumentElement element = selection;
        Action editAction = new AbstractAction() {
                public final void actionPerformed(ActionEvent event) {
                    edit(element);
                }
            };
        Action deleteAction = new AbstractAction() {
                public final void actionPerformed(ActionEvent event) {
                    delete(element);
                }
            };
        editAction.setEnabled(editable);
        deleteAction.setEnabled(editable && element.isRemovable());
        // A missing attribute reads as "", so the tag name is shown instead.
        String kind = element.getAttribute("kind");
        new ElementPopupMenu(element, kind.length() > 0 ? kind : element.getTagName(), editAction,
            deleteAction).show(this, e.getX(), e.getY());
    }

    /**
     * Hovering highlights, a press selects, a drag moves a location with its name and labels, a
     * nail or a label, a double click edits and the popup trigger opens the element's menu.
     */
    private final class SelectionTool extends EditTool {
        /**
         * Parallel lists: origins holds the press-time position of the element at the same index
         * in moved.
         */
        private Vector moved = new Vector(), origins = new Vector();
        private Point2D start;
        /**
         * The snapped offset last applied, in content units.
         */
        private int dx, dy;

        public final String getLabel() { return "Select"; }

        public final boolean isEnabled() { return template != null; }

        public final void mouseMoved(MouseEvent e, Point2D p) {
            setSelectedIndex(elementAt(p));
        }

        public final void mousePressed(MouseEvent e, Point2D p) {
            int index = elementAt(p);
            setSelectedIndex(index);
            select(index);
            moved.removeAllElements();
            origins.removeAllElements();
            // Popup triggers come on press on some platforms and on release on others, so both
            // handlers check.
            if (selection != null && e.isPopupTrigger()) {
                showPopup(e);
            }
            else if (selection != null && editable && SwingUtilities.isLeftMouseButton(e) &&
                selection.getPosition() != null) {
                start = p;
                dx = dy = 0;
                moved.addElement(selection);
                // A location's children, such as its name and labels, move along with it.
                if (selection instanceof Location)
                    for (Enumeration c = selection.getChildren(null); c.hasMoreElements();)
                        moved.addElement(c.nextElement());
                for (int i = 0; i < moved.size(); i++)
                    origins.addElement(((DocumentElement) moved.elementAt(i)).getPosition());
            }
        }

        /** The offset moves in whole snap steps; children without a position stay put. */
        public final void mouseDragged(MouseEvent e, Point2D p) {
            if (moved.isEmpty()) return;
            int step = snapSize();
            // E.g. step 5 and a drag of 12 give round(2.4) * 5 = 10, so positions stay whole steps
            // from their origins.
            int x = (int) Math.round((p.getX() - start.getX()) / step) * step,
                y = (int) Math.round((p.getY() - start.getY()) / step) * step;
            // Moves within the same step set no attributes, so they record nothing for undo.
            if (x == dx && y == dy) return;
            dx = x;
            dy = y;
            for (int i = 0; i < moved.size(); i++) {
                GridPoint origin = (GridPoint) origins.elementAt(i);
                if (origin != null)
                    ((DocumentElement) moved.elementAt(i)).setPosition(origin.x + dx, origin.y + dy);
            }
        }

        public final void mouseReleased(MouseEvent e, Point2D p) {
            // Ends the drag; drags before the next press move nothing.
            moved.removeAllElements();
            if (selection != null && e.isPopupTrigger()) showPopup(e);
        }

        public final void mouseClicked(MouseEvent e, Point2D p) {
            if (e.getClickCount() == 2 && selection != null && editable) edit(selection);
        }
    }

    /**
     * A press on a free place adds a location there, snapped to the grid. The template's first
     * location becomes its initial one.
     */
    private final class LocationAdder extends EditTool {
        public final String getLabel() { return "Add location"; }

        public final boolean isEnabled() { return editable && template != null; }

        public final void mousePressed(MouseEvent e, Point2D p) {
            // A press on an existing location adds nothing.
            if (!SwingUtilities.isLeftMouseButton(e) ||
                findElementAtKind(p.getX(), p.getY(), LOCATIONS) > -1) return;
            TalvitecDocument doc = template.getDocument();
            Location location = (Location) doc.createElement("location");
            location.setAttribute("id", doc.nextFreeId());
            location.setPosition((int) p.getX(), (int) p.getY());
            // Snapped after positioning and before insertion, so the inserted node is already on
            // the grid.
            location.traverse(new GridSnapVisitor(snapSize()));
            DocumentElement init = template.getChildElement("init");
            // The template must have an init child; locations are inserted before it, so init
            // stays after them.
            template.insertBefore(location, init);
            // An empty ref means there is no initial location yet, so the first location added
            // takes that role.
            if (init.getAttribute("ref").length() == 0) location.setInitial(true);
        }
    }

    /**
     * A press on a location picks the source, presses on free places add nails, and a press on a
     * location adds the transition from the source through the nails to it. Another button
     * drops the transition under way.
     */
    private final class TransitionAdder extends EditTool {
        private Location source;
        private Vector nails = new Vector();
        private Point2D mouse;

        public final String getLabel() { return "Add transition"; }

        public final boolean isEnabled() { return editable && template != null; }

        public final void cancel() {
            source = null;
            nails.removeAllElements();
            repaint();
        }

        public final void deactivate() {
            cancel();
        }

        public final void mouseMoved(MouseEvent e, Point2D p) {
            setSelectedIndex(findElementAtKind(p.getX(), p.getY(), LOCATIONS));
            mouse = p;
            // Repainting only matters while a path is drawn.
            if (source != null) repaint();
        }

        public final void mousePressed(MouseEvent e, Point2D p) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                cancel();
                return;
            }
            int index = findElementAtKind(p.getX(), p.getY(), LOCATIONS);
            if (source == null) {
                // Presses on free places are ignored until a source is picked.
                if (index > -1) source = (Location) getElementObject(index);
            }
            else if (index < 0) {
                // Stored unsnapped in content coordinates; addTransition snaps them.
                nails.addElement(p);
            }
            else {
                // The target may be the source itself, which gives a self-loop.
                addTransition((DocumentElement) getElementObject(index));
                cancel();
            }
        }

        /**
         * Nails are snapped to the grid; a self-loop without nails gets the two of LayoutVisitor.
         */
        private void addTransition(DocumentElement target) {
            TalvitecDocument doc = template.getDocument();
            Transition transition = (Transition) doc.createElement("transition");
            transition.appendChild(doc.createElement("source"));
            transition.appendChild(doc.createElement("target"));
            transition.setSource(source);
            transition.setTarget(target);
            for (int i = 0; i < nails.size(); i++) {
                Point2D p = (Point2D) nails.elementAt(i);
                DocumentElement nail = (DocumentElement) doc.createElement("nail");
                nail.setPosition((int) p.getX(), (int) p.getY());
                transition.appendChild(nail);
            }
            // Layout runs before snapping, so nails that LayoutVisitor adds are snapped too.
            transition.traverse(new LayoutVisitor());
            transition.traverse(new GridSnapVisitor(snapSize()));
            // Everything is built before this, so the template hears one insertion and undo
            // records one change.
            template.appendChild(transition);
        }

        /** The line from the source through the nails to the mouse. */
        final void paintPath(Graphics2D g) {
            if (source == null || mouse == null) return;
            // A copy, so the transform and color stay off the graphics used elsewhere; it is
            // disposed below.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.transform(viewTransform);
            g2.setColor(GraphicsElement.TRANS_COL);
            Point2D from = source.getPosition();
            // One line more than there are nails, the last to the mouse; e.g. two nails draw three
            // lines.
            for (int i = 0; i <= nails.size(); i++) {
                Point2D to = i < nails.size() ? (Point2D) nails.elementAt(i) : mouse;
                g2.draw(new Line2D.Double(from, to));
                from = to;
            }
            g2.dispose();
        }
    }

    /** A press on a transition adds a nail there, in the segment that was hit. */
    private final class NailAdder extends EditTool {
        public final String getLabel() { return "Add nail"; }

        public final boolean isEnabled() { return editable && template != null; }

        public final void mouseMoved(MouseEvent e, Point2D p) {
            setSelectedIndex(findElementAtKind(p.getX(), p.getY(), TRANSITIONS));
        }

        public final void mousePressed(MouseEvent e, Point2D p) {
            int index = findElementAtKind(p.getX(), p.getY(), TRANSITIONS);
            if (index < 0 || !SwingUtilities.isLeftMouseButton(e)) return;
            DocumentElement transition = (DocumentElement) getElementObject(index);
            int segment = ((TransitionController) getPainter(TRANSITIONS)).segmentAt(transition, p.getX(), p.getY());
            // Segment k ends at the k-th nail, so the new nail goes before it; after the last
            // segment it is appended.
            Enumeration nails = transition.getChildren("nail");
            // E.g. segment 0 puts the new nail before the first one; with one nail, segment 1
            // appends it.
            for (int k = 0; k < segment && nails.hasMoreElements(); k++) nails.nextElement();
            Node before = nails.hasMoreElements() ? (Node) nails.nextElement() : null;
            DocumentElement nail = (DocumentElement) template.getDocument().createElement("nail");
            nail.setPosition((int) p.getX(), (int) p.getY());
            nail.traverse(new GridSnapVisitor(snapSize()));
            // A null before appends the nail at the end.
            transition.insertBefore(nail, before);
        }
    }

    /**
     * One recorded change of the template: a node inserted or removed (parent set), or an
     * attribute (name set) or the text (name null) given another value, null meaning absent.
     */
    private static final class Change {
        /**
         * For a node change, next is where the node goes back: the sibling it stood before, or
         * null for the end.
         */
        private Node node, parent, next;
        private boolean inserted;
        private String name, before, after;

        Change(Node node, Node parent, Node next, boolean inserted) {
            this.node = node;
            this.parent = parent;
            this.next = next;
            this.inserted = inserted;
        }

        Change(Node node, String name, String before, String after) {
            this.node = node;
            this.name = name;
            this.before = before;
            this.after = after;
        }

        /** Redoes the change when forward, otherwise undoes it. */
        final void apply(boolean forward) {
            String value = forward ? after : before;
            // Removes when undoing an insertion or redoing a removal.
            if (parent != null && inserted != forward) {
                parent.removeChild(node);
            }
            else if (parent != null) {
                parent.insertBefore(node, next);
                reindex(node);
            }
            else if (name == null) {
                ((DocumentElement) node).setText(value);
            }
            else if (value == null) {
                ((Element) node).removeAttribute(name);
            }
            else {
                ((Element) node).setAttribute(name, value);
            }
        }

        /**
         * Enters the ids and refs of a subtree put back into the document in the document's
         * indexes again; removal took the refs out, and a new element may have taken an id.
         */
        private static void reindex(Node n) {
            if (n instanceof DocumentElement) {
                DocumentElement e = (DocumentElement) n;
                if (e.hasAttribute("id")) e.getDocument().putIdentifier(e.getId(), e);
                if (e.hasAttribute("ref")) e.getDocument().registerRef(e.getAttribute("ref"), e);
            }
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) reindex(c);
        }
    }
}
