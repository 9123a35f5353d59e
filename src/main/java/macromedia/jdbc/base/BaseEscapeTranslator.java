/*
 * Base of each driver's escape translator.  BaseSQL asks getTranslationNeeded for every escape it
 * parses: 0 keeps the escape text as written, 1 applies the generic conversion of BaseSQL and 2
 * calls the driver's translate method for the escape.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public abstract class BaseEscapeTranslator {
	private static String footprint="$Revision:   3.1.5.0  $";

	protected BaseWarnings warnings;

	protected BaseExceptions exceptions;

	protected BaseImplStatement implStatement;

	public void setWarnings(BaseWarnings warnings) {
		this.warnings = warnings;
	}

	public void setExceptions(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	public void setImplStatement(BaseImplStatement implStatement) {
		this.implStatement = implStatement;
	}

	/** Forgets the statement of the previous translation. */
	public void reset() {
		implStatement = null;
	}

	/** @return 0 to keep the escape, 1 for the generic conversion, 2 to call the translate method */
	public abstract int getTranslationNeeded(int escapeType);

	public String translateCallEscape(BaseCallEscape escape) throws SQLException {
		return null;
	}

	/** @return the native text, or null when the driver has no translation for the function */
	public String translateFunctionEscape(BaseFunctionEscape escape) throws SQLException {
		return null;
	}

	public String translateTimestampEscape(BaseTimestampEscape escape) throws SQLException {
		return null;
	}

	/** @return the FROM list replacing an outer join escape, or null for a comma list */
	public String translateJoinEscapeFromClause(BaseJoinEscape escape) {
		return null;
	}

	/** Marks the join conditions in the buffer for the given join operator node type. */
	public void insertOuterJoinOperator(StringBuffer searchCondition, int joinType) {
	}

	/** @return true when the server reads '{' ... '}' as a comment */
	public boolean supportBraceAsCommentSymbol() {
		return false;
	}
}
