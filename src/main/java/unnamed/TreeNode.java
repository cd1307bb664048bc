package unnamed;

/**
 * Node with tree links and index/lowLink fields for a depth-first walk.
 */
public final class TreeNode {
    public int depth;
    public String  name;
    public TreeNode parent;
    public TreeNode next;
 
    public int lowLink;
    public int index;
 
    public final String  toString() {  return name;  }

    /**
     * The argument is ignored.
     */
    public static final TreeNode create(int c) {
          return new  TreeNode();
     }
}
