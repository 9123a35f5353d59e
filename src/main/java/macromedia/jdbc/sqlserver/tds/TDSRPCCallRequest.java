/*
 * Calls a stored procedure by name, e.g. "EXEC ? = proc ?,?" sent as an RPC: the return value
 * marker is not sent as a parameter; the return status answers it.
 */
package macromedia.jdbc.sqlserver.tds;

import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.util.UtilException;

public class TDSRPCCallRequest extends TDSRPCRequest
{
    private String procName;

    public TDSRPCCallRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader,
                             SQLServerByteOrderedDataWriter writer, String procName, boolean procHasReturnParam)
    {
        super(conn, reader, writer);
        this.procName = procName;
        firstUserOrdinal = procHasReturnParam ? 2 : 1;
    }

    protected void writeProcedure(int setIndex, int setCount) throws UtilException
    {
        writeProcedureName(procName);
    }
}
