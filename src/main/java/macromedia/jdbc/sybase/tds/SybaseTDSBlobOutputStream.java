/*
 * Writes the data of a TDS_BLOB parameter: the serialization type byte 0, then the value in
 * chunks, each a 4-byte length and the bytes. The high bit of a chunk's length says another chunk
 * follows; close writes the last chunk with the bit clear. The writer is not closed.
 */
package macromedia.jdbc.sybase.tds;

import java.io.IOException;
import java.io.OutputStream;

import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

public class SybaseTDSBlobOutputStream extends OutputStream
{
	private UtilByteOrderedDataWriter writer;
	private byte[] chunk = new byte[16384];
	private int count;
	private boolean started;

	public SybaseTDSBlobOutputStream(UtilByteOrderedDataWriter writer)
	{
		this.writer = writer;
	}

	public void write(int b) throws IOException
	{
		write(new byte[] {(byte) b}, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		while (len > 0) {
			if (count == chunk.length)
				writeChunk(true);
			int n = Math.min(len, chunk.length - count);
			System.arraycopy(b, off, chunk, count, n);
			count += n;
			off += n;
			len -= n;
		}
	}

	public void close() throws IOException
	{
		writeChunk(false);
	}

	private void writeChunk(boolean more) throws IOException
	{
		try {
			if (!started)
				writer.writeInt8(0);
			started = true;
			writer.writeInt32(more ? (count | 0x80000000) : count);
			writer.writeBytes(chunk, 0, count);
			count = 0;
		}
		catch (UtilException e) {
			throw new IOException(e.getMessage());
		}
	}
}
