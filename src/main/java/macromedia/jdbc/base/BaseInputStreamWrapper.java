package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

/**
 * Wraps an InputStream. The additional features it offers are:
 * - checking the bytes returned against the expected total length
 * - an optional limit on the number of bytes returned
 * - marking the stream
 * - invalidating the stream once it or its connection has been closed.
 */

public class BaseInputStreamWrapper extends InputStream implements BaseLongData
{
	private static String footprint = "$Revision:   3.8.2.0  $";
	
	// The connection used to invalidate this stream object when needed.
	BaseConnection connection;
	
	// A reference to the lock to synchronize on.
	Object synchronizer;

	// The underlying InputStream.
	InputStream is;
	
	// The position in the file at the time of the last mark() call.
	long markPosition;
	
	// Set once this stream has been closed.
	boolean closed = false;

	// The total number of bytes in the stream, or -1 if not known.
	long numTotalBytesInStream;
	
	// numBytesReturned increments for each byte read(), moved on skip(), and marked and reset on mark() and reset().
	// this is an attempt to track how much of the stream has been returned to the user application.		
	long numBytesReturned = 0;
	
	// if the user provided a length we will only return that many bytes, and return -1 after that point.
	long maxBytesToReturn = Long.MAX_VALUE;

	// Flag to track whether or not this object is being used as an Output stream.  Input streams can always be
	// accessed even once the connection has been closed.
	boolean isOutputStream = true;

	// content of the stream, filled by cache()
	UtilPagedTempBuffer cachedData;
	
	// exceptions object for this input stream wrapper - need access to localized error messages
	BaseExceptions exceptions;

	/**
	 * Creates a wrapper around the given stream.
	 *
	 * @param is InputStream underlying this object.
	 * @param numBytes Number of bytes that will be represented in this stream, or -1 if not known.
	 * @param connection Connection whose closing invalidates this stream; may be null.
	 * @param exceptions Source of the error messages.
	 */
	public BaseInputStreamWrapper(InputStream is, long numBytes, BaseConnection connection, BaseExceptions exceptions)
	{
		this.is = is;
		this.exceptions = exceptions;
		this.numTotalBytesInStream = numBytes;
		this.connection = connection;
		this.markPosition = 0;
		
		if (null != connection)
			this.synchronizer = connection;
		else
			this.synchronizer = this;
	}

	/**
	 * Method for setting the state of this object to be an input
	 * stream rather than an output stream.  Output streams will
	 * be invalidated if the connection they came from is closed.
	 * Input streams will continue to be available.
	 */
	void setIsInputStream()
	{
		isOutputStream = false;				
	}

	/**
	 * Method for validating the state of this stream and throwing an IOException if it has been closed.
	 * 
	 * @throws java.io.IOException if the stream has been closed.
	 */
	void validateClosedState() throws IOException
	{
		// If the stream or its connection has been closed then we will throw an IO
		// exception saying the stream is closed.
		if (!closed && 
			(null == connection || connection.implConnection != null))
			return;
		throw new IOException(exceptions.getException(6009).getMessage());
	}

	public int available() throws IOException
	{
		int numBytes = 0;
		
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();

			numBytes = is.available();
		}
		
		return numBytes;
	}

	public void close() throws IOException
	{
		synchronized(synchronizer)
		{
			if (!closed)
			{
				is.close();
				closed = true;

                if(cachedData != null){
                    try
                    {
                        cachedData.truncate(true);
					    cachedData = null;
                    }
                    catch (UtilException e)
                    {
                        // ignored
                    }
                }
			}
		}
	}
	
	public synchronized void mark(int readLimit)
	{	
		synchronized(synchronizer)
		{
			if (!closed)
			{
				is.mark(readLimit);
				markPosition = numBytesReturned;
			}
		}
	}
	
	public boolean markSupported()
	{
		synchronized(synchronizer)
		{
			if (!closed)
				return is.markSupported();
			return false;
		}
	}

	public int read() throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();
	
			if (numBytesReturned == maxBytesToReturn)
				return -1;

			int data = is.read();
	
			if (numTotalBytesInStream != -1)
			{
				// Just read a byte of data, increment # bytes returned.
				boolean bytesDoNotMatch = false;
				if (data != -1)
				{
					numBytesReturned++;
					if (numBytesReturned > numTotalBytesInStream)
						bytesDoNotMatch = true;
				}
				else if (numBytesReturned != numTotalBytesInStream)
				{
					bytesDoNotMatch = true;					
				}

				if (bytesDoNotMatch)
					throw new IOException(exceptions.baseMessages.getMessage(6031,null,false));
			}
			else if (data > -1)
				numBytesReturned++;
				
			return data;
		}
	}
	
	public int read(byte[] b) throws IOException
	{
		synchronized(synchronizer)
		{
			return this.read(b, 0, b.length);
		}
	}
	
	public int read(byte[] b, int off, int len)	throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();
	
			if (numBytesReturned >= maxBytesToReturn)
				return -1;
						
			// make sure we can read this much data without indexOutOfBounds
			if (b.length - off < len)
				throw new IOException(exceptions.getException(6065).getMessage());
			
			// make sure we don't read more than user aked for
			if (numBytesReturned + len > maxBytesToReturn)
			{
				len = new Long(maxBytesToReturn - numBytesReturned).intValue();
			}
	
			int readLen = is.read(b, off, len);
	
			if (numTotalBytesInStream != -1)
			{
				boolean bytesDoNotMatch = false;
				if (readLen != -1)
				{
					numBytesReturned += readLen;
					if (numBytesReturned > numTotalBytesInStream)
						bytesDoNotMatch = true;
				}
				else if (numBytesReturned != numTotalBytesInStream)
				{
					bytesDoNotMatch = true;
				}

				if (bytesDoNotMatch)
					throw new IOException(exceptions.baseMessages.getMessage(6031,null,false));
			}
			else if (readLen > -1)
				numBytesReturned += readLen;
	
			return readLen;
		}
	}
	
	public synchronized void reset() throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();

			is.reset();
			numBytesReturned = markPosition;
		}
	}
	
	public long skip(long count) throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();

			long skipped = is.skip(count);
			numBytesReturned += skipped;
			return skipped;
		}
	}

	/**
	 * Method to retrieve the length, if known, at this point.
	 *
	 * @return The length of the data in the stream or -1 if the length is not known.
	 */
	public long length()
	{
		// no need to synchronize here.
		return numTotalBytesInStream;
	}

	/**
	 * Method for determining the total number of bytes in the stream, this should only be called if {@link #length()} returns -1.
	 *
	 * @return Number of bytes that will be returned from the stream.
	 * @exception java.sql.SQLException On error reading from the IO layer.
	 */
	public long determineLength() throws SQLException
	{
		// If the length is already known then don't pull back all of the data
		if (numTotalBytesInStream == -1)
			this.cache();
		
		return numTotalBytesInStream;
	}
	
	/**
	 * This is a very simple caching implementation that only performs IO
	 * writes as needed to cache the InputStream data
	 * 
	 * @return The size of the cached data.
	 * @throws SQLException
	 */
	public long cache() throws SQLException
	{
		int bytesRead = 0;
		
		try
		{
			// Initialize the cache
			this.cachedData = new UtilPagedTempBuffer(2048);

			// We will store the total length in the numTotalBytesInStream as we write to the cache
			this.numTotalBytesInStream = 0L; // while writing to the cache
			
			byte[] swapData = new byte[1024]; // the amount of data to read/write at a time
			
			while (bytesRead != -1)
			{
				// read one page
				bytesRead = this.is.read(swapData);
				if (bytesRead != -1)
				{	// add the data to the cache
					this.cachedData.write(this.numTotalBytesInStream, swapData, 0, bytesRead);
					this.numTotalBytesInStream += bytesRead;
				}
			}
			
			// Close the stream we were previously working with
			this.is.close();
			
			// Open a stream on the cached data
			this.is = this.cachedData.getInputStream();
		}
		catch (IOException ioe)
		{
			throw exceptions.getException(ioe);
		}
		catch (UtilException ue)
		{
			throw exceptions.getException(ue);
		}
		
		return this.numTotalBytesInStream;
	}
	
	
}
