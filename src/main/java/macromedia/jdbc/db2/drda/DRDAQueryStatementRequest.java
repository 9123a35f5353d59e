package macromedia.jdbc.db2.drda;

import java.io.Reader;
import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTransliterator;

public class DRDAQueryStatementRequest extends DRDAStatementRequest
{
	private static String footprint = "$Revision:   3.17.1.0  $";

	// used for streaming long data (clob/blob)
	public UtilPagedTempBuffer lobBuffer;

	public boolean processColDesc = true;

	public short queryProtocol;

	/**
	 * Constructor for <code>DRDAQueryStatementRequest</code>.
	 * <p>
	 * Create a query statement given a connection.
	 * @param conn the connection
	 * @param communication the DRDA communication object
	 * @param reader the byte ordered reader
	 * @param writer the byte ordered writer
	 * @param pkg package name and consistency token
	 */
	public DRDAQueryStatementRequest(DB2ImplConnection conn,
									DRDACommunication communication,
									DRDAByteOrderedDataReader reader,
									DRDAByteOrderedDataWriter writer,
									DRDAPkgNamCsn pkg)
	{
		super(conn, communication, reader, writer, pkg);
	}

	/**
	 * Open a query.
	 *
	 * @param warnings the Warnings object
	 * @param isJDBCResultSet passed on when writing the parameter descriptor
	 * @param chainedNext the correlation id of the first request written
	 * @exception SQLException if a database error occurs
	 */
	public void openQuery(BaseWarnings warnings, boolean isJDBCResultSet,
									short chainedNext)
		throws SQLException
	{
		try
		{
			if (chainedNext == 1 && implConn.isXAImplConn
				&& implConn.inLocalTransaction
				&& implConn.comm.useBetaXAImplementation)
			{
				// In a local transaction on an XA connection a sync control
				// object is sent ahead of the query

				int sz = writer.writePacketHeader((short) 1,
							(short) 64, chainedNext);
				chainedNext++;
				int pos1 = writer.writeCodePoint((short) 4181);
				writer.writeInt16(5); //write len of obj
				writer.writeInt16(4487);
				writer.writeInt8(9);
				writer.writeInt16(8);
				writer.writeInt16(6145);
				writer.writeInt32(-1);

				writer.writeInt16(8);
				writer.writeInt16(6403);
				writer.writeInt32(0);

				writer.writeCodePointLength(pos1);
				writer.writePacketLength(sz);
			}

			int sz;
			if (parameterDescriptions != null && numParams != 0) {
				sz = writer.writePacketHeader((short) 1,
							(short) 80,
							chainedNext);
			} else {
				sz = writer.writePacketHeader((short) 1,
							(short) 0,
							chainedNext);
			}
			int pos = writer.writeCodePoint((short) 8204);
			writer.writePKGNAMCSN(packageConsistencyToken);
			writer.writeInt16(8);
			writer.writeInt16(QRYBLKSZ);
			if (comm.SQLAMLevel < 7)
				writer.writeInt32(32767);  //query block size
			else {
				writer.writeInt32(2097152);
				if (implConn.isXAImplConn)
				{
					if (implConn.allowImplicitResultSetCloseForXA)
					{
						writer.writeInt16(5);
						writer.writeInt16(8541);
						writer.writeInt8(1);
					}
				}
				else
				{
					writer.writeInt16(5);					
					writer.writeInt16(8541);
					writer.writeInt8(1);
				}
			}
			writer.writeInt16(6);
			writer.writeInt16(8513);
			writer.writeInt16(0);
			writer.writeCodePointLength(pos);
			writer.writePacketLength(sz);
			if (parameterDescriptions != null && numParams != 0) {
				// parameter descriptor and data follow in an object packet
				sz = writer.writePacketHeader((short) 3,
							(short) 0,
							chainedNext);
				int dataPos = writer.writeCodePoint((short) 9234);
				pos = writer.writeCodePoint((short) 16);
				writeFDODSC(isJDBCResultSet);
				writer.writeCodePointLength(pos);
				pos = writer.writeCodePoint((short) 5242);
				writeFDODTA();
				writer.writeCodePointLength(pos);
				writer.writeCodePointLength(dataPos);
				writer.writePacketLength(sz);
			}
		}
		catch (Exception e)
		{
			try
			{
				writer.empty();
			}
			catch (UtilException es) {}
				
			if (e instanceof UtilException)
				throw comm.exceptions.getException (e);
			
			throw (SQLException) e;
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
		try
		{
			switch (cpManager)
			{
				case 5228:

					BaseColumn column = columnDescriptions.get(1);
					int valLength = length;
					// a marker length means the real length follows
					if ((short) (length + 4) == -32760)
						valLength = reader.readInt32();

					int nestedLevel = 0;
					if (comm.SQLAMLevel >= 7)
					{
						nestedLevel = reader.readUnsignedInt8();
						valLength--;
					}
					if (column.type == Types.BLOB)
					{
						long offset = 0;
						int bytesRead = 0;

						lobBuffer = new UtilPagedTempBuffer();

						byte buf[] = new byte[16384];
						// data is only read when the indicator is not 255
						if (nestedLevel != 255)
						{
							while (valLength > 0)
							{
								bytesRead = reader.readBytes(buf, 0, Math.min(16384, valLength));
								offset += (long)lobBuffer.write(offset, buf, 0, bytesRead);
								valLength = valLength - bytesRead;
							}
						}
						return false;
					}
					else
					{
						UtilTransliterator oldTranslit = this.reader.transliterator;
						try
						{
							long offset = 0;
							int charsRead = 0;

							lobBuffer = new UtilPagedTempBuffer();

							char buf[] = new char[8192];
							
							// use the column's transliterator while reading the value
							this.reader.transliterator = column.transliterator;
							
							Reader lobReader = this.reader.getReader(valLength);
							
							while (charsRead != -1)
							{
								charsRead = lobReader.read(buf, 0, 8192);
								if (charsRead != -1)
								{
									offset += (long)lobBuffer.write(offset, drdaUtil.UCS2CharsToBytes(buf, charsRead));
								}
							}
							this.reader.transliterator = oldTranslit;
							return false;
						}
						catch (Exception e)
						{
							throw comm.exceptions.getException(e);
						}
						finally
						{
							this.reader.transliterator = oldTranslit;
						}
					}

				case 8450:
					queryProtocol = reader.readInt16();
					break;
				case 9242:
					if (!processColDesc && comm.serverType != 9)
					{
						reader.readAndDiscardBytes(length);
						break;
					}
					processFDODSC(length, false);
					processColDesc = false;
					break;
				case 8709:
					isCursorOpen = true;
					moreData = true;
					break;
				case 8469:
					// single byte value, ignored
					reader.getByte();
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
