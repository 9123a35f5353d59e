/*
 * Helpers shared by the DRDA requests: DDM code point names for messages, SQLERRMC token
 * splitting, FD:OCA and DB2 type name mappings to java.sql.Types, and UTF-16 conversion of
 * character buffers.
 */
package macromedia.jdbc.db2.drda;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

public class DRDAUtil
{
	private static String footprint = "$Revision:   3.0  $";

	private static final HashMap cpNames = new HashMap();
	/**
	 * Parallel to JDBC_TYPES: the entry at each index here maps to the type at the same index
	 * there, so both arrays must keep the same length and order.
	 */
	private static final String[] DB2_TYPES = {
		"CHAR", "CHARACTER", "VARCHAR", "LONG VARCHAR", "CHAR() FOR BIT DATA", "VARCHAR() FOR BIT DATA",
		"LONG VARCHAR() FOR BIT DATA", "SMALLINT", "INTEGER", "INT", "BIGINT", "REAL", "DOUBLE", "FLOAT",
		"DECIMAL", "NUMERIC", "DATE", "TIME", "TIMESTAMP", "BLOB", "CLOB", "DBCLOB", "GRAPHIC", "VARGRAPHIC",
		"LONG VARGRAPHIC", "DATALINK", "ROWID"};
	/**
	 * Several names share a type, such as CHAR, CHARACTER and GRAPHIC for Types.CHAR;
	 * JdbcToDB2TypeName returns the first name, so reordering changes its answers.
	 */
	private static final int[] JDBC_TYPES = {
		Types.CHAR, Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.BINARY, Types.VARBINARY,
		Types.LONGVARBINARY, Types.SMALLINT, Types.INTEGER, Types.INTEGER, Types.BIGINT, Types.REAL, Types.DOUBLE,
		Types.DOUBLE, Types.DECIMAL, Types.NUMERIC, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.BLOB, Types.CLOB,
		Types.CLOB, Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.DATALINK, Types.VARBINARY};

	static
	{
		// Each entry is four hex digits, one space, then the name; the loop below relies on that
		// fixed layout.
		String[] names = {
			"0010 FDODSC", "000C CODPNT", "002F TYPDEFNAM", "0035 TYPDEFOVR", "1041 EXCSAT", "1055 SYNCCTL",
			"106D ACCSEC", "106E SECCHK", "112E PRDID", "1143 EXCSATRD", "1144 VRSNAM", "1147 SRVCLSNM",
			"1149 SVRCOD", "114A SYNERRCD", "1153 SRVDGN", "115A SRVRLSLV", "115E EXTNAM", "116D SRVNAM",
			"119C CCSIDSBC", "119D CCSIDDBC", "119E CCSIDMBC", "11A0 USRID", "11A1 PASSWORD", "11A2 SECMEC",
			"11A4 SECCHKCD", "11DC SECTKN", "1210 MGRLVLRM", "1218 MGRDEPRM", "121C CMDATHRM", "1232 AGNPRMRM",
			"1233 RSCLMTRM", "1245 PRCCNVRM", "124B CMDCMPRM", "124C SYNTAXRM", "1250 CMDNSPRM", "1251 PRMNSPRM",
			"1252 VALNSPRM", "1253 OBJNSPRM", "1254 CMDCHKRM", "125F TRGNSPRM", "1403 AGENT", "1404 MGRLVLLS",
			"1440 SECMGR", "146C EXTDTA", "1474 CMNTCPIP", "147A FDODTA", "14AC ACCSECRD", "14C0 SYNCPTMGR",
			"1801 XID", "1903 XAFLAGS", "1904 XARETVAL", "1C01 XAMGR", "2001 ACCRDB", "2002 BGNBND", "2003 INTRDBRQS",
			"2004 BNDSQLSTT", "2005 CLSQRY", "2006 CNTQRY", "2007 DRPPKG", "2008 DSCSQLSTT", "2009 ENDBND",
			"200A EXCSQLIMM", "200B EXCSQLSTT", "200C OPNQRY", "200D PRPSQLSTT", "200E RDBCMM", "200F RDBRLLBCK",
			"2014 EXCSQLSET", "2102 QRYPRCTYP", "2103 RDBINTTKN", "2105 RDBCMTOK", "210F RDBACCCL", "2110 RDBNAM",
			"2111 OUTEXP", "2112 PKGNAMCT", "2113 PKGNAMCSN", "2114 QRYBLKSZ", "2115 UOWDSP", "2116 RTNSQLDA",
			"211A RDBALWUPD", "211F SQLCSRHLD", "2120 STTSTRDEL", "2121 STTDECDEL", "2124 PKGISOLVL", "2135 CRRTKN",
			"2138 PRCNAM", "2139 PKGSNLST", "2146 TYPSQLDA", "2150 QRYATTUPD", "215B QRYINSID", "215D QRYCLSIMP",
			"2201 ACCRDBRM", "2202 QRYNOPRM", "2203 RDBATHRM", "2204 RDBNACRM", "2205 OPNQRYRM", "2206 PKGBNARM",
			"2209 PKGBPARM", "220A DSCINVRM", "220B ENDQRYRM", "220C ENDUOWRM", "220D ABNUOWRM", "220E DTAMCHRM",
			"220F QRYPOPRM", "2211 RDBNFNRM", "2212 OPNQFLRM", "2213 SQLERRRM", "2218 RDBUPDRM", "2219 RSLSETRM",
			"221A RDBAFLRM", "221D CMDVLTRM", "2225 CMMRQSRM", "2407 SQLAM", "2408 SQLCARD", "240B SQLCINRD",
			"240E SQLRSLRD", "240F RDB", "2411 SQLDARD", "2412 SQLDTA", "2413 SQLDTARD", "2414 SQLSTT",
			"2415 OUTOVR", "241A QRYDSC", "241B QRYDTA", "C000 PBSD"};
		// For example, "2001 ACCRDB" puts key 0x2001 with value "ACCRDB"; a repeated code would
		// overwrite the earlier name.
		for (int i = 0; i < names.length; i++)
			cpNames.put(Integer.valueOf(names[i].substring(0, 4), 16), names[i].substring(5));
	}

	private DRDACommunication comm;

	public DRDAUtil(DRDACommunication comm)
	{
		this.comm = comm;
	}

	/** The DDM name of a code point, or its hex value when it has none here. */
	public String getNameForCPType(int codePoint)
	{
		// Masking to 16 bits lets a sign-extended short still match; for example, -16384 becomes
		// 0xC000 and so PBSD.
		String name = (String) cpNames.get(Integer.valueOf(codePoint & 0xFFFF));
		// Unknown codes print in uppercase hex without leading zeros, such as 0x5 for 0x0005.
		return name != null ? name : "0x" + Integer.toHexString(codePoint & 0xFFFF).toUpperCase();
	}

	/** Splits src at each delimiter byte into at most maxTokens strings. */
	public String[] readDelimitedStringFromBytes(byte[] src, int maxTokens, short delimiter,
		UtilTransliterator transliterator) throws UtilException
	{
		ArrayList tokens = new ArrayList();
		int start = 0;
		// The loop runs one step past the last byte so that the final token is flushed without a
		// closing delimiter; a null src gives an empty array, and bytes after maxTokens tokens are
		// dropped.
		for (int i = 0; src != null && i <= src.length && tokens.size() < maxTokens; i++)
		{
			if (i == src.length || (src[i] & 0xFF) == (delimiter & 0xFF))
			{
				// This drops only an empty token at the very end, so "A;" gives just "A", while
				// "A;;B" with ';' gives "A", "", "B".
				if (i > start || i < src.length)
					tokens.add(transliterator.decode(src, start, i - start));
				start = i + 1;
			}
		}
		return (String[]) tokens.toArray(new String[tokens.size()]);
	}

	/** UTF-16 big-endian bytes of the first count characters. */
	public byte[] UCS2CharsToBytes(char[] buf, int count)
	{
		// count must not exceed buf.length, or the loop indexes past the array.
		byte[] b = new byte[count * 2];
		for (int i = 0; i < count; i++)
		{
			// High byte first: 'A' (0x0041) becomes 0x00, 0x41.
			b[2 * i] = (byte) (buf[i] >>> 8);
			b[2 * i + 1] = (byte) buf[i];
		}
		return b;
	}

	/** java.sql.Types of an FD:OCA type; charSetFor65535 reads bit data as characters. */
	public int Drda2JdbcType(int fdocaType, boolean charSetFor65535, boolean unused)
	{
		// Only the low byte counts and its lowest bit is cleared, so 0x02 and 0x03 both give
		// INTEGER.
		switch (fdocaType & 0xFE)
		{
		case 0x02: return Types.INTEGER;
		case 0x04: return Types.SMALLINT;
		case 0x0A: return Types.DOUBLE;
		case 0x0C: return Types.REAL;
		case 0x0E: return Types.DECIMAL;
		case 0x10: return Types.NUMERIC;
		case 0x16: return Types.BIGINT;
		case 0x18: case 0xC8: return Types.BLOB;
		case 0x1A: case 0xCA: case 0xCC: case 0xCE: return Types.CLOB;
		case 0x20: return Types.DATE;
		case 0x22: return Types.TIME;
		case 0x24: return Types.TIMESTAMP;
		// The flag decides whether these three codes read as character or binary types.
		case 0x26: return charSetFor65535 ? Types.CHAR : Types.BINARY;
		case 0x28: return charSetFor65535 ? Types.VARCHAR : Types.VARBINARY;
		case 0x2A: return charSetFor65535 ? Types.LONGVARCHAR : Types.LONGVARBINARY;
		case 0x30: case 0x36: case 0x3C: return Types.CHAR;
		case 0x32: case 0x38: case 0x3E: return Types.VARCHAR;
		case 0x34: case 0x3A: case 0x40: return Types.LONGVARCHAR;
		case 0xBE: return Types.BOOLEAN;
		// Any code not listed here, including the odd partner of an unlisted even code, falls back
		// to OTHER.
		default: return Types.OTHER;
		}
	}

	/** java.sql.Types of a DB2 type name, as an Integer for BaseData. */
	public Integer DB2ToJdbcTypeName(String db2TypeName)
	{
		// A null name becomes "", which matches no entry and yields OTHER; " int " trims and
		// uppercases to "INT", giving INTEGER.
		String name = db2TypeName == null ? "" : db2TypeName.trim().toUpperCase();
		// Matching is exact, so "CHAR(10) FOR BIT DATA" does not match "CHAR() FOR BIT DATA" and
		// gives OTHER.
		for (int i = 0; i < DB2_TYPES.length; i++)
			if (DB2_TYPES[i].equals(name))
				return Integer.valueOf(JDBC_TYPES[i]);
		return Integer.valueOf(Types.OTHER);
	}

	/** The DB2 type name of a java.sql.Types value. */
	public String JdbcToDB2TypeName(int jdbcType)
	{
		// The first match wins: Types.VARBINARY yields "VARCHAR() FOR BIT DATA", never "ROWID".
		for (int i = 0; i < JDBC_TYPES.length; i++)
			if (JDBC_TYPES[i] == jdbcType)
				return DB2_TYPES[i];
		// A type missing from the table, such as Types.BOOLEAN, gets an empty name rather than
		// null.
		return "";
	}
}
