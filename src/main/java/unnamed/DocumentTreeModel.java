/*
 * Adapts the document held in an observable holder to a Swing tree model whose root is a
 * project-name node over the document element, and each row delegates to its node. Document events
 * become tree events: a text change on a template's name element reports that template's row as
 * changed, and inserting or removing a template rebuilds the whole tree. A new document in its
 * holder moves the listeners and rebuilds the tree. A change in the file holder reports only the
 * root row as changed.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

public final class DocumentTreeModel implements TreeModel
{
	private EventListenerList listenerList = new EventListenerList();
	private ObservableHolder documentHolder;
	private ObservableHolder fileHolder;
	private ObservableHolder selectionHolder;
	public ModelTreeNode rootNode;
	private EventListener nodeInsertListener = new EventListener(){
		public final void handleEvent(Event evt) {
			if(evt.getTarget() instanceof Template){
				// The rebuild replaces the root, so the selection is saved first and set back
				// afterwards; the removal listener does not restore the selection.
				Object oldValue = selectionHolder.value;
				rebuildRoot();
				selectionHolder.setValue(oldValue);
			}
		}
	};
	private EventListener nodeRemoveListener = new DocumentNodeListener(this);
	private EventListener textChangeListener = new EventListener(){
		public final void handleEvent(Event evt) {
			Node target;
			// Only a text change on a NameElement directly under a Template counts, and
			// only that template's row is reported as changed.
			if((target = (Node)evt.getTarget()) instanceof NameElement && target.getParentNode() instanceof Template){
				TreePath path = pathTo(target.getParentNode());
				fireNodesChanged(new TreeModelEvent(this, path));
			}
		}
	};

	public DocumentTreeModel(ObservableHolder documentHolder, ObservableHolder selectionHolder, ObservableHolder fileHolder){
		this.documentHolder = documentHolder;
		this.fileHolder = fileHolder;
		this.selectionHolder = selectionHolder;
		documentHolder.addObserver(new Observer(){
			public final void update(Observable ohb, Object oParam1) {
				setDocument((TalvitecDocument)oParam1);
			}
	   });
		fileHolder.addObserver(new Observer(){
			public final void update(Observable ohb, Object oParam1) {
				onNameChanged((String)oParam1);
			}
	   });
		// Builds the first tree from whatever the document holder already holds; because the
		// argument is null, no listeners are removed.
		setDocument(null);
	}

	public final Object getRoot() {
		return rootNode;
	}

	private void rebuildRoot(){
		TalvitecDocument doc = (TalvitecDocument)documentHolder.value;
		Element root = doc == null ? null : doc.getDocumentElement();
		rootNode = new ProjectName((NtaElement)root, fileHolder);
		// The root object is replaced, so listeners are told that the whole structure changed and
		// not just one row.
		fireStructureChanged(new TreeModelEvent(rootNode, new TreePath(rootNode)));
	}

	public final boolean isLeaf(Object object) {
		ModelTreeNode node = (ModelTreeNode)object;
		if(node.getChildCount() > 0)
			return false;
		return true;
	}

	public final int getChildCount(Object object) {
		ModelTreeNode node = (ModelTreeNode)object;
		return node.getChildCount();
	}

	public final Object getChild(Object object, int i) {
		ModelTreeNode node = (ModelTreeNode)object;
		return node.getChild(i);
	}

	public final int getIndexOfChild(Object object, Object object1) {
		ModelTreeNode node = (ModelTreeNode)object;
		return node.indexOfChild((ModelTreeNode)object1);
	}

	public final void valueForPathChanged(TreePath treepath, Object object) {
		Object obj = treepath.getLastPathComponent();
		// Only template rows can be renamed, and edits on any other row are ignored.
		if(obj instanceof ModelTreeNode){
			Node node = ((ModelTreeNode)obj).node;
			if(node instanceof Template)
			   ((Template)node).setName(object.toString());
		}
	}

	private void setDocument(TalvitecDocument doc){
		if(doc != null){
			doc.removeEventListener("TALVITECTextChanged", textChangeListener, false);
			doc.removeEventListener("DOMNodeInserted", nodeInsertListener, false);
			doc.removeEventListener("DOMNodeRemoved", nodeRemoveListener, false);
		}
		// The listeners go on the document currently in the holder, one for each of three event
		// types, without capturing.
		if((doc = (TalvitecDocument)documentHolder.value) != null){
			doc.addEventListener("TALVITECTextChanged", textChangeListener, false);
			doc.addEventListener("DOMNodeInserted", nodeInsertListener, false);
			doc.addEventListener("DOMNodeRemoved", nodeRemoveListener, false);
		}
		rebuildRoot();
	}

	private void onNameChanged(String s){
		fireNodesChanged(new TreeModelEvent(this, new TreePath(rootNode)));
	}

	public final void addTreeModelListener(TreeModelListener treemodellistener) {
		listenerList.add(TreeModelListener.class, treemodellistener);
	}

	public final void removeTreeModelListener(TreeModelListener treemodellistener) {
		listenerList.remove(TreeModelListener.class, treemodellistener);
	}

	private void fireNodesChanged(TreeModelEvent treemodelevent){
		if(listenerList == null)
			return;
		Object aobj[] = listenerList.getListenerList();
		// The listener list stores pairs of class and listener, so the loop steps by two from the
		// last pair and notifies listeners in reverse order of registration.
		for(int i = aobj.length - 2; i >= 0; i -= 2)
			if(aobj[i] == TreeModelListener.class)
				((TreeModelListener)aobj[i + 1]).treeNodesChanged(treemodelevent);
	}

	private void fireStructureChanged(TreeModelEvent treemodelevent){
		if(listenerList == null)
			return;
		Object aobj[] = listenerList.getListenerList();
		for(int i = aobj.length - 2; i >= 0; i -= 2)
			if(aobj[i] == TreeModelListener.class)
				((TreeModelListener)aobj[i + 1]).treeStructureChanged(treemodelevent);

	}

	public final TreePath pathTo(Node node){
		Vector vector = new Vector();
		// Collects the node and its ancestors up to and including the document node itself.
		for(; node != null; node = node.getParentNode())
			vector.addElement(node);
		ModelTreeNode amodeltreenode[];
		(amodeltreenode = new ModelTreeNode[vector.size() - 1])[0] = rootNode;
		int i = 1;
		// Walks down from the document element's child. For example, a template directly under the
		// root element gives the chain template, root element, document: size 3, array length 2,
		// and j starts at 0, so slot 1 is the root node's child for that template.
		for(int j = vector.size() - 3; j >= 0; j--){
			amodeltreenode[i] = amodeltreenode[i - 1].findChild((Node)vector.elementAt(j));
			i++;
		}
		return new TreePath(amodeltreenode);
	}

	// Lets the separate node-removal listener rebuild the tree.
	public static final void rebuildRoot(DocumentTreeModel model) {
		model.rebuildRoot();
	}
}
