package macromedia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
  Converts between Java strings and the bytes of one character set.
  GetNewTransliterator maps the code page names the drivers use (DB2 CCSIDs,
  SQL Server code pages, Oracle, Sybase and Informix names) to a Java charset;
  names not in the table are tried as Java charset names, and numbers also as
  "Cp", "IBM0" and "x-IBM" names. Decoded byte arrays are UTF-16BE.
*/

public abstract class UtilTransliterator {

	/** True when decode(byte[],int,int,byte[],int) may be used. */
	public boolean supportByteArrayToByteArrayDecode = true;

	private static final int DEFAULT_CACHE_SIZE = 1024;

	/** Code page name (upper case) to Java charset name. */
	private static final HashMap<String, String> names = new HashMap<String, String>();

	static {
		String[] table = {
			"ASCII", "ISO-8859-1", "UTF8", "UTF-8", "UCS2", "UTF-16BE",
			// DB2 CCSIDs and Informix code sets
			"1200", "UTF-16BE", "13488", "UTF-16BE", "1208", "UTF-8", "57372", "UTF-8",
			"5026", "x-IBM930", "5035", "x-IBM939",
			// SQL Server code pages
			"874", "x-windows-874", "932", "windows-31j", "936", "GBK", "949", "x-windows-949",
			"950", "x-windows-950", "VMMS932", "windows-31j",
			// Oracle
			"ORACLE_SJIS", "windows-31j", "CUSTOM_ICU_SJIS", "windows-31j",
			"CUSTOM_ICU_SJIS_MS932_BIAS", "windows-31j", "CUSTOM_ICU_SJISYEN_MS932_BIAS", "windows-31j",
			"CUSTOM_ICU_SJISTILDE_MS932_BIAS", "windows-31j",
			// Sybase
			"ISO_1", "ISO-8859-1", "ASCII_8", "ISO-8859-1", "ISO15", "ISO-8859-15", "MAC", "x-MacRoman",
			"EUCGB", "GB2312", "EUCKSC", "EUC-KR", "CP932", "windows-31j", "CP949", "x-windows-949",
			"CP950", "x-windows-950", "CP874", "x-windows-874", "KOI8", "KOI8-R", "TIS620", "TIS-620",
			"ISO88592", "ISO-8859-2", "ISO88595", "ISO-8859-5", "ISO88596", "ISO-8859-6",
			"ISO88597", "ISO-8859-7", "ISO88598", "ISO-8859-8", "ISO88599", "ISO-8859-9"
		};
		for (int i = 0; i < table.length; i += 2)
			names.put(table[i], table[i + 1]);
	}

	protected Charset charset;

	private byte[] bytesCache = new byte[DEFAULT_CACHE_SIZE];


protected UtilTransliterator(Charset charset) {

	this.charset = charset;

}

/**
  Return a new transliterator for the named code page.

  @exception UtilException 1009 if the name maps to no Java charset.
*/

public static UtilTransliterator GetNewTransliterator(String name) throws UtilException {

	Charset cs = null;
	if (name != null) {
		String key = name.trim().toUpperCase(java.util.Locale.ENGLISH);
		String mapped = names.get(key);
		String[] candidates = (mapped != null) ? new String[] {mapped}
			: key.length() > 0 && Character.isDigit(key.charAt(0))
				? new String[] {key, "Cp" + key, "IBM0" + key, "x-IBM" + key}
				: new String[] {name.trim()};
		for (int i = 0; cs == null && i < candidates.length; i++) {
			try {
				cs = Charset.forName(candidates[i]);
			} catch (IllegalArgumentException e) {
				// try the next form of the name
			}
		}
	}
	if (cs == null)
		throw new UtilException(1009, String.valueOf(name));

	if (cs.name().equals("UTF-8"))
		return new UtilTransliteratorForUTF8();
	if (cs.name().equals("UTF-16BE"))
		return new UtilTransliteratorForUCS2();
	if (cs.name().equals("ISO-8859-1"))
		return new UtilTransliteratorForASCII();
	return new UtilTransliterator(cs) {};

}

public byte[] encode(String s) throws UtilException {

	return s.getBytes(charset);

}

/**
  Encode the string; the number of valid bytes in the returned array is
  stored in outLength[0].
*/

public byte[] encode(String s, int[] outLength) throws UtilException {

	byte[] bytes = encode(s);
	outLength[0] = bytes.length;
	return bytes;

}

/**
  Encode up to numChars characters from the reader (fewer if it ends first)
  and write the bytes to the output stream.
*/

public void encode(Reader reader, int numChars, OutputStream out) throws UtilException {

	try {
		OutputStreamWriter writer = new OutputStreamWriter(out, charset);
		char[] chars = new char[Math.max(1, Math.min(numChars, 4096))];
		int n;
		while (numChars > 0 && (n = reader.read(chars, 0, Math.min(numChars, chars.length))) > 0) {
			writer.write(chars, 0, n);
			numChars -= n;
		}
		writer.flush();
	} catch (IOException e) {
		throw new UtilException(1018, e.getMessage());
	}

}

/**
  Encode up to numBytes characters from an ASCII stream (one byte per
  character) and write the bytes to the output stream.
*/

public void encode(InputStream asciiStream, int numBytes, OutputStream out) throws UtilException {

	encode(new UtilASCIIInputStreamToCharacterReader(asciiStream), numBytes, out);

}

public String decode(byte[] bytes, int offset, int length) throws UtilException {

	return new String(bytes, offset, length, charset);

}

/**
  Decode the bytes and store the characters as UTF-16BE in dest from destOffset.

  @return the number of bytes stored.
*/

public int decode(byte[] bytes, int offset, int length, byte[] dest, int destOffset) throws UtilException {

	String s = decode(bytes, offset, length);
	int pos = destOffset;
	for (int i = 0; i < s.length(); i++) {
		char c = s.charAt(i);
		dest[pos++] = (byte) (c >> 8);
		dest[pos++] = (byte) c;
	}
	return pos - destOffset;

}

public Reader decodeAsReader(InputStream in) throws UtilException {

	return new InputStreamReader(in, charset);

}

/**
  Return a stream with one byte per decoded character; characters above
  255 become '?'.
*/

public InputStream decodeAsAsciiStream(InputStream in) throws UtilException {

	final Reader reader = decodeAsReader(in);
	return new InputStream() {
		public int read() throws IOException {
			int c = reader.read();
			return (c > 255) ? '?' : c;
		}

		public void close() throws IOException {
			reader.close();
		}
	};

}

/** A scratch buffer callers may fill before calling decode. */

public byte[] getBytesCache() {

	return bytesCache;

}

public void setDefaultCacheSize() {

	if (bytesCache.length != DEFAULT_CACHE_SIZE)
		bytesCache = new byte[DEFAULT_CACHE_SIZE];

}

public boolean isFixedBytesPerChar() {

	return charset.newEncoder().maxBytesPerChar() <= 1.0f;

}

public int getMaxBytesPerChar() {

	return (int) Math.ceil(charset.newEncoder().maxBytesPerChar());

}

}
