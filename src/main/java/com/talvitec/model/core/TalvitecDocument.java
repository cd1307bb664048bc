/*
 * Builds and tracks a DOM document for a system model. createElement turns each of seventeen known
 * tag names into its own element class and rejects any other name. The document also keeps a
 * version counter, a generator of unused "idN" identifiers, an index from each referenced
 * identifier to the elements whose ref names it, and a side table of values per node. A capturing
 * listener drops removed elements from the reference index, and importNode renumbers the ids and
 * refs of copied subtrees through the same generator so they cannot clash with existing
 * identifiers. Visitors enter either at the document or at its root element.
 */
package com.talvitec.model.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

import unnamed.CommittedElement;
import unnamed.DocumentElement;
import unnamed.ImportsElement;
import unnamed.InitElement;
import unnamed.InstantiationElement;
import unnamed.LabelElement;
import unnamed.Location;
import unnamed.SourceElement;
import unnamed.NailElement;
import unnamed.ParameterElement;
import unnamed.NameElement;
import unnamed.SystemDeclaration;
import unnamed.SystemElement;
import unnamed.NtaElement;
import unnamed.Template;
import unnamed.TargetElement;
import unnamed.Transition;
import unnamed.UrgentElement;
import unnamed.ElementVisitor;

/**
 * System document. Supports fast lookup of IDs and references.
 */
public class TalvitecDocument extends DocumentImpl {
    /** Version number of the document. */
    public int version = 1;

    /**
     * Maps an identifier string to the list of elements whose ref attribute holds it; registering
     * the same element twice puts it in the list twice, and lists left empty stay in the map.
     */
    private HashMap refs = new HashMap();
    private final EventListener refListener = new EventListener() {
        // Runs for every node removal in the document because the listener is registered in
        // capture phase; the iterator's root is the removed node itself, so that element and all
        // its element descendants are visited.
        public final void handleEvent(Event e) { // handle node removes
            Node until = (Node)e.getTarget();
            NodeIterator w =
                createNodeIterator(until, NodeFilter.SHOW_ELEMENT, null, false);

            // The cast assumes every element in the tree is a DocumentElement, which holds for
            // every element made by this document's createElement.
            DocumentElement el = (DocumentElement)w.nextNode();
            while (el != null) {
                String ref = el.getAttribute("ref");
                // DOM getAttribute returns an empty string for an absent attribute, so the length
                // test skips elements that have no ref.
                if (ref.length() > 0) unregisterRef(ref, el);
                el = (DocumentElement)w.nextNode();
            }
        }
    };

    {
        // An instance initializer, so both constructors attach the listener before any node can be
        // removed.
        addEventListener("DOMNodeRemoved", refListener, true);
    }

    public TalvitecDocument(DocumentType doctype) {
        super(doctype);
    }

    public TalvitecDocument() {
        super();
    }

    /**
     * Only ever grows; nextFreeId moves it past taken ids, so this counter never hands out the
     * same number twice, even after an id is freed.
     */
    private int nextId = 0;

    /**
     * Maps each tag name to a small code used by the switch in createElement; a name that is not
     * in this map makes createElement throw.
     */
    private static Map TAG_CODES = new HashMap();
    static {
        TAG_CODES.put("nta", new Integer(1));
        TAG_CODES.put("imports", new Integer(2));
        TAG_CODES.put("declaration", new Integer(3));
        TAG_CODES.put("template", new Integer(4));
        TAG_CODES.put("name", new Integer(5));
        TAG_CODES.put("parameter", new Integer(6));
        TAG_CODES.put("location", new Integer(7));
        TAG_CODES.put("init", new Integer(8));
        TAG_CODES.put("urgent", new Integer(9));
        TAG_CODES.put("committed", new Integer(10));
        TAG_CODES.put("transition", new Integer(11));
        TAG_CODES.put("source", new Integer(12));
        TAG_CODES.put("target", new Integer(13));
        TAG_CODES.put("label", new Integer(14));
        TAG_CODES.put("nail", new Integer(15));
        TAG_CODES.put("instantiation", new Integer(16));
        TAG_CODES.put("system", new Integer(17));
    }

    public final Element createElement(String tagName) throws DOMException {
        Integer typeCode = (Integer)TAG_CODES.get(tagName);
        // Unknown names fail here with NOT_SUPPORTED_ERR instead of producing a generic element.
        if (typeCode == null)
            throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
                                   "unknown tag");

        switch (typeCode.intValue()) {
        case 1: // nta
            return new NtaElement(this);
        case 2: // imports
            return new ImportsElement(this);
        case 3: // declaration
            return new SystemDeclaration(this);
        case 4: // template
            return new Template(this);
        case 5: // name
            return new NameElement(this);
        case 6: // parameter
            return new ParameterElement(this);
        case 7: // location
            return new Location(this);
        case 8: // init
            return new InitElement(this);
        case 9: // urgent
            return new UrgentElement(this);
        case 10: // committed
            return new CommittedElement(this);
        case 11: // transition
            return new Transition(this);
        case 12: // source
            return new SourceElement(this);
        case 13: // target
            return new TargetElement(this);
        case 14: // label
            return new LabelElement(this);
        case 15: // nail
            return new NailElement(this);
        case 16: // instantiation
            return new InstantiationElement(this);
        case 17: // system
            return new SystemElement(this);
        default:
                // Reached only for a code that is in TAG_CODES but has no case above.
                return new DocumentElement(this, tagName);
        }
    }

    /**
     * Returns a free identifier of the form idX where X is a number.
     */
    public final String nextFreeId() {
        // Example: with nextId at 0 and elements id0 and id1 present, the loop stops at 2, the
        // method returns "id2" and leaves nextId at 3. Only ids that getElementById can find count
        // as taken.
        while (
            getElementById("id" +
                           Integer.toString(nextId)) != null)
            nextId ++;
        return "id" + Integer.toString(nextId ++);
    }

    /** Implements the visitor pattern by passing this document to the
     * visitor. */
    public final void accept(ElementVisitor v) throws Exception {
        v.visitDocument(this);
    }

    /** Like accept, but reports checked exceptions to the visitor. */
    public final void acceptOrReport(ElementVisitor v) {
        try {
            accept(v);
        }
        catch (RuntimeException rx) {
            // Runtime exceptions pass through unchanged; only checked exceptions from the visitor
            // are handed to its handleException.
            throw rx;
        }
        catch (Exception x) {
            v.handleException(x);
        }
    }

    /** Like accept, but starts at the root element. */
    public final void acceptRoot(ElementVisitor v) throws Exception {
        ((DocumentElement)getDocumentElement()).accept(v);
    }

    /** Like acceptRoot, but reports checked exceptions to the visitor. */
    public final void acceptRootOrReport(ElementVisitor v) {
        try {
            acceptRoot(v);
        }
        catch (RuntimeException rx) {
            // Same split as acceptOrReport: unchecked exceptions are rethrown, checked ones are
            // reported to the visitor.
            throw rx;
        }
        catch (Exception x) {
            v.handleException(x);
        }
    }

    // Versioning -----------------------------------------------------------

    /** Increments the version number. */
    public final void bumpVersion() {
        version ++;
    }

    // Clone ----------------------------------------------------------------

    public final Node cloneNode(boolean deep) {
        // The copy is a fresh TalvitecDocument, so its version starts at 1 from the field
        // initializer.
        TalvitecDocument n = new TalvitecDocument();
        // The inherited two-argument cloneNode copies this document's content into n; this method
        // does not copy the reference index or the id counter, which start empty and at zero in
        // the copy.
        cloneNode(n, deep);
        return n;
    }

    /**
     * Returns the new id already chosen for an old id during this import, or draws a fresh one
     * from nextFreeId and remembers it. An id and every ref to it therefore get the same new value
     * in whatever order they are met. Example: meeting ref "a" first maps it to, say, "id4", and
     * the element with id "a" met later also gets "id4".
     */
    private String idFor(String id, Map map) {
        String cloneId = (String)map.get(id);
        if (cloneId == null) {
            cloneId = nextFreeId();
            map.put(id, cloneId);
        }
        return cloneId;
    }

    public final Node importNode(Node importedNode, boolean deep) {
        Node clone = super.importNode(importedNode, deep);
        // The old-to-new map is local to one import, so separate imports never share mappings.
        HashMap map = new HashMap();

        // The walk starts at the clone, so its own id or ref is renumbered too.
        Node n = clone;
        while (n != null) {
            if (n instanceof DocumentElement) {
                DocumentElement el = (DocumentElement)n;
                // An element with an id has only its id renumbered; because of the else, a ref on
                // the same element is left as it is.
                if (el.hasAttribute("id")) {
                    Attr id = el.getAttributeNode("id");
                    String ident = idFor(id.getValue(), map);
                    id.setValue(ident);
                    // Makes the new id findable by getElementById, so later nextFreeId calls also
                    // treat it as taken.
                    putIdentifier(ident, el);
                }
                else if (el.hasAttribute("ref")) {
                    Attr ref = el.getAttributeNode("ref");
                    // The element is unregistered before the value changes, because the index is
                    // keyed by the old string.
                    unregisterRef(ref.getValue(), el);
                    ref.setValue(idFor(ref.getValue(), map));
                    registerRef(ref.getValue(), el);
                }
            }

            // Walks the tree in pre-order without recursion: go to the first child, else to the
            // next sibling, else climb until an ancestor has a next sibling. Reaching the clone
            // while climbing ends the walk, so nodes outside the imported subtree are never
            // touched.
            Node toNext = n.getFirstChild();
            while (toNext == null) {
                if (n == clone) break;
                toNext = n.getNextSibling();
                if (toNext == null) n = n.getParentNode();
                else n = toNext;
            }
            n = toNext;
        }

        return clone;
    }

    // Identifiers and references -------------------------------------------

    public final void unregisterRef(String key, DocumentElement ref) {
        // Removes one occurrence; an unknown key, or an element not in the list, is ignored.
        Collection refs0 = (Collection)refs.get(key);
        if (refs0 != null) refs0.remove(ref);
    }

    public final void registerRef(String key, DocumentElement ref) {
        Collection refs0 = (Collection)refs.get(key);
        if (refs0 == null) {
            refs0 = new ArrayList();
            refs.put(key, refs0);
        }
        refs0.add(ref);
    }

    /**
     * Returns null for an identifier that was never registered; otherwise it returns the stored
     * list itself, which later register and unregister calls change.
     */
    public final Collection refsOf(String key) {
        return (Collection)refs.get(key);
    }

    // Handling of non-tracked data items -----------------------------------
    private HashMap userData;

    /**
     * Values live in a map keyed by node and then by key, created on the first non-null put; both
     * lookups return null when nothing was stored.
     */
    public final Object getData(Node node, String key) {
        if (userData == null) return null;

        HashMap data = (HashMap)userData.get(node);
        if (data == null) return null;

        return data.get(key);
    }

    public final Object putData(Node node, String key, Object value) {
        // A null value removes the entry and returns what it replaced; the node's inner map stays
        // even when it becomes empty.
        if (value == null) {
            if (userData == null) return null;

            HashMap data = (HashMap)userData.get(node);
            if (data == null) return null;

            Object replaced = data.remove(key);

            if (replaced == null) return null;
            else return replaced;
        }
        else {
            // Both branches make sure an inner map exists for the node, so the lookup below finds
            // one.
            if (userData == null) {
                userData = new HashMap();

                HashMap data = new HashMap();
                userData.put(node, data);
            }
            else {
                HashMap data = (HashMap)userData.get(node);
                if (data == null) {
                    data = new HashMap();
                    userData.put(node, data);
                }
            }

            HashMap data = (HashMap)userData.get(node);
            // Returns the previous value for this node and key, or null if there was none.
            return data.put(key, value);
        }
    }

}
