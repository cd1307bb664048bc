/*
 * Walks name and system declaration elements and adds every token of their text to one shared set,
 * splitting on whitespace, operators and punctuation, so a repeated identifier is stored once.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public final class IdentifierCollector extends NodeVisitor {
	public Set identifiers = new HashSet();

	private void addTokens(String s) {
		StringTokenizer tokens = new StringTokenizer(s, "\t\n\r\f,.<>&|!+-*/%?:;=()/{}[]^ ");
		while (tokens.hasMoreTokens()) {
			identifiers.add( tokens.nextToken());
		}
	}

	public final void visitName(NameElement declaration) {
		addTokens(declaration.getText());
	}

	public final void visitSystemDeclaration(SystemDeclaration declaration) {
		addTokens(declaration.getText());
	}
}
