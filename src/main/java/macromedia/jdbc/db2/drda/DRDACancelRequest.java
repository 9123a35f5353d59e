package macromedia.jdbc.db2.drda;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.util.UtilException;

public class DRDACancelRequest extends DRDALoginRequest {

	// ******************************************************************
	// Footprint section
	// ******************************************************************
	private static String		footprint		= "$Revision:   3.2.1.0  $";

	
	/**
	 * A constructor.
	 * 
	 * @param connection The connection implementation object.
	 * @param communication A communication object.
	 * @param reader A input stream reader.
	 * @param writer A output stream writer.
	 * @throws SQLException Thrown if there is a problem.
	 */
	public DRDACancelRequest(DB2ImplConnection	connection,
						DRDACommunication		communication,
						DRDAByteOrderedDataReader	reader,
						DRDAByteOrderedDataWriter	writer) throws SQLException {
		super(connection, communication, reader, writer);
	}


	/**
	 * Write an CANCEL request.
	 * 
	 * @param mcrid The identifier of the request to cancel.
	 * @throws SQLException Thrown if there is a problem.
	 */
	public void writeCancelRequest(byte[] mcrid) throws SQLException {

		try {

			// Call writeEXCSAT first.
			writeEXCSAT();	

		} catch (Exception ue) {

			// Empty the output buffer.
			try {writer.empty();} catch (UtilException ute) {}

			// Throw the appropriate exception.
			if (ue instanceof UtilException)
				throw comm.exceptions.getException(ue);
			else
				throw (SQLException) ue;

		}
		
		// Write the rdb CANCEL command.
		writeINTRDBRQS(mcrid);				
		
	}


	/*********************************************************************/
	/* Write the RDB CANCEL command.                                     */
	/*********************************************************************/

	/**
	 * Write the RDB CANCEL command.
	 * 
	 * @param mcrid The identifier of the request to cancel.
	 * @throws SQLException Thrown if there is a problem.
	 */
	public void writeINTRDBRQS(
							byte[]	mcrid) throws SQLException {

		int	packetHdrPos	= 0;	// Packet header position.
		int	pktBasePos		= 0;	// Packet base position.

		try {
			
			packetHdrPos	= 	writer.writePacketHeader(
									(short) 1,
									(short) 0,
									2);

				pktBasePos	=	writer.writeCodePoint((short) 8195);

										writer.writeInt16(mcrid.length + 4);
										writer.writeInt16(8451);
										writer.writeBytes(mcrid);

				writer.writeCodePointLength(pktBasePos);
			writer.writePacketLength(packetHdrPos);

		} catch (Exception ue) {
			
			// Empty the output buffer.
			try {writer.empty();} catch (UtilException ute) {}

			// Throw the appropriate exception.
			if (ue instanceof UtilException)
				throw comm.exceptions.getException(ue);
			else
				throw (SQLException) ue;

		}
		
	}



	/**
	 * Send the request and get back the reply.
	 * 
	 * @throws SQLException Thrown if there is a problem.
	 */
	public void submitRequest() throws SQLException {
		
		try {

			// Empty the buffer.
			reader.empty();
			
			// Send the buffer.
			writer.send();

			// Read a buffer.
			reader.receive();
					
		} catch (Exception ue) {
		
			// Empty the output buffer.
			try {writer.empty();} catch (UtilException ute) {}

			// Throw the appropriate exception.
			if (ue instanceof UtilException)
				throw comm.exceptions.getException(ue);
			else
				throw(SQLException) ue;

		}
		
	}


	/**
	 * Process a code point.
	 * 
	 * @param codePointLength The data size.
	 * @param cp The code point that determines the action.
	 * @param baseWarnings Collection for warnings that need to be stored.
	 * @return True if the code point was handled, false otherwise.
	 * @throws SQLException Thrown if there is a problem.
	 */
	public boolean processCodePoint(
							int			codePointLength,
							int			cp,
							BaseWarnings	baseWarnings) throws SQLException {

		try {

			boolean	supportedCP = true;
			
			switch (cp) {

				case 8720:
					exception = comm.exceptions.getException(7090);
					reader.readAndDiscardBytes(codePointLength);
					break;
					
				default:
					supportedCP = super.processCodePoint(codePointLength, cp, baseWarnings);
					break;

			}

			return supportedCP;
			
		} catch (UtilException ue) {
			
			throw comm.exceptions.getException(ue);
			
		}
		
	}
	
}
