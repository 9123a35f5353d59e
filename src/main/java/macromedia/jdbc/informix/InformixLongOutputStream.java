package macromedia.jdbc.informix;

import java.io.IOException;
import java.io.OutputStream;

import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

//
//	Used for streaming of binary or text long data. Data is buffered and
//	sent to the server in chunks of CHUNKSIZE bytes.

public class InformixLongOutputStream extends OutputStream
{
    private static String footprint =
        "$Revision:   3.1.7.0  $";

	public final static int CHUNKSIZE = 32000;
	private byte[] chunk = new byte[CHUNKSIZE];
	private int chunkLength = 0;

	UtilByteOrderedDataWriter writer;

	InformixLongOutputStream(UtilByteOrderedDataWriter writer)
	{
		this.writer = writer;
	}
	
	public void write(int b) throws IOException
	{
		try
		{
			// this byte completes a chunk, so send the chunk followed by the byte
			if ((chunkLength + 1) == CHUNKSIZE)
			{
				writer.writeInt16(39);
				writer.writeInt16(CHUNKSIZE);
				writer.writeBytes(chunk, 0, chunkLength);
				writer.writeInt8(b);
				chunkLength = 0;
			}
			else
				chunk[chunkLength++] = (byte)b;
		}
		catch (UtilException ue)
		{
			throw new IOException();
		}
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		try
		{
			if (chunkLength != 0 && (len + chunkLength) >= CHUNKSIZE)
			{
				// write the prefix of b we currently have to fill the current chunk
				writer.writeInt16(39);
				writer.writeInt16(CHUNKSIZE);		
				writer.writeBytes(chunk, 0, chunkLength);
				writer.writeBytes(b, off, CHUNKSIZE - chunkLength);
				off += CHUNKSIZE - chunkLength; // advance, so we can bulk-write the remainder of b.
				len -= CHUNKSIZE - chunkLength;
				chunkLength = 0;
			}

			/*
			 * Full chunks are written straight from b without copying.
			 */
			while (len >= CHUNKSIZE)
			{
				writer.writeInt16(39);
				writer.writeInt16(CHUNKSIZE);
				writer.writeBytes(b, off, CHUNKSIZE);
				off += CHUNKSIZE;
				len -= CHUNKSIZE;
			}
			
			// now just buffer what's left
			if (len > 0)
			{
				System.arraycopy(b, off, chunk, chunkLength, len);
				chunkLength += len;
			}
		}
		catch (UtilException ue)
		{
			throw new IOException();
		}
	}

	public void close() throws IOException
	{
		try
		{
			if (chunkLength > 0)
			{
				writer.writeInt16(39);
				writer.writeInt16(chunkLength);
				writer.writeBytes(chunk, 0, chunkLength);
				if (chunkLength % 2 == 1)
					writer.writeInt8(0);
			}

			// a zero-length chunk ends the blob data
			writer.writeInt16(39);
			writer.writeInt16(0);
		}
		catch (UtilException ue)
		{
			throw new IOException();
		}
	}
}
