/*
 * Holds an XA transaction id together with a text form of it. That text is the format id in hex,
 * an underscore, the gtrid packed six bits per character through codeMap, another underscore, and
 * the bqual packed the same way. Constructors that take parts or an Xid build the text through
 * encode(). The String constructor parses such text, and it also accepts an optional trailing ":"
 * and resource manager name, which encode() never writes.
 */
package macromedia.jdbcx.sybase;

import javax.transaction.xa.Xid;

import macromedia.jdbcx.base.BaseXid;

public class SybaseXid extends BaseXid {
    private static String footprint = "$Revision:   3.2.3.0  $";
	/**
	 * Each of these 64 characters stands for its index, a 6-bit value; since none is '_' or ':',
	 * the separators are unambiguous.
	 */
	static final String codeMap = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@#";
	String rmName = "ellefen-jdbc";
	String encoded;

	public SybaseXid(int format_id, byte[] gxid, byte[] bxid) {
		super(format_id, gxid, bxid);
		encode();
	}

	SybaseXid(int format_id, byte[] gxid, byte[] bxid, String rmn) {
		super(format_id, gxid, bxid);
		rmName = rmn;
		encode();
	}

	SybaseXid(Xid xid) {
		formatId = xid.getFormatId();
		gtrid = xid.getGlobalTransactionId();
		bqual = xid.getBranchQualifier();
		if (xid instanceof SybaseXid)
			rmName =((SybaseXid) xid).getResourceManagerName();
		encode();
	}

	SybaseXid(String encoded) {
		this.encoded = encoded;

		// The name part is searched only after the second underscore.
		int p1 = encoded.indexOf("_");
		int p2 = encoded.indexOf("_", p1+1);
		int p3 = encoded.indexOf(":", p2);
		formatId = Integer.parseInt(encoded.substring(0, p1), 16);
		gtrid = byteDecode(encoded.substring(p1+1, p2));
		if (p3 == -1) {
			bqual = byteDecode(encoded.substring(p2+1));
		}
		else {
			bqual = byteDecode(encoded.substring(p2+1, p3));
			rmName = encoded.substring(p3+1);
		}
	}

	void encode() {
		// The format id always takes eight hex digits, so 0x1A gives "0000001A_..."; rmName is
		// left out.
		encoded =
			hexConvert(formatId, 4) + "_" +
			byteEncode(gtrid) + "_" +
			byteEncode(bqual);
	}

	String getResourceManagerName() {
		return rmName;
	}

	String getEncodedString() {
		return encoded;
	}

	private final static byte[] byteDecode(String _enc) {
		char[] enc = _enc.toCharArray();
		// Every 4 characters give 3 bytes; 6 characters give 18/4 = 4 bytes.
		byte[] dec = new byte[(enc.length * 3) / 4];
		int i = 0, j = 0;
		while (i < enc.length - 3) {
			dec[j++] = (byte) (
				(codeMap.indexOf(enc[i]) << 2) |
				(codeMap.indexOf(enc[i+1]) & 0x30) >> 4);
			dec[j++] = (byte) (
				((codeMap.indexOf(enc[i+1]) & 0xf) << 4) |
				(codeMap.indexOf(enc[i+2]) & 0x3e) >> 2);
			dec[j++] = (byte) (
				((codeMap.indexOf(enc[i+2]) & 0x3) << 6) |
				(codeMap.indexOf(enc[i+3]) & 0x3f));
			i += 4;
		}
		// A tail of 2 characters yields 1 byte, and a tail of 3 yields 2 bytes.
		switch(enc.length - i) {
			case 2:
				dec[j] = (byte) (
					((codeMap.indexOf(enc[i]) & 0x3f) << 2) |
					(codeMap.indexOf(enc[i+1]) & 0x30) >> 4);
				break;
			case 3:
				dec[j++] = (byte) (
					((codeMap.indexOf(enc[i]) & 0x3f) << 2) |
					(codeMap.indexOf(enc[i+1]) & 0x30) >> 4);
				dec[j] = (byte) (
					((codeMap.indexOf(enc[i+1]) & 0xf) << 4) |
					(codeMap.indexOf(enc[i+2]) & 0x3e) >> 2);
				break;
		}
		return dec;
	}

	private final static String byteEncode(byte[] dec) {
		// For 4 bytes this is 16/3 + 1 = 6 characters: 4 for the full group and 2 for the leftover
		// byte.
		char[] enc = new char[(dec.length * 4 / 3) + (dec.length % 3 != 0 ? 1 : 0)];
		int i = 0, j = 0;
		while (i < dec.length - 2) {
			int b;
			// Masking with 0x3f removes the sign bits that the shift copies in from negative
			// bytes.
			b = ((dec[i] >> 2) & 0x3f);
			enc[j++] = codeMap.charAt(b);
			b = ((dec[i] << 4) | ((dec[i+1] >> 4) & 0xf)) & 0x3f;
			enc[j++] = codeMap.charAt(b);
			b = ((dec[i+1] << 2) | ((dec[i+2] >> 6) & 0x3)) & 0x3f;
			enc[j++] = codeMap.charAt(b);
			b = dec[i+2] & 0x3f;
			enc[j++] = codeMap.charAt(b);
			i += 3;
		}
		switch(dec.length - i) {
			case 2:
				int b = (dec[i] >> 2) & 0x3f;
				enc[j++] = codeMap.charAt(b);
				b = ((dec[i] << 4) | ((dec[i+1] >> 4) & 0xf)) & 0x3f;
				enc[j++] = codeMap.charAt(b);
				b = (dec[i+1] << 2) & 0x3f;
				enc[j] = codeMap.charAt(b);
				break;
			case 1:
				b = (dec[i] >> 2) & 0x3f;
				enc[j++] = codeMap.charAt(b);
				b = (dec[i] << 4) & 0x3f;
				enc[j] = codeMap.charAt(b);
				break;
		}
		return new String(enc);
	}

	private final static String hexConvert(int l, int ndigits) {
		String bignum = "FFFFFFFFFFFFFFFF";
		String number = Integer.toHexString(l).toUpperCase();
		// For ndigits 2 and -1, "FFFFFFFF" gives amt -4; the leading "FFFF" is sign fill and is
		// dropped, leaving "FFFF".
		int amt = 2 * ndigits - number.length();
		if (amt < 0) {
			if (number.regionMatches(0, bignum, 0, -amt) == false) {
				throw new IllegalArgumentException("The value translates to more than the specified number of digits");
			}
			number = number.substring(-amt, number.length());
		}
		while(amt-- > 0) {
			number = "0" + number;
		}
		return number;
	}

}
