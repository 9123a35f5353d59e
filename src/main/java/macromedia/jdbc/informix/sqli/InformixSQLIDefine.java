/*
 * Definitions shared by the SQLI requests. The SQLI stream is a sequence of big-endian int16
 * message tags, each followed by its own payload and no length header; a request ends with
 * 12 (EOT), and the server's reply is a sequence of tokens that also ends with 12. The layouts
 * that InformixSQLIRequest leaves open are fixed here and followed by the stand-in server:
 *   string   int16 byte count, the bytes (backend code page), one zero pad byte if the count is odd
 *   13 ERR   int16 sqlcode, int16 isam code, int16 message byte count, string message
 *   15 DONE  int16 0, int32 rows affected, int32 rowid, int32 serial value
 *   8 DESCRIBE column: int32 offset of the name in the name block, int16 type (low byte the
 *            type code, 0x100 NOT NULL), int32 extended type id, string owner, string type name,
 *            int32 qualifier (length for CHAR/VARCHAR, PREC_MAKE(p,s) for DECIMAL,
 *            PREC_MAKE(digits, start<<4|end) for DATETIME); the fast-path descriptions (104) use
 *            the same layout without the name offset. The name block holds the names, each
 *            ended by a zero byte.
 * The login, the cursor messages and the smart large object operations are described in
 * InformixSQLILoginRequest, InformixSQLICursorRequest and InformixSQLISmartLob.
 */
package macromedia.jdbc.informix.sqli;

public class InformixSQLIDefine
{
	/** Encodes precision and scale (or a datetime qualifier) as one int. */
	public static int PREC_MAKE(int p, int s)
	{
		return (p << 8) | (s & 0xFF);
	}
}
