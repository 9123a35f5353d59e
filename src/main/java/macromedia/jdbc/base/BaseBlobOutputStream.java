/*
 * Writes bytes into a Blob from a 1-based position on, through implBlob.writeData, locking the
 * same monitor as the Blob. A write that stores fewer bytes than given fails with 6079.
 */
package macromedia.jdbc.base;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Writes are not buffered: each call goes straight to implBlob.writeData, and the starting
 * position comes from the creator and is then advanced here.
 */
public class BaseBlobOutputStream extends OutputStream {

	private BaseBlob blob;

	private BaseImplBlob implBlob;

	private Object synchronizer;

	private BaseExceptions exceptions;

	private long curPosition;

	public BaseBlobOutputStream(BaseBlob blob, BaseImplBlob implBlob, long curPosition, Object synchronizer,
			BaseExceptions exceptions) {
		this.blob = blob;
		this.implBlob = implBlob;
		this.curPosition = curPosition;
		this.synchronizer = synchronizer;
		this.exceptions = exceptions;
	}

	public void write(int b) throws IOException {
		// The cast keeps only the low 8 bits, so 300 is written as 44, as OutputStream.write(int)
		// expects.
		byte[] byteData = { (byte) b };
		write(byteData, 0, 1);
	}

	public void write(byte b[]) throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte b[], int off, int count) throws IOException {
		synchronized (synchronizer) {
			// The closed check comes before the empty-write return, so even a zero-length write
			// after close fails with 6009.
			if (implBlob == null)
				throw new IOException(exceptions.getException(6009).getMessage());
			if (count == 0)
				return;
			if (off < 0 || count < 0 || (off + count) > b.length) {
				String[] args = { "write" };
				throw new IOException(exceptions.getException(6069, args).getMessage());
			}
			try {
				int written = implBlob.writeData(curPosition, b, off, count);
				// The position moves by the requested count before the short-write check, so
				// storing 7 of 10 bytes at 1 leaves it at 11, and the 6079 reaches the caller as
				// an IOException with only its message.
				curPosition += count;
				if (written != count)
					throw exceptions.getException(6079);
			} catch (SQLException e) {
				throw new IOException(e.getMessage());
			}
		}
	}

	public void close() throws IOException {
		// This only drops the reference. implBlob itself is not closed here.
		implBlob = null;
	}
}
