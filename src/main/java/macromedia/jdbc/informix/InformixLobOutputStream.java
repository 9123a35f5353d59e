package macromedia.jdbc.informix;

import java.io.IOException;
import java.io.OutputStream;

import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Class to write large object data to the server.
 * 
 * First 2 byte mut be large object indicator, MSG_LO or 0x61.
 * Second 2 byte must be stream continuation, LO_CONT_STREAM or 0x02.
 * Then 2 byte large object handle.
 * Then 4 byte length eof lob stream 
 * Then 2 byte length of this lob stream (max is 32000 bytes)
 * Then the chunk data
 */
public class InformixLobOutputStream extends OutputStream
{
	private static String footprint = "$Revision:   3.1.7.0  $";

	/** write data buffer */
        public final static int CHUNKSIZE = 32000;
	private byte chunk[] = new byte[CHUNKSIZE];

	private int chunkLength = 0;

	private int totalLength;

	private int lobHandle;

	private boolean header; // true once the header has been written

	UtilByteOrderedDataWriter writer;

	/**
	 * Creates an InformixLobOutputStream object.
	 *
	 * @param handle large object handle
	 * @param writer UtilByteOrderedDataWriter on underlying SocketStream
	 * @param totalLength total length of the large object data
	 */
	InformixLobOutputStream(int handle, UtilByteOrderedDataWriter writer, int totalLength )
	{
		this.writer = writer;
		this.totalLength = totalLength;
		this.lobHandle = handle;
		this.header = false;
	}
	
        /** Writes the stream header once, before the first chunk */
        private void writeHeader() throws UtilException
        {	
                // called on first write
                if (!header)
                {
                        writer.writeInt16(97); // MSG_LO
                        writer.writeInt16(2); // LO_CONT_STREAM
                        writer.writeInt16(lobHandle);
                        writer.writeInt32(totalLength);
                        writer.writeInt16(CHUNKSIZE); // chunk size
                        header = true;
                }
         }
                
         /** Writes 1 byte of the stream to Largeobject
	 * @param b  int value of the stream to be written, only lowest byte used.
	 * @exception IOExcpetion  on large object  failure 
	 */
	public void write(int b)
		throws IOException
	{
		try
		{
                        writeHeader( );

			// buffer the byte and send the chunk once it is full
			chunk[chunkLength++] = (byte)b;
			if (chunkLength == CHUNKSIZE)
			{
				writer.writeInt16(CHUNKSIZE);
				writer.writeBytes(chunk,0,chunkLength);
				chunkLength = 0;
			}
		}
		catch (UtilException ex)
		{
			throw new java.io.IOException();
		}
	}

	/** Writes data from the given byte array to the stream.
	 * @param b  byte array to write from
	 * @param off offset into start of byte array to start writing from
	 * @param len length to write from byte array 
         * NOTE: this divides the JDBC data into packet data for Informix         
	 */
	public void write(byte[] b, int off, int len)
		throws IOException
	{
		try
		{
                        writeHeader(  );
			
			// complete and send the buffered chunk if needed
			if (chunkLength != 0 && ( (len+chunkLength) >= CHUNKSIZE ) )
			{ 
				// data is larger than buffer
				writer.writeInt16(CHUNKSIZE);
				writer.writeBytes(chunk,0,chunkLength);				
				writer.writeBytes(b,off,CHUNKSIZE-(chunkLength));
				off += CHUNKSIZE-chunkLength;
				len -= CHUNKSIZE-chunkLength; // take away that buffered data
				chunkLength = 0;
			}	

			while(len >= CHUNKSIZE)
			{
				writer.writeInt16(CHUNKSIZE);
				writer.writeBytes(b,off,CHUNKSIZE);
				off+=CHUNKSIZE;
				len-=CHUNKSIZE;
			}
			if (len > 0)
			{
				System.arraycopy(b,off,chunk,chunkLength,len);
				chunkLength += len;
			}
		}
		catch(UtilException ex)
		{
			throw new java.io.IOException();
		}
	}

	/** Informix writes all data to database even if it is zero bytes, 
         * so the header is written even when no data was written. 
         * @exception IOException   on socket failure 
	 */
	public void close()
		throws IOException
	{
		try
		{
                        // case of zero length
                        writeHeader( );

			if (chunkLength > 0)
			{
				writer.writeInt16(chunkLength);
				writer.writeBytes(chunk,0,chunkLength);
				if (chunkLength % 2 == 1)
					writer.writeInt8(0); // pad out buffer
			}
		} catch (UtilException e)
		{
			throw new java.io.IOException();
		}
		

	}
}
