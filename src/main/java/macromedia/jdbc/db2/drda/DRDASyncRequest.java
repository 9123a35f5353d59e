package macromedia.jdbc.db2.drda;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbcx.db2.DB2Xid;
import macromedia.util.UtilException;

 /**
  * This class builds TM (XAResource compliant methods)
  * specific DRDA commands for DB2.
  */

public class DRDASyncRequest extends DRDARequest
{
	private static String footprint = "$Revision:   3.2.5.0  $";

	public DB2Xid[] recoveredXids;
	/** This is an int that keeps track of where we are in the array of recovered Xids */
	private int currentRecoverPos;
	/** This represents the XA return value read from the reply */
	public int xaStatus;

	/**
	 * Constructor for <code>DRDASyncRequest</code>.
	 *
	 * @param conn the connection
	 * @param communication the DRDA communication object
	 * @param reader the byte ordered reader
	 * @param writer the byte ordered writer
	 */
	public DRDASyncRequest(DB2ImplConnection conn,
									DRDACommunication communication,
									DRDAByteOrderedDataReader reader,
									DRDAByteOrderedDataWriter writer)
	{
		super(conn, communication, reader, writer);
	}

	/**
	 * Start an XA transaction.
	 *
	 * @param xid	the transaction identifier
	 * @param flags	the flag for the type of start command
	 * @exception XAException on error
	 */
	public void start(DB2Xid xid, int flags)
		throws XAException
		{
			try
			{

				int sz;
				int pos;
				sz = writer.writePacketHeader((short) 1,
								(short) 0,
								1);
				pos = writer.writeCodePoint((short) 4181);

				//Scalar object: begin syncLog object
				writer.writeInt16(5); // LENGTH OF obj
				writer.writeInt16(4487);
				writer.writeInt8(9); // opCode = TRANSACTION BEGIN

				writer.writeInt16(xid.formattedLen + 4);
				writer.writeInt16(6145);

				writer.writeBytes(xid.formatted);

				writer.writeInt16(8); //write len of flags obj
				writer.writeInt16(6403);

				switch(flags)
				{
					case XAResource.TMNOFLAGS:
						writer.writeInt32(0);
						break;
					case XAResource.TMRESUME:
						writer.writeInt32(2097152);
						break;
					case XAResource.TMJOIN:
						writer.writeInt32(2097152);
						break;
					default:
						writer.writeInt32(0);
						break;
				}

				writer.writeCodePointLength(pos);
				writer.writePacketLength(sz);
			}
			catch (Exception e)
			{
				throw new XAException(e.getMessage());
			}
			return;
		}

	/**
	 * End an XA transaction.
	 *
	 * @param xid	the transaction identifier
	 * @param flags	the flag for the type of end command
	 * @exception XAException on error
	 */
	public void end(DB2Xid xid, int flags)
		throws XAException
		{
			try
			{

				int sz;
				int pos;

				sz = writer.writePacketHeader((short) 1,
								(short) 0,
								1);
				pos = writer.writeCodePoint((short) 4181);

				//Scalar object: END syncLog object
				writer.writeInt16(5); // LENGTH OF obj
				writer.writeInt16(4487);
				writer.writeInt8(11); // opCode = TRANSACTION END

				writer.writeInt16(xid.formattedLen + 4);
				writer.writeInt16(6145);
				writer.writeBytes(xid.formatted);

				writer.writeInt16(8); //write len of flags obj
				writer.writeInt16(6403);
				switch (flags)
				{
					case XAResource.TMSUCCESS:
						writer.writeInt32(67108864);
						break;
					case XAResource.TMSUSPEND:
						writer.writeInt32(67108864);
						break;
					case XAResource.TMFAIL:
						writer.writeInt32(536870912);
						break;
					default:
						writer.writeInt32(67108864);
						break;
				}

				writer.writeCodePointLength(pos);
				writer.writePacketLength(sz);
			}
			catch (Exception e)
			{
				throw new XAException(e.getMessage());
			}
			return;
		}

	/**
	 * Phase one of XA Prepare command
	 *
	 * @param xid	the transaction identifier
	 * @exception XAException on error
	 */
	public void prepareToCommit(DB2Xid xid)
		throws XAException
		{
			try
			{
				int sz;
				int pos;
				sz = writer.writePacketHeader((short) 1,
								(short) 0,
								1);
				pos = writer.writeCodePoint((short) 4181);

				//Scalar object: prepareToCommit object
				writer.writeInt16(5); // LENGTH OF obj
				writer.writeInt16(4487);
				writer.writeInt8(1); // opCode = PREPARE

				writer.writeInt16(xid.formattedLen + 4);
				writer.writeInt16(6145);
				writer.writeBytes(xid.formatted);

				writer.writeInt16(8); //write len of flags obj
				writer.writeInt16(6403);
				writer.writeInt32(0);

				writer.writeCodePointLength(pos);

				writer.writePacketLength(sz);
			}
			catch (UtilException u)
			{
				throw new XAException(u.getMessage());
			}
		}

	/**
	 * Commit an XA transaction.
	 *
	 * @param xid	the transaction identifier
	 * @param onePhase	a single or multi phase transaction. (T/F)
	 * @exception XAException on error
	 */
	public void commit(DB2Xid xid, boolean onePhase)
		throws XAException
		{
			try
			{

				int sz;
				int pos;
				sz = writer.writePacketHeader((short) 1,
								(short) 0,
								1);
				pos = writer.writeCodePoint((short) 4181);

				//Scalar object: COMMIT syncLog object
				writer.writeInt16(5); // LENGTH OF obj
				writer.writeInt16(4487);
				writer.writeInt8(3); // opCode = COMMIT

				writer.writeInt16(xid.formattedLen + 4);
				writer.writeInt16(6145);
				writer.writeBytes(xid.formatted);

				writer.writeInt16(8); //write len of flags obj
				writer.writeInt16(6403);
				if (onePhase)
					writer.writeInt32(1073741824);
				else
					writer.writeInt32(0);

				writer.writeCodePointLength(pos);

				writer.writePacketLength(sz);
			}
			catch (UtilException u)
			{
				throw new XAException(u.getMessage());
			}
		}

	/**
	 * Roll back an XA transaction.
	 *
	 * @param xid	the transaction identifier
	 * @exception XAException on error
	 */
	public void rollBack(DB2Xid xid)
		throws XAException
		{
			try
			{

				int sz;
				int pos;
				sz = writer.writePacketHeader((short) 1,
								(short) 0,
								1);
				pos = writer.writeCodePoint((short) 4181);

				//Scalar object: ROLLBACK syncLog object
				writer.writeInt16(5); // LENGTH OF obj
				writer.writeInt16(4487);
				writer.writeInt8(4); // opCode = ROLLBACK

				writer.writeInt16(xid.formattedLen + 4);
				writer.writeInt16(6145);
				writer.writeBytes(xid.formatted);

				writer.writeInt16(8); //write len of flags obj
				writer.writeInt16(6403);
				writer.writeInt32(0);

				writer.writeCodePointLength(pos);
				writer.writePacketLength(sz);
			}
			catch (UtilException u)
			{
				throw new XAException(u.getMessage());
			}
		}

	/**
	 * Obtain a list of prepared or heuristically completed transactions.
	 *
	 * @exception XAException on error
	 */
	public void recover()
		throws XAException
		{
			try
			{

				int sz;
				int pos;
				sz = writer.writePacketHeader((short) 1,
								(short) 0,
								1);
				pos = writer.writeCodePoint((short) 4181);

				// RECOVER Scalar object
				writer.writeInt16(5); // LENGTH OF obj
				writer.writeInt16(4487);
				writer.writeInt8(12); // opCode = RECOVER

				writer.writeCodePointLength(pos);
				writer.writePacketLength(sz);
			}
			catch (UtilException u)
			{
				throw new XAException(u.getMessage());
			}
		}

	/**
	 * Process a code point.
	 *
	 * @param length the length of the code point
	 * @param cpManager the code point
	 * @param warnings the warnings object
	 * @return flag indicating if we should continue reading DSS reply
	 * @exception SQLException if a database error occurs
	 */
	public boolean processCodePoint(int length,
																		int cpManager,
																		BaseWarnings warnings)
		throws SQLException
	{
		int formatId = 0;
		byte[] gtrid = null;
		byte[] bqual = null;

		try
		{
			switch (cpManager)
			{
				case 6145:
					formatId = reader.readInt32();
					int gtridLength = reader.readInt32();
					int bqualLength = reader.readInt32();
					if (gtridLength < 0 || gtridLength > Xid.MAXGTRIDSIZE
						|| bqualLength < 0 || bqualLength > Xid.MAXBQUALSIZE
						|| recoveredXids == null
						|| currentRecoverPos >= recoveredXids.length)
						throw new SQLException("Invalid transaction identifier in server reply");
					gtrid = new byte[gtridLength];
                    bqual = new byte[bqualLength];
					reader.readBytes(gtrid, 0 ,gtrid.length);
					reader.readBytes(bqual, 0, bqual.length);
					recoveredXids[currentRecoverPos++] = new DB2Xid (formatId, gtrid, bqual);
					break;

				case 6404:
					xaStatus = reader.readInt32();
					break;

				case 4680:
					break;

				case 6406:
					int numXid = reader.readInt16();
					if (numXid < 0)
						throw new SQLException("Invalid transaction identifier count in server reply");
					recoveredXids = new DB2Xid[numXid];
					currentRecoverPos = 0;
					break;

				case 6405:
					break;
				default:
					return super.processCodePoint(length,
																				cpManager,
																				warnings);
			}
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
		return true;
	}

}
