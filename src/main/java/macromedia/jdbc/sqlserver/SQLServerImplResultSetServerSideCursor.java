/*
 * The result set of a TDSRPCCursorExecuteRequest. The request runs its statement directly, so the
 * rows are read forward as by SQLServerImplResultSet; a closed instance goes back to the
 * connection's cache of cursor result sets.
 */
package macromedia.jdbc.sqlserver;

import java.sql.SQLException;

import macromedia.jdbc.sqlserver.tds.TDSRPCCursorExecuteRequest;

public class SQLServerImplResultSetServerSideCursor extends SQLServerImplResultSet
{
    public void initialize(TDSRPCCursorExecuteRequest request, int statementLongDataCache)
    {
        super.initialize(request, statementLongDataCache);
    }

    public void close() throws SQLException
    {
        if (!isClosed)
            internalClose();
        reset();
        getConnection().putImplResultSetServerSideCursor(this);
    }
}
