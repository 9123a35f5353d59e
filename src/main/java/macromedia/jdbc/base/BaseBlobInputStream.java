/*
 * Presents a Blob's bytes as an InputStream. It keeps its own byte cursor and a length fixed at
 * construction, reads through implBlob.readData at the 1-based position after the cursor, and
 * closing it releases the implBlob only when closeImplBlobOnClose was set.
 */
package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class BaseBlobInputStream extends InputStream {

	private BaseBlob blob;

	private BaseImplBlob implBlob;

	BaseExceptions exceptions;

	private long dataLength;

	// index of the next byte to read, 0-based
	private long currentPosition;

	public boolean closeImplBlobOnClose;

	public BaseBlobInputStream(BaseBlob blob, BaseImplBlob implBlob, BaseExceptions exceptions) throws SQLException {
		this.blob = blob;
		this.implBlob = implBlob;
		this.exceptions = exceptions;
		currentPosition = 0;
		dataLength = implBlob.getLength();
	}

	public int read() throws IOException {
		byte[] oneByte = new byte[1];
		int bytesRead = read(oneByte, 0, 1);
		return (bytesRead <= 0) ? -1 : (oneByte[0] & 0xFF);
	}

	public int read(byte b[], int off, int len) throws IOException {
		if (currentPosition >= dataLength)
			return -1;
		if (dataLength - currentPosition < len)
			len = (int) (dataLength - currentPosition);
		try {
			int bytesRead = implBlob.readData(b, off, currentPosition + 1, len);
			currentPosition += bytesRead;
			return (bytesRead == 0 && len > 0) ? -1 : bytesRead;
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	public void close() throws IOException {
		try {
			if (closeImplBlobOnClose)
				implBlob.close();
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}
}
