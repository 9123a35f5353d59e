/*
 * Base for the objects that expose one parsed JDBC escape sequence: it keeps the root node of the
 * escape's parse tree, the exceptions used for errors and a SQL string generator that subclasses
 * use to turn subtrees back into text. The type constants are the values compared with the root
 * node's type.
 */
package macromedia.jdbc.base;

/**
 * This class contains methods for all escape sequences.  The only information about an escape
 * sequence encoded inside this class includes its type and its syntax.
 */
public class BaseEscape {
	private static String footprint="$Revision:   3.1.5.0  $";

	// Constants for each escape type.  Internal names and constants must be maintained here.

	/** TIME escape type.  This escape converts a string literal to be used as a time. */
	public static final int TIME = 8193;

	/** DATE escape type. This escape converts a string literal to be used as a date. */
	public static final int DATE = 8194;

	/** TIMESTAMP escape type.  This escape converts a string literal to be used as a timestamp. */
	public static final int TIMESTAMP = 8196;

	/** FUNCTION escape type. This escape calls an ODBC (native) function. */
	public static final int FUNCTION = 8200;

	/** OUTER_JOIN escape type.  This escape performs an outer join on certain rows and columns. */
	public static final int OUTER_JOIN = 8208;

	/** CALL_PROCEDURE escape type.  This escape invokes a stored procedure. */
	public static final int CALL_PROCEDURE = 8209;

	/** CALL_FUNCTION escape type.  This escape invokes a function. */
	public static final int CALL_FUNCTION = 8210;

	/** ESCAPE escape type.  This escape specifies the escape character for use in LIKE clauses. */
	public static final int ESCAPE = 8212;

	BaseExceptions exceptions;

	/**
	 * Created per escape in the constructor; subclasses call it to regenerate SQL for parameter
	 * subtrees.
	 */
	BaseSQLStringGenerator generator;

	BaseSQLTreeNode escapeRoot;


	/**
	 * Constructor for the Base escape.
	 *
	 * @param escapeRoot  The root of the tree that will generate this command.
	 * @param exceptions  The exception handling to be used.
	 */
	public BaseEscape(BaseSQLTreeNode escapeRoot, BaseExceptions exceptions) {
		this.escapeRoot = escapeRoot;
		this.exceptions = exceptions;

		generator = new BaseSQLStringGenerator();
	}


	/**
	 * This gets the type of escape in this hierarchy.
	 *
	 * @return		This is the type of escape.
	 */
	final public int getEscapeType() {
		// Reads the type straight from the root node, so it equals one of the constants above only
		// if the parser stored such a value there.
		return escapeRoot.type;
	}
}
