package unnamed;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>ModelTreeNode</code> encapsulate each XML node (template,
 * declarations, processes and system definition) in order to maintain children
 * and comparison between a child (XML node) and a ModelTreeNode. 
 */
public class ModelTreeNode {

  /** The associated XML node. */
  public Node         node;
  private Vector children;

  /**
   * Constructs a ModelTreeNode.
   * @param node a document node.
   */
  public ModelTreeNode( Node node ) {
    // Builds the whole subtree eagerly. Children that are not displayable are dropped along with
    // their descendants, and a null node gives a leaf.
    int i;

    this.node = node;

    children = new Vector();

    if ( node != null ) {
      NodeList nl = node.getChildNodes();
      for ( i = 0 ; i < nl.getLength() ; i++ ) {
        if ( isDisplayable( nl.item(i) ) ) {
          children.addElement( new ModelTreeNode( nl.item(i) ) );
        }
      }
    }
  }

  /**
   * Returns a description of the node suitable for JTree display.
   * @return a string name of the node.
   */
  public String toString() {
    if ( node instanceof Template ) {
      return ( (Template) node ).getName();
    } else if ( node instanceof SystemDeclaration ) {      
      if ( ( (SystemDeclaration)node ).isGlobal() ) {
	      return "Global declarations"; 
      } else {
        return "Declarations";
      }
    } else if ( node instanceof InstantiationElement ) {
      return "Process assignments"; 
    } else if ( node instanceof SystemElement ) {
      return "System definition"; 
    }

    // Falls back to the DOM node name, or an empty string for a null node.
    return ( node == null ? "" : node.getNodeName() );
  }

  /**
   * Uses equals, which compares wrapped nodes by identity, so a new wrapper of the same node finds
   * the child.
   */
  public final int indexOfChild( ModelTreeNode child ) {
    return children.indexOf( child );
  }

  public final ModelTreeNode getChild( int i ) {
    return (ModelTreeNode)children.elementAt( i );
  }

  public final ModelTreeNode findChild( Node n ) {
    for ( int i = 0 ; i < children.size() ; i++ )
      if ( getChild( i ).node == n )
        return getChild( i );

    return null;
  }

  public final int getChildCount() {
    return children.size();
  }
  
  private boolean isDisplayable( Node child ) {
    return ( child instanceof Template          ||
             child instanceof SystemDeclaration ||
             child instanceof InstantiationElement ||
             child instanceof SystemElement );
  }

  /**
   * Two wrappers are equal only when they hold the very same node object.
   */
  public final boolean equals( Object o ) {
    return ( o instanceof ModelTreeNode && ( (ModelTreeNode)o ).node == node );
  }

  public final boolean isTemplate() {
    return ( node instanceof Template);
  }
}
