/*
 * A {call name(arguments)} or {? = call name(arguments)} escape.  The tree is "{", ["?", "="],
 * "call", the name (a node of type 1040), "(", parameters and commas, ")", "}".
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public class BaseCallEscape extends BaseEscapeParameterList {
	private static String footprint="$Revision:   3.1.5.0  $";

	public BaseCallEscape(BaseSQLTreeNode escapeRoot, BaseExceptions exceptions) {
		super(escapeRoot, exceptions);
	}

	void setLeftmostparameter() {
		for (BaseSQLTreeNode node = escapeRoot.leftMostChild(); node != null; node = node.getRightSibling())
			if (node.type == 1039 && node.value.equals("(")) {
				leftmostParameter = node.getRightSibling();
				return;
			}
	}

	/** @return a new buffer holding the procedure name */
	public StringBuffer getProcedureName() {
		BaseSQLTreeNode node = escapeRoot.leftMostChild();
		while (node.type != 1040)
			node = node.getRightSibling();
		try {
			return new StringBuffer(generator.generateSQL(node, false, exceptions));
		}
		catch (SQLException e) {
			return new StringBuffer();
		}
	}
}
