/*
 * Turns a subtree of an escape's parse tree back into SQL text: the leaf texts in order, trimmed.
 * White space inside the subtree was reduced to single blanks when the tree was built.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public class BaseSQLStringGenerator {
	private static String footprint="$Revision:   3.1.5.0  $";

	public String generateSQL(BaseSQLTreeNode node, boolean unused, BaseExceptions exceptions) throws SQLException {
		if (node == null)
			throw exceptions.getException(6035);
		StringBuffer sb = new StringBuffer();
		append(node, sb);
		return sb.toString().trim();
	}

	private void append(BaseSQLTreeNode node, StringBuffer sb) {
		BaseSQLTreeNode child = node.leftMostChild();
		if (child == null)
			sb.append(node.value);
		for (; child != null; child = child.getRightSibling())
			append(child, sb);
	}
}
