/*
 * Drives each transliterator through decode and encode of strings, arrays and streams. Also checks
 * that the pool returns one cached instance per code page name and rejects an unknown name.
 */
package macromedia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class UtilTransliteratorTest {

	@Test
	void asciiMapsAllBytesOneToOne() throws Exception {
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++)
			all[i] = (byte) i;
		UtilTransliterator t = new UtilTransliteratorForASCII();
		String s = t.decode(all, 0, 256);
		// Byte value i decodes to the char of the same value, for all 256 values.
		for (int i = 0; i < 256; i++)
			assertEquals(i, s.charAt(i));
		assertArrayEquals(all, t.encode(s));
		assertTrue(t.isFixedBytesPerChar());
		assertEquals(1, t.getMaxBytesPerChar());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The length argument caps the bytes read, so 200 of the 256 bytes reach the output.
		t.encode(new ByteArrayInputStream(all), 200, out);
		assertEquals(200, out.size());
	}

	@Test
	void ucs2IsBigEndianUntilSetToLittleEndian() throws Exception {
		UtilTransliteratorForUCS2 t = new UtilTransliteratorForUCS2();
		int[] len = new int[1];
		// This overload reports the encoded length in len[0], so only that many bytes of the
		// returned array are compared.
		byte[] b = t.encode("A\u4e2d", len);
		assertEquals(4, len[0]);
		assertArrayEquals(new byte[] {0, 0x41, 0x4e, 0x2d}, java.util.Arrays.copyOf(b, len[0]));
		t.setToLittleEndian();
		assertArrayEquals(new byte[] {0x41, 0, 0x2d, 0x4e}, t.encode("A\u4e2d"));
		assertEquals("A\u4e2d", t.decode(new byte[] {0x41, 0, 0x2d, 0x4e}, 0, 4));
		assertTrue(t.isFixedBytesPerChar());
	}

	@Test
	void utf8RoundTripsAndDecodesToUtf16BE() throws Exception {
		UtilTransliterator t = new UtilTransliteratorForUTF8();
		// One character each of one, two and three UTF-8 bytes, then a surrogate pair of four.
		String s = "a\u00e9\u20ac\ud83d\ude00";
		byte[] b = t.encode(s);
		assertEquals(s, t.decode(b, 0, b.length));
		assertTrue(t.supportByteArrayToByteArrayDecode);
		byte[] dst = new byte[20];
		// Decoding into a byte array writes UTF-16BE from offset 2 and returns the number of bytes
		// written.
		int n = t.decode(b, 0, b.length, dst, 2);
		assertEquals(s, new String(dst, 2, n, "UTF-16BE"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The count 3 limits the characters read, so the surrogate pair is never encoded.
		t.encode(new StringReader(s), 3, out);
		assertEquals("a\u00e9\u20ac", new String(out.toByteArray(), "UTF-8"));
		assertFalse(t.isFixedBytesPerChar());
		// As ASCII, a character up to 0xFF comes back as its own value, and one above it comes
		// back as '?'.
		java.io.InputStream ascii = t.decodeAsAsciiStream(new ByteArrayInputStream(t.encode("x\u00e9\u20ac")));
		assertEquals('x', ascii.read());
		assertEquals(0xe9, ascii.read());
		assertEquals('?', ascii.read());
		assertEquals(-1, ascii.read());
	}

	@Test
	void poolMapsCodePageNames() throws Exception {
		UtilTransliteratorPool pool = new UtilTransliteratorPool(10);
		UtilTransliterator cp1252 = pool.getTransliteratorForCodePage("1252");
		assertArrayEquals(new byte[] {(byte) 0x80}, cp1252.encode("\u20ac"));
		// A second lookup of the same name returns the cached instance.
		assertSame(cp1252, pool.getTransliteratorForCodePage("1252"));
		assertTrue(pool.getTransliteratorForCodePage("UCS2") instanceof UtilTransliteratorForUCS2);
		assertEquals("\u3042", UtilTransliterator.GetNewTransliterator("VMMS932").decode(new byte[] {(byte) 0x82, (byte) 0xa0}, 0, 2));
		assertEquals((byte) 0xc1, UtilTransliterator.GetNewTransliterator("500").encode("A")[0]);
		assertThrows(UtilException.class, () -> pool.getTransliteratorForCodePage("NOSUCHCODEPAGE"));
	}
}
