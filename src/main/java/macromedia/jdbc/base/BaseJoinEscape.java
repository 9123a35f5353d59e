package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 *  Class that facilitates working with join escapes
 */
public class BaseJoinEscape extends BaseEscape
{
	private static String footprint = "$Revision:   3.1.5.0  $";

	private BaseSQLTreeNode ojRoot;
	private BaseSQLTreeNode ojCursor;
	private BaseSQLTreeNode trCursor;
	private int joinOperator;

	public static final int NODE_RIGHT_OUTER_JOIN_OP = 1036;
	public static final int NODE_FULL_OUTER_JOIN_OP = 1037;
	public static final int NODE_LEFT_OUTER_JOIN_OP = 1035;

	private BaseSQLTreeNode currentSearchConditionNode = null;
	private BaseSQLTreeNode currentTableNameNode = null;
	private boolean firstOuterJoinRequest = true;
	private boolean firstTableReferenceRequest = true;

	public BaseJoinEscape(BaseSQLTreeNode root, BaseExceptions exceptions)
	{
		super(root, exceptions);
		ojRoot = root.leftMostChild(); // ODBC keyword
		ojRoot = ojRoot.getRightSibling(); // first table reference
		ojRoot = ojRoot.getRightSibling(); // second table reference
	}

	/**
	 * Move to the next OUTER JOIN embedded in this join Escape.
	 * @return true if there is another OUTER JOIN to process
	 */
	public boolean moveToNextOuterJoin()
	{
		boolean result = true;

		if (firstOuterJoinRequest)
		{
			// For the first outer join request, iterate down
			// the left node until we hit the first outer join operator
			// LEFT, RIGHT or FULL OUTER JOIN.

			ojCursor = ojRoot;

			while (isJoinOperator(ojCursor.type))
			{
				ojCursor = ojCursor.leftMostChild(); // ODBC keyword
				ojCursor = ojCursor.getRightSibling(); // first table
				// reference
				ojCursor = ojCursor.getRightSibling(); // second table
				// reference
			}

			// We have found the first outer join operator.
			firstOuterJoinRequest = false;
		}

		// We need to step to the next sibling which MUST
		// be either an outer join operator or a '}'.

		ojCursor = ojCursor.getRightSibling();

		if (ojCursor.value.equals("}"))
		{
			// We are completely done.
			result = false;
		}

		if (result == true)
		{
			// We are at a join operator.

			// Grab the scr.
			currentSearchConditionNode = ojCursor.getRightSibling();

			// Record the join operator.
			ojCursor = ojCursor.getParent();
			joinOperator = ojCursor.type;
		}
		else
		{
			// We are done !
			currentSearchConditionNode = null;
			joinOperator = 1016;
			result = false;
		}

		return result;
	}

	/**
	 * Move to the next TABLE_NAME embedded in this JoinEscape.
	 * @return true if there is another TABLE_NAME to process.
	 */

	public boolean moveToNextTableReference()
	{
		boolean result = true;

		if (firstTableReferenceRequest)
		{
			// Walk down the left hand edge to the table reference.
			trCursor = ojRoot; // ODBC keyword
			joinOperator = trCursor.type;
			trCursor = trCursor.leftMostChild();

			// We are now at the left side table reference.
			currentTableNameNode = trCursor;

			firstTableReferenceRequest = false;
		}
		else
		{
			// Move to the right hand table reference.

			trCursor = trCursor.getRightSibling();
			trCursor = trCursor.getRightSibling();

			// we could be at:
			// 1) a table reference (the right hand table reference)
			// 2) a join operator (we joined at least three tables)
			// 3) the } (because we are at the end of the TRs)

			int nodeType = trCursor.type;

			if (nodeType == 1023)
			{
				currentTableNameNode = trCursor;
			}
			else if (isJoinOperator(nodeType))
			{
				trCursor = trCursor.leftMostChild();
				currentTableNameNode = trCursor;
			}
			else if (nodeType == 1038)
			{
				result = false;
				currentTableNameNode = null;
			}
		}

		return result;
	}

	/** Local method to figure out whether a node is a join operator,
	 *  
	 */
	private boolean isJoinOperator(int nodeType)
	{
		boolean result = false;

		if (NODE_LEFT_OUTER_JOIN_OP == nodeType || NODE_RIGHT_OUTER_JOIN_OP == nodeType || NODE_FULL_OUTER_JOIN_OP == nodeType)
		{
			result = true;
		}

		return result;
	}

	/**
	 * Get the current SearchCondition from this JoinEscape.  This is currently
	 * only used for OUTER JOINS.
	 */
	public String getCurrentSearchCondition()
	{
		if (currentSearchConditionNode == null)
			return null;

		try
		{
			return generator.generateSQL(currentSearchConditionNode, false, exceptions);
		}
		catch (SQLException e)
		{
			return null;
		}

	}

	/**
	 * Get the current join operator from this JoinEscape.
	 */
	public int getCurrentJoinOperator()
	{
		return joinOperator;
	}

	/**
	 * Get the current TABLE_NAME from this JoinEscape.
	 */
	public String getCurrentTableName()
	{
		// The currentTableNameNode points to a TABLE_NAME node
		BaseSQLTreeNode tableName = currentTableNameNode.leftMostChild();

		try
		{
			return generator.generateSQL(tableName, false, exceptions);
		}
		catch (SQLException e)
		{
			return null;
		}

	}

	/**
	 * Get the current CORRELATION_NAME from this JoinEscape.
	 */
	public String getCurrentCorrelationName()
	{
		// The currentTableNameNode points to a TABLE_NAME node
		BaseSQLTreeNode correlationName = currentTableNameNode.leftMostChild().getRightSibling();

		if (correlationName == null)
			return null;

		try
		{
			return generator.generateSQL(correlationName, false, exceptions);
		}
		catch (SQLException e)
		{
			return null;
		}
	}

}
