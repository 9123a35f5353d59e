package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Request to run an RPC.
 */
@SuppressWarnings({"JavaDoc"})
public class SybaseTDSRPCRequest extends SybaseTDSRequest {
	/**
	 * Revision string of this file
	 */
	private static String footprint = "$Revision:   3.2.6.0  $";

	/**
	 * Name of the procedure to run
	 */
	String procedureName;

	/**
	 * Make a new request.  The messages will be written to and read from 'writer'
	 * and 'reader'.
	 *
	 * @param comm          Basic communication object which will manage the connection to
	 *                      the socket.
	 * @param reader        Source of messages from backend server
	 * @param writer        Target for messages to backend server
	 * @param procedureName Name of the procedure to run
	 */
	@SuppressWarnings({"JavaDoc"})
	public SybaseTDSRPCRequest(SybaseTDSCommunication comm,
							   UtilByteOrderedDataReader reader,
							   UtilByteOrderedDataWriter writer,
							   String procedureName) {
		/*
		 * Package up members of this request to pass to SybaseTDSRequest constructor.
		 */
		super(comm, reader, writer, 15);
		this.procedureName = procedureName;
	}

	/**
	 * Send the messages to run the procedure.
	 */
	public void submitRequest() throws SQLException {
		try {
			/*
			 * Encode the procedure name
			 */
			int len[] = new int[1];
			byte encoded[] = writer.getTransliterator().encode(procedureName, len);
			int nameByteLen = len[0];

			/*
			 * Clear receive buffer
			 */
			clearReplyChannel();
			exception = null;

			synchronized(comm.cancelInfo) {
				comm.setMessageType(messageType);
				writer.writeInt8(-26);                  // TDS_DBRPC token
				writer.writeInt16(1 + nameByteLen + 2); // Length of TDS_DBRPC packet
				writer.writeInt8(nameByteLen);          // length of procedure name
				writer.writeBytes(encoded, 0, nameByteLen); // the procedure name
				if (hasParameters()) {
					writer.writeInt16(2); // options: parameters follow
					writeParamFormats();    // parameter formats, name, type, etc.
					writeParamData();       // parameter values
				} else {
					writer.writeInt16(0);   // options: no parameters
				}
				/*
				 * Commit these packets to the server.
				 */
				writer.send();
			}
			/*
			 * Read the reply.
			 */
			reader.receive();
		} catch(UtilException e) {
			throw comm.exceptions.getException(e);
		}
	}

}
