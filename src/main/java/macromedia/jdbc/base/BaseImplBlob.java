/*
 * The driver side of a Blob: BaseBlob passes every read, write, search and truncate to a subclass
 * of this class. Positions are 1-based byte positions; readData and writeData return bytes.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public abstract class BaseImplBlob {

	protected BaseExceptions exceptions;

	public BaseImplBlob(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	public abstract long getLength() throws SQLException;

	public abstract int readData(byte[] buffer, int offset, long pos, int length) throws SQLException;

	public abstract int writeData(long pos, byte[] buffer, int offset, int length) throws SQLException;

	public abstract void truncate(long length) throws SQLException;

	public abstract void close() throws SQLException;

	// Only called when supportsSearch() is true; otherwise BaseBlob chains in BaseImplBlobSearchable.
	public long find(byte[] pattern, long start) throws SQLException {
		return -1;
	}

	public boolean supportsSearch() {
		return false;
	}

	// 0 means reads and writes need not be split.
	public long getMaxChunkSize() {
		return 0;
	}

	public boolean getCloseImplBlobOnBinaryStreamClose() {
		return false;
	}
}
