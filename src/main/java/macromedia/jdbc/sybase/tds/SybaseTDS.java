/*
 * Holds the numeric codes of the Sybase Tabular Data Stream wire protocol as compile-time
 * constants: token and datatype bytes, packet-header sizes and offsets, login, capability, option,
 * cursor, dynamic-statement, done-status and buffer-type values. The class has no methods and no
 * instance state, so any code reading or writing the stream uses these fields as shared,
 * unchanging values. Many constants from different groups share a number, so the message field
 * being handled, not the value alone, decides which name applies. Byte constants written above
 * 0x7f are stored as negative Java bytes.
 */
package macromedia.jdbc.sybase.tds;

/**
 * All members are static final primitives, so the compiler can inline their values into classes
 * that use them; changing a value here takes effect in those classes only when they are
 * recompiled.
 */
public class SybaseTDS {
	
	static private String footprint = "$Revision:   3.8.1.2  $"; 

	/**
	 * Equals TDS_RPLEN below, so both limits are 255, the largest length a single unsigned byte
	 * can hold.
	 */
	public static final int MAX_TDS_VARCHAR_LEN = 255;
	/**
	 * A precision of 38 together with the default scale of 19 leaves 38 - 19 = 19 digits before
	 * the decimal point when no scale is given.
	 */
	public static final int MAX_DECIMAL_PRECISION = 38;
	public static final int DEFAULT_DECIMAL_SCALE = 19;
	
	/**
	 * Eight bytes; the header offsets TDS_NETBUF (4), TDS_PKTLEN (6) and TDS_HA (6) all fall
	 * inside this span.
	 */
	public static final int
	TDS_NETHDRSIZE = 0x8;

	/**
	 * Token and datatype codes are one byte each. Casting to byte makes values above 0x7f
	 * negative: (byte) 0xd1 for TDS_ROW is -47. A stream byte read as an int from 0 to 255
	 * therefore has to be cast to byte, or the constant masked with 0xff, before it is compared.
	 * Token and datatype codes also overlap, for example TDS_LONGCHAR and TDS_ALTCONTROL are both
	 * 0xaf, TDS_UNITEXT and TDS_CONTROL both 0xae, and TDS_TEXT and TDS_CURDECLARE2 both 0x23.
	 * Which table applies depends on where in the stream the byte is read.
	 */
	public static final byte 
	TDS_ALTCONTROL = (byte) 0xaf,
	TDS_ALTFMT = (byte) 0xa8,
	TDS_ALTNAME = (byte) 0xa7,
	TDS_ALTROW = (byte) 0xd3,
	TDS_BULKCOPY = (byte) 0x64,
	TDS_BULKIO = (byte) 0xe4,
	TDS_CAPABILITY = (byte) 0xe2,
	TDS_COLFMT = (byte) 0xa1,
	TDS_COLFMTOLD = (byte) 0x2a,
	TDS_COLINFO = (byte) 0xa5,
	TDS_COLNAME = (byte) 0xa0,
	TDS_CONTROL = (byte) 0xae,
	TDS_CURCLOSE = (byte) 0x80,
	TDS_CURDECLARE = (byte) 0x86,
	TDS_CURDECLARE2 = (byte) 0x23,
	TDS_CURDELETE = (byte) 0x81,
	TDS_CURFETCH = (byte) 0x82,
	TDS_CURINFO = (byte) 0x83,
	TDS_CUROPEN = (byte) 0x84,
	TDS_CURUPDATE = (byte) 0x85,
	TDS_DEBUGCMD = (byte) 0x60,
	TDS_DONE = (byte) 0xfd,
	TDS_DONEINPROC = (byte) 0xff,
	TDS_DONEPROC = (byte) 0xfe,
	TDS_DYNAMIC = (byte) 0xe7,
	TDS_DYNAMIC2 = (byte) 0x62,
	TDS_EED = (byte) 0xe5,
	TDS_ENVCHANGE = (byte) 0xe3,
	TDS_ERROR = (byte) 0xaa,
	TDS_EVENTNOTICE = (byte) 0xa2,
	TDS_INFO = (byte) 0xab, 
	TDS_KEY = (byte) 0xca,
	TDS_LANGUAGE = (byte) 0x21,
	TDS_LOGINACK = (byte) 0xad,
	TDS_LOGOUT = (byte) 0x71,
	TDS_MSG = (byte) 0x65,
	TDS_OFFSET = (byte) 0x78,
	TDS_OPTIONCMD = (byte) 0xa6,
	TDS_ORDERBY = (byte) 0xa9,
	TDS_ORDERBY2 = (byte) 0x22,
	TDS_PARAMFMT = (byte) 0xec,
	TDS_PARAMFMT2 = (byte) 0x20,
	TDS_PARAMS = (byte) 0xd7,
	TDS_PROCID = (byte) 0x7c,
	TDS_RETURNSTATUS = (byte) 0x79,
	TDS_RETURNVALUE = (byte) 0xac,
	TDS_ROW = (byte) 0xd1,
	TDS_ROWFMT = (byte) 0xee,
	TDS_ROWFMT2 = (byte) 0x61,
	TDS_RPC = (byte) 0xe0,
	TDS_TABNAME = (byte) 0xa4,

	/* 4.x old types */

	TDS_DBRPC = (byte) 0xe6,

	/* start types */
	TDS_BINARY = (byte) 0x2d,
	TDS_BIT = (byte) 0x32,
	TDS_BLOB = (byte) 0x24,
	TDS_BOUNDARY = (byte) 0x68,
	TDS_CHAR = (byte) 0x2f,
	TDS_DATE = (byte) 0x31,
	TDS_DATEN = (byte) 0x7b,
	TDS_DATETIME = (byte) 0x3d,
	TDS_DATETIMN = (byte) 0x6f,
	TDS_DECN = (byte) 0x6a,
	TDS_FLT4 = (byte) 0x3b,
	TDS_FLT8 = (byte) 0x3e,
	TDS_FLTN = (byte) 0x6d,
	TDS_IMAGE = (byte) 0x22,
	TDS_INT1 = (byte) 0x30,
	TDS_INT2 = (byte) 0x34,
	TDS_INT4 = (byte) 0x38,
	TDS_INT8 = (byte) 0xbf,
	TDS_INT8_OLD = (byte) 0x39,
	TDS_INTN = (byte) 0x26,
	TDS_LONGBINARY = (byte) 0xe1,
	TDS_LONGCHAR = (byte) 0xaf,
	TDS_MONEY = (byte) 0x3c,
	TDS_MONEYN = (byte) 0x6e,
	TDS_NUMN = (byte) 0x6c,
	TDS_SENSITIVITY = (byte) 0x67,
	TDS_SHORTDATE = (byte) 0x3a,
	TDS_SHORTMONEY = (byte) 0x7a,
	TDS_SINT1 = (byte) 0xb0,
	TDS_TEXT = (byte) 0x23,
	TDS_TIME = (byte) 0x33,
	TDS_TIMEN = (byte) 0x93,
	TDS_UINT2 = (byte) 0xb7,
	TDS_UINT4 = (byte) 0xbb,
	TDS_UINT8 = (byte) 0xbe,
	TDS_UINTN = (byte) 0x2b,
	TDS_UINT1_OLD = (byte) 0x40,
	TDS_UINT2_OLD = (byte) 0x41,
	TDS_UINT4_OLD = (byte) 0x42,
	TDS_UINT8_OLD = (byte) 0x43,
	TDS_UINTN_OLD = (byte) 0x44,
	TDS_UNITEXT = (byte) 0xae,
	TDS_VARBINARY = (byte) 0x25,
	TDS_VARCHAR = (byte) 0x27,
	TDS_VOID = (byte) 0x1f,

	TDS_UT_CHAR = 0x01,
	TDS_UT_VARCHAR = 0x02,
	TDS_UT_BINARY = 0x03,
	TDS_UT_VARBINARY = 0x04,
	TDS_UT_NVARCHAR = 25,
	TDS_UT_UNICHAR = 34,
	TDS_UT_UNIVARCHAR = 35;


	/*
	 ** DETAILS OF TDS, THE TABULAR DATA STREAM
	 **
	 */

	public static final int 
		TDS_PKTLEN 	= 6,		/* offset of header length	       */
		TDS_PROGNLEN	= 10,		/* maximum length of a program name   */
		TDS_MAXNAME	= 30,		/* maximum name length		       */ 
		TDS_NETBUF	= 4,		/* offset of network byte in header   */
		TDS_VERSIZE	= 4,		/* how many version characters	       */
		TDS_OLDSECURE  = 2,		/* how many secure bytes for old log in */
		TDS_SECURE	= 2,		/* how many secure bytes for new log in */
		TDS_RPLEN	= 255;		/* maximum returnparameter length      */

	/**
	 * Has the same offset, 6, as TDS_PKTLEN, so the two names refer to one header position.
	 */
	public static final int
		TDS_HA		= 6;		/* offset of HA byte		       */

	/**
	 * Byte-order descriptor values, each distinct from the float and character descriptors that
	 * follow, so one byte can tell them all apart.
	 */
	public static final byte 
		TDS_INT2_LSB_HI	= 0x2,		/* least significant byte of hi-half  */
		TDS_INT2_LSB_LO	= 0x3,		/* least significant byte of lo-half  */
		TDS_INT4_LSB_HI	= 0x0,		/* least significant byte of hi-byte  */
		TDS_INT4_LSB_LO	= 0x1;		/* least significant byte of low-byte */

	/**
	 * Character-set descriptor values 6 and 7, chosen so they do not clash with the integer
	 * byte-order values 0 to 3 above.
	 */
	public static final byte
		TDS_CHAR_ASCII	= 6,		/* character data is ascii	       */
		TDS_CHAR_EBCDIC	= 7;		/* character data is ebcdic	       */

	/**
	 * Float descriptors for 8-byte values; the 4-byte float descriptors at 0xc to 0xf follow, so
	 * the two sets never share a value.
	 */
	public static final byte
		TDS_FLT_IEEE_HI	 	= 0x4,	/* high-order byte of iee hi bit flt */
		TDS_FLT_IEEE_LO	 	= 0xa,	/* high-order byte of iee lo bit flt */
		TDS_FLT_ND5000		= 0xb,	/* high-order byte of nd5000 flt     */
		TDS_FLT_VAXD		= 0x5;	/* high-order byte of vax-d flt	       */

	/**
	 * A two-valued switch: 0 leaves short-format dates unconverted and 1 converts them.
	 */
	public static final byte
		TDS_NOCVT_SHORT	= 0x0,		/* short format dates not converted   */
		TDS_CVT_SHORT  	= 0x1;		/* short format dates converted	       */

	/**
	 * Continues the float descriptor numbering after 0xb, giving 4-byte formats the values 0xc to
	 * 0xf.
	 */
	public static final byte 
		TDS_FLT4_IEEE_HI   = 0xc,		/* high-order byte of iee hi bit flt */
		TDS_FLT4_IEEE_LO   = 0xd,		/* high-order byte of iee lo bit flt */
		TDS_FLT4_VAXF	   = 0xe,		/* high-order byte of vax-f flt	       */
		TDS_FLT4_ND50004   = 0xf;		/* high-order byte of nd5000 flt     */

	/**
	 * Values 0x8 and 0x9 fill the gap between the 8-byte float descriptors 0x5 and 0xa.
	 */
	public static final byte
		TDS_TWO_I4_LSB_HI  = 0x8,		/* high-order byte of hi-byte word   */
		TDS_TWO_I4_LSB_LO  = 0x9;		/* high-order byte of lo-byte word   */

	/**
	 * TDS_LDEFSQL, TDS_LXSQL and the TDS_LSQL group below form one run of values 0 through 4,
	 * split across several declarations.
	 */
	public static final int 
		TDS_LDEFSQL	 = 0;

	public static final int
		TDS_LXSQL	 = 1;

	public static final int 
		TDS_LSQL	 	= 2,
		TDS_LSQL2_1		= 0x3,
		TDS_LSQL2_2		= 0x4;

	/**
	 * (byte) 0x87 is -121 and equals TDS_LOG_SECSESS_ACK | TDS_LOG_NEGOTIATE, that is 0x80 | 0x07.
	 * The 0x80 value has to be written as -128 because a Java byte cannot hold 128 without a cast.
	 * The two TDS_TWO_I2 values, 0x10 and 0x11, continue the byte-order descriptor numbering after
	 * 0xf.
	 */
	public static final byte
		TDS_LOG_SUCCEED 	= 0x5,
		TDS_LOG_FAIL 		= 0x6,
		TDS_LOG_NEGOTIATE 	= 0x7,
		TDS_LOG_SECSESS_ACK	= -128,
		TDS_LOG_SECURITY       =  (byte) 0x87,

		TDS_TWO_I2_LSB_HI  = 0x10,		/* high-order byte of hi-byte word   */
		TDS_TWO_I2_LSB_LO  = 0x11;		/* high-order byte of lo-byte word   */

	/**
	 * An int, while the related TDS_LSERVER group is declared as bytes; code mixing them widens
	 * the byte to int, which is harmless here because every value is below 0x80.
	 */
	public static final int
		TDS_LDEFUSER	 = 0x0;

	/**
	 * TDS_5_1_V1 to TDS_5_1_V4 give four version bytes, 5, 1, 0, 0, matching the count in
	 * TDS_VERSIZE. TDS_NO_NOTIFY and TDS_NOTIFY are a 0/1 switch.
	 */
	public static final byte
		TDS_LSERVER	 = 0x1,
		TDS_LREMUSER	 = 0x2,
		TDS_LINTERNAL_RPC = 0x4,
		TDS_5_1_V1	 = 0x5,
		TDS_5_1_V2	 = 0x1,
		TDS_5_1_V3	 = 0x0,
		TDS_5_1_V4	 = 0x0,
		TDS_NO_NOTIFY	 = 0x0,
		TDS_NOTIFY	 = 0x1;

	/**
	 * The TDS_SEC_LOG values are separate bits 0x1 to 0x10 and can be ORed, so encrypt plus
	 * challenge is 0x3. TDS_SEC_BULK_LABELED also equals 0x1 but belongs to a different field.
	 */
	public static final byte
		TDS_SEC_LOG_ENCRYPT 	 = 0x1,
		TDS_SEC_LOG_CHALLENGE	 = 0x2,
		TDS_SEC_LOG_LABELS	 = 0x4,
		TDS_SEC_LOG_APPDEFINED	 = 0x8,
		TDS_SEC_LOG_SECSESS	 = 0x10,

		TDS_SEC_BULK_LABELED	 = 0x1;

	public static final int TDS_USEDDB_INFORM	 = 1;

	/**
	 * The three HA login flags are distinct bits that can be combined. TDS_CAP_REQUEST and
	 * TDS_CAP_RESPONSE, 1 and 2, select which capability code table applies.
	 */
	public static final byte 
		TDS_HA_LOG_SESSION		= 0x1,
		TDS_HA_LOG_RESUME 		= 0x2,
		TDS_HA_LOG_FAILOVERSRV		= 0x4,

		TDS_CAP_REQUEST			= 0x1,
		TDS_CAP_RESPONSE		= 0x2;

	/**
	 * Request capability codes run without gaps from 0x01 to 0x53; each name is one code, not a
	 * mask.
	 */
	public static final int
		TDS_REQ_LANG			= 0x1,
		TDS_REQ_RPC			= 0x2,
		TDS_REQ_EVT			= 0x3,
		TDS_REQ_MSTMT			= 0x4,
		TDS_REQ_BCP			= 0x5,
		TDS_REQ_CURSOR			= 0x6,
		TDS_REQ_DYNF			= 0x7,
		TDS_REQ_MSG			= 0x8,
		TDS_REQ_PARAM			= 0x9,
		TDS_DATA_INT1			= 0xa,
		TDS_DATA_INT2			= 0xb,
		TDS_DATA_INT4			= 0xc,
		TDS_DATA_BIT			= 0xd,
		TDS_DATA_CHAR			= 0xe,
		TDS_DATA_VCHAR			= 0xf,
		TDS_DATA_BIN			= 0x10,
		TDS_DATA_VBIN			= 0x11,
		TDS_DATA_MNY8			= 0x12,
		TDS_DATA_MNY4			= 0x13,
		TDS_DATA_DATE8			= 0x14,
		TDS_DATA_DATE4			= 0x15,
		TDS_DATA_FLT4			= 0x16,
		TDS_DATA_FLT8			= 0x17,
		TDS_DATA_NUM			= 0x18,
		TDS_DATA_TEXT	 		= 0x19,
		TDS_DATA_IMAGE			= 0x1a,
		TDS_DATA_DEC			= 0x1b,
		TDS_DATA_LCHAR			= 0x1c,
		TDS_DATA_LBIN			= 0x1d,
		TDS_DATA_INTN			= 0x1e,
		TDS_DATA_DATETIMEN		= 0x1f,
		TDS_DATA_MONEYN			= 0x20,

		TDS_CSR_PREV			= 0x21,
		TDS_CSR_FIRST			= 0x22,
		TDS_CSR_LAST			= 0x23,
		TDS_CSR_ABS			= 0x24,
		TDS_CSR_REL			= 0x25,
		TDS_CSR_MULTI			= 0x26,
		TDS_CON_OOB			= 0x27,
		TDS_CON_INBAND			= 0x28,
		TDS_CON_LOGICAL			= 0x29,
		TDS_PROTO_TEXT			= 0x2a,
		TDS_PROTO_BULK			= 0x2b,
		TDS_REQ_URGEVT			= 0x2c,
		TDS_DATA_SENSITIVITY		= 0x2d,
		TDS_DATA_BOUNDARY		= 0x2e,
		TDS_PROTO_DYNAMIC		= 0x2f,
		TDS_PROTO_DYNPROC		= 0x30,
		TDS_DATA_FLTN			= 0x31,
		TDS_DATA_BITN			= 0x32,
		TDS_DATA_INT8			= 0x33,
		TDS_DATA_VOID			= 0x34,
		TDS_DOL_BULK			= 0x35,
		TDS_OBJECT_JAVA1		= 0x36,
		TDS_OBJECT_CHAR			= 0x37,
		TDS_DATA_COLUMNSTATUS		= 0x38,
		TDS_OBJECT_BINARY		= 0x39,
		TDS_REQ_RESERVED1		= 0x3a,
		TDS_WIDETABLES			= 0x3b,
		TDS_REQ_RESERVED2		= 0x3c,
		TDS_DATA_UINT2			= 0x3d,
		TDS_DATA_UINT4			= 0x3e,
		TDS_DATA_UINT8			= 0x3f,
		TDS_DATA_UINTN			= 0x40,
		TDS_CUR_IMPLICIT		= 0x41,
		TDS_DATA_NLBIN			= 0x42,
		TDS_IMAGE_NCHAR			= 0x43,
		TDS_BLOB_NCHAR_16		= 0x44,
		TDS_BLOB_NCHAR_8		= 0x45,
		TDS_BLOB_NCHAR_SCSU		= 0x46,
		TDS_DATA_DATE			= 0x47,
		TDS_DATA_TIME			= 0x48,
		TDS_DATA_INTERVAL		= 0x49,
		TDS_CSR_SCROLL			= 0x4a,
		TDS_CSR_SENSITIVE		= 0x4b,
		TDS_CSR_INSENSITIVE		= 0x4c,
		TDS_CSR_SEMISENSITIVE		= 0x4d,
		TDS_CSR_KEYSETDRIVEN		= 0x4e,
		TDS_REQ_SRVPKTSIZE		= 0x4f,
		TDS_DATA_UNITEXT		= 0x50,	
		TDS_CAP_CLUSTERFAILOVER		= 0x51,
		TDS_DATA_SINT1			= 0x52,
		TDS_REQ_LARGEIDENT		= 0x53;


	/*
	 ** inclusive capability bounds
	 */


	public static final int
		TDS_MIN_REQ_CAP	= TDS_REQ_LANG,

		TDS_MAX_REQ_CAP	= TDS_BLOB_NCHAR_SCSU;

	/**
	 * Response capability codes restart at 0x01, so a code such as 0x4 means TDS_DATA_NOINT1 here
	 * but TDS_REQ_MSTMT in the request table; the capability type decides.
	 */
	public static final int
		TDS_RES_NOMSG	 = 0x1,
		TDS_RES_NOEED	 	 = 0x2,
		TDS_RES_NOPARAM	 = 0x3,
		TDS_DATA_NOINT1 	 = 0x4,
		TDS_DATA_NOINT2 	 = 0x5,
		TDS_DATA_NOINT4 	 = 0x6,
		TDS_DATA_NOBIT	 = 0x7,
		TDS_DATA_NOCHAR 	 = 0x8,
		TDS_DATA_NOVCHAR	 = 0x9,
		TDS_DATA_NOBIN	 = 0xa,
		TDS_DATA_NOVBIN	 = 0xb,
		TDS_DATA_NOMNY8 	 = 0xc,
		TDS_DATA_NOMNY4 	 = 0xd,
		TDS_DATA_NODATE8	 = 0xe,
		TDS_DATA_NODATE4	 = 0xf,
		TDS_DATA_NOFLT4 	 = 0x10,
		TDS_DATA_NOFLT8 	 = 0x11,
		TDS_DATA_NONUM	 = 0x12,
		TDS_DATA_NOTEXT 	 = 0x13,
		TDS_DATA_NOIMAGE	 = 0x14,
		TDS_DATA_NODEC	 = 0x15,
		TDS_DATA_NOLCHAR	 = 0x16,
		TDS_DATA_NOLBIN 	 = 0x17,
		TDS_DATA_NOINTN 	 = 0x18,
		TDS_DATA_NODATETIMEN  = 0x19,
		TDS_DATA_NOMONEYN	 = 0x1a,
		TDS_CON_NOOOB 	 = 0x1b,
		TDS_CON_NOINBAND	 = 0x1c,
		TDS_PROTO_NOTEXT	 = 0x1d,
		TDS_PROTO_NOBULK	 = 0x1e,
		TDS_DATA_NOSENSITIVITY = 0x1f,
		TDS_DATA_NOBOUNDARY	 = 0x20,
		TDS_RES_NOTDSDEBUG 	 = 0x21,
		TDS_RES_NOSTRIPBLANKS	 = 0x22,
		TDS_DATA_NOINT8	 = 0x23,
		TDS_OBJECT_NOJAVA1     = 0x24,
		TDS_OBJECT_NOCHAR      = 0x25,
		TDS_DATA_NOZEROLEN 	 = 0x26,
		TDS_OBJECT_NOBINARY	 = 0x27,
		TDS_RES_RESERVED	 = 0x28,
		TDS_DATA_NOUINT2	 = 0x29,
		TDS_DATA_NOUINT4	 = 0x2a,
		TDS_DATA_NOUINT8	 = 0x2b,
		TDS_DATA_NOUINTN	 = 0x2c,
		TDS_NOWIDETABLES	 = 0x2d,
		TDS_DATA_NONLBIN   = 0x2e,
		TDS_IMAGE_NONCHAR  = 0x2f,
		TDS_BLOB_NONCHAR_16 = 0x30,
		TDS_BLOB_NONCHAR_8  = 0x31,
		TDS_BLOB_NONCHAR_SCSU = 0x32,
		TDS_DATA_NODATE	= 0x33,		
		TDS_DATA_NOTIME	= 0x34,
		TDS_DATA_NOINTERVAL	= 0x35,
		TDS_DATA_NOUNITEXT 	= 0x36,
		TDS_DATA_NOSINT1		= 0x37;

	/**
	 * Inclusive lower bound of the response capability range, 0x1.
	 */
	public static final int	TDS_MIN_RES_CAP = TDS_RES_NOMSG;
	/**
	 * Upper bound is 0x32, which is TDS_BLOB_NONCHAR_SCSU, so a check using these bounds rejects
	 * the later codes 0x33 to 0x37.
	 */
	public static final int	TDS_MAX_RES_CAP = TDS_BLOB_NONCHAR_SCSU;
	/**
	 * Eleven bytes give 11 * 8 = 88 bit positions, more than the request maximum of 0x46 (70) and
	 * the highest listed request code of 0x53 (83).
	 */
	public static final int	TDS_CAP_REQ_ARRAYLEN = 11;
	/**
	 * Eight bytes give 64 bit positions, more than the response maximum of 0x32 (50) and the
	 * highest listed response code of 0x37 (55).
	 */
	public static final int	TDS_CAP_RES_ARRAYLEN = 8;


	/*
	 * set, default and info options.
	 */

	public static final byte 
		TDS_OPT_SET = 1,
		TDS_OPT_DEFAULT = 2,
		TDS_OPT_LIST = 3,
		TDS_OPT_INFO = 4,
		TDS_OPT_UNUSED = 0,
		TDS_OPT_DATEFIRST	 = 1,
		TDS_OPT_TEXTSIZE	 = 2,
		TDS_OPT_STAT_TIME	 = 3,
		TDS_OPT_STAT_IO	 = 4,
		TDS_OPT_ROWCOUNT	 = 5,
		TDS_OPT_NATLANG	 = 6,
		TDS_OPT_DATEFORMAT	 = 7,
		TDS_OPT_ISOLATION	 = 8,
		TDS_OPT_AUTHON	 = 9,
		TDS_OPT_CHARSET 	 = 10,
		TDS_OPT_SHOWPLAN	 = 13,
		TDS_OPT_NOEXEC	 = 14,
		TDS_OPT_ARITHIGNORE	 = 15,
		TDS_OPT_TRUNCIGNORE	 = 16,
		TDS_OPT_ARITHABORT	 = 17,
		TDS_OPT_PARSEONLY	 = 18,
		TDS_OPT_GETDATA	 = 20,
		TDS_OPT_NOCOUNT	 = 21,
		TDS_OPT_FORCEPLAN	 = 23,
		TDS_OPT_FORMATONLY	 = 24,
		TDS_OPT_CHAINXACTS	 = 25,
		TDS_OPT_CURCLOSEONXACT = 26,
		TDS_OPT_FIPSFLAG	 = 27,
		TDS_OPT_RESTREES	 = 28,
		TDS_OPT_IDENTITYON	 = 29,
		TDS_OPT_CURREAD	 = 30,
		TDS_OPT_CURWRITE	 = 31,
		TDS_OPT_IDENTITYOFF 	 = 32,
		TDS_OPT_AUTHOFF	 = 33,
		TDS_OPT_ANSINULL	 = 34,
		TDS_OPT_QUOTED_IDENT = 35,
		TDS_OPT_ANSIPERM	 = 36,
		TDS_OPT_STR_RTRUNC   = 37,
		TDS_OPT_TRUNCABORT   = 38,
		TDS_OPT_FALSE	 = 0,
		TDS_OPT_TRUE	 = 1,
		TDS_OPT_MONDAY	 = 1,
		TDS_OPT_TUESDAY	 = 2,
		TDS_OPT_WEDNESDAY	 = 3,
		TDS_OPT_THURSDAY	 = 4,
		TDS_OPT_FRIDAY	 = 5,
		TDS_OPT_SATURDAY 	 = 6,
		TDS_OPT_SUNDAY 	 = 7,
		TDS_OPT_FMTMDY 	 = 1,
		TDS_OPT_FMTDMY 	 = 2,
		TDS_OPT_FMTYMD 	 = 3,
		TDS_OPT_FMTYDM 	 = 4,
		TDS_OPT_FMTMYD 	 = 5,
		TDS_OPT_FMTDYM 	 = 6,
		TDS_OPT_LEVEL0 	 = 0,
		TDS_OPT_LEVEL1 	 = 1,
		TDS_OPT_LEVEL2 	 = 2,
		TDS_OPT_LEVEL3 	 = 3;

	/* altops */

	public static final byte	
		TDS_ALT_AVG = 0x4f,
		TDS_ALT_COUNT = 0x4b,
		TDS_ALT_MAX = 0x52,
		TDS_ALT_MIN = 0x51,
		TDS_ALT_SUM = 0x4d;

	/*
	 ** Datatype datatype details
	 **
	 */

	/* RPC parameters */

	public static final byte 
		TDS_PARAM_RETURN	 = 0x1,
		TDS_PARAM_NULLALLOWED = 0x20;
	
	/**
	 * TDS_RPC_OUTPUT equals TDS_RPC_RECOMPILE (0x1) and TDS_RPC_NODEF equals TDS_RPC_PARAMS (0x2),
	 * so the field being read determines the meaning.
	 */
	public static final short
		TDS_RPC_UNUSED	 = 0x0,
		TDS_RPC_RECOMPILE	 = 0x1,
		TDS_RPC_PARAMS 	 = 0x2,
		TDS_RPC_OUTPUT	 = 0x1,
		TDS_RPC_NODEF	 = 0x2;

	/**
	 * Row status bits 0x1 to 0x10 continue in the next declaration up to 0x80 and can be combined;
	 * a hidden key column is 0x1 | 0x2 = 0x3.
	 */
	public static final byte
		TDS_ROW_HIDDEN 	  = 0x1,
		TDS_ROW_KEY 	  = 0x2,
		TDS_ROW_VERSION  = 0x4,
		TDS_ROW_NODATA   = 0x8,
		TDS_ROW_UPDATABLE	  = 0x10;

	/**
	 * -128 is bit 0x80 as a signed byte, so a test such as (status & TDS_ROW_PADCHAR) != 0 still
	 * isolates only that bit.
	 */
	public static final byte
		TDS_ROW_NULLALLOWED = 0x20,	
		TDS_ROW_IDENTITY	   = 0x40,
		TDS_ROW_PADCHAR	   =  -128;

	/**
	 * The TDS_STAT values are bits (0x4 to 0x20), but the TDS_CUR_CMD values 1 to 4 are an
	 * enumeration and must be compared for equality, not masked.
	 */
	public static final byte
		TDS_STAT_EXPR	 = 0x4,
		TDS_STAT_KEY	 = 0x8,
		TDS_STAT_HIDDEN   = 0x10,
		TDS_STAT_RENAME   = 0x20,
		TDS_CUR_CMD_SETCURROWS	= 0x1,
		TDS_CUR_CMD_INQUIRE = 0x2,
		TDS_CUR_CMD_INFORM	= 0x3,
		TDS_CUR_CMD_LISTALL = 0x4;

	/**
	 * Cursor info status bits from 0x1 to 0x40, held as shorts; TDS_CUR_ISTAT_UNUSED, 0, means no
	 * bit is set.
	 */
	public static final short
		TDS_CUR_ISTAT_UNUSED = 0x0,
		TDS_CUR_ISTAT_DECLARED = 0x1,
		TDS_CUR_ISTAT_OPEN = 0x2,
		TDS_CUR_ISTAT_CLOSED = 0x4,
		TDS_CUR_ISTAT_RDONLY = 0x8,
		TDS_CUR_ISTAT_UPDATABLE = 0x10,
		TDS_CUR_ISTAT_ROWCNT = 0x20,
		TDS_CUR_ISTAT_DEALLOC = 0x40;

	/**
	 * Each group starts with an UNUSED value of 0 meaning no option. Within TDS_CUR_DOPT the
	 * values 0x1 to 0x8 are separate bits, so read-only plus sensitive is 0x5.
	 */
	public static final byte
		TDS_CUR_COPT_UNUSED = 0x0,
		TDS_CUR_COPT_DEALLOC = 0x1,
		TDS_CUR_DSTAT_UNUSED = 0x0,
		TDS_CUR_DSTAT_HASARGS = 0x1,
		TDS_CUR_DOPT_UNUSED = 0x0,
		TDS_CUR_DOPT_RDONLY = 0x1,
		TDS_CUR_DOPT_UPDATABLE = 0x2,
		TDS_CUR_DOPT_SENSITIVE = 0x4,
		TDS_CUR_DOPT_DYNAMIC = 0x8,
		TDS_CUR_OSTAT_UNUSED = 0x0,
		TDS_CUR_OSTAT_HASARGS = 0x1,
		TDS_CUR_CONSEC_UPDS = 0x2;

	/**
	 * Fetch direction codes 1 to 6 in order; unlike the status groups they are not bit flags.
	 */
	public static final byte
		TDS_CUR_NEXT	 = 0x1,
		TDS_CUR_PREV	 = 0x2,
		TDS_CUR_FIRST	 = 0x3,
		TDS_CUR_LAST 	 = 0x4,
		TDS_CUR_ABS	 = 0x5,
		TDS_CUR_REL 	 = 0x6;

	/**
	 * Done status bits can be ORed: 0x11 means TDS_DONE_MORE with TDS_DONE_COUNT. TDS_DONE_FINAL,
	 * 0, is the case where no bit is set.
	 */
	public static final short
		TDS_DONE_FINAL	 = 0,
		TDS_DONE_MORE	 = 0x1,
		TDS_DONE_ERROR	 = 0x2,
		TDS_DONE_INXACT   = 0x4,
		TDS_DONE_PROC	 = 0x8,
		TDS_DONE_COUNT	 = 0x10,
		TDS_DONE_ATTN 	 = 0x20,
		TDS_DONE_EVENT	 = 0x40;

	/**
	 * Dynamic operation values are single bits 0x1 to 0x80, with 0x80 written as -128. The last
	 * three names reuse 0 and 1 for a separate status field.
	 */
	public static final byte 
		TDS_DYN_PREPARE	 = 0x1,
		TDS_DYN_EXEC 	 = 0x2,
		TDS_DYN_DEALLOC   = 0x4,
		TDS_DYN_EXEC_IMMED = 0x8,
		TDS_DYN_PROCNAME   = 0x10,
		TDS_DYN_ACK 	 = 0x20,
		TDS_DYN_DESCIN 	 = 0x40,
		TDS_DYN_DESCOUT	 = -128,
		TDS_DYNAMIC_UNUSED = 0x0,
		TDS_DYNAMIC_HASARGS = 0x1,
		TDS_MSG_HASARGS	 = 0x1;

	/* Security service definitions, for both old and secure style logins */

	public static final short	
		TDS_MSG_SEC_ENCRYPT	 = 0x1,
		TDS_MSG_SEC_LOGPWD	 = 0x2,
		TDS_MSG_SEC_REMPWD 	 = 0x3,	
		TDS_MSG_SEC_CHALLENGE  = 0x4, 
		TDS_MSG_SEC_RESPONSE   = 0x5,
		TDS_MSG_SEC_GETLABEL   = 0x6, 
		TDS_MSG_SEC_LABEL 	 = 0x7, 
		TDS_MSG_SEC_OPAQUE 	 = 0xb,
		TDS_MSG_HAFAILOVER = 0xc,
		TDS_MSG_EMPTY = 0xd,

		TDS_SEC_SECSESS	 = 0x1,
		TDS_SEC_FORWARD	 = 0x2,
		TDS_SEC_SIGN 	 = 0x3,	 
		TDS_SEC_OTHER	 = 0x4;  

	/**
	 * Stored as shorts because every value is above 0xff and would not fit in a byte.
	 */
	public static final short
		TDS_OFF_SELECT = 0x16D,
		TDS_OFF_FROM = 0x14F,
		TDS_OFF_ORDER = 0x165,
		TDS_OFF_COMPUTE = 0x139,
		TDS_OFF_TABLE = 0x173,
		TDS_OFF_PROC = 0x16A,
		TDS_OFF_STMT = 0x1CB,
		TDS_OFF_PARAM = 0x1C4;

	/**
	 * One byte group covering several fields: ENV types 1 to 4, EED markers 0 and 1, buffer types
	 * 1 to 0x11, BUFSTAT bits and transaction states all reuse small numbers. The BUFSTAT values
	 * are bits, for example EOM together with ATTNACK gives 0x03. TDS_BUFSTAT_NOT_EOM, 0, means no
	 * bit is set.
	 */
	public static final byte	
		TDS_ENV_DB	 = 0x1,
		TDS_ENV_LANG	 = 0x2,
		TDS_ENV_CHARSET   = 0x3,
		TDS_ENV_PACKSIZE  = 0x4,
		TDS_NO_EED	 = 0x0,
		TDS_EED_FOLLOWS   = 0x1,
		TDS_BUF_LANG	 = 0x1,
		TDS_BUF_LOGIN	 = 0x2,
		TDS_BUF_RPC	 = 0x3,
		TDS_BUF_RESPONSE  = 0x4,
		TDS_BUF_UNFMT 	 = 0x5,
		TDS_BUF_ATTN 	 = 0x6,
		TDS_BUF_BULK	 = 0x7,
		TDS_BUF_SETUP  = 0x8,
		TDS_BUF_CLOSE  = 0x9,
		TDS_BUF_ERROR  = 0xa,
		TDS_BUF_PROTACK = 0xb,
		TDS_BUF_ECHO	 = 0xc,
		TDS_BUF_LOGOUT = 0xd,
		TDS_BUF_ENDPARAM =0xe,
		TDS_BUF_NORMAL = 0xf,
		TDS_BUF_URGENT = 0x10,
		TDS_BUF_SECTOKEN = 0x11,		
		TDS_BUFSTAT_NOT_EOM = 0x00,
		TDS_BUFSTAT_EOM 	 = 0x01,
		TDS_BUFSTAT_ATTNACK = 0x02,
		TDS_BUFSTAT_ATTN 	 = 0x04,
		TDS_BUFSTAT_EVENT   = 0x08,
		TDS_BUFSTAT_SEAL = 0x10,
		TDS_NOT_IN_TRAN = 0x0,
		TDS_TRAN_SUCCEED = 0x1,
		TDS_TRAN_PROGRESS = 0x2,
		TDS_STMT_ABORT = 0x3,
		TDS_TRAN_ABORT  = 0x4;

	/**
	 * Negative int, -0x4b or -75, kept as an int rather than a byte like most codes here.
	 */
	public static final int
		TDS_CURSOR_ALREADY_CLOSED = -0x4b;
}
