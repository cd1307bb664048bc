/*
 * Loads option definitions from an XML resource on the class path, keeps them both in file order
 * and by key, and adds their menu items to a menu bar. Menu items change values through the static
 * setter, which applies the rules linking trace, representation and reuse, and fireChanged then
 * tells the listeners. serialize writes every current value as text.
 */
package unnamed;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.event.EventListenerList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public final class OptionsMenuModel
{
	private EventListenerList listeners = new EventListenerList();
	private Vector options = new Vector();
	private Map optionsByName = new HashMap();

	public OptionsMenuModel(){
		try {
		URL url = ClassLoader.getSystemResource("com/talvitec/resource/options.xml");
		DocumentBuilderFactory docbuilderfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docbuilder;
		Document document = (docbuilder = docbuilderfactory.newDocumentBuilder()).parse(url.toString());
		NodeIterator iterator;
		// Only elements are visited.
		Node node = (iterator = ((DocumentTraversal)document).createNodeIterator(document.getDocumentElement(), NodeFilter.SHOW_ELEMENT, null, false)).nextNode();
		while(node != null){
			if(node.getNodeName().equals("option")){
				Element elem = (Element)node;
				String s;
				OptionItem it;
				// Options whose type is neither choice nor boolean are skipped.
				if("choice".equals(s = elem.getAttribute("type"))){
					ChoiceOption chItem;
					it = chItem = new ChoiceOption(this, elem.getAttribute("name"), elem.getAttribute("display"), elem.getAttribute("default"));
					// The choice elements must follow their option directly; the document may end
					// after them.
					node = iterator.nextNode();
					while(node != null && node.getNodeName().equals("choice")){
						Element childElem = (Element)node;
						chItem.addChoice(childElem.getAttribute("name"), childElem.getAttribute("display"));
						node = iterator.nextNode();
					}
					options.add(it);
					optionsByName.put(it.getKey(), it);
					// The node already points at the first element after the choices, so the usual
					// advance at the end of the loop is skipped.
					continue;
				}
				if("boolean".equals(s)){
					it = new BooleanOption(this, elem.getAttribute("name"), elem.getAttribute("display"), elem.getAttribute("default"));
					options.add(it);
					optionsByName.put(it.getKey(), it);
				}
			}
			node = iterator.nextNode();
		}
	   }
	   catch(Exception exception){
		   // Any failure, including a missing resource, stops loading; options read before the
		   // failure stay, and the rest of the model works with them.
		   System.err.println("error: Cannot read options specification");
	   }
	}

	public final void addMenuItems(JMenuBar bar){
		// The bar must already hold at least five menus; one item per option goes into the fifth
		// menu, in file order.
		JMenu menu = (JMenu)bar.getSubElements()[4];
		for(Iterator iterator = options.iterator(); iterator.hasNext(); menu.add(((OptionItem)iterator.next()).getMenuItem()));
	}

	public final void addListener(OptionListener optionlistener) {
		listeners.add(OptionListener.class, optionlistener);
	}

	public final void fireChanged(ModelHolder modelholder) {
		Object aobj[] = listeners.getListenerList();
		for(int i = aobj.length - 2; i >= 0; i -= 2)
			if(aobj[i] == OptionListener.class)
				((OptionListener)aobj[i + 1]).optionChanged(modelholder);

	}

	public final boolean isTraceEnabled() {
		// A missing trace option reads as the empty string, which is not "0", so tracing then
		// counts as enabled.
		if(!getValue("trace").equals("0"))
			return true;
		return false;
	}

	public final String getValue(String key){
		OptionItem item;
		if((item = (OptionItem)optionsByName.get(key)) != null)
			return item.value;
		return "";
	}

	private void setValue(String key, String value){
		OptionItem item = (OptionItem)optionsByName.get(key);
		item.setValue(value);
		// Keeps pairs of options compatible: turning trace on clears representation "3",
		// representation "3" turns trace off, and representation "2" and reuse "1" exclude each
		// other, with the option just set winning. Each forced value is "0", which matches no
		// rule, so the recursion stops after one step.
		if(key.equals("trace") && !value.equals("0")){
			if(getValue("representation").equals("3"))
				setValue("representation", "0");
		}else
			if(key.equals("representation") && value.equals("3")){
				if(!getValue("trace").equals("0"))
					 setValue("trace", "0");
			}else
				if(key.equals("representation") && value.equals("2")){
					if(getValue("reuse").equals("1"))
						setValue("reuse", "0");
				}else
			if(key.equals("reuse") && value.equals("1") && getValue("representation").equals("2"))
				setValue("representation", "0");
	}

	public final String serialize(){
		// Writes one "key value" line per option in file order, with no newline after the last,
		// for example "trace 0\nreuse 1"; with no options the result is an empty string.
		StringBuffer buffer = new StringBuffer();
		Iterator iterator = options.iterator();
		while(iterator.hasNext()){
			OptionItem item = (OptionItem)iterator.next();
			buffer.append(item.getKey());
			buffer.append(' ');
			buffer.append(item.value);
			if(iterator.hasNext())
				buffer.append('\n');
		}
		return buffer.toString();
	}

	// Gives the option menu items access to the private setter.
	public static final void setValue(OptionsMenuModel model, String key, String value) {
		model.setValue(key, value);
	}
}
