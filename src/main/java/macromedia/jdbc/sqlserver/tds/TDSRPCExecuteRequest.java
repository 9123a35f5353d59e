/*
 * An RPC that runs a statement text whose parameter markers have been named @P1, @P2, ...;
 * the subclasses choose the procedures.
 */
package macromedia.jdbc.sqlserver.tds;

import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;

public abstract class TDSRPCExecuteRequest extends TDSRPCRequest
{
    protected String sql;

    protected TDSRPCExecuteRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader,
                                   SQLServerByteOrderedDataWriter writer)
    {
        super(conn, reader, writer);
    }

    public void setSQL(String sql)
    {
        this.sql = sql;
    }
}
