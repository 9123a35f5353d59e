/*
 * A SQL batch (packet type 0x01): the statement text in UCS-2; the reply is read through the
 * token loop of TDSRequest.
 */
package macromedia.jdbc.sqlserver.tds;

import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.util.UtilException;

public class TDSExecuteRequest extends TDSRequest
{
    private String sql;

    public TDSExecuteRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader,
                             SQLServerByteOrderedDataWriter writer)
    {
        super(conn, reader, writer);
        messageType = 0x01;
    }

    public void setSQL(String sql)
    {
        this.sql = sql;
    }

    protected void writeRequest() throws UtilException
    {
        writer.writeUnicodeString(sql);
    }
}
