/*
 * Gives access to the parameters of an escape sequence by walking right siblings from
 * leftmostParameter, counting parameter nodes and, for the full list, joining them with commas.
 * Subclasses must set leftmostParameter in setLeftmostparameter, which the constructor calls; left
 * null, the count is 0, every ordinal lookup gives null and the full list is empty. Parameter text
 * comes from the inherited generator.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

/** Makes available the data specific to the parameter list of an escape sequence. */
class BaseEscapeParameterList extends BaseEscape {
	private static String footprint="$Revision:   3.1.5.0  $";

	/** Leftmost parameter node of the escape sequence. */
	BaseSQLTreeNode leftmostParameter;


	/**
	 * Constructor used by the parser.
	 *
	 * @param   escapeRoot	root node of the parse tree for the escape sequence.
	 * @param   exceptions	vendor's error-handling class.
	 */
	public BaseEscapeParameterList(BaseSQLTreeNode escapeRoot, BaseExceptions exceptions) {
		// setLeftmostparameter runs inside this constructor, so a subclass override executes
		// before that subclass's own field initializers and can rely only on fields set by
		// BaseEscape.
		super(escapeRoot, exceptions);

		// Find and store the leftmost parameter.
		setLeftmostparameter();
	}


	/**
	 * Gets the number of parameters in the escape sequence.
	 *
	 * @return	Number of parameters in the escape sequence.
	 */
	final public int getParameterCount() {

		// Go to the leftmost parameter.
		BaseSQLTreeNode parameter = leftmostParameter;

		// initialize the counter
		int count = 0;

		// Example: siblings a, comma, b, comma, c give a count of 3, since only parameter nodes
		// add to it.
		while (parameter != null) {

			// If this node represents a parameter.
			if (parameter.type == 1024)
				// Add to our count.
				++count;

			// if this node represents a comma, we're not interested in it, therefore it does not qualify as a parameter for our count.
			// We also don't care about anything else, so continue until you reach the end of the escape.
			parameter = parameter.getRightSibling();
		}

		return count;
	}


	/**
	 * Gets a parameter by its ordinal, which is numbered in left-to-right occurrence in its escape sequence, beginning with one.
	 *
	 * @param   ordinal	Ordinal of the parameter.
	 *
	 * @return	StringBuffer for the text of the parameter at the given ordinal.
	 */
	final public StringBuffer getParameter(final int ordinal) {

		// Go to the leftmost parameter.
		BaseSQLTreeNode parameter = leftmostParameter;

		// Counter variable to calculate the ordinal.
		int count = 0;

		while (parameter != null) {

			// Ordinals are 1-based: the count is raised before comparing, so ordinal 1 matches the
			// first parameter, while 0 or a value past the last never matches.
			if (parameter.type == 1024)
				// If we're at the right spot in the parameter list, generate the SQL code.
				if (++count == ordinal)
					return new StringBuffer().append(generateText(parameter));

			// Keep looking.
			parameter = parameter.getRightSibling();
		}

		// Return null if the parameter isn't found.
		return null;
	}


	/**
	 * Returns a string of all the parameters in the escape sequence, comma-delimited.
	 *
	 * @return	String of all the parameters in the escape sequence.
	 */
	final public String getAllParameters() {

		// Use this StringBuffer to build the result string.
		StringBuffer result = new StringBuffer();

		// Go to the leftmost parameter.
		BaseSQLTreeNode parameter = leftmostParameter;

		// Commas are rewritten as a comma and one space whatever the original spacing, so
		// parameters x and y come out as x, y.
		while (parameter != null) {

			// If this node represents a parameter.
			if (parameter.type == 1024)
				// Put it into the result string, as text.
				result.append(generateText(parameter));

			// If this node represents a comma.
			else if (parameter.type == 1019)
				// Put this comma into the result string.
				result.append(", ");

			// Read another node.
			parameter = parameter.getRightSibling();
		}

		return new String(result);
	}


	/** Subclasses find and store the leftmost parameter here. */
	void setLeftmostparameter() {
	}


	/**
	 * Helper method to generate SQL code.
	 *
	 * @param   node	Root of the parse tree for this escape sequence.
	 *
	 * @return	SQL code, or null if it could not be generated.
	 */
	private String generateText(final BaseSQLTreeNode node) {

		try {

			// Generate the SQL code.
			return generator.generateSQL(node, false, exceptions);
		}
		catch (SQLException sqle) {

			// Errors from the generator are not thrown from here; the caller gets null text in
			// place of the parameter.
			return null;
		}
	}

}
