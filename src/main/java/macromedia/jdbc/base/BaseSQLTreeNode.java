/*
 * Node of the parse tree built for JDBC escapes: a type, the text of a leaf and links to the
 * parent, the leftmost child and the right sibling.
 */
package macromedia.jdbc.base;

/**
 * Parse tree node.  Leaves carry text; inner nodes get their text from their children.
 * Node types: 1016 no join, 1019 comma, 1023 table reference, 1024 escape parameter,
 * 1035/1036/1037 left/right/full outer join, 1038 search condition, 1039 leaf, 1040 group;
 * escape roots carry the BaseEscape type constants.
 */
public class BaseSQLTreeNode {
	private static String footprint="$Revision:   3.1.5.0  $";

	public int type;

	public String value;

	private BaseSQLTreeNode parent;
	private BaseSQLTreeNode firstChild;
	private BaseSQLTreeNode lastChild;
	private BaseSQLTreeNode rightSibling;

	public BaseSQLTreeNode(int type, String value) {
		this.type = type;
		this.value = value;
	}

	/** Appends a child and returns it. */
	BaseSQLTreeNode addChild(BaseSQLTreeNode child) {
		child.parent = this;
		if (lastChild == null)
			firstChild = child;
		else
			lastChild.rightSibling = child;
		lastChild = child;
		return child;
	}

	public BaseSQLTreeNode leftMostChild() {
		return firstChild;
	}

	public BaseSQLTreeNode getRightSibling() {
		return rightSibling;
	}

	public BaseSQLTreeNode getParent() {
		return parent;
	}
}
