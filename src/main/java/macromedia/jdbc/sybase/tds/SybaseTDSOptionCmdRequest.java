/*
 * Sends one server option to the server and processes the reply. setOption first accepts only
 * option codes 26, 34 and 35, with a Boolean argument, so nothing is written for a code or
 * argument it refuses. It then writes an option token holding one value byte, sends it while
 * holding comm.cancelInfo, and reads the reply after releasing it.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * <p>Command class for the various Sybase SET options.</p>
 */
public class SybaseTDSOptionCmdRequest extends SybaseTDSRequest {

	/**
	 * RCS version ID.
	 *
	 * @suppress Suppress javadoc
	 */
	private static String footprint = "$Revision:   3.2.2.0  $";

	/**
	 * Constructor for SybaseTDSOptionCmdRequest.
	 * @param comm An entity that will effect communication between the client and the server.
	 * @param reader Used to process a server response for this command.
	 * @param writer Used to modify the data stream before sending it to the server.
	 */
	public SybaseTDSOptionCmdRequest(SybaseTDSCommunication comm,
									 UtilByteOrderedDataReader reader,
									 UtilByteOrderedDataWriter writer) {
		super(comm, reader, writer, 15);
		// processMode is set on the superclass.
		this.processMode = 2;
	}

	/**
	 * Sets the given option to the specified value on the server.
	 */
	public void setOption(byte optName, Object optArg, BaseWarnings warnings)
						  throws SQLException
	{
		try {
			int len, dataLenByte;

			// Every accepted option takes a 1-byte value, so dataLenByte is always 1 by the time
			// the token is written.
			switch (optName) {
				case 26:
				case 34:
				case 35:
				{
					// Initialize data length.  This is sent as a byte in the "Options" byte stream.
					dataLenByte = 1;

					// A null or non-Boolean argument fails with 7015 before anything is cleared or
					// written.
					if (!(optArg instanceof Boolean)) {
						throw comm.exceptions.getException(7015);
					}
				}
					break;

				// An unknown code fails with 7014, with the code as text in the message.
				default:
					// Throw a not supported exception
					throw comm.exceptions.getException(7014, new String[]{String.valueOf(optName)});
			}

			clearReplyChannel();
			// Writing and sending happen while holding comm.cancelInfo, so other code locking the
			// same object cannot act mid-message; the receive runs after the lock is released.
			synchronized(comm.cancelInfo) {
				comm.setMessageType(messageType);
				writer.writeInt8(-90);
				// Set data length.  Add three extra bytes for token, command and option.
				len = 3 + dataLenByte;
				// The length counts the command, option and length bytes plus the data: 3 + 1 = 4.
				writer.writeInt16(len);
				writer.writeInt8(1);
				writer.writeInt8(optName);
				writer.writeInt8(dataLenByte);

				// Set option-specific data.
				if (optArg instanceof Boolean)
				{
					if (((Boolean)optArg).booleanValue() == true) {
						writer.writeInt8(0x01);
					} else {
						writer.writeInt8(0x00);
					}
				}
				writer.send();
			}
			// processReply handles the tokens in the server's answer, so a server error surfaces
			// here as an SQLException.
			reader.receive();
			processReply(warnings);
		}
		catch(UtilException e) {
			throw comm.exceptions.getException(e);
		}
	}
}
