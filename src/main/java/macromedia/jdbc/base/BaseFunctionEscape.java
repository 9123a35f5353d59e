/*
 * A {fn name(arguments)} escape.  The function type is the position of the name in the table of
 * JDBC scalar functions below; an unknown name gives -1.  The tree is
 * "{", "fn", name, "(", parameters and commas, ")", "}".
 */
package macromedia.jdbc.base;

public class BaseFunctionEscape extends BaseEscapeParameterList {
	private static String footprint="$Revision:   3.1.5.0  $";

	private static final String[] FUNCTIONS = {
		"ABS", "ACOS", "ASCII", "ASIN", "ATAN", "ATAN2", "BIT_LENGTH", "CEILING", "CHAR",
		"CHAR_LENGTH", "CHARACTER_LENGTH", "CONCAT", "CONVERT", "COS", "COT", "CURDATE",
		"CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURTIME", "DATABASE", "DAYNAME",
		"DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "DEGREES", "DIFFERENCE", "EXP", "EXTRACT", "FLOOR",
		"HOUR", "IFNULL", "INSERT", "LCASE", "LEFT", "LENGTH", "LOCATE", "LOG", "LOG10", "LTRIM",
		"MINUTE", "MOD", "MONTH", "MONTHNAME", "NOW", "OCTET_LENGTH", "PI", "POSITION", "POWER",
		"QUARTER", "RADIANS", "RAND", "REPEAT", "REPLACE", "RIGHT", "ROUND", "RTRIM", "SECOND",
		"SIGN", "SIN", "SOUNDEX", "SPACE", "SQRT", "SUBSTRING", "TAN", "TIMESTAMPADD",
		"TIMESTAMPDIFF", "TRUNCATE", "UCASE", "USER", "WEEK", "YEAR"};

	public BaseFunctionEscape(BaseSQLTreeNode escapeRoot, BaseExceptions exceptions) {
		super(escapeRoot, exceptions);
	}

	void setLeftmostparameter() {
		BaseSQLTreeNode paren = escapeRoot.leftMostChild().getRightSibling().getRightSibling().getRightSibling();
		if (paren != null && paren.value.equals("("))
			leftmostParameter = paren.getRightSibling();
	}

	public int getFunctionType() {
		String name = getFunctionTypeText();
		for (int i = 0; i < FUNCTIONS.length; i++)
			if (FUNCTIONS[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}

	/** @return the function name as written */
	public String getFunctionTypeText() {
		return escapeRoot.leftMostChild().getRightSibling().getRightSibling().value;
	}

	/** @return the function call without the escape braces */
	public String getFunctionText() {
		return getFunctionTypeText() + "(" + getAllParameters() + ")";
	}
}
