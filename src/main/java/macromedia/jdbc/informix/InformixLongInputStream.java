package macromedia.jdbc.informix;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

//
//	Use for streaming of Binary or Text Long Data.

public class InformixLongInputStream extends InputStream
{
    private static String footprint =
        "$Revision:   3.1.7.0  $";

	private InformixImplStatement stmt;
	private InformixSQLICommunication comm;
	protected UtilByteOrderedDataReader reader = null;
  	protected UtilByteOrderedDataWriter writer = null;
	private byte[] blobRequestData;
	private byte[] blobData;
	private boolean isFetched;
	private int totalDataSize;
	private int numBytesRead;

	InformixLongInputStream(InformixImplStatement stmt, byte[] blobRequestData)
	{
        this.stmt = stmt;
        this.blobRequestData = blobRequestData;
		comm = stmt.comm;
		this.reader = comm.getReader();
		this.writer = comm.getWriter();
		totalDataSize = 0;
		numBytesRead = 0;
		isFetched = false;
		blobData = null;
	}
	
	private void fetchLongData() throws UtilException, SQLException
	{
		totalDataSize = 0;

		/* write the fetch-blob request */
		stmt.request.writePacket(4);
		writer.writeInt16(38);
		writer.writeBytes(blobRequestData, 0, blobRequestData.length);
		stmt.request.writePacket(12);
		writer.send();

		/* the reply is a series of length-prefixed chunks, ended by a zero-length chunk */
		List blobChunks = null;
		boolean sendMoreBlobData = true;
		byte[] tmpArray = null;
		while (sendMoreBlobData)
		{
			/* chunk header: the first value is skipped, the second is the length */
			reader.readInt16();
			short packetLength = reader.readInt16();

			if (packetLength == 0)
				break;

			/* no point in creating a blobchunks list until we know for sure there's blob data (packetLength != 0) */
			if (blobChunks == null)
				blobChunks = new ArrayList();
			
			tmpArray = new byte[packetLength];

			/* readBytes() doesn't handle padding bytes for us */
			reader.readBytes(tmpArray, 0, packetLength);
			blobChunks.add(tmpArray);
			if (packetLength % 2 == 1)
				reader.readInt8();

			totalDataSize += packetLength;
		}
		
		stmt.request.processReply();
		
		/* now it's safe to take out totalDataSize pre-alloc'd bytes */
		blobData = new byte[totalDataSize];
		if (totalDataSize != 0)
		{
			int dataSize = blobChunks.size();
			int tmpCount = 0;
			byte[] blobChunk = null;
			for (int i = 0; i < dataSize; i++)
			{
				blobChunk = (byte[])blobChunks.get(i);
				System.arraycopy(blobChunk, 0, blobData, tmpCount, blobChunk.length);
				tmpCount += blobChunk.length;
			}
		}

		isFetched = true;
	}
	
	public int read() throws java.io.IOException
	{
		try
		{
			if (!isFetched)
				fetchLongData();

			if (numBytesRead >= totalDataSize)
				return -1;

			return blobData[numBytesRead++] & 0xff;
		}
		catch (SQLException sqle)
		{
			throw new java.io.IOException(sqle.getMessage());
		}
		catch (UtilException ue)
		{
			throw new java.io.IOException(ue.getMessage());
		}
	}

	public int read(byte[] b, int off, int len) throws java.io.IOException
	{
		try
		{
			if (!isFetched)
				fetchLongData();

			if (numBytesRead >= totalDataSize)
				return -1;
			
			int num = len;
			if (num > (totalDataSize - numBytesRead))
				num = totalDataSize - numBytesRead;

			System.arraycopy(blobData, numBytesRead, b, off, num);
			numBytesRead += num;
			return num;
		}
		catch (SQLException sqle)
		{
			throw new java.io.IOException(sqle.getMessage());
		}
		catch (UtilException ue)
		{
			throw new java.io.IOException(ue.getMessage());
		}
	}

	public void close()
	{
		isFetched = true;
		numBytesRead = totalDataSize;
	}
}
