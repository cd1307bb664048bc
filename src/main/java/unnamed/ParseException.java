package unnamed;

/**
 * This exception class represents a parser exception.
 */

public final class ParseException extends Exception {
	// ParseException fields.

	/**
	 * This field describes the current token.
	 */

	public Token currentToken;

	/**
	 * This field indicates whether the <code>ParseException</code> was
	 * created with the token details. It is false if the
	 * <code>ParseException</code> was created by the
	 * <code>ParseException()</code> or
	 * <code>ParseException(String)</code> constructor.
	 */

	public boolean fromParser;

	/**
	 * This field holds an array of the expected token sequences.
	 */

	public int[][] expectedTokens;

	/**
	 * This field is an array that maps token types to human-readable
	 * names.
	 */

	public String[] tokenImages;

	// ParseException fields.

	/**
	 * This field holds the line separator. By default, this field is set
	 * to the value of the line.separator system property.
	 */

	public String lineSeparator = ""; {
		// This instance initializer runs before every constructor body, so all constructors get
		// the system line separator, or "\n" if the property is unset.
		lineSeparator = System.getProperty("line.separator", "\n");
	}

	// ParseException constructors.

	/**
	 * This constructor creates a new, empty <code>ParseException</code>
	 * with no detailed message.
	 */

	public ParseException() {
		super();
		fromParser = false;
	}

	/**
	 * This constructor creates a new <code>ParseException</code> using the
	 * detailed information provided by the supplied parameters.
	 *
	 * @param token  the current parser token.
	 * @param sequences  the expected token sequences.
	 * @param images  the token images.
	 */

	public ParseException(Token token, int[][] sequences, String[] images) {
		// The message is left empty because getMessage builds the text from the token fields.
		super("");
		fromParser = true;
		currentToken = token;
		expectedTokens = sequences;
		tokenImages = images;
	}

	/**
	 * This constructor creates a new <code>ParseException</code> with
	 * the supplied detailed message.
	 *
	 * @param message  the detailed message.
	 */

	public ParseException(String message) {
		super(message);
		fromParser = false;
	}

	/**
	 * This method returns a detailed message for the exception.
	 *
	 * @return the exception's detailed message.
	 */

	public final String getMessage() {
		// Only exceptions built with token details have tokens to describe; the other constructors
		// fall back to the plain message.
		if (!fromParser)
			return super.getMessage();

		StringBuffer expected = new StringBuffer();
		int maxSize = 0;

		// Each expected sequence goes on its own indented line. The longest sequence bounds how
		// many encountered tokens are echoed.
		for (int i = 0; i < expectedTokens.length; i++) {
			if (maxSize < expectedTokens[i].length)
				maxSize = expectedTokens[i].length;

			for (int j = 0; j < expectedTokens[i].length; j++)
				expected.append(tokenImages[expectedTokens[i][j]]).append(" ");

			// A trailing "..." marks a sequence whose last token type is not 0.
			if (expectedTokens[i][expectedTokens[i].length - 1] != 0)
				expected.append("...");

			expected.append(lineSeparator).append("    ");
		}

		String retval = "Encountered \"";

		// The echo follows parent links from currentToken.parent. It appends at most maxSize names
		// and stops after tokenImages[0] once a token of kind 0 is reached.
		Token token =
				currentToken.parent;

		for (int i = 0; i < maxSize; i++) {
			if (i != 0)
				retval += " ";

			if (token.kind == 0) {
				retval += tokenImages[0];

				break;
			}

			retval += escape(token.image);

			token = token.parent;
		}

		// The line and the column are taken from the same token.
		retval += "\" at line " + currentToken.parent.line + ", " +
				"column " + currentToken.parent.column;

		retval += "." + lineSeparator;

		// The heading is singular for exactly one sequence and plural otherwise.
		if (expectedTokens.length == 1)
			retval += "Was expecting:" + lineSeparator + "    ";
		else
			retval += "Was expecting one of:" + lineSeparator + "    ";

		return retval + expected.toString();
	}

	// ParseException methods.

	public final String escape(String s) {
		// Escapes s like a Java literal. NUL characters are dropped, and anything outside 0x20 to
		// 0x7e becomes a backslash, "u" and four hex digits.
		StringBuffer buffer = new StringBuffer();

		// Iterate over each character.
		for (int i = 0; i < s.length(); i++)
			switch (s.charAt(i)) {
			case 0:
				// Ignore null byte-values.
				break;
			case '\b':
				buffer.append("\\b");
				break;
			case '\t':
				buffer.append("\\t");
				break;
			case '\n':
				buffer.append("\\n");
				break;
			case '\f':
				buffer.append("\\f");
				break;
			case '\r':
				buffer.append("\\r");
				break;
			case '\"':
				buffer.append("\\\"");
				break;
			case '\'':
				buffer.append("\\\'");
				break;
			case '\\':
				buffer.append("\\\\");
				break;
			default:
				char ch;

				if ((ch = s.charAt(i)) < 0x20 || ch > 0x7e) {
					// Padding then keeping the last four digits fixes the width. For example, 0x7f
					// gives "00007f", then "007f".
					String s1 = "0000" + Integer.toString(ch, 16);

					buffer.append("\\u" + s1.substring(s1.length() - 4,
													   s1.length()));
				} else
					buffer.append(ch);
			}

		return buffer.toString();
	}
}
