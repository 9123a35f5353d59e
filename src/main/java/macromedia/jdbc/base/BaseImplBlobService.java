/*
 * A layer over another BaseImplBlob that passes every call on to it. Subclasses override the calls
 * they add a service to (chunking, search).
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public abstract class BaseImplBlobService extends BaseImplBlob {

	protected BaseImplBlob chainedImplBlob;

	public BaseImplBlobService(BaseImplBlob chainedImplBlob, BaseExceptions exceptions) {
		super(exceptions);
		this.chainedImplBlob = chainedImplBlob;
	}

	public BaseImplBlob getChainedImplBlob() {
		return chainedImplBlob;
	}

	public long getLength() throws SQLException {
		return chainedImplBlob.getLength();
	}

	public int readData(byte[] buffer, int offset, long pos, int length) throws SQLException {
		return chainedImplBlob.readData(buffer, offset, pos, length);
	}

	public int writeData(long pos, byte[] buffer, int offset, int length) throws SQLException {
		return chainedImplBlob.writeData(pos, buffer, offset, length);
	}

	public void truncate(long length) throws SQLException {
		chainedImplBlob.truncate(length);
	}

	public void close() throws SQLException {
		chainedImplBlob.close();
	}

	public long find(byte[] pattern, long start) throws SQLException {
		return chainedImplBlob.find(pattern, start);
	}

	public boolean supportsSearch() {
		return chainedImplBlob.supportsSearch();
	}

	// The chained blob's chunking is already served (BaseBlob chains its services in twice).
	public long getMaxChunkSize() {
		return 0;
	}

	public boolean getCloseImplBlobOnBinaryStreamClose() {
		return chainedImplBlob.getCloseImplBlobOnBinaryStreamClose();
	}
}
