/*
 * Displays the document as a tree built from the document, selection and file holders. A custom
 * renderer gives Template nodes their own icon. Editing is limited to template nodes twice over:
 * in isPathEditable and in the cell editor. User selections reach the holder through the selection
 * listener. Holder changes come back through update, which selects the path to the held node or
 * clears the selection.
 */
package unnamed;

import java.awt.Component;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Node;

/**
 * Tree view whose selection stays in step with the selection holder in both directions: the
 * listener writes to it, and update() reads from it.
 */
public final class ModelTree extends JTree implements Observer {
    /**
     * Kept so that update can read the holder's current value, because it ignores the Observable
     * and arg it is passed.
     */
    private ObservableHolder selection;
    
    public ModelTree(ObservableHolder documentHolder, ObservableHolder selectionHolder, ObservableHolder fileHolder) {
        super(new DocumentTreeModel(documentHolder, selectionHolder, fileHolder));
        
        DefaultTreeCellRenderer cr = new DefaultTreeCellRenderer() {
            // The icon is loaded once per renderer from the system class path. If the resource is
            // missing, templateIcon stays null, and template rows then show no icon.
            public ImageIcon templateIcon; {
                URL url = ClassLoader.getSystemResource("com/talvitec/resource/images/templateicon.gif");
                templateIcon = (url == null) ? null : new ImageIcon(url);
            }
            
            public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                // Every value is cast to ModelTreeNode, so the tree model must supply only that
                // node type.
                if (((ModelTreeNode)value).node instanceof Template) setIcon(templateIcon);
                return this;
            }
        };
        setCellRenderer(cr);
        setCellEditor(new DefaultTreeCellEditor(this, cr) {
            public final Component getTreeCellEditorComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row) {
                // Non-template nodes get a null editor component instead of the default text
                // editor.
                if (value instanceof ModelTreeNode && ((ModelTreeNode)value).isTemplate()) {
                    return super.getTreeCellEditorComponent(tree, value, sel, expanded, leaf, row);
                } else {
                    return null;
                }
                
            }
        });
        setEditable(true);
        // Single selection makes getLastSelectedPathComponent in the listener the whole selection.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setRootVisible(true);
        // When editing is interrupted, for example by selecting another row, the edit is committed
        // instead of being discarded.
        setInvokesStopCellEditing(true);
        // Row 0 is the visible root, and expanding it shows its children from the start.
        expandRow(0);
        putClientProperty("JTree.lineStyle", "Angled");
        
        addTreeSelectionListener(new TreeSelectionListener() {
            public final void valueChanged(TreeSelectionEvent e) {
                ModelTreeNode node = (ModelTreeNode)getLastSelectedPathComponent();
                // Selecting the root leaves the holder unchanged, so it keeps its previous value.
                if (node == getModel().getRoot()) return;
                // A cleared tree selection publishes null to the holder.
                selectionHolder.setValue(node == null ? null : node.node);
            }
        });
                                       
        // Registered last, so update only runs on a tree that is fully configured.
        selectionHolder.addObserver(this);
        this.selection = selectionHolder;
    }

    public final void update(Observable o, Object arg) {
        Node node;
        // The held value is cast to a DOM Node, and the model's pathTo turns it into the TreePath
        // to select.
        if ((node = (Node)selection.value) != null) {
            setSelectionPath(((DocumentTreeModel)getModel()).pathTo(node));
        } else {
            clearSelection();
        }
    }

    /**
     * Every path end is cast to ModelTreeNode, matching the renderer's assumption.
     */
    public final boolean isPathEditable(TreePath path) { return ((ModelTreeNode)path.getLastPathComponent()).isTemplate(); }
}
