/*
 * Reads the rows of an open cursor from QRYDTA: each row is an SQLCA group indicator (an SQLCA
 * with +100 ends the data), a data group indicator and the columns in the QRYDSC formats. When
 * the buffered reply runs out, CNTQRY asks for the next query block.
 */
package macromedia.jdbc.db2.drda;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.util.UtilException;

public class DRDAResultSetRequest extends DRDAStatementRequest
{
	private static String footprint = "$Revision:   3.0  $";

	/** Reader of LOB data held apart from the rows; closed with the result set. */
	public DRDAByteOrderedDataReader SQLAM6LOBReader;
	public boolean isStoredProcedureRS;

	private BaseWarnings rowWarnings;

	public DRDAResultSetRequest(DB2ImplConnection implConn, DRDACommunication comm,
		DRDAByteOrderedDataReader reader, DRDAByteOrderedDataWriter writer, DRDAPkgNamCsn pkg)
	{
		super(implConn, comm, reader, writer, pkg);
	}

	/** Decodes the next row into the columns' data; false at the end of the data. */
	public boolean getNextRow(BaseWarnings warnings) throws SQLException
	{
		rowWarnings = warnings;
		try
		{
			while (queryDataEndPosition == 0 || reader.readPosition >= queryDataEndPosition)
			{
				queryDataEndPosition = 0;
				if (!reader.atEndOfReply())
				{
					processMode = PROCESS_UNTIL_ROW;
					processReply(warnings);
					if (queryDataEndPosition != 0)
						continue;
				}
				if (!moreData || !isCursorOpen)
					return false;
				continueQuery(warnings);
				submitRequest();
				processMode = PROCESS_UNTIL_ROW;
				processReply(warnings);
				if (queryDataEndPosition == 0)
					return false;
			}
			need(1);
			if (reader.getByte() != (byte) 0xFF)
			{
				reader.readPosition--;
				processSQLCA(warnings);
				if (exception != null)
				{
					SQLException e = exception;
					clearExceptions();
					throw e;
				}
			}
			need(1);
			if (reader.getByte() != 0)
			{
				moreData = false;
				return false;
			}
			for (int i = 1; i <= columnDescriptions.count(0); i++)
				readColumn((DRDAColumn) columnDescriptions.get(i));
			return true;
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	void need(int len) throws SQLException
	{
		ensureBytes(len, rowWarnings);
	}

	public BaseData getColumnBaseDataObject(int column, int sqlType, BaseWarnings warnings) throws SQLException
	{
		return ((DRDAColumn) columnDescriptions.get(column)).baseDataObj;
	}

	/** Skips the rows left in the buffered query data. */
	public void discardRemainingRows() throws UtilException, SQLException
	{
		if (queryDataEndPosition > reader.readPosition)
			reader.readAndDiscardBytes((int) (queryDataEndPosition - reader.readPosition));
		queryDataEndPosition = 0;
	}

	/** CNTQRY for the next query block; ensureBytes and getNextRow send it. */
	public void continueQuery(BaseWarnings warnings) throws SQLException
	{
		try
		{
			int dss = writer.writePacketHeader(RQSDSS, (short) 0, 1);
			int cp = writer.writeCodePoint(CNTQRY);
			if (isStoredProcedure)
				writer.writeSP_PKGNAMCSN(packageConsistencyToken);
			else
				writer.writePKGNAMCSN(packageConsistencyToken);
			writer.writeInt16(8);
			writer.writeInt16(QRYBLKSZ);
			writer.writeInt32(comm.SQLAMLevel < 7 ? 32767 : 2097152);
			if (comm.SQLAMLevel >= 7 && packageConsistencyToken.queryInstanceId != null)
			{
				writer.writeInt16(4 + packageConsistencyToken.queryInstanceId.length);
				writer.writeInt16(QRYINSID);
				writer.writeBytes(packageConsistencyToken.queryInstanceId);
			}
			writer.writeCodePointLength(cp);
			writer.writePacketLength(dss);
			continuingQuery = true;
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	/** Replies to CNTQRY and OPNQRY around the query data. */
	public boolean processCodePoint(int codePointLength, int codePoint, BaseWarnings warnings)
		throws SQLException
	{
		try
		{
			switch (codePoint)
			{
			case 0x241A:	// QRYDSC
				processFDODSC(codePointLength, false);
				return true;
			case 0x2205:	// OPNQRYRM
				isCursorOpen = moreData = true;
				return true;
			case 0x2102:	// QRYPRCTYP
			case 0x2115:	// UOWDSP
				reader.readAndDiscardBytes(codePointLength);
				return true;
			default:
				return super.processCodePoint(codePointLength, codePoint, warnings);
			}
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}
}
