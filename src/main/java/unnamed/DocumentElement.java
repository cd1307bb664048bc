package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;

/**
 * Base of every element of a model document. Gives the tree walks of the visitors, access to
 * children by tag, the position, the text and the parse errors of the element.
 */
public class DocumentElement extends ElementImpl {
    /**
     * Filled by addError and emptied by refreshState. Each change fires TALVITECErrorsChanged.
     */
    private Vector parseErrors = new Vector();

    public DocumentElement(TalvitecDocument document, String tagName) {
        super(document, tagName);
    }

    /** Any tag without an element class of its own is a plain node to the visitor. */
    public void accept(ElementVisitor visitor) throws Exception {
        visitor.visitNode(this);
    }

    /** Accepts the visitor on this element; checked exceptions go to the visitor. */
    public final void traverse(ElementVisitor visitor) {
        // Runtime exceptions pass through unchanged; only checked ones go to handleException.
        try {
            accept(visitor);
        } catch (RuntimeException rx) {
            throw rx;
        } catch (Exception x) {
            visitor.handleException(x);
        }
    }

    /** Accepts the visitor on each child element; checked exceptions go to the visitor. */
    public final void visitChildren(ElementVisitor visitor) {
        // The children are listed before the walk starts, so a visitor that adds or removes
        // children does not change which ones are visited.
        Enumeration children = getChildren(null);
        while (children.hasMoreElements())
            ((DocumentElement)children.nextElement()).traverse(visitor);
    }

    /** Accepts the visitor on the children whose tag is one of tags, in document order. */
    public final void acceptNamed(ElementVisitor visitor, String[] tags) throws Exception {
        // Unlike visitChildren, this throws a checked exception to the caller instead of passing
        // it to handleException.
        for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof DocumentElement && hasTag(n, tags))
                ((DocumentElement)n).accept(visitor);
    }

    private static boolean hasTag(Node n, String[] tags) {
        for (int i = 0; i < tags.length; i++)
            if (tags[i].equals(n.getNodeName())) return true;
        return false;
    }

    /** First child element with the tag, or null. */
    public final DocumentElement getChildElement(String tag) {
        return findFirstChild(new String[] {tag});
    }

    /** First child element whose tag is in tags, or null. */
    public final DocumentElement findFirstChild(String[] tags) {
        for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof DocumentElement && hasTag(n, tags))
                return (DocumentElement)n;
        return null;
    }

    /** The child elements with the tag (all of them for null), taken when called. */
    public final Enumeration getChildren(String tag) {
        // This is a snapshot, and later changes to the children do not show in it.
        Vector children = new Vector();
        for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof DocumentElement && (tag == null || tag.equals(n.getNodeName())))
                children.addElement(n);
        return children.elements();
    }

    public final DocumentElement getParentElement() {
        Node parent = getParentNode();
        return parent instanceof DocumentElement ? (DocumentElement)parent : null;
    }

    public final TalvitecDocument getDocument() {
        return (TalvitecDocument)getOwnerDocument();
    }

    public final String getId() {
        return getAttribute("id");
    }

    /** The element whose id is this element's "ref", or null. */
    public final DocumentElement getReference() {
        return (DocumentElement)XmlUtil.resolveRef(this);
    }

    /** Keeps the document's indexes of ids and refs up to date. */
    public void setAttribute(String name, String value) {
        // The old ref is unregistered before the change, while getAttribute still returns it.
        if (name.equals("ref")) getDocument().unregisterRef(getAttribute(name), this);
        super.setAttribute(name, value);
        // The new id or ref is registered after the attribute holds it.
        if (name.equals("id")) getDocument().putIdentifier(value, this);
        else if (name.equals("ref")) getDocument().registerRef(value, this);
    }

    public void removeAttribute(String name) {
        // Unregistering comes first, while the old ref can still be read.
        if (name.equals("ref")) getDocument().unregisterRef(getAttribute(name), this);
        super.removeAttribute(name);
    }

    /** The position from the x and y attributes, or null when there are none. */
    public final GridPoint getPosition() {
        // Both attributes must be present. A value that is not a number throws
        // NumberFormatException.
        if (!hasAttribute("x") || !hasAttribute("y")) return null;
        return new GridPoint(Integer.parseInt(getAttribute("x")), Integer.parseInt(getAttribute("y")));
    }

    public final void setPosition(int x, int y) {
        setAttribute("x", Integer.toString(x));
        setAttribute("y", Integer.toString(y));
    }

    /** The text held directly by this element. */
    public final String getText() {
        return XmlUtil.getText(this);
    }

    public final void setText(String text) {
        // Every direct text child is removed, so afterwards the element holds a single text node.
        // Child elements stay.
        Node n = getFirstChild();
        while (n != null) {
            Node next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE) removeChild(n);
            n = next;
        }
        appendChild(getOwnerDocument().createTextNode(text));
        // The error spans of the last check were for the old text.
        refreshState();
        fire("TALVITECTextChanged");
    }

    private void fire(String type) {
        Event event = getDocument().createEvent("Events");
        // The event bubbles and cannot be cancelled, so ancestors and the document hear it too.
        event.initEvent(type, true, false);
        dispatchEvent(event);
    }

    /** The display name of the parent; null for an element that is not inside another. */
    public String getDisplayName() {
        DocumentElement parent = getParentElement();
        return parent == null ? null : parent.getDisplayName();
    }

    /** The ParseErrors of the last syntax check. */
    public final Vector getParseErrors() {
        // This is the list itself, so changing it directly fires no event.
        return parseErrors;
    }

    public final void addError(ParseError error) {
        parseErrors.addElement(error);
        fire("TALVITECErrorsChanged");
    }

    /** Clears the errors of an earlier check. */
    public final void refreshState() {
        // An event fires only when there were errors, so clearing an empty list is silent.
        if (!parseErrors.isEmpty()) {
            parseErrors.removeAllElements();
            fire("TALVITECErrorsChanged");
        }
    }

    /** Detaches this element from its parent. */
    public final void remove() {
        Node parent = getParentNode();
        // An element that is already detached is left as it is.
        if (parent != null) parent.removeChild(this);
    }

    public boolean isRemovable() {
        return true;
    }

    public boolean isSelectable() {
        return true;
    }
}
