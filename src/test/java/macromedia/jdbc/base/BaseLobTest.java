/*
 * Exercises the emulated BLOB and CLOB implementations and the character stream helpers on data
 * that crosses a search window boundary. The blob runs twice, with a chunk size of 0 and of 1000,
 * so the same checks cover plain and chunked access. Each LOB is checked for length, ranged reads,
 * searching, writes past the end and streaming.
 */
package macromedia.jdbc.base;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BaseLobTest {

	/**
	 * Collects everything until read returns -1; any single read may return fewer chars than the
	 * buffer holds.
	 */
	private static String readAll(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[777];
		int n;
		while ((n = reader.read(buf, 0, buf.length)) != -1)
			sb.append(buf, 0, n);
		return sb.toString();
	}

	// Plain, and chunked by BaseImplBlobChunked; the pattern spans a search window boundary.
	@Test
	void blobReadSearchAndWrite() throws Exception {
		BaseExceptions exceptions = new BaseExceptions("Base");
		byte[] data = new byte[70000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i % 251);
		byte[] pattern = { 7, 7, -7, 7, 7 };
		// The pattern starts at index 32766, which is position 32767 in the one-based positions
		// that position returns.
		System.arraycopy(pattern, 0, data, 32766, pattern.length);
		for (final int chunk : new int[] { 0, 1000 }) {
			BaseImplBlob impl = new BaseImplBlobEmulated(exceptions, new ByteArrayInputStream(data)) {
				public long getMaxChunkSize() {
					return chunk;
				}
			};
			BaseBlob blob = new BaseBlob(impl, null, exceptions);
			assertEquals(70000, blob.length());
			assertArrayEquals(Arrays.copyOfRange(data, 1000, 6000), blob.getBytes(1001, 5000));
			// Asking for 50 bytes from position 69991 returns only the 10 bytes up to the end.
			assertArrayEquals(Arrays.copyOfRange(data, 69990, 70000), blob.getBytes(69991, 50));
			assertEquals(32767, blob.position(pattern, 2));
			assertEquals(-1, blob.position(new byte[] { 1, 1 }, 1));
			// Writing 3 bytes at position 69999 overwrites positions 69999 and 70000 and appends
			// 70001, so the length grows by one.
			assertEquals(3, blob.setBytes(69999, new byte[] { 9, 9, 9 }));
			assertEquals(70001, blob.length());
			assertArrayEquals(new byte[] { (byte) (69997 % 251), 9, 9, 9 }, blob.getBytes(69998, 4));
			// A search may start at the last position and still match a one-byte pattern there.
			assertEquals(70001, blob.position(new byte[] { 9 }, 70001));
			InputStream in = blob.getBinaryStream();
			byte[] all = new byte[70001];
			int n = 0, r;
			// Loops because read may return fewer bytes than asked, stopping once it returns 0 or
			// -1.
			while ((r = in.read(all, n, all.length - n)) > 0)
				n += r;
			assertEquals(70001, n);
			assertEquals(-1, in.read());
			assertArrayEquals(blob.getBytes(1, 70001), all);
			blob.truncate(10);
			assertEquals(10, blob.length());
			assertThrows(SQLException.class, () -> blob.free());
		}
	}

	@Test
	void clobReadSearchAndWrite() throws Exception {
		BaseExceptions exceptions = new BaseExceptions("Base");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 40000; i++)
			sb.append((char) ('a' + i % 26));
		// Non-Latin characters at index 32766 put the searched text, and the substring read next,
		// across the window boundary.
		sb.replace(32766, 32770, "\u00e9\u4e2dXY");
		String text = sb.toString();
		BaseClob clob = new BaseClob(new BaseImplClobEmulated(exceptions, new StringReader(text)), null, exceptions);
		assertEquals(40000, clob.length());
		assertEquals(text.substring(32760, 32780), clob.getSubString(32761, 20));
		assertEquals(text.substring(39995), clob.getSubString(39996, 100));
		assertEquals(32767, clob.position("\u00e9\u4e2dX", 1));
		assertEquals(-1, clob.position("zz", 1));
		assertEquals(40000, clob.position(text.substring(39999), 40000));
		// The Clob overload searches for another clob's content, here the last character, found at
		// position 40000.
		assertEquals(40000, clob.position(new BaseClob(new BaseImplClobEmulated(exceptions, new StringReader(text.substring(39999))), null, exceptions), 40000));
		assertEquals(text, readAll(clob.getCharacterStream()));
		// Three chars written at position 39999 overwrite the last two and append one, giving
		// length 40001.
		assertEquals(3, clob.setString(39999, "\u00fcOK"));
		assertEquals(40001, clob.length());
		assertEquals("\u00fcOK", clob.getSubString(39999, 3));
	}

	@Test
	void characterStreams() throws Exception {
		BaseExceptions exceptions = new BaseExceptions("Base");
		BaseCharacterStreamWrapper unknown = new BaseCharacterStreamWrapper(new StringReader("h\u00e9llo"), -1, null, exceptions);
		// Length -1 means unknown, so determineLength counts the chars: 5 for h, é, l, l, o.
		assertEquals(5, unknown.determineLength());
		assertEquals("h\u00e9llo", readAll(unknown));
		BaseCharacterStreamWrapper wrong = new BaseCharacterStreamWrapper(new StringReader("abc"), 5, null, exceptions);
		// A declared length of 5 over only three chars makes reading fail with IOException rather
		// than return a short result.
		assertThrows(IOException.class, () -> readAll(wrong));

		File f = File.createTempFile("baselob", null);
		try (RandomAccessFile file = new RandomAccessFile(f, "rw")) {
			// writeChars stores each char in two bytes, so byte 4 is the third char and byte 12
			// the seventh. Each 6-byte chunk therefore covers three chars, first 中bc and then def.
			file.writeChars("xx\u4e2dbc-def");
			BaseCharStreamOnFileChunk first = new BaseCharStreamOnFileChunk(file, 4, 6);
			BaseCharStreamOnFileChunk second = new BaseCharStreamOnFileChunk(file, 12, 6);
			char[] c = new char[2];
			assertEquals(2, first.read(c, 0, 2));
			// Reading the second chunk between two reads of the first checks that each chunk keeps
			// its own position in the shared file.
			assertEquals("def", readAll(second));
			assertEquals("\u4e2db", new String(c));
			assertEquals("c", readAll(first));
		} finally {
			f.delete();
		}
	}
}
