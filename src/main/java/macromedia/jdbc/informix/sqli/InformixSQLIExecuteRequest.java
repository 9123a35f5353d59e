package macromedia.jdbc.informix.sqli;

import macromedia.jdbc.informix.InformixImplStatement;

/** A statement that returns no rows, executed directly or prepared and executed. */
public class InformixSQLIExecuteRequest extends InformixSQLIRequest
{
	public InformixSQLIExecuteRequest(InformixSQLICommunication comm, InformixImplStatement statement, String sql)
	{
		super(comm, statement);
		this.sql = sql;
	}
}
