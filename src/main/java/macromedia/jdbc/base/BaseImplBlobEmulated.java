/*
 * A Blob held by the driver itself in a UtilPagedTempBuffer, for servers whose long binary data
 * arrives as a stream rather than through a locator. Reads, writes and truncation work on the
 * buffer; search is left to BaseImplBlobSearchable.
 */
package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

public class BaseImplBlobEmulated extends BaseImplBlob {

	private UtilPagedTempBuffer data;

	public BaseImplBlobEmulated(BaseExceptions exceptions, UtilPagedTempBuffer data) {
		super(exceptions);
		this.data = data;
	}

	// The stream is copied, since a Blob needs random access.
	public BaseImplBlobEmulated(BaseExceptions exceptions, InputStream stream) throws SQLException {
		super(exceptions);
		data = new UtilPagedTempBuffer();
		byte[] buffer = new byte[4096];
		long size = 0;
		try {
			int read;
			while ((read = stream.read(buffer, 0, buffer.length)) != -1) {
				data.write(size, buffer, 0, read);
				size += read;
			}
		} catch (IOException e) {
			throw exceptions.getException(e);
		} catch (UtilException e) {
			throw exceptions.getException(e);
		}
	}

	private UtilPagedTempBuffer getBuffer() throws SQLException {
		if (data == null)
			throw exceptions.getException(6009);
		return data;
	}

	public long getLength() throws SQLException {
		return getBuffer().getSize();
	}

	public int readData(byte[] buffer, int offset, long pos, int length) throws SQLException {
		UtilPagedTempBuffer b = getBuffer();
		long left = b.getSize() - (pos - 1);
		if (left < length)
			length = (int) Math.max(left, 0);
		if (length == 0)
			return 0;
		try {
			return b.read(pos - 1, buffer, offset, length);
		} catch (UtilException e) {
			throw exceptions.getException(e);
		}
	}

	public int writeData(long pos, byte[] buffer, int offset, int length) throws SQLException {
		UtilPagedTempBuffer b = getBuffer();
		if (pos - 1 > b.getSize())
			throw exceptions.getException(6077);
		try {
			return b.write(pos - 1, buffer, offset, length);
		} catch (UtilException e) {
			throw exceptions.getException(e);
		}
	}

	public void truncate(long length) throws SQLException {
		try {
			getBuffer().truncate(length);
		} catch (UtilException e) {
			throw exceptions.getException(e);
		}
	}

	// The buffer may still be shared with the column it came from, so it is only let go.
	public void close() throws SQLException {
		data = null;
	}
}
