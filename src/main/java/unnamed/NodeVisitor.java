/*
 * Base visitor over the document's element tree. Every visit method defaults to visitNode, which
 * recurses into the children, so a subclass overrides only the element kinds it cares about and
 * calls visitChildren itself to keep descending. visitLabel routes labels to a kind-specific
 * method by their kind code. Exception messages reported during the walk are collected in a string
 * buffer.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public abstract class NodeVisitor extends ElementVisitor
{

    private StringBuffer errors;

    public NodeVisitor()
    {
        errors = new StringBuffer();
    }

    /**
     * Each message is appended after a newline, so the buffer begins with a line break. A null
     * message is appended as the text "null" by string concatenation.
     */
    public final void handleException(Exception exception)
    {
        errors.append("\n" + exception.getMessage());
    }

    public final void visitDocument(TalvitecDocument document)
    {
        // The document picks its root element and calls back into this visitor, reporting failures
        // itself.
        document.acceptRootOrReport(this);
    }

    /**
     * This is the common fallback for every element kind: it visits the children, which keeps the
     * recursion going.
     */
    public void visitNode(DocumentElement documentelement)
    {
        documentelement.visitChildren(this);
    }

    public void visitNta(NtaElement ntaelement)
    {
        visitNode(ntaelement);
    }

    /**
     * Final, so a subclass cannot change how imports, sources, targets, queries, system, query and
     * urgent elements are traversed.
     */
    public final void visitImports(ImportsElement importselement)
    {
        visitNode(importselement);
    }

    public void visitTemplate(Template template)
    {
        visitNode(template);
    }

    public void visitName(NameElement nameelement)
    {
        visitNode(nameelement);
    }

    public void visitParameter(ParameterElement parameterelement)
    {
        visitNode(parameterelement);
    }

    public void visitSystemDeclaration(SystemDeclaration systemdeclaration)
    {
        visitNode(systemdeclaration);
    }

    public void visitInit(InitElement initelement)
    {
        visitNode(initelement);
    }

    public void visitLocation(Location location)
    {
        visitNode(location);
    }

    public void visitTransition(Transition transition)
    {
        visitNode(transition);
    }

    public final void visitSource(SourceElement sourceelement)
    {
        visitNode(sourceelement);
    }

    public final void visitTarget(TargetElement targetelement)
    {
        visitNode(targetelement);
    }

    public void visitInvariant(LabelElement labelelement)
    {
        visitNode(labelelement);
    }

    public void visitGuard(LabelElement labelelement)
    {
        visitNode(labelelement);
    }

    public void visitSync(LabelElement labelelement)
    {
        visitNode(labelelement);
    }

    public void visitAssignment(LabelElement labelelement)
    {
        visitNode(labelelement);
    }

    // dispatches on the kind of the label
    public void visitLabel(LabelElement labelelement)
    {
        // Codes 0 to 3 go to guard, assignment, sync and invariant in that order. Any other code,
        // for example 4, falls back to visitNode, so the children of that label are still visited.
        switch(labelelement.getKindCode())
        {
        default:
            visitNode(labelelement);
            break;

        case 0: // '\0'
            visitGuard(labelelement);
            break;

        case 1: // '\001'
            visitAssignment(labelelement);
            break;

        case 2: // '\002'
            visitSync(labelelement);
            break;

        case 3: // '\003'
            visitInvariant(labelelement);
            break;
        }
    }

    public void visitNail(NailElement nailelement)
    {
        visitNode(nailelement);
    }

    public final void visitQueries(QueriesElement querieselement)
    {
        visitNode(querieselement);
    }

    public final void visitSystem(SystemElement systemelement)
    {
        visitNode(systemelement);
    }

    public final void visitQuery(QueryElement queryelement)
    {
        visitNode(queryelement);
    }

    public final void visitUrgent(UrgentElement urgentelement)
    {
        visitNode(urgentelement);
    }
}
