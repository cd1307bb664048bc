/*
 * Calls refreshState on the node and then passes this visitor on to the node's children.
 */
package unnamed;

public final class RefreshVisitor extends NodeVisitor {
    public final void visitNode(DocumentElement f) {
        f.refreshState();
        f.visitChildren(this);
    }
}
