/*
 * Common part of the SQL requests: PRPSQLSTT, the SQLDTA input descriptor and data written from
 * BaseParameters, and the replies that describe statements (SQLDARD, QRYDSC, FDODSC) or end units
 * of work chained after them. Values use the FD:OCA formats of DRDA at SQLAM level 7: every
 * parameter is sent nullable, integers in the big-endian order of QTDSQLASC, strings in the
 * client's mixed-byte CCSID.
 */
package macromedia.jdbc.db2.drda;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseInputStreamWrapper;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseTimestamp;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplBlob;
import macromedia.jdbc.db2.DB2ImplClob;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbc.db2.DB2ImplResultSet;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTransliterator;

/**
 * DRDAResultSetRequest extends this class and overrides need and processCodePoint, so the
 * row-reading code here can pull more query blocks while it decodes.
 */
public class DRDAStatementRequest extends DRDARequest
{
	private static String footprint = "$Revision:   3.0  $";

	/**
	 * Held so updateParameterData can copy output values back into the caller's parameters.
	 */
	public BaseParameters parameterDescriptions;
	public int numParams;
	/**
	 * Filled from SQLDARD by readSQLDA, then refined in place by processFDODSC when a QRYDSC with
	 * the same column count follows.
	 */
	public BaseColumns columnDescriptions;
	public int numResultSets;
	public DRDAPkgNamCsn[] packageNameCsnList;
	public DB2ImplResultSet[] resultSetArray;
	/** Descriptors of the output parameters, in the order of the FDODTA that returns them. */
	public Vector storedProcedureParams = new Vector();
	/**
	 * When set, it replaces the descriptor of parameter 1 in setParameters.
	 */
	public DRDAParameter lobLocParam;
	public int lobInsertPos;
	/**
	 * 1-based indexes of the parameters sent as EXTDTA; lobInsertPos is how many of them are
	 * filled in.
	 */
	public int[] lobColumns;
	public int queryDataLen;
	/**
	 * Both are recomputed from the types in every QRYDSC or FDODSC that processFDODSC reads.
	 */
	public boolean hasClobColumns, hasLobCols;

	/** Input parameter descriptors (1 based in parameterDescriptions, 0 based here). */
	DRDAParameter[] inputParams;
	/** Where the next EXTDTA after the current query data starts. */
	int extdtaPosition;
	/** Set by ENDUOWRM: the SQLCARD that follows belongs to the chained commit. */
	boolean commitSeen;
	/** The parameters as the server describes them (DSCSQLSTT), or null. */
	public BaseColumns inputDescriptions;
	/** Set when a DSCSQLSTT follows the PRPSQLSTT: its SQLDARD, the second, describes the input. */
	boolean describingInput;

	public DRDAStatementRequest(DB2ImplConnection implConn, DRDACommunication comm,
		DRDAByteOrderedDataReader reader, DRDAByteOrderedDataWriter writer, DRDAPkgNamCsn pkg)
	{
		super(implConn, comm, reader, writer);
		// Kept as packageConsistencyToken and written as the PKGNAMCSN of every PRPSQLSTT,
		// DSCSQLSTT and CNTQRY of this request.
		packageConsistencyToken = pkg;
	}

	public void setToPrepared() throws SQLException
	{
		clearExceptions();
		resultType = 0;
		numRowsAffected = 0;
		// Cleared so that the first SQLCARD of the next execution is read as the statement's own
		// result, not as the one of a chained commit.
		commitSeen = false;
		checkingForAdditionalUpdateCounts = false;
	}

	/** Builds the FD:OCA descriptors of the input parameters and finds the ones sent as EXTDTA. */
	public void setParameters(BaseParameters parameters) throws SQLException
	{
		parameterDescriptions = parameters;
		numParams = parameters == null ? 0 : parameters.count();
		// All three arrays are rebuilt on each call. With null parameters the count is 0 and the
		// loop does not run.
		inputParams = new DRDAParameter[numParams];
		lobColumns = new int[numParams];
		lobInsertPos = 0;
		storedProcedureParams = new Vector();
		for (int i = 1; i <= numParams; i++)
		{
			BaseParameter p = parameters.getInput(i);
			// The substituted descriptor is taken as it is, and the continue also skips output
			// registration for parameter 1.
			if (lobLocParam != null && i == 1)
			{
				inputParams[0] = lobLocParam;
				continue;
			}
			// Output parameters are collected in order. updateParameterData matches them by this
			// order when the returned row is shorter than numParams.
			if (parameters.getOutput(i) != null)
				storedProcedureParams.add(new DRDAParameter(parameters.getOutput(i), 0, 0, 0, true));
			// Fallback descriptor for null or unset parameters, and for types that the switch and
			// encodeLob leave alone. writeFDODTA sends these as 16-bit-length strings.
			int type = 0x3F, len = 32767;
			if (p != null && !p.isNull())
			{
				switch (p.getType())
				{
				case 1: case 3: case 9: type = 0x05; len = 2; break;
				case 4: type = 0x03; len = 4; break;
				case 5: type = 0x17; len = 8; break;
				case 6: type = 0x0D; len = 4; break;
				case 7: type = 0x0B; len = 8; break;
				// Packs precision 31 into the high byte and the scale, clamped to 0..31, into the
				// low byte. For example, scale 2 gives 0x1F02, and scale 40 is clamped to 31.
				case 8: type = 0x0F; len = (31 << 8) | Math.max(0, Math.min(31, ((BigDecimal) p.getObject()).scale())); break;
				case 11: type = 0x21; len = 10; break;
				case 12: type = 0x23; len = 8; break;
				case 13: type = 0x25; len = 26; break;
				case 2: case 14: case 19:
					// Only a byte array of at most 32767 bytes goes inline as 0x29. Types 14 and
					// 19, and longer arrays, become a stream parameter of type 14.
					if (p.getType() != 2 || ((byte[]) p.getObject()).length > 32767)
					{
						// a LOB value goes as EXTDTA, from a binary stream
						p = new BaseParameter(p.sqlType, 14, p.getBinaryStream(-1, implConn.db2Connection,
							comm.exceptions), implConn.db2Connection);
						type = 0xC9;
						len = 0x8004;
						// Records the 1-based position of this LOB parameter.
						lobColumns[lobInsertPos++] = i;
					}
					else
						type = 0x29;
					break;
				default:
					// Null means the value is not sent as a LOB and keeps the fallback descriptor.
					byte[] b = encodeLob(p);
					if (b != null)
					{
						p = new BaseParameter(p.sqlType, 14, new BaseInputStreamWrapper(new ByteArrayInputStream(b),
							b.length, implConn.db2Connection, comm.exceptions), implConn.db2Connection);
						type = 0xCF;
						len = 0x8004;
						lobColumns[lobInsertPos++] = i;
					}
					break;
				}
			}
			inputParams[i - 1] = new DRDAParameter(p, type, len, 0, parameters.getOutput(i) != null);
			// Every descriptor is marked nullable, so writeFDODTA can always write a null
			// indicator before the value.
			inputParams[i - 1].isNullable = true;
		}
	}

	/** The bytes of a character value sent as a LOB: streams, readers and Clobs, and long strings. */
	private byte[] encodeLob(BaseParameter p) throws SQLException
	{
		// Only type 10 and types 15 to 20 are considered. Type 19 never reaches this point,
		// because setParameters handles it first.
		if (p.getType() != 10 && (p.getType() < 15 || p.getType() > 20))
			return null;
		try
		{
			byte[] b = comm.MultiByteClientTransliterator.encode(p.getString(-1, comm.exceptions));
			// Type 10 becomes a LOB only when its encoding exceeds 32767 bytes: a 40000-byte
			// string is sent as a LOB, a 100-byte one is not. The other types are always sent as
			// LOBs.
			return p.getType() != 10 || b.length > 32767 ? b : null;
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	/**
	 * PRPSQLSTT with RTNSQLDA, then the statement text, and with describeInput a DSCSQLSTT of the
	 * input (correlator 2); the last is chained to the request that follows.
	 */
	public void writePRPSQLSTT(String sql, boolean chainNext, boolean describeInput) throws SQLException
	{
		// Set before anything is written, so the SQLDARD replies are assigned correctly even when
		// the request is sent later.
		describingInput = describeInput;
		try
		{
			// The same-correlator flag ties the SQLSTT object that follows to this command's
			// correlator 1.
			int dss = writer.writePacketHeader(RQSDSS, DSS_SAME_CORR, 1);
			int cp = writer.writeCodePoint(PRPSQLSTT);
			writer.writePKGNAMCSN(packageConsistencyToken);
			writer.writeInt16(5);
			writer.writeInt16(RTNSQLDA);
			writer.writeInt8(0xF1);
			writer.writeInt16(5);
			writer.writeInt16(TYPSQLDA);
			// Requests the extended SQLDA layout only when the server supports it.
			writer.writeInt8(comm.supportsExtendedTypSQLDA ? 4 : 0);
			writer.writeCodePointLength(cp);
			writer.writePacketLength(dss);
			// Chained when either the DSCSQLSTT or a caller's request follows.
			dss = writer.writePacketHeader(OBJDSS, chainNext || describeInput ? DSS_CHAINED : 0, 1);
			cp = writer.writeCodePoint(SQLSTT);
			writer.writeInt8(0);
			// The text is written in the client's mixed-byte encoding with a 32-bit length,
			// between a leading 0 byte and a trailing 0xFF byte.
			writer.writeEncodedStringWithLength32(sql, comm.MultiByteClientTransliterator);
			writer.writeInt8(0xFF);
			writer.writeCodePointLength(cp);
			writer.writePacketLength(dss);
			if (describeInput)
			{
				// Correlator 2 makes the reply's second SQLDARD the input description that
				// processCodePoint stores in inputDescriptions.
				dss = writer.writePacketHeader(RQSDSS, chainNext ? DSS_CHAINED : 0, 2);
				cp = writer.writeCodePoint(DSCSQLSTT);
				writer.writePKGNAMCSN(packageConsistencyToken);
				writer.writeInt16(5);
				writer.writeInt16(TYPSQLDA);
				writer.writeInt8(comm.supportsExtendedTypSQLDA ? 5 : 1);
				writer.writeCodePointLength(cp);
				writer.writePacketLength(dss);
			}
		}
		catch (UtilException e)
		{
			try
			{
				// Throws away the partly built request so a later send does not carry it. A
				// failure to empty is ignored so the original error is reported.
				writer.empty();
			}
			catch (UtilException e1)
			{
			}
			throw comm.exceptions.getException(e);
		}
	}

	/** Late group descriptor of the parameters (84 per triplet), then the row layout triplet. */
	public void writeFDODSC(boolean isJDBCResultSet) throws UtilException
	{
		// A triplet length must fit in one byte, and 3 + 3 × 84 = 255 is the most that fits. For
		// example, 100 parameters give triplets of 84 and 16 entries, with lengths 255 and 51.
		for (int g = 0; g < numParams; g += 84)
		{
			int n = Math.min(84, numParams - g);
			writer.writeInt8(3 + 3 * n);
			writer.writeInt8(0x76);
			writer.writeInt8(0xD0);
			for (int i = g; i < g + n; i++)
			{
				// Each entry is the 1-byte type and the 2-byte length chosen in setParameters.
				writer.writeInt8(inputParams[i].fdocaType);
				writer.writeInt16(inputParams[i].fdocaLen);
			}
		}
		writer.writeBytes(new byte[] {6, 0x71, (byte) 0xE4, (byte) 0xD0, 0, 1});
	}

	/** One row: group indicator, then a null indicator and the value of each parameter. */
	public void writeFDODTA() throws UtilException, SQLException
	{
		writer.writeInt8(0);
		for (int i = 0; i < numParams; i++)
		{
			DRDAParameter dp = inputParams[i];
			BaseParameter p = dp.baseParam;
			// A null or missing value is sent as the 0xFF indicator alone, with no value bytes.
			if (p == null || p.isNull())
			{
				writer.writeInt8(0xFF);
				continue;
			}
			writer.writeInt8(0);
			Object v = p.getObject();
			switch (dp.fdocaType)
			{
			case 0x05: writer.writeInt16(p.getShort(comm.exceptions)); break;
			case 0x03: writer.writeInt32(p.getInteger(comm.exceptions)); break;
			case 0x17: writeInt64(p.getLong(comm.exceptions)); break;
			case 0x0D: writer.writeInt32(Float.floatToIntBits(p.getFloat(comm.exceptions))); break;
			case 0x0B: writeInt64(Double.doubleToLongBits(p.getDouble(comm.exceptions))); break;
			// The scale is the low byte of the length that setParameters packed.
			case 0x0F: writePackedDecimal((BigDecimal) v, dp.fdocaLen & 0xFF); break;
			case 0x21: writer.writeEncodedString(v.toString(), comm.SingleByteClientTransliterator); break;
			case 0x23: writer.writeEncodedString(v.toString(), comm.SingleByteClientTransliterator); break;
			case 0x25:
			{
				BaseTimestamp ts = (BaseTimestamp) v;
				String s = p.getString(-1, comm.exceptions);
				// Adding 1000000000 pads the nanoseconds to nine digits, and the first six are
				// kept. For example, 5000 ns gives "1000005000" and then "000005".
				String nanos = Integer.toString(1000000000 + ts.getNanos()).substring(1, 7);
				// Builds the form yyyy-mm-dd-hh.mm.ss.ffffff from the first 19 characters of the
				// string value and the six fraction digits.
				writer.writeEncodedString(s.substring(0, 10) + "-" + s.substring(11, 19).replace(':', '.') + "."
					+ nanos, comm.SingleByteClientTransliterator);
				break;
			}
			case 0x29:
			{
				byte[] b = p.getBytes(-1, comm.exceptions);
				writer.writeInt16(b.length);
				writer.writeBytes(b);
				break;
			}
			// Only the 4-byte length goes in the row; the data itself follows later as EXTDTA.
			case 0xC9: case 0xCF: writer.writeInt32((int) ((BaseInputStreamWrapper) v).determineLength()); break;
			case 0x19: case 0x1A: case 0x1B: writer.writeBytes((byte[]) v); break;
			default:
				writer.writeEncodedStringWithLength16(p.getString(-1, comm.exceptions),
					comm.MultiByteClientTransliterator);
			}
		}
	}

	/**
	 * High word first, then low word, which gives big-endian order.
	 */
	private void writeInt64(long v) throws UtilException
	{
		writer.writeInt32((int) (v >>> 32));
		writer.writeInt32((int) v);
	}

	private void writePackedDecimal(BigDecimal v, int scale) throws UtilException
	{
		// Rounded half up to the descriptor's scale. The digits are right-aligned in 31 nibbles,
		// and the sign takes the last nibble.
		BigInteger unscaled = v.setScale(scale, BigDecimal.ROUND_HALF_UP).unscaledValue();
		String digits = unscaled.abs().toString();
		byte[] b = new byte[16];
		int nibble = 31 - digits.length();
		for (int i = 0; i < digits.length(); i++, nibble++)
			b[nibble / 2] |= (digits.charAt(i) - '0') << (nibble % 2 == 0 ? 4 : 0);
		// For example, -12.345 at scale 2 becomes -1235, which ends in the bytes 0x01 0x23 0x5D.
		b[15] |= unscaled.signum() < 0 ? 0x0D : 0x0C;
		writer.writeBytes(b);
	}

	/** Reads a group descriptor (QRYDSC, or the FDODSC of output parameters). */
	public void processFDODSC(int len, boolean outputParams) throws UtilException
	{
		int end = reader.readPosition + len;
		ArrayList types = new ArrayList();
		while (reader.readPosition < end)
		{
			int tripletLen = reader.readUnsignedInt8();
			int tripletType = reader.readUnsignedInt8();
			if (tripletType != 0x76)
			{
				// Triplets of other types are skipped by their length, less the two bytes already
				// read.
				reader.readAndDiscardBytes(tripletLen - 2);
				continue;
			}
			// Skips the byte that follows the triplet type, before the entries.
			reader.getByte();
			for (int i = 0; i < (tripletLen - 3) / 3; i++)
				types.add(new int[] {reader.readUnsignedInt8(), reader.readUnsignedInt16()});
		}
		// Existing result columns are reused when the counts match, so that names and labels from
		// SQLDARD survive. Output parameters always get new columns.
		BaseColumns columns = outputParams || columnDescriptions == null
			|| columnDescriptions.count(0) != types.size() ? new BaseColumns() : columnDescriptions;
		boolean create = columns != columnDescriptions;
		boolean forBitAsChar = implConn.charSetFor65535 != null && implConn.charSetFor65535.length() > 0;
		hasLobCols = hasClobColumns = false;
		for (int i = 0; i < types.size(); i++)
		{
			int[] t = (int[]) types.get(i);
			DRDAColumn col = create ? new DRDAColumn() : (DRDAColumn) columns.get(i + 1);
			col.fdocaType = t[0];
			col.fdocaLen = t[1];
			int jdbcType = drdaUtil.Drda2JdbcType(t[0], forBitAsChar, false);
			// The descriptor's type overrides a new, unset or OTHER column, and always overrides
			// for LOB types (0xC8 and above).
			if (create || col.type == 0 || col.type == Types.OTHER || (t[0] & 0xFE) >= 0xC8)
				col.setType(jdbcType);
			col.typeName = drdaUtil.JdbcToDB2TypeName(col.type);
			// An even FD:OCA type means not nullable and an odd one means nullable, which matches
			// readColumn reading a null indicator only for odd types.
			col.isNullable = t[0] % 2 == 0 ? ResultSetMetaData.columnNoNulls : ResultSetMetaData.columnNullable;
			switch (t[0] & 0xFE)
			{
			case 0x0E: case 0x10:
				// For example, length 0x1F02 gives precision 31, scale 2 and display size 33.
				col.precision = t[1] >> 8;
				col.scale = t[1] & 0xFF;
				col.displaySize = col.precision + 2;
				break;
			case 0x36: case 0x38: case 0x3A: col.transliterator = comm.DoubleByteServerTransliterator; break;
			case 0x3C: case 0x3E: case 0x40: case 0xCE: col.transliterator = comm.MultiByteServerTransliterator; break;
			case 0xCC: col.transliterator = comm.DoubleByteServerTransliterator; break;
			default: col.transliterator = comm.SingleByteServerTransliterator; break;
			}
			if ((t[0] & 0xFE) >= 0xC8)
			{
				hasLobCols = true;
				// Any LOB type except 0xC8 counts as a Clob column, the same split readColumn uses
				// between Clob and Blob.
				hasClobColumns |= (t[0] & 0xFE) != 0xC8;
			}
			if (create)
				columns.add(col);
		}
		if (outputParams)
			outputColumns = columns;
		else
			columnDescriptions = columns;
	}

	/** The columns of the output parameter row (FDODSC inside SQLDTARD). */
	BaseColumns outputColumns;

	/**
	 * Copies the output parameter values of the FDODTA that follows into the parameters. A row
	 * with a value for every parameter (input ones null) is matched by position.
	 */
	public void updateParameterData() throws UtilException, SQLException
	{
		if (outputColumns == null)
			return;
		// A 0xFF group indicator means the row is null, so no parameter is updated.
		if (reader.readUnsignedInt8() == 0xFF)
			return;
		int count = outputColumns.count(0);
		for (int i = 1; i <= count; i++)
		{
			DRDAColumn col = (DRDAColumn) outputColumns.get(i);
			// Each column is read before the target is checked, so the reader stays aligned even
			// for columns that are dropped.
			readColumn(col);
			// When the row has one column per parameter, column i goes to parameter i. Otherwise
			// column i goes to the i-th registered output parameter, and columns beyond the list
			// are dropped.
			BaseParameter out = count == numParams ? parameterDescriptions.getOutput(i)
				: i <= storedProcedureParams.size() ? ((DRDAParameter) storedProcedureParams.get(i - 1)).baseParam : null;
			if (out == null)
				continue;
			if (col.baseDataObj.isNull())
				out.setNull(col.baseDataType);
			else
				out.setData(col.baseDataObj.getType(), col.baseDataObj.getObject());
		}
	}

	/** Output LOB parameters are not read from EXTDTA here; the object is skipped. */
	public void processEXTDTAParam(DRDAParameter param, boolean readData) throws UtilException
	{
		param.readExtendedData = true;
	}

	/** Result set column descriptions of a procedure result set: an SQLDARD without the SQLCA. */
	public void processSQLCINRD() throws UtilException
	{
		// The SQLDA is read in the server's byte order, and the reader is switched back to
		// big-endian afterwards.
		reader.interpretAsBigEndian = comm.isServerBigEndianOS;
		skipSQLDHROW();
		columnDescriptions = readSQLDA();
		reader.interpretAsBigEndian = true;
	}

	/** SQLDHROW (SQLAM 7): cursor attributes that the driver takes from elsewhere. */
	private void skipSQLDHROW() throws UtilException
	{
		// Only at SQLAM 7 and above, and only when the group is not null. It then skips 12 bytes,
		// a field with a 2-byte length, and one VCM/VCS pair.
		if (comm.SQLAMLevel >= 7 && reader.readUnsignedInt8() != 0xFF)
		{
			reader.readAndDiscardBytes(12);
			reader.readAndDiscardBytes(reader.readUnsignedInt16());
			readVCMVCS();
		}
	}

	/** Reads one value of col in its FD:OCA format into col.baseDataObj. */
	void readColumn(DRDAColumn col) throws UtilException, SQLException
	{
		// Created once and then overwritten on every row, so a value is valid only until the next
		// row is read.
		if (col.baseDataObj == null)
			col.baseDataObj = new BaseData(implConn.db2Connection);
		BaseData data = col.baseDataObj;
		// Odd types carry a null indicator byte first, and any nonzero indicator means null.
		if (col.fdocaType % 2 == 1)
		{
			need(1);
			if (reader.getByte() != 0)
			{
				data.setNull(col.baseDataType);
				return;
			}
		}
		int type = col.fdocaType & 0xFE;
		switch (type)
		{
		case 0x02: need(4); data.setInteger(reader.readInt32()); break;
		case 0x04: need(2); data.setShort(reader.readInt16()); break;
		case 0x16: need(8); data.setLong(reader.readInt64()); break;
		case 0x0A: need(8); data.setDouble(reader.readIEEE64BitDouble()); break;
		case 0x0C: need(4); data.setFloat(reader.readIEEE32BitFloat()); break;
		case 0x0E:
		{
			// Precision 5 gives 3 bytes: five digit nibbles and one sign nibble.
			int precision = col.fdocaLen >> 8, n = precision / 2 + 1;
			byte[] b = new byte[n];
			need(n);
			reader.readBytes(b, 0, n);
			StringBuffer digits = new StringBuffer();
			for (int i = 0; i < 2 * n - 1; i++)
				digits.append((char) ('0' + ((i % 2 == 0 ? b[i / 2] >> 4 : b[i / 2]) & 0x0F)));
			int sign = b[n - 1] & 0x0F;
			BigInteger v = new BigInteger(digits.toString());
			// A sign nibble of 0x0D or 0x0B makes the value negative, and the scale comes from the
			// low byte of the length.
			data.setBigDecimal(new BigDecimal(sign == 0x0D || sign == 0x0B ? v.negate() : v, col.fdocaLen & 0xFF));
			break;
		}
		case 0x20: case 0x22: case 0x24:
		{
			// Timestamps arrive as yyyy-mm-dd-hh.mm.ss.ffffff and are rebuilt with a space and
			// colons, the form Timestamp.valueOf accepts. Times only have their dots replaced.
			String s = readString(col.fdocaLen, col.transliterator);
			if (type == 0x20)
				data.setDate(java.sql.Date.valueOf(s));
			else if (type == 0x22)
				data.setTime(java.sql.Time.valueOf(s.replace('.', ':')));
			else
				data.setData(13, java.sql.Timestamp.valueOf(s.substring(0, 10) + " "
					+ s.substring(11, 19).replace('.', ':') + s.substring(19)));
			break;
		}
		case 0x26:
		{
			byte[] b = new byte[col.fdocaLen];
			need(b.length);
			reader.readBytes(b, 0, b.length);
			data.setBytes(b);
			break;
		}
		case 0x28: case 0x2A:
		{
			need(2);
			byte[] b = new byte[reader.readUnsignedInt16()];
			need(b.length);
			reader.readBytes(b, 0, b.length);
			data.setBytes(b);
			break;
		}
		case 0x30: case 0x3C:
			data.setString(readString(col.fdocaLen, col.transliterator));
			break;
		case 0x36:
			// Fixed double-byte strings: the length counts characters, so twice as many bytes are
			// read.
			data.setString(readString(col.fdocaLen * 2, col.transliterator));
			break;
		case 0x32: case 0x34: case 0x3E: case 0x40:
			need(2);
			data.setString(readString(reader.readUnsignedInt16(), col.transliterator));
			break;
		case 0x38: case 0x3A:
			need(2);
			// The 16-bit length counts double-byte characters, so it is doubled to get bytes.
			data.setString(readString(reader.readUnsignedInt16() * 2, col.transliterator));
			break;
		case 0xC8: case 0xCA: case 0xCC: case 0xCE:
		{
			// a placeholder of fdocaLen & 0x7FFF bytes, not 0 when the value follows as EXTDTA
			long placeholder = 0;
			// The placeholder's byte count is the low 15 bits of the length, read as a big-endian
			// number. A zero placeholder leaves the buffer empty, which gives an empty LOB.
			need(col.fdocaLen & 0x7FFF);
			for (int i = col.fdocaLen & 0x7FFF; i > 0; i--)
				placeholder = placeholder << 8 | (reader.getByte() & 0xFF);
			UtilPagedTempBuffer buffer = new UtilPagedTempBuffer();
			if (placeholder != 0)
				readEXTDTA(type == 0xC8 ? null : col.transliterator, buffer);
			if (type == 0xC8)
				data.setBlob(new DB2ImplBlob(buffer.getSize(), implConn, buffer));
			else
				data.setClob(new DB2ImplClob(implConn, buffer, comm.transliteratorPool.getTransliteratorForCodePage("1200")));
			break;
		}
		default:	// other types are not read
			// Any other base type ends the row with error 6008.
			throw comm.exceptions.getException(6008);
		}
	}

	/**
	 * Reads the next EXTDTA after the query data into buffer, as bytes or (with a transliterator)
	 * as UCS-2 characters; the row is then read on where it was left.
	 */
	private void readEXTDTA(UtilTransliterator t, UtilPagedTempBuffer buffer) throws UtilException, SQLException
	{
		int rowPosition = reader.readPosition;
		// extdtaPosition starts at the end of the query data, so LOB columns take the EXTDTA
		// objects in column order.
		reader.readPosition = extdtaPosition;
		int len = reader.readUnsignedInt16();
		reader.readUnsignedInt16();
		// An extended header holds the length in the next 4 bytes, and a streamed object runs to
		// the end of its DSS. Otherwise the 4 header bytes are subtracted.
		if (len == 0x8008)
			len = reader.readInt32();
		else if (len == 0x8004)	// streamed: the data runs to the end of its DSS
			len = reader.getDSSEnd(reader.readPosition) - reader.readPosition;
		else
			len -= 4;
		if (comm.SQLAMLevel >= 7)
		{
			// At SQLAM 7 and above, one leading byte comes before the data and is taken off the
			// length.
			reader.getByte();
			len--;
		}
		long offset = 0;
		if (t == null)
		{
			byte[] buf = new byte[16384];
			// Copied in chunks of 16 KB, with offset tracking the bytes written so far.
			for (int n; len > 0; len -= n)
			{
				n = reader.readBytes(buf, 0, Math.min(buf.length, len));
				offset += buffer.write(offset, buf, 0, n);
			}
		}
		else
		{
			UtilTransliterator old = reader.transliterator;
			// The reader's transliterator is swapped only for this read, and the previous one is
			// put back afterwards.
			reader.transliterator = t;
			java.io.Reader chars = reader.getReader(len);
			char[] buf = new char[8192];
			try
			{
				for (int n; (n = chars.read(buf, 0, buf.length)) != -1;)
					offset += buffer.write(offset, drdaUtil.UCS2CharsToBytes(buf, n));
			}
			catch (java.io.IOException e)
			{
				throw new UtilException(1018, e.getMessage());
			}
			reader.transliterator = old;
		}
		// Moves past this object so the next LOB column reads the following EXTDTA, then goes back
		// to the row.
		extdtaPosition = reader.readPosition;
		reader.readPosition = rowPosition;
	}

	private String readString(int len, UtilTransliterator t) throws UtilException, SQLException
	{
		// Makes sure the bytes are available before decoding, which matters for the subclass that
		// fetches more query blocks.
		need(len);
		return reader.readEncodedString(len, t);
	}

	/** Makes len bytes of row data readable; overridden where rows span query blocks. */
	void need(int len) throws SQLException
	{
	}

	/** SQLNUMROW and the SQLDAGRPs of a describe reply (SQLAM 7 layout). */
	private BaseColumns readSQLDA() throws UtilException
	{
		int count = reader.readUnsignedInt16();
		BaseColumns columns = new BaseColumns();
		for (int i = 0; i < count; i++)
		{
			int precision = reader.readInt16();
			int scale = reader.readInt16();
			long length = reader.readInt64();
			int sqlType = reader.readInt16();
			int ccsid = reader.readUnsignedInt16();
			DRDAColumn col = new DRDAColumn();
			col.setType(sqlTypeToJdbc(sqlType & 0xFFFE, (int) length, ccsid));
			col.typeName = drdaUtil.JdbcToDB2TypeName(col.type);
			col.isNullable = sqlType % 2 == 0 ? ResultSetMetaData.columnNoNulls : ResultSetMetaData.columnNullable;
			if (col.type == Types.DECIMAL || col.type == Types.NUMERIC)
			{
				col.precision = precision;
				col.scale = scale;
				col.displaySize = precision + 2;
			}
			else if (col.type == Types.CHAR || col.type == Types.VARCHAR || col.type == Types.BINARY
				|| col.type == Types.VARBINARY)
				col.precision = col.displaySize = (int) length;
			if (reader.readUnsignedInt8() != 0xFF)	// SQLDOPTGRP
			{
				reader.readInt16();
				col.name = readVCMVCS();
				String label = readVCMVCS();
				// An empty label falls back to the column name.
				col.label = label.length() > 0 ? label : col.name;
				readVCMVCS();
				if (reader.readUnsignedInt8() != 0xFF)	// SQLUDTGRP
				{
					reader.readInt32();
					reader.readAndDiscardBytes(reader.readUnsignedInt16());
					readVCMVCS();
					readVCMVCS();
				}
				if (reader.readUnsignedInt8() != 0xFF)	// SQLDXGRP
				{
					reader.readAndDiscardBytes(8);
					reader.readAndDiscardBytes(reader.readUnsignedInt16());
					readVCMVCS();
					col.tableName = readVCMVCS();
					// The schema name is trimmed, while the table name is kept as read.
					col.schemaName = readVCMVCS().trim();
					readVCMVCS();
				}
			}
			columns.add(col);
		}
		return columns;
	}

	private String readVCMVCS() throws UtilException
	{
		String m = reader.readEncodedString(reader.readUnsignedInt16(), comm.MultiByteServerTransliterator);
		String s = reader.readEncodedString(reader.readUnsignedInt16(), comm.SingleByteServerTransliterator);
		// The mixed-byte string wins whenever it is not empty.
		return m.length() > 0 ? m : s;
	}

	private static int sqlTypeToJdbc(int sqlType, int length, int ccsid)
	{
		switch (sqlType)
		{
		case 384: return Types.DATE;
		case 388: return Types.TIME;
		case 392: return Types.TIMESTAMP;
		case 404: case 960: return Types.BLOB;
		case 408: case 412: case 964: case 968: return Types.CLOB;
		// CCSID 0 marks binary only for 448, 452 and 456. For example, 452 with CCSID 0 gives
		// BINARY, and with any other CCSID gives CHAR.
		case 448: case 464: return ccsid == 0 && sqlType == 448 ? Types.VARBINARY : Types.VARCHAR;
		case 452: case 468: return ccsid == 0 && sqlType == 452 ? Types.BINARY : Types.CHAR;
		case 456: case 472: return ccsid == 0 && sqlType == 456 ? Types.LONGVARBINARY : Types.LONGVARCHAR;
		// A 4-byte float is REAL; any other length is DOUBLE.
		case 480: return length == 4 ? Types.REAL : Types.DOUBLE;
		case 484: return Types.DECIMAL;
		case 488: case 504: return Types.NUMERIC;
		case 492: return Types.BIGINT;
		case 496: return Types.INTEGER;
		case 500: return Types.SMALLINT;
		case 908: return Types.VARBINARY;
		case 912: return Types.BINARY;
		case 2436: return Types.BOOLEAN;
		// processFDODSC replaces OTHER later when a QRYDSC describes the column.
		default: return Types.OTHER;
		}
	}

	/** Replies to describes and to commits chained after a statement. */
	public boolean processCodePoint(int codePointLength, int codePoint, BaseWarnings warnings)
		throws SQLException
	{
		try
		{
			switch (codePoint)
			{
			case SQLDARD:
				// The SQLCA comes before the SQLDA, and only the SQLDA is read in the server's
				// byte order.
				processSQLCA(warnings);
				reader.interpretAsBigEndian = comm.isServerBigEndianOS;
				skipSQLDHROW();
				BaseColumns described = readSQLDA();
				reader.interpretAsBigEndian = true;
				// When input is being described and result columns already exist, the second
				// SQLDARD describes the input. An empty description does not replace existing
				// columns.
				if (describingInput && columnDescriptions != null)
					inputDescriptions = described;
				else if (described.count(0) > 0 || columnDescriptions == null)
					columnDescriptions = described;
				return true;
			case QRYDTA:	// rows are read by DRDAResultSetRequest.getNextRow
				// The lengths are compared as 16-bit values. An extended header takes its length
				// from the next 4 bytes, and a streamed one takes the reader's queryDataLength.
				if ((short) (codePointLength + 4) == (short) 0x8008)
					codePointLength = reader.readInt32();
				else if ((short) (codePointLength + 4) == (short) 0x8004)
					codePointLength = reader.queryDataLength;
				queryDataLen = codePointLength;
				queryDataEndPosition = reader.readPosition + codePointLength;
				// The first EXTDTA of the row's LOB columns is expected right after the rows.
				extdtaPosition = (int) queryDataEndPosition;
				return false;
			case SQLCSRHLD:
				isCursorHeldOpen = reader.getByte() == (byte) 0xF1;
				return true;
			case ENDUOWRM:
				commitSeen = true;
				return true;
			case SQLCARD:
				// The chained commit's SQLCA is processed, but the statement's row count is kept.
				// commitSeen stays set until setToPrepared.
				if (commitSeen)
				{
					int count = numRowsAffected;
					processSQLCA(warnings);
					numRowsAffected = count;
					return true;
				}
				return super.processCodePoint(codePointLength, codePoint, warnings);
			case PKGBPARM:
			case PKGBNARM:
			case OPNQFLRM:
			case QRYNOPRM:
			case 0x2219:	// RSLSETRM
				// These replies are accepted with no further handling here.
				return true;
			case ENDQRYRM:
				// Clears the cursor flags, so getNextRow returns false instead of sending another
				// CNTQRY.
				isCursorOpen = moreData = false;
				return true;
			case 0x2115:	// UOWDSP
				// The disposition byte goes to the connection to end the unit of work.
				implConn.endUnitOfWork(reader.getByte());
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
