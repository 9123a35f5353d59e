/*
 * Transaction manager request (packet type 0x0E), TM_PROPAGATE_XACT: enlists the connection in
 * the distributed transaction named by a DTC cookie, or with an empty cookie takes it out again.
 */
package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;

import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.util.UtilException;

public class TDSDTCRequest extends TDSRequest
{
    private byte[] cookie;

    public TDSDTCRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader,
                         SQLServerByteOrderedDataWriter writer)
    {
        super(conn, reader, writer);
        messageType = 0x0E;
    }

    protected void writeRequest() throws UtilException
    {
        writer.writeShort(1);
        writer.writeShort(cookie.length);
        writer.writeBytes(cookie);
    }

    public void enlistConnection(byte[] cookie) throws SQLException
    {
        this.cookie = cookie;
        submitRequest(null);
        processReply(3, null);
        discardReplyBytes();
    }

    public void unenlistConnection() throws SQLException
    {
        enlistConnection(new byte[0]);
    }
}
