package macromedia.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
  Growable random-access byte store. The first memoryLimit bytes are kept
  in memory pages; bytes at higher positions go to a temporary file.
  Ints and longs are stored high byte first. Reading a single value or a
  fixed-size array beyond the size throws UtilException 1001; read into a
  caller's array returns the number of bytes read, 0 at the end.
*/

public class UtilPagedTempBuffer {

	private static final int PAGE_SIZE = 4096;

	private final int pageSize;

	/** Positions below this are kept in memory. */
	private final long memoryLimit;

	private byte[][] pages = new byte[0][];

	private long size;

	private File file;

	/** Bytes from memoryLimit on, at file offset position - memoryLimit. */
	private RandomAccessFile fileData;

	private final byte[] work = new byte[8];

	public UtilPagedTempBuffer() {
		this(2 * 1024 * 1024);
	}

	/** @param memoryLimit number of bytes kept in memory before spilling to a temp file */
	public UtilPagedTempBuffer(int memoryLimit) {
		this.memoryLimit = memoryLimit;
		pageSize = Math.max(1, Math.min(PAGE_SIZE, memoryLimit));
	}

	public long getSize() {
		return size;
	}

	private void transfer(long pos, byte[] bytes, int offset, int len, boolean write) throws UtilException {
		while (len > 0 && pos < memoryLimit) {
			int page = (int) (pos / pageSize);
			int inPage = (int) (pos % pageSize);
			int n = (int) Math.min(Math.min(len, pageSize - inPage), memoryLimit - pos);
			if (page >= pages.length) {
				byte[][] grown = new byte[Math.max(page + 1, pages.length * 2)][];
				System.arraycopy(pages, 0, grown, 0, pages.length);
				pages = grown;
			}
			if (pages[page] == null)
				pages[page] = new byte[pageSize];
			if (write)
				System.arraycopy(bytes, offset, pages[page], inPage, n);
			else
				System.arraycopy(pages[page], inPage, bytes, offset, n);
			pos += n;
			offset += n;
			len -= n;
		}
		if (len > 0) {
			try {
				if (fileData == null) {
					file = UtilTempFile.createTempFile("ptb");
					file.deleteOnExit();
					fileData = new RandomAccessFile(file, "rw");
				}
				fileData.seek(pos - memoryLimit);
				if (write)
					fileData.write(bytes, offset, len);
				else
					fileData.readFully(bytes, offset, len);
			}
			catch (IOException e) {
				throw new UtilException(1018, e.getMessage());
			}
		}
	}

	private void checkRange(long pos, int len) throws UtilException {
		if (pos < 0 || pos + len > size)
			throw new UtilException(1001);
	}

	public int write(long pos, byte[] bytes, int offset, int len) throws UtilException {
		transfer(pos, bytes, offset, len, true);
		if (pos + len > size)
			size = pos + len;
		return len;
	}

	public int write(long pos, byte[] bytes) throws UtilException {
		return write(pos, bytes, 0, bytes.length);
	}

	public int write(long pos, byte b) throws UtilException {
		work[0] = b;
		return write(pos, work, 0, 1);
	}

	/** Copy len bytes from a data provider to pos. */
	public int write(long pos, UtilDataProvider provider, int len) throws UtilException {
		byte[] chunk = new byte[Math.min(len, 8192)];
		int done = 0;
		while (done < len) {
			int n = provider.getArrayOfBytes(chunk, 0, Math.min(chunk.length, len - done));
			write(pos + done, chunk, 0, n);
			done += n;
		}
		return len;
	}

	/** Append an int. */
	public void writeInt(int value) throws UtilException {
		work[0] = (byte) (value >>> 24);
		work[1] = (byte) (value >>> 16);
		work[2] = (byte) (value >>> 8);
		work[3] = (byte) value;
		write(size, work, 0, 4);
	}

	/** Append a long. */
	public void writeLong(long value) throws UtilException {
		writeInt((int) (value >>> 32));
		writeInt((int) value);
	}

	public int read(long pos, byte[] bytes, int offset, int len) throws UtilException {
		int n = (int) Math.max(0, Math.min(len, size - pos));
		transfer(pos, bytes, offset, n, false);
		return n;
	}

	public byte[] read(long pos, int len) throws UtilException {
		checkRange(pos, len);
		byte[] bytes = new byte[len];
		transfer(pos, bytes, 0, len, false);
		return bytes;
	}

	public byte read(long pos) throws UtilException {
		checkRange(pos, 1);
		transfer(pos, work, 0, 1, false);
		return work[0];
	}

	public byte readByte(long pos) throws UtilException {
		return read(pos);
	}

	public int readInt(long pos) throws UtilException {
		checkRange(pos, 4);
		transfer(pos, work, 0, 4, false);
		return ((work[0] & 0xff) << 24) | ((work[1] & 0xff) << 16) | ((work[2] & 0xff) << 8) | (work[3] & 0xff);
	}

	public long readLong(long pos) throws UtilException {
		return ((long) readInt(pos) << 32) | (readInt(pos + 4) & 0xffffffffL);
	}

	/** Empty the buffer, keeping its pages and file for reuse. */
	public void truncate() throws UtilException {
		size = 0;
	}

	/** Empty the buffer; with release, also free its pages and delete its file. */
	public void truncate(boolean release) throws UtilException {
		size = 0;
		if (!release)
			return;
		pages = new byte[0][];
		if (fileData != null) {
			try {
				fileData.close();
			}
			catch (IOException e) {
				throw new UtilException(1018, e.getMessage());
			}
			finally {
				fileData = null;
				file.delete();
			}
		}
	}

	/** Shorten the buffer to len bytes. */
	public void truncate(long len) throws UtilException {
		if (len < size)
			size = len;
	}

	/** A new stream over the whole content, from position 0. */
	public InputStream getInputStream() {
		return new InputStream() {
			private long position;

			public int read() throws IOException {
				byte[] b = new byte[1];
				return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				if (len == 0)
					return 0;
				try {
					int n = UtilPagedTempBuffer.this.read(position, b, off, len);
					position += n;
					return n == 0 ? -1 : n;
				}
				catch (UtilException e) {
					throw new IOException(e.getMessage());
				}
			}
		};
	}

	/** A stream that appends to the buffer. */
	public OutputStream getOutputStream() {
		return new OutputStream() {
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				try {
					UtilPagedTempBuffer.this.write(size, b, off, len);
				}
				catch (UtilException e) {
					throw new IOException(e.getMessage());
				}
			}
		};
	}
}
