/*
 * Static DOM helpers. getText joins the direct text children of a node, and getNameChildText
 * applies it to the first child element named "name". resolveRef looks up the value of the "ref"
 * attribute as an element id in the owning document.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public final class XmlUtil {
    
    private XmlUtil() {
    }

    /**
     * Joins the direct text children only; text inside nested elements is skipped.
     */
    public static final String getText(Node node) {
        StringBuffer stringbuffer = new StringBuffer();
        NodeList nodelist = node.getChildNodes();

        // Only nodes of type TEXT_NODE count, so CDATA sections are skipped as well. For example,
        // <a>x<b>y</b>z</a> gives "xz".
        for (int i = 0; i < nodelist.getLength(); i++) {
            Node node1 = nodelist.item(i);
            if (node1.getNodeType() == Node.TEXT_NODE)
                stringbuffer.append(((Text) node1).getData());
        }
        return stringbuffer.toString();
    }

    public static final String getNameChildText(Node node) {
        NodeList nodelist = node.getChildNodes();

        // Returns the text of the first element child named "name". It returns null when there is
        // none, and an empty string when that element has no text.
        for (int i = 0; i < nodelist.getLength(); i++) {
            Node node1 = nodelist.item(i);
            if (node1.getNodeType() == Node.ELEMENT_NODE) {
                String s = node1.getNodeName();
                if ("name".equals(s))
                    return getText(node1);
            }
        }
        return null;
    }

    public static final Element resolveRef(Element element) {
        String s = element.getAttribute("ref");
        if (s == null) {
            return null;
        } else {
			// The owning document has to be a TalvitecDocument, or the cast throws.
			TalvitecDocument document = (TalvitecDocument) element.getOwnerDocument();
            return document.getElementById(s);
        }
    }
}
