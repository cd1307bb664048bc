/*
 * Rewrites a string token by token. Each token that is a key in the hashtable is replaced by its
 * value, and every other token is copied unchanged.
 */
package unnamed;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *
 *  Given a hashtable with symbol rewrites, returns
 *  the given string with these replacements made.
 *
 */
public final class TokenReplacer implements NameEscaper {
    private Hashtable replacements;

    public TokenReplacer(Hashtable h) {
        replacements = h;
    }

    public final String escape(String input) {
        String t;
        StringBuffer newBuffer = new StringBuffer();
        // With returnDelims set to true, each delimiter character comes back as its own token, so
        // delimiters survive and can be replaced too. For example, if "x" maps to "y", then "x+1"
        // becomes "y+1".
        StringTokenizer st = new StringTokenizer(input,
                "\t\n\r\f,.<>&|!+-*/%?:;=()/{}[]^ ", true);

        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if ((t = (String) replacements.get(token)) == null) {
                newBuffer.append(token);
            }
            else {
                newBuffer.append(t);
            }
        }
        return newBuffer.toString();
    }
}
