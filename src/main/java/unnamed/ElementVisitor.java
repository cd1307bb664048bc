/*
 * Double-dispatch visitor over the model elements: each element's accept calls its own handler,
 * and every handler by default falls back to visitNode, which walks into the children. Subclasses
 * override only the handlers they need; an override that calls neither visitNode nor the super
 * handler stops the walk below that element. Checked exceptions from a child land in
 * handleException.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

/**
 * Visitor of the model elements. Each element's accept calls its handler here; every handler
 * falls back to visitNode, which walks on into the children.
 */
public abstract class ElementVisitor {
    public void visitDocument(TalvitecDocument document) throws Exception {
        document.acceptRoot(this);
    }

    /** Checked exceptions met on a walk that reports them; here they stop the walk. */
    public void handleException(Exception exception) {
        // Wrapping in an unchecked exception lets it pass through traverse, which rethrows runtime
        // exceptions, so the first failure ends the whole walk.
        throw new RuntimeException(exception);
    }

    public void visitNode(DocumentElement element) throws Exception {
        // Goes through traverse for each child, so a child's checked exception reaches
        // handleException instead of this method's caller.
        element.visitChildren(this);
    }

    public void visitNta(NtaElement e) throws Exception { visitNode(e); }
    public void visitImports(ImportsElement e) throws Exception { visitNode(e); }
    public void visitTemplate(Template e) throws Exception { visitNode(e); }
    public void visitName(NameElement e) throws Exception { visitNode(e); }
    public void visitParameter(ParameterElement e) throws Exception { visitNode(e); }
    public void visitSystemDeclaration(SystemDeclaration e) throws Exception { visitNode(e); }
    public void visitInit(InitElement e) throws Exception { visitNode(e); }
    public void visitLocation(Location e) throws Exception { visitNode(e); }
    public void visitUrgent(UrgentElement e) throws Exception { visitNode(e); }
    public void visitCommitted(CommittedElement e) throws Exception { visitNode(e); }
    public void visitTransition(Transition e) throws Exception { visitNode(e); }
    public void visitSource(SourceElement e) throws Exception { visitNode(e); }
    public void visitTarget(TargetElement e) throws Exception { visitNode(e); }
    public void visitNail(NailElement e) throws Exception { visitNode(e); }
    public void visitInstantiation(InstantiationElement e) throws Exception { visitNode(e); }
    public void visitSystem(SystemElement e) throws Exception { visitNode(e); }
    public void visitQueries(QueriesElement e) throws Exception { visitNode(e); }
    public void visitQuery(QueryElement e) throws Exception { visitNode(e); }
    public void visitGuard(LabelElement e) throws Exception { visitNode(e); }
    public void visitAssignment(LabelElement e) throws Exception { visitNode(e); }
    public void visitSync(LabelElement e) throws Exception { visitNode(e); }
    public void visitInvariant(LabelElement e) throws Exception { visitNode(e); }

    /** Dispatches on LabelElement.getKindCode. */
    public void visitLabel(LabelElement e) throws Exception {
        // Codes 0 to 3 select the guard, assignment, sync and invariant handlers; e.g. code 2 goes
        // to visitSync, and any other code is treated as a plain node.
        switch (e.getKindCode()) {
        case 0: visitGuard(e); break;
        case 1: visitAssignment(e); break;
        case 2: visitSync(e); break;
        case 3: visitInvariant(e); break;
        default: visitNode(e);
        }
    }
}
