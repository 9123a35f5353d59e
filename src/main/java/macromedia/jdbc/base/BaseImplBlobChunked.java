/*
 * Splits reads and writes into pieces of at most maxChunkSize bytes, the most the chained blob
 * moves in one call. A piece that moves fewer bytes than asked ends the call.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public class BaseImplBlobChunked extends BaseImplBlobService {

	private int maxChunkSize;

	public BaseImplBlobChunked(int maxChunkSize, BaseImplBlob chainedImplBlob, BaseExceptions exceptions) {
		super(chainedImplBlob, exceptions);
		this.maxChunkSize = maxChunkSize;
	}

	public int readData(byte[] buffer, int offset, long pos, int length) throws SQLException {
		int done = 0;
		while (done < length) {
			int piece = Math.min(length - done, maxChunkSize);
			int read = chainedImplBlob.readData(buffer, offset + done, pos + done, piece);
			if (read > 0)
				done += read;
			if (read < piece)
				break;
		}
		return done;
	}

	public int writeData(long pos, byte[] buffer, int offset, int length) throws SQLException {
		int done = 0;
		while (done < length) {
			int piece = Math.min(length - done, maxChunkSize);
			int written = chainedImplBlob.writeData(pos + done, buffer, offset + done, piece);
			if (written > 0)
				done += written;
			if (written < piece)
				break;
		}
		return done;
	}
}
