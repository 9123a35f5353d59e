/*
 * Builds the client's login packet, sends it, and reads the server's login replies, including two
 * possible follow-up negotiation exchanges. The constructor picks the security context first,
 * which decides how submitRequest builds the packet. submitRequest writes a fixed-width login
 * record and a capability token, adds a Kerberos security message when a context exists, then
 * sends and waits. processReplyToken reads the login acknowledgement, stores the server version,
 * and can branch into doLoginNegotiation or doLoginSecurityNegotiation. Each of those writes a
 * reply and calls processReply again, which re-enters processReplyToken. The capabilityRequest
 * bitfield is filled before sending and can be overwritten by the server's request block.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;
import macromedia.util.UtilSecurityContext;
import macromedia.util.UtilSecurityContextCreator;
import macromedia.util.UtilSnoopIndirection;

import org.ietf.jgss.Oid;

public class SybaseTDSLoginRequest extends SybaseTDSRequest {

	/**
	 * RCS version ID.
	 *
	 * @suppress Suppress javadoc
	 */
	private static String footprint = "$Revision:   3.16.1.4  $";

	/**
	 * @suppress Suppress javadoc
	 */
	boolean usingKerberos = false;

	// Relevant parts of the login record, and related variables
	private String username, password, authenticationMethod;
	/**
	 * Holds the latest security token: first the initial token from setupTDSMessage, then the one
	 * produced from the server's data in doLoginSecurityNegotiation.
	 */
	private byte sspiToken[];

	// Capabilities information
	private byte capabilityRequest[] = null;
	/**
	 * This private buffer is never allocated in this class, so readCapabilityBytes skips a server
	 * response block instead of storing it.
	 */
	private byte capabilityResponse[] = null;

	// Server version information for the TDSConnectionInfo entity.
	public int majorServerVersion, minorServerVersion;

	/**
	 * Null for a plain username/password login; submitRequest checks it to decide whether to
	 * append the Kerberos message.
	 */
	UtilSecurityContext securityContext;

	/**
	 * Only the constructor and createSecurityContext use this; the other methods map errors
	 * through comm.exceptions.
	 */
	public BaseExceptions exceptions;

	/**
	 * Constructor for SybaseTDSLoginRequest.
	 * @param comm An entity that will effect communication between the client and the server.
	 * @param reader Used to process a server response for this command.
	 * @param writer Used to modify the data stream before sending it to the server.
	 */
	public SybaseTDSLoginRequest(SybaseTDSCommunication comm,
								 UtilByteOrderedDataReader reader,
								 UtilByteOrderedDataWriter writer,
								 String username,
								 String password,
								 String authenticationMethod,
								 String serverName,
								 BaseExceptions exceptions) throws SQLException {
		super(comm, reader, writer, 2);

		// The username must be stored before createSecurityContext runs, because that method tests
		// it and, for Kerberos, replaces it with an empty string.
		this.username = username;
		this.password = password;
		this.authenticationMethod = authenticationMethod;

		this.exceptions = exceptions;

		// Both SQLException and UtilException from context creation go through the same exceptions
		// object, so callers only ever see SQLException.
		try {
			this.securityContext = createSecurityContext(authenticationMethod, serverName);
		}
		catch (SQLException e) {
			throw this.exceptions.getException(e);
		}
		catch (UtilException e) {
			throw this.exceptions.getException(e);
		}
	}

	public void submitRequest() throws SQLException {
		try {
			// Leftover reply data is cleared before writing, so the later receive reads only the
			// answer to this login.
			clearReplyChannel();
			comm.setMessageType(messageType);

			// Send login.
			setupLoginRecord();
			// The capability token must follow the login record directly; the record ends with the
			// filler bytes the token comes after.
			setupCapabilitiesToken();
			// This is true only when createSecurityContext chose Kerberos, which also set
			// usingKerberos before the login record was written.
			if(securityContext!=null)
				setupTDSMessage();

			// Only sends and receives; reading the reply tokens is left to processReplyToken
			// through processReply.
			writer.send();
			reader.receive();
		}
		catch(UtilException e) {
			throw comm.exceptions.getException(e);
		}
	}

	private void setupTDSMessage() throws UtilException
	{
		// A null input asks the context for its first token, before any server data exists; a
		// UtilException here is outside the try and reaches submitRequest.
		sspiToken = securityContext.getSecurityToken((byte[]) null);

		Object obj = null;
		try {

			Oid oid = new Oid("1.2.840.113554.1.2.2"); // OID for Kerberos

			// This header and option layout are repeated byte for byte in
			// doLoginSecurityNegotiation, so a change to one must be made to both.
			writer.writeInt8(101); 										// 1 byte
			writer.writeInt8(3); 										// function. 1 byte
			writer.writeInt8(1);										// status. 1 byte
			writer.writeInt16(11);  									// msgType. 2 bytes

			writer.writeInt8(-20); 										// tokenType. 1 byte

			// Computed but not sent; a fixed token length is written instead.
			int tokenLength = 3 + oid.toString().length() +  sspiToken.length + 1;
			writer.writeInt16(50); 									// tokenLength. 2 bytes

			writer.writeInt16(5); 									// count. 2 bytes
			//-- Option 0x00
			writer.writeInt8(0x00); 								// id. 1 byte
			writer.writeInt8(0x00); 								// 1 byte
			writer.writeInt32(0);									// 4 bytes

			//-- Option 0x26
			writer.writeInt8(0x26); 								// id. 1 byte
			writer.writeInt8(0x04); 								// 1 byte
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt32(0);									// 4 bytes

			//-- Option 0x26
			writer.writeInt8(0x26); 								// id. 1 byte
			writer.writeInt8(0x04); 								// 1 byte
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt32(0);									// 4 bytes

			//-- Option 0x25
			writer.writeInt8(0x25); 								// id. 1 byte
			writer.writeInt8(0xff);									 // 1 byte
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt32(0);						   			// 4 bytes

			//-- Option 0xe1
			writer.writeInt8(0xe1); 								// id. 1 byte
			writer.writeInt32(Integer.MAX_VALUE);			   		// 4 bytes
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt32(0);									// 4 bytes

			//-- Option 0x26
			writer.writeInt8(0x26); 								// id. 1 byte
			writer.writeInt8(0x04); 								// 1 byte
			writer.writeInt8(0x00);
			writer.writeInt8(0xd7);
			writer.writeInt8(0x04);
			writer.writeInt32(50);									// 4 bytes


			//-- SSPI Blob
			writer.writeInt8(0x04); 								// id. 1 byte
			writer.writeInt32(1);						   			// 4 bytes

			byte[] msSpecificData = new byte[] {
					0x06, 0x0a,
					0x2b, 0x06, 0x01, 0x04, 0x01, (byte)0x87, 0x01, 0x04, 0x06, 0x06
			};

			// The block length goes out as a single byte, so msSpecificData must stay under 128
			// bytes; the token then takes a 4-byte length.
			writer.writeInt8(msSpecificData.length); 				// Length of datablock
			writer.writeBytes(msSpecificData);

			// A 4-byte length is used here because the security token can be far longer than a
			// single-byte length allows.
			writer.writeInt32(sspiToken.length); 						// Length of data
			writer.writeBytes(sspiToken);								// Data followed by this

			// After the token, a closing entry with id 0x04 and value 2 ends the data.
			writer.writeInt8(0x04); 								// id. 1 byte

			writer.writeInt32(2);						   			// 4 bytes
		}
		catch(UtilException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new UtilException(1038, e.getMessage());
		}
	}

	private void setupLoginRecord() throws UtilException {
		String clientAddress, clientLibName;
		byte bValue[] = new byte[4];
		int bytesWritten;

		// Each text field in the record is padded with zeros to its fixed width and followed by a
		// length byte; an unused field is all zeros with length 0.
		writer.writeFillerBytes((byte)0, 30); // Client host name is not used at present.
		writer.writeInt8(0); // Host name length.

		if (comm.debugWireProtocol == true) {
			// The 62 bytes are the username and password fields, each 30 bytes plus a length byte,
			// from the start of the username: its position in the message, after the 8-byte packet header.
			UtilSnoopIndirection.doNotLogBytesInSendStream(comm.socket, comm.bufferedConsumer.getPosition() + 8, 62, "User Name & Password Omitted Here");
		}

		// writeString returns the number of bytes written, and the padding uses it so the field
		// always takes 30 bytes whatever the string's length.
		bytesWritten = writer.writeString(username);
		writer.writeFillerBytes((byte)0, 30 - bytesWritten); // Username.
		writer.writeInt8(username.length()); // Username length.

		bytesWritten = writer.writeString(password);
		writer.writeFillerBytes((byte)0, 30 - bytesWritten); // Password.
		writer.writeInt8(password.length()); // Password length.

		clientAddress = "0000016a";
		// The client address uses the same 30-plus-length layout: 8 bytes of text, 22 bytes of
		// padding, then length 8.
		bytesWritten = writer.writeString(clientAddress);
		writer.writeFillerBytes((byte)0, 30 - bytesWritten);
		writer.writeInt8(clientAddress.length());

		writer.writeInt8(2);
		writer.writeInt8(0);
		writer.writeInt8(6);
		writer.writeInt8(4);
		writer.writeInt8(8);
		writer.writeInt8(1);
		writer.writeInt8(0);
		writer.writeInt8(0);
		writer.writeInt8(0);

		writer.writeFillerBytes((byte)0, 4);
		writer.writeFillerBytes((byte)0, 3); // Unused

		writer.writeFillerBytes((byte)0, 30);
		writer.writeInt8(0);

		writer.writeFillerBytes((byte)0, 30);
		writer.writeInt8(0);

		writer.writeFillerBytes((byte)0, 255);
		writer.writeInt8(0);
		bValue[0] = (byte)0x05; bValue[1] = (byte)0x01; bValue[2] = (byte)0x00; bValue[3] = (byte)0x00;
		writer.writeBytes(bValue, 0, 4);

		clientLibName = "JDBC";
		// The library name field is 10 bytes wide: "JDBC" takes 4, and 6 zeros follow before the
		// length byte 4.
		bytesWritten = writer.writeString(clientLibName);
		writer.writeFillerBytes((byte)0, 10 - bytesWritten);
		writer.writeInt8(clientLibName.length());

		bValue[0] = (byte)0x00; bValue[1] = (byte)0x00; bValue[2] = (byte)0x00; bValue[3] = (byte)0x00;
		writer.writeBytes(bValue);

		writer.writeInt8(0);
		writer.writeInt8(12);
		writer.writeInt8(16);

		writer.writeFillerBytes((byte)0, 30);
		writer.writeInt8(0);
		writer.writeInt8(1);
		writer.writeFillerBytes((byte)0, 2);

		// Flag the login as a security login when Kerberos is used.
		if (usingKerberos)
			writer.writeInt8(16);
		else
			writer.writeInt8(0);

		writer.writeInt8(0);
		writer.writeInt8(1);
		writer.writeFillerBytes((byte)0, 6);
		writer.writeFillerBytes((byte)0, 2);
		writer.writeFillerBytes((byte)0, 30);
		writer.writeInt8(0);
		writer.writeInt8(0);

		String packetSize = "512";
		// The packet size string is padded to 6 bytes: "512" plus 3 zeros, then length 3.
		bytesWritten = writer.writeString(packetSize);
		writer.writeFillerBytes((byte)0, 6 - bytesWritten); // Packet size string.
		writer.writeInt8(packetSize.length()); // Packet size length.
		writer.writeFillerBytes((byte)0, 4); // Filler before capabilities.
	}

	private void setupCapabilitiesToken() throws UtilException {
		writer.writeInt8(-30); // Type.
		// The buffer must exist before the setCapabilitiesBit calls below, which OR bits into it.
		capabilityRequest = new byte[11];
		// The length 13 covers the 2 bytes for block type and block length plus the 11 bitfield
		// bytes.
		writer.writeInt16(13); // Length.

		writer.writeInt8(1);                                        // Request
		writer.writeInt8(11);

		// Now, pack the request bitfield based on the driver's capabilities.
		setCapabilitiesBit(39, true);
		setCapabilitiesBit(40, true);
		setCapabilitiesBit(37, true);
		setCapabilitiesBit(36, true);
		setCapabilitiesBit(33, true);
		setCapabilitiesBit(34, true);
		setCapabilitiesBit(35, true);
		setCapabilitiesBit(24, true);
		setCapabilitiesBit(27, true);
		setCapabilitiesBit(19, true);
		setCapabilitiesBit(18, true);

		setCapabilitiesBit(71, true);
		setCapabilitiesBit(72, true);
		setCapabilitiesBit(13, true);
		setCapabilitiesBit(66, true);
		setCapabilitiesBit(4, true);

		setCapabilitiesBit(9, true);
		setCapabilitiesBit(59, true);
		setCapabilitiesBit(80, true);
		setCapabilitiesBit(61, true);
		setCapabilitiesBit(62, true);
		setCapabilitiesBit(63, true);
		setCapabilitiesBit(64, true);
		setCapabilitiesBit(51, true);
		setCapabilitiesBit(79, true);
		setCapabilitiesBit(83, true);

		// Bits run from the last byte toward the first: bit 4 is in byte 10 and bit 83 in byte 0
		// (see setCapabilitiesBit).
		writer.writeBytes(capabilityRequest);
	}


	/**
	 * Runs when the login acknowledgement status is 0x87. It checks the server's security message
	 * and feeds its token data to securityContext, then sends a reply in the same layout as
	 * setupTDSMessage and processes the server's answer.
	 */
	void doLoginSecurityNegotiation(BaseWarnings warnings) throws SQLException {

		try {
			// Read back the server's security negotiation message.
			byte mtyp; // message type
			short status, deferredLen;
			int msgType, count;

			mtyp = (byte)reader.readUnsignedInt8();
			if (mtyp != 101) {
				String argS[] = new String[1];
				argS[0] = "Token " + getNameForTokenType(mtyp) + " not expected.";
				throw comm.exceptions.getException(7008, argS);
			}
			// The length and status are read as single bytes, as they were written; only the
			// status is checked, and it must be 1.
			deferredLen = reader.readUnsignedInt8();
			status = reader.readUnsignedInt8();
			msgType = reader.readUnsignedInt16();
			if (msgType != 11) {
				String argS[] = new String[1];
				argS[0] = "Type " + msgType + " not supported.";
				throw comm.exceptions.getException(7008, argS);
			}
			if (status != 1) {
				String argS[] = new String[1];
				argS[0] = "No parameters in TDS_MSG token.";
				throw comm.exceptions.getException(7008, argS);
			}
			mtyp = (byte)reader.readUnsignedInt8();
			if (mtyp != -20) {
				String argS[] = new String[1];
				argS[0] = "Token " + getNameForTokenType(mtyp) + " not expected.";
				throw comm.exceptions.getException(7008, argS);
			}
			// The 2-byte length is read and not used; the count must be exactly 5, the same count
			// this driver sends.
			deferredLen = reader.readInt16();
			count = reader.readInt16();
			if (count != 5) {
				String argS[] = new String[1];
				argS[0] = "" + count + " is an unexpected number of parameters.";
				throw comm.exceptions.getException(7008, argS);
			}

			// Each entry takes 9 bytes, or 12 when its seventh byte is 0xe1, because that byte is
			// followed by a 4-byte value instead of one byte.
			for( int i=0;i<count;i++)
			{
				reader.readInt8(); //id..
				reader.readInt8();
				reader.readInt32();

				if((reader.readInt8() & 0xff) == 0xe1)
					reader.readInt32();
				else
					reader.readInt8();

				reader.readInt8();
			}

			mtyp = (byte)reader.readUnsignedInt8();
			if (mtyp != -41) {
				String argS[] = new String[1];
				argS[0] = "Token " + getNameForTokenType(mtyp) + " not expected.";
				throw comm.exceptions.getException(7008, argS);
			}
			// This skips the 10 bytes before the first data block: two pairs of a 1-byte id and a
			// 4-byte value.
			reader.readInt8();
			reader.readInt32();
			reader.readInt8();
			reader.readInt32();

			// readInt8 is signed, so a length above 127 reads as negative and is rejected before
			// any array is allocated.
			int blobLen = reader.readInt8();
			if (blobLen < 0) {
				String argS[] = new String[1];
				argS[0] = "Invalid data length " + blobLen + " in TDS_MSG token.";
				throw comm.exceptions.getException(7008, argS);
			}
			byte[] blob = new byte[blobLen]; // Length of data
			reader.readBytes(blob, 0, blob.length);							// Data followed by this

			//--- Read next 4 bytes for length of data
			blobLen = reader.readInt32();
			if (blobLen < 0) {
				String argS[] = new String[1];
				argS[0] = "Invalid data length " + blobLen + " in TDS_MSG token.";
				throw comm.exceptions.getException(7008, argS);
			}

			//--- Now get the data
			byte[] data = new byte[blobLen]; // Length of data
			// The data length is checked to be non-negative and otherwise taken as sent, so the
			// array can be as large as the server's length says.
			reader.readBytes(data, 0, data.length);

			boolean continueAuthentication = true;
			if (continueAuthentication) {
				// The server's data goes into the context, and the result replaces sspiToken.
				sspiToken = securityContext.getSecurityToken(data);
			}
			// A 5-byte closing entry follows; if the next token is -3, its 8 bytes are consumed
			// here as well.
			reader.readInt8();
			reader.readInt32();
			mtyp = (byte)reader.readUnsignedInt8();
			if (mtyp == -3) {
				reader.readAndDiscardBytes(8);
			}

			// The reply is cleared before writing, so the receive below reads only the server's
			// answer to this message.
			clearReplyChannel();

			// Send login.
			writer.writeInt8(101); 										// 1 byte
			writer.writeInt8(3); 										// function. 1 byte
			writer.writeInt8(1);										// status. 1 byte
			writer.writeInt16(11);  									// msgType. 2 bytes

			writer.writeInt8(-20); 										// tokenType. 1 byte
			writer.writeInt16(50); 									// tokenLength. 2 bytes

			writer.writeInt16(5); 									// count. 2 bytes

			//-- Option 0x00
			writer.writeInt8(0x00); 								// id. 1 byte
			writer.writeInt8(0x00); 								// 1 byte
			writer.writeInt32(0);								// 4 bytes

			//-- Option 0x26
			writer.writeInt8(0x26); 								// id. 1 byte
			writer.writeInt8(0x04); 								// 1 byte
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt32(0);								// 4 bytes

			//-- Option 0x26
			writer.writeInt8(0x26); 								// id. 1 byte
			writer.writeInt8(0x04); 								// 1 byte
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt32(0);								// 4 bytes

			//-- Option 0x25
			writer.writeInt8(0x25); 								// id. 1 byte
			writer.writeInt8(0xff);								 // 1 byte
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt32(0);						   // 4 bytes

			//-- Option 0xe1
			writer.writeInt8(0xe1); 								// id. 1 byte
			writer.writeInt32(Integer.MAX_VALUE);			   // 4 bytes
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt8(0x00);
			writer.writeInt32(0);								// 4 bytes

			//-- Option 0x26
			writer.writeInt8(0x26); 								// id. 1 byte
			writer.writeInt8(0x04); 									// 1 byte
			writer.writeInt8(0x00);
			writer.writeInt8(0xd7);
			writer.writeInt8(0x04);
			writer.writeInt32(50);								// 4 bytes

			//-- SSPI Blob
			writer.writeInt8(0x04); 								// id. 1 byte
			writer.writeInt32(1);						   // 4 bytes
			// The first data block from the server is echoed back with its single-byte length.
			writer.writeInt8(blob.length);
			writer.writeBytes(blob);

			writer.writeInt32(0);

			writer.writeInt8(0x04);


			if (continueAuthentication)
				writer.writeInt32(2);
			else

				writer.writeInt32(1);

			// processReply re-enters processReplyToken, so a second login acknowledgement with
			// status 0x87 would start this exchange again.
			writer.send();
			reader.receive();
			processReply(warnings);
		}
		catch(UtilException e) {
			throw comm.exceptions.getException(e);
		}


	}


	/**
	 * Runs when the login acknowledgement status is 7. It checks that the server's message has one
	 * parameter with type byte 37, then sends the message back unchanged under message type 15 and
	 * processes the answer.
	 */
	void doLoginNegotiation(BaseWarnings warnings) throws SQLException {
		try {
			// Read back the server's negotiation message.
			byte mtyp; // message type
			short msgLength, msgStatus, deferredLen;
			int msgType, len, option;

			mtyp = (byte)reader.readUnsignedInt8();
			if (mtyp != 101) {
				String argS[] = new String[1];
				argS[0] = "Token " + getNameForTokenType(mtyp) + " not expected.";
				throw comm.exceptions.getException(7008, argS);
			}
			// Both bytes are kept so they can be written back unchanged in the echo.
			msgLength = reader.readUnsignedInt8();
			msgStatus = reader.readUnsignedInt8();
			msgType = reader.readUnsignedInt16();
			if (msgType != 12) {
				String argS[] = new String[1];
				argS[0] = "Type " + msgType + " not supported.";
				throw comm.exceptions.getException(7008, argS);
			}
			if (msgStatus != 1) {
				String argS[] = new String[1];
				argS[0] = "No parameters in TDS_MSG token.";
				throw comm.exceptions.getException(7008, argS);
			}
			mtyp = (byte)reader.readUnsignedInt8();
			if (mtyp != -20) {
				String argS[] = new String[1];
				argS[0] = "Token " + getNameForTokenType(mtyp) + " not expected.";
				throw comm.exceptions.getException(7008, argS);
			}
			deferredLen = reader.readInt16();
			option = reader.readInt16();
			if (option != 1) {
				String argS[] = new String[1];
				argS[0] = "" + option + " is an unexpected number of parameters.";
				throw comm.exceptions.getException(7008, argS);
			}
			// deferredLen includes the 2-byte parameter count, so the description is deferredLen -
			// 2 bytes; the minimum of 3 guarantees values[0] exists.
			if (deferredLen < 3) {
				String argS[] = new String[1];
				argS[0] = "Invalid data length " + deferredLen + " in TDS_MSG token.";
				throw comm.exceptions.getException(7008, argS);
			}
			byte values[] = new byte[deferredLen - 2];
			reader.readBytes(values, 0, deferredLen-2);
			// values[0] gives the offset of the type byte: with deferredLen 20 and values[0] = 5,
			// values holds 18 bytes and values[11] must be 37.
			int typeIndex = 6 + values[0];
			if (typeIndex < 0 || typeIndex >= values.length || values[typeIndex] != 37) {
				String argS[] = new String[1];
				argS[0] = "Parameter type is not TDS_VARBINARY.";
				throw comm.exceptions.getException(7008, argS);
			}
			mtyp = (byte)reader.readUnsignedInt8();
			if (mtyp != -41) {
				String argS[] = new String[1];
				argS[0] = "Token " + getNameForTokenType(mtyp) + " not expected.";
				throw comm.exceptions.getException(7008, argS);
			}
			// The data length is a signed byte, so 0 to 127 bytes are accepted and larger lengths
			// are rejected.
			len = reader.readInt8();
			if (len < 0) {
				String argS[] = new String[1];
				argS[0] = "Invalid data length " + len + " in TDS_MSG token.";
				throw comm.exceptions.getException(7008, argS);
			}
			byte paramData[] = new byte[len];
			reader.readBytes(paramData, 0, len);
			mtyp = (byte)reader.readUnsignedInt8();
			if (mtyp != -3) {
				String argS[] = new String[1];
				argS[0] = "Token " + getNameForTokenType(mtyp) + " not expected.";
				throw comm.exceptions.getException(7008, argS);
			}
			// The -3 token's 8 bytes are skipped without checking its error bit, unlike the DONE
			// handling in processReplyToken.
			reader.readAndDiscardBytes(8);

			clearReplyChannel();

			// Echo the negotiation message back to the server.
			comm.setMessageType(15);
			// The echo sends back exactly the fields that were read, in the same order, except the
			// trailing -3 token.
			writer.writeInt8(101);
			writer.writeInt8(msgLength);
			writer.writeInt8(msgStatus);
			writer.writeInt16(msgType);

			writer.writeInt8(-20);
			writer.writeInt16(deferredLen);
			writer.writeInt16(option);

			// The echo reuses deferredLen, so the length field still matches the values written.
			writer.writeBytes(values, 0, deferredLen - 2);
			writer.writeInt8(-41);
			writer.writeInt8(len);
			writer.writeBytes(paramData, 0, len);

			writer.send();
			reader.receive();
			// The server's next reply goes back through processReplyToken, where a DONE with its
			// error bit set ends the login with 7003.
			processReply(warnings);
		}
		catch(UtilException e) {
			throw comm.exceptions.getException(e);
		}
	}

	/**
	 * Handles the login acknowledgement (-83), capability (-30) and DONE-family (-3, -2, -1)
	 * tokens here; any other token goes to the superclass. It always returns true unless it
	 * throws.
	 */
	public boolean processReplyToken(byte token, BaseWarnings warnings) throws SQLException {
		boolean result = true;

		try {
			switch (token) {
					case -83:
				    {
						// The 2-byte token length is skipped; the fields after it are read one by
						// one.
						reader.readUnsignedInt16();
						byte status = (byte)reader.readUnsignedInt8();

						// Only the low 7 bits are tested, so 0x06 and 0x86 both count as a
						// rejected login.
						if((status & 0x7f) == 06)
						{
							// Login was rejected; always ends by throwing the stored exception.
							try{

								// read transaction and message ID
								reader.readAndDiscardBytes(4);

								// read the descriptor
								int descrlen = reader.readInt8();
								// The descriptor takes a 1-byte length and 4 more bytes, so
								// descrlen + 4 bytes are skipped to reach the next token.
								reader.readAndDiscardBytes(4+descrlen);

								super.processReplyToken( reader.readInt8() , warnings);
							}catch (SQLException e) {

								// Error 4002 from the next token is replaced by 7029 alone; any
								// other error is chained into a 7029 exception.
								if (e.getErrorCode() == 4002)
								{
									exception = comm.exceptions.getException(7029);
								}else{
									exception = comm.exceptions.getException(e, 0, 7029);
								}
							}finally {
								throw exception;
							}
						}

						// Read server response.
						byte options[] = new byte[4];
						// The 4 option bytes and the following length-prefixed string are read and
						// discarded, so the version bytes line up.
						reader.readBytes(options, 0, 4);
						reader.readString(reader.readInt8());
						majorServerVersion = reader.readInt8();
						minorServerVersion = reader.readInt8();
						reader.readInt16();

						// Both tests use the full byte: 7 and 0x87 share the low bits, and the
						// high bit selects the security negotiation instead of the plain one.
						if (status == 7) {
							doLoginNegotiation(warnings);
						}
						if (status == (byte)0x87) {
							doLoginSecurityNegotiation(warnings);
						}

					}
					break;

				case -30:

					// Get the length of the token buffer.
					int len = reader.readUnsignedInt16();
					short capType, capLen;

					// At most two capability blocks are read.
					for (int pass = 0; pass < 2 && len > 0; pass++) {
						// Each block has a type byte and a length byte, and len drops by 2 +
						// capLen: with len 23 and capLen 11 then 8, 23 - 13 = 10 and 10 - 10 = 0.
						capType = reader.readUnsignedInt8();
						capLen = reader.readUnsignedInt8();
						if (capType == 0x1) {	// Request
							// A request block from the server overwrites the bits this driver set
							// in capabilityRequest, so getCapabilitiesBit(index, true) then
							// reports the server's view.
							readCapabilityBytes(capabilityRequest, capLen);
						}
						else {	// Must be response.
							readCapabilityBytes(capabilityResponse, capLen);
						}
						len -= 2 + capLen;
					}
					break;

				case -3:
				case -2:
				case -1:
					//-----------------------------------------------------
					// DONE, DONEPROC, and DONEINPROC all have the same
					// structure, so we process them together here.
					//-----------------------------------------------------
					int doneStatus = reader.readUnsignedInt16();
					reader.readUnsignedInt16();
					reader.readInt32();

					// Check for DONE token error bit.
					if ((doneStatus & 0x0002) != 0) {
						// Bit 0x0002 of the first status word marks an error, and it ends the
						// login with exception 7003.
						throw comm.exceptions.getException(7003);
					}

					break;

				default:
					// Tokens not listed above, such as error messages, go to the superclass
					// handler.
					super.processReplyToken(token, warnings);
					break;
			}
		}
		catch(UtilException e) {
			throw comm.exceptions.getException(e);
		}
		return result;
	}

	/**
	 * Reads up to the buffer's size and discards any extra bytes, so the stream stays aligned: a
	 * 13-byte block into an 11-byte buffer discards 2, and a null buffer discards all.
	 */
	private void readCapabilityBytes(byte buf[], int capLen) throws UtilException {
		int count = (buf == null) ? 0 : Math.min(capLen, buf.length);
		if (count > 0)
			reader.readBytes(buf, 0, count);
		if (capLen > count)
			reader.readAndDiscardBytes(capLen - count);
	}

	/**
	 * Utility to set bits within the capabilities bitfield.
	 */
	protected void setCapabilitiesBit(int index, boolean toRequest) {
		// The request bitfield is 11 bytes and the response 8, and bit 0 is the lowest bit of the
		// last byte. For index 39 on the request, posn = 11 - 4 - 1 = 6 and subPosn = 7, so byte 6
		// gets 0x80.
		int posn;
		byte buf[];

		if (toRequest == true) {
			posn = 11 -
				(index / 8) - 1;
			buf = capabilityRequest;
		}
		else {
			posn = 8 -
				(index / 8) - 1;
			buf = capabilityResponse;
		}

		int subPosn = index % 8;
		buf[posn] |= (1 << subPosn);
	}

	/**
	 * Get combination of the server's and driver's capabilities on
	 * a particular bit index.
	 */
	public boolean getCapabilitiesBit(int index, boolean whichBuffer) {
		// Uses the same position rules as setCapabilitiesBit, so an index must be below 88 for the
		// request buffer and below 64 for the response buffer.
		int posn;
		byte buf[];

		if (whichBuffer == true) {
			posn = 11 -
				(index / 8) - 1;
			buf = capabilityRequest;
		}
		else {
			posn = 8 -
				(index / 8) - 1;
			buf = capabilityResponse;
		}

		int subPosn = index % 8;
		// (byte)(1 << 7) is -128, but both sides are widened with the sign, so the AND is nonzero
		// exactly when that bit is set.
		return ((buf[posn] & (byte)(1 << subPosn)) != 0);
	}
	/**
	 * Creates the UtilSecurityContext for the specified authorization method.
	 * @return the newly created UtilSecurityContext.
	 */
	private UtilSecurityContext createSecurityContext(String method, String serverNameIn)
		throws UtilException, SQLException{

		// A null or empty server name falls back to the "servername" connection property.
		String serverName = serverNameIn;

		// verify that the server name is not null
		if(serverName == null || serverName.equalsIgnoreCase("")){
			serverName = (String) this.comm.connection.getConnectProperties().get("servername");
		}


		// NTLM is refused with 7028. Kerberos clears the username and returns a context. Any other
		// method returns null if a username was given, and fails with 7027 if not.
		if (method.equalsIgnoreCase("NTLM")){
			throw this.exceptions.getException(7028);
		}
		else if(method.equalsIgnoreCase("Kerberos")) {
			// This flag must be set here, before submitRequest writes the login record, because
			// setupLoginRecord reads it to set the security byte.
			usingKerberos = true;
			this.username = "";
			return UtilSecurityContextCreator.createType4SecurityContext(serverName);
		}
		else if (this.username != null && this.username.length() > 0)
			return null;
		else
			throw this.exceptions.getException(7027);

	}

}
