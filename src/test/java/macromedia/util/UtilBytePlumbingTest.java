/*
 * Exercises this package's byte utilities: a big-endian writer and reader round trip, a
 * depacketizing provider that splits a byte array into packets and replies, and a paged temporary
 * buffer. Failures are checked through the reason helper, which expects reason 1001 from each read
 * past the end.
 */
package macromedia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;

class UtilBytePlumbingTest {

	/**
	 * collector copies each byte or slice that the writer puts into the given stream; its send
	 * does nothing.
	 */
	private static UtilDataConsumer collector(ByteArrayOutputStream out) {
		return new UtilDataConsumer() {
			public void putByte(byte b) { out.write(b); }
			public void putArrayOfBytes(byte[] b, int off, int len) { out.write(b, off, len); }
			public void send() { }
		};
	}

	private static int reason(Executable e) {
		return assertThrows(UtilException.class, e::run).getReason();
	}

	interface Executable { void run() throws Exception; }

	@Test
	void writerAndReaderRoundTripBigEndian() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		UtilByteOrderedDataWriter w = new UtilByteOrderedDataWriter(collector(out));
		w.setTransliterator(new UtilTransliteratorForASCII());
		w.writeInt16(0x0102);
		w.writeInt8(0xFF);
		w.writeInt8(-2);
		w.writeInt16(0xFFFE);
		w.writeInt16(-3);
		w.writeInt32(0xFFFFFFFF);
		w.writeInt32(-123456789);
		w.writeInt64(0x0102030405060708L);
		w.writeIEEE32BitFloat(1.5f);
		w.writeIEEE64BitDouble(-2.25);
		assertEquals(3, w.writeStringWithLength16("abc"));
		w.writeFillerBytes((byte) 7, 2);
		w.writeBytes(new byte[] { 1, 2, 3, 9, 4, 5, 6 });
		byte[] bytes = out.toByteArray();
		// The first two bytes are 1 and then 2, so writeInt16(0x0102) writes the high byte first.
		assertEquals(1, bytes[0]);
		assertEquals(2, bytes[1]);

		UtilByteOrderedDataReader r = new UtilByteOrderedDataReader(new UtilByteArrayDataProvider(bytes));
		r.setTransliterator(new UtilTransliteratorForASCII());
		assertEquals(0x0102, r.readInt16());
		assertEquals(255, r.readUnsignedInt8());
		byte b = r.readInt8();
		assertEquals(-2, b);
		// pushByte puts the byte back, so the next readInt8 returns -2 again.
		r.pushByte(b);
		assertEquals(-2, r.readInt8());
		assertEquals(65534, r.readUnsignedInt16());
		assertEquals(-3, r.readInt16());
		assertEquals(4294967295L, r.readUnsignedInt32());
		assertEquals(-123456789, r.readInt32());
		assertEquals(0x0102030405060708L, r.readInt64());
		assertEquals(1.5f, r.readIEEE32BitFloat());
		assertEquals(-2.25, r.readIEEE64BitDouble());
		// The 16-bit length written with the string is read back first and used as the string
		// length, 3.
		assertEquals("abc", r.readString(r.readInt16()));
		r.readAndDiscardBytes(1);
		assertEquals(7, r.readInt8());
		// The stream covers the next three bytes, 1, 2 and 3. Reading 9 straight from the reader
		// skips the stream's unread 2 and 3, and the stream then returns -1. A new stream likewise
		// skips the unread 5, so the last one starts at 6.
		InputStream lazy = r.getInputStream(3);
		assertEquals(1, lazy.read());
		assertEquals(9, r.readInt8());
		assertEquals(-1, lazy.read());
		assertEquals(4, r.getInputStream(2).read());
		assertEquals(6, r.getInputStream(1).read());
		assertEquals(1001, reason(r::readInt8));
	}

	/** Packets of a 2-byte header: last-packet flag, total length (header included). */
	@Test
	void depacketizerEndsRepliesAndBufferAllDataHandsOverTheWire() throws Exception {
		// Reply one is made of three packets: 0,4 carries 10 and 11; 0,2 carries nothing; and 1,5
		// carries 12, 13 and 14 and ends the reply.
		byte[] wire = { 0, 4, 10, 11, 0, 2, 1, 5, 12, 13, 14, /* reply 2 */ 1, 4, 20, 21, /* reply 3 */ 1, 3, 30 };
		UtilDepacketizingDataProvider dp = new UtilDepacketizingDataProvider(new UtilByteArrayDataProvider(wire)) {
			byte[] header = new byte[2];
			protected void signalStartOfPacket() throws UtilException {
				dataProvider.getArrayOfBytes(header, 0, 2);
				// The length byte gives the packet size, and the two header bytes count as already
				// read, so a length of 4 leaves 2 payload bytes.
				setPacketSize(header[1]);
				numBytesReadFromCurrentPacket = 2;
			}
			protected void signalEndOfPacket() throws UtilException {
				super.signalEndOfPacket();
				// The flag marks this as the last packet of the reply, so no further packets are
				// read for it.
				if (header[0] == 1)
					noMoreDataToRead = true;
			}
		};
		UtilByteOrderedDataReader r = new UtilByteOrderedDataReader(dp);
		r.empty();
		r.receive();
		assertEquals(10, r.readInt8());
		// After bufferAllData returns true, the bytes 11 to 14, spread over three packets, come
		// back in one readBytes call.
		assertTrue(r.bufferAllData());
		byte[] got = new byte[4];
		r.readBytes(got, 0, 4);
		assertArrayEquals(new byte[] { 11, 12, 13, 14 }, got);
		assertEquals(1001, reason(r::readInt8));
		r.empty();
		r.receive();
		assertEquals(20, r.readInt8());
		r.empty();
		r.receive();
		assertEquals(30, r.readInt8());
		assertEquals(1001, reason(r::readInt8));
	}

	@Test
	void pagedTempBufferAcrossPagesAndTempFile() throws Exception {
		UtilPagedTempBuffer buf = new UtilPagedTempBuffer(5000);
		byte[] data = new byte[12000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		assertEquals(12000, buf.write(0L, data, 0, data.length));
		buf.writeInt(0x01020304);
		buf.writeLong(-5L);
		// The 12000 data bytes, plus a 4-byte int and an 8-byte long, give 12012.
		assertEquals(12012, buf.getSize());
		byte[] part = new byte[6000];
		assertEquals(6000, buf.read(4000L, part, 0, 6000));
		for (int i = 0; i < part.length; i++)
			assertEquals(data[4000 + i], part[i]);
		assertEquals(0x01020304, buf.readInt(12000L));
		assertEquals(-5L, buf.readLong(12004L));
		assertEquals(12, buf.read(12000L, part, 0, 100));
		assertEquals(1001, reason(() -> buf.read(12012L)));

		// These four bytes overwrite offsets 4998 to 5001 in place; the size stays 12012, as the
		// 12014 after the two appended bytes shows.
		buf.write(4998L, new byte[] { 1, 2, 3, 4 });
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, buf.read(4998L, 4));
		assertEquals(data[8], buf.readByte(8L));

		OutputStream os = buf.getOutputStream();
		os.write(new byte[] { 9, 8 }, 0, 2);
		assertEquals(12014, buf.getSize());
		buf.truncate(10L);
		assertEquals(10, buf.getSize());
		for (int pass = 0; pass < 2; pass++) {
			InputStream in = buf.getInputStream();
			for (int i = 0; i < 10; i++)
				assertEquals(data[i] & 0xff, in.read());
			assertEquals(-1, in.read());
		}

		buf.truncate();
		assertEquals(0, buf.getSize());
		buf.write(0L, (byte) 42);
		assertEquals(42, buf.read(0L));
		// Writing at offset 6000 into the emptied buffer leaves a gap before the data, and byte
		// 6009 then holds data[9].
		buf.truncate(true);
		assertEquals(0, buf.getSize());
		buf.write(6000L, data, 0, 10);
		assertEquals(data[9], buf.read(6009L));
	}
}
