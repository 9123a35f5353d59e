/*
 * Reads the escape character out of the parse tree of an escape escape sequence, taken from the
 * third child of the root.
 */
package macromedia.jdbc.base;

/**
 * Makes available the data specific to an escape escape sequence
 * (\{escape ...}), which is used to specify the escape character
 * used in a pattern-value clause of a LIKE predicate.
 */
public class BaseEscapeEscape extends BaseEscape {
	private static String footprint="$Revision:   3.1.5.0  $";


	/**
	 * Creates a new BaseEscapeEscape.
	 *
	 * @param   escapeRoot	the root node of the parse tree
	 *						representing the escape escape sequence
	 * @param   exceptions	the vendor's error-handling class
	 */
	public BaseEscapeEscape(BaseSQLTreeNode escapeRoot, BaseExceptions exceptions) {
		super(escapeRoot, exceptions);
	}


	/**
	 * This gets a single character that is designated as the escape
	 * character.
	 *
	 * @return   The character designated as the escape character.
	 */
	final public char getEscapeCharacter() {

		// Stays 0 unless that third child is a quoted one-character literal: '!' has length 3 and
		// gives ! from position 1, while '' or 'ab' leave 0.
		char escapeChar = 0;	// to be returned
		BaseSQLTreeNode charLeaf;

		// Get the leftmost child, then go right until you reach the escape clause.
		charLeaf = escapeRoot.leftMostChild().getRightSibling().getRightSibling();

		// If the literal holds a single quoted character:
		if ((charLeaf.value.length()) == 3)
			// Extract the single character from the string of length 3 (with quotes).
			escapeChar = charLeaf.value.charAt(1);

		return escapeChar;
	}

}
