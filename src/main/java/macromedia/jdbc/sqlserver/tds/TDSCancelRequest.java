/*
 * Sends an attention packet (type 0x06) from the cancelling thread. It reads nothing: the server's
 * acknowledgement, a DONE token with the attention bit, is read by the request being cancelled.
 */
package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;

import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.jdbc.sqlserver.SQLServerImplStatement;
import macromedia.util.UtilException;

public class TDSCancelRequest extends TDSRequest
{
    public TDSCancelRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader,
                            SQLServerByteOrderedDataWriter writer)
    {
        super(conn, reader, writer);
        messageType = 0x06;
    }

    protected void writeRequest()
    {
    }

    public void submitRequest(SQLServerImplStatement statement) throws SQLException
    {
        try {
            writer.sendAttention();
        } catch (UtilException e) {
            throw reader.getException(e);
        }
    }
}
