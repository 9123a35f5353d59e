/*
 * Ends the session: it clears any pending reply, sends a single logout token, and waits for the
 * server's reply without reading its tokens.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

public class SybaseTDSLogoutRequest extends SybaseTDSRequest {

	/**
	 * RCS version ID.
	 *
	 * @suppress Suppress javadoc
	 */
	private static String footprint = "$Revision:   3.1.6.0  $";

	/**
	 * Constructor for SybaseTDSLogoutRequest.
	 * @param comm An entity that will effect communication between the client and the server.
	 * @param reader Used to process a server response for this command.
     * @param writer Used to modify the data stream before sending it to the server.
	 */
	public SybaseTDSLogoutRequest(SybaseTDSCommunication comm,
								  UtilByteOrderedDataReader reader,
								  UtilByteOrderedDataWriter writer) {

		// The 15 passed to the superclass is the message type that submitRequest sets before
		// writing.
		super(comm, reader, writer, 15);
	}

	public void submitRequest() throws SQLException {
		try {
			clearReplyChannel();
			comm.setMessageType(messageType);

			// Create command token.
			writer.writeInt8(113);
			// The token 113 is followed by one zero byte, so the message is 2 bytes long.
			writer.writeInt8(0);

			writer.send();
			reader.receive();
		}
		catch(UtilException e) {
			throw comm.exceptions.getException(e);
		}
	}
}
