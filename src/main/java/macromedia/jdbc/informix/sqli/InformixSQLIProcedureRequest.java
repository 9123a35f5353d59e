/*
 * An execute procedure/function statement. One that returns rows is read through a cursor
 * (see InformixSQLICursorRequest); one that returns nothing is executed. A routine with output
 * parameters is refused by prepare with -9752 and then runs through the fast path of
 * InformixSQLIRequest.
 */
package macromedia.jdbc.informix.sqli;

import java.sql.SQLException;

import macromedia.jdbc.informix.InformixImplStatement;

public class InformixSQLIProcedureRequest extends InformixSQLICursorRequest
{
	public InformixSQLIProcedureRequest(InformixSQLICommunication comm, InformixImplStatement statement,
			String sql, int resultSetType, int resultSetConcurrency)
	{
		super(comm, statement, sql, resultSetType, resultSetConcurrency);
	}

	public void executePrepared() throws SQLException
	{
		if (numColumns > 0)
			openPreparedCursor();
		else
			super.executePrepared();
	}
}
