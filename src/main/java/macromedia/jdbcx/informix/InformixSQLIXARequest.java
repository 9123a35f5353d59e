/*
 * Encodes XA requests for the Informix SQLI protocol and decodes their status reply. executeXA
 * records the token, branch and flags in fields, writes the XA packet and then packet 12 through
 * the inherited writer, submits the request and processes the reply. The parsed status, and for
 * recover the returned branches, are left in fields for InformixImplXAResource to read.
 */
package macromedia.jdbcx.informix;

import java.sql.SQLException;

import javax.transaction.xa.Xid;

import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.jdbc.informix.sqli.InformixSQLIRequest;
import macromedia.jdbcx.base.BaseXid;
import macromedia.util.UtilException;

public class InformixSQLIXARequest extends InformixSQLIRequest
{
	static final private String footprint	= "$Revision:   3.0.7.0  $";
	InformixSQLICommunication comm;
	/**
	 * Resource manager id written into every XA packet; it starts at 0 and this class never
	 * changes it.
	 */
	int rmId = 0;
	int xaToken;
	Xid xid;
	int xaFlags;
	int xaStatus;
	BaseXid[] recoverXids;

	/**
	 * Construct an XA request on the given communication
	 */
	public InformixSQLIXARequest ( InformixSQLICommunication sqliComm)
	{
		super(sqliComm,null);
		comm = sqliComm;
	}

	void executeXA(int xatoken, Xid xid, int xaflags)
		throws SQLException, UtilException
	{
		xaToken = xatoken;
		this.xid = xid;
		xaFlags = xaflags;
		writePacket(xaToken);
		writePacket(12);
		submitRequest();
		processReply();
	}

	/**
	 * Write XA data packet
	 */
	public void writePacket (int packetType) 
		throws SQLException, UtilException
	{
		switch (packetType)
		{
			// Branch-specific tokens are sent as the int16 token, the 128-byte XID block, then
			// rmId and flags.
			case 65:
			case 67:
			case 68:
			case 69:
			case 70:
			case 72:
				writer.writeInt16(packetType);
				writeXid();
				writer.writeInt32(rmId);
				writer.writeInt32(xaFlags);
				break;
			// These packet types write nothing here and are not passed on to the superclass.
			case 66:
			case 82:
				break;
			case 71:
				// Recover carries no XID block: the token is followed by a fixed int32, rmId and
				// flags.
				writer.writeInt16(packetType);
				writer.writeInt32(10);
				writer.writeInt32(rmId);
				writer.writeInt32(xaFlags);
				break;
			default:
				// Any other type, including the 12 sent by executeXA, is handled by
				// InformixSQLIRequest.
				super.writePacket(packetType);
				break;
		}
	}

	/**
	 * Processes any XA reply token.
	 */
	protected boolean processReplyToken (int replyToken) throws SQLException 
	{
		try
		{
			switch (replyToken)
			{
				case 73:
					// For recover the status doubles as the number of branches that follow, each
					// in the same 128-byte padded layout that writeXid sends.
					xaStatus = reader.readInt16();
					if (xaToken == 71)
					{
						int length = xaStatus;
						recoverXids = new BaseXid [length];
						for (int i=0;i<length;i++)
						{
							int formatId = reader.readInt32();
							int gtridLength = reader.readInt32();
							int bqualLength = reader.readInt32();
							byte[] gtrid = new byte[gtridLength];
							byte[] bq = new byte[bqualLength];
							reader.readBytes(gtrid,0,gtridLength);
							reader.readBytes(bq,0,bqualLength);
							// Skips the padding; with a 10-byte gtrid and a 6-byte bqual, 112
							// bytes are discarded.
							reader.readAndDiscardBytes(128-gtridLength-bqualLength);
							recoverXids[i] = new BaseXid(formatId,gtrid,bq);
						}
					}
					return true;
				default:
					return super.processReplyToken (replyToken);
			}
		}
		catch (UtilException e) {
			// Reader errors are converted to SQLException through the communication's exception
			// table.
			throw comm.exceptions.getException(e);
		}
	}

	// Writes the XID payload, padded to 128 bytes.
	void writeXid() throws UtilException
	{
		byte[] gtrid = xid.getGlobalTransactionId();
		byte[] bq = xid.getBranchQualifier();
	
		writer.writeInt32(xid.getFormatId());
		writer.writeInt32(gtrid.length);
		writer.writeInt32(bq.length);
		writer.writeBytes(gtrid);
		writer.writeBytes(bq);
		// Xid limits gtrid and bqual to 64 bytes each, so padding is never negative; a 20-byte
		// gtrid and an 8-byte bqual are followed by 100 zero bytes.
		int padding = 128 - gtrid.length - bq.length;
		writer.writeFillerBytes((byte)0,padding);
	}
}
