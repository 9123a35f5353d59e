/*
 * Cancels the running request: counts one more outstanding cancel and sends an attention packet
 * (type 6, header only). The server's acknowledgement, a done token with status 0x20, is read by
 * the request whose reply it ends.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

public class SybaseTDSCancelRequest extends SybaseTDSRequest
{
	public SybaseTDSCancelRequest(SybaseTDSCommunication comm,
								  UtilByteOrderedDataReader reader,
								  UtilByteOrderedDataWriter writer)
	{
		super(comm, reader, writer, 6);
	}

	public void submitRequest() throws SQLException
	{
		try {
			synchronized (comm.cancelInfo) {
				comm.cancelInfo.setCancelCount(comm.cancelInfo.getCancelCount() + 1);
				comm.setMessageType(messageType);
				writer.send();
			}
		}
		catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
	}
}
