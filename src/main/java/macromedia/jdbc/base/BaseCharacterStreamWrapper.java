package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.SQLException;

import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

/**
 * Wraps a Reader; the Reader twin of BaseInputStreamWrapper. It offers:
 * - checking the characters returned against the expected total length
 * - marking the stream
 * - invalidating the stream once it or its connection has been closed
 * - determining an unknown length by caching the characters.
 */

public class BaseCharacterStreamWrapper extends Reader implements BaseLongData
{
	// The connection used to invalidate this stream object when needed.
	BaseConnection connection;

	// A reference to the lock to synchronize on.
	Object synchronizer;

	// The underlying Reader.
	Reader reader;

	// The number of characters returned at the time of the last mark() call.
	long markPosition;

	// Set once this stream has been closed.
	boolean closed = false;

	// The total number of characters in the stream, or -1 if not known.
	long numTotalCharsInStream;

	// The number of characters returned to the application so far.
	long numCharsReturned = 0;

	// Input streams can always be read, even once the connection has been closed.
	boolean isOutputStream = true;

	// content of the stream, two bytes per character high byte first, filled by cache()
	UtilPagedTempBuffer cachedData;

	BaseExceptions exceptions;

	/**
	 * @param reader Reader underlying this object.
	 * @param numChars Number of characters in the stream, or -1 if not known.
	 * @param connection Connection whose closing invalidates this stream; may be null.
	 * @param exceptions Source of the error messages.
	 */
	public BaseCharacterStreamWrapper(Reader reader, long numChars, BaseConnection connection, BaseExceptions exceptions)
	{
		this.reader = reader;
		this.exceptions = exceptions;
		this.numTotalCharsInStream = numChars;
		this.connection = connection;
		this.markPosition = 0;

		if (null != connection)
			this.synchronizer = connection;
		else
			this.synchronizer = this;
	}

	void setIsInputStream()
	{
		isOutputStream = false;
	}

	void validateClosedState() throws IOException
	{
		if (!closed &&
			(null == connection || connection.implConnection != null))
			return;
		throw new IOException(exceptions.getException(6009).getMessage());
	}

	public boolean ready() throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();
			return reader.ready();
		}
	}

	public void close() throws IOException
	{
		synchronized(synchronizer)
		{
			if (!closed)
			{
				reader.close();
				closed = true;

				if (cachedData != null)
				{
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

	public void mark(int readLimit) throws IOException
	{
		synchronized(synchronizer)
		{
			if (!closed)
			{
				reader.mark(readLimit);
				markPosition = numCharsReturned;
			}
		}
	}

	public boolean markSupported()
	{
		synchronized(synchronizer)
		{
			if (!closed)
				return reader.markSupported();
			return false;
		}
	}

	public int read(char[] cbuf, int off, int len) throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();

			int readLen = reader.read(cbuf, off, len);

			if (readLen > -1)
				numCharsReturned += readLen;
			if (numTotalCharsInStream != -1 &&
				(numCharsReturned > numTotalCharsInStream ||
				(readLen == -1 && numCharsReturned != numTotalCharsInStream)))
				throw new IOException(exceptions.baseMessages.getMessage(6031, null, false));

			return readLen;
		}
	}

	public void reset() throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();

			reader.reset();
			numCharsReturned = markPosition;
		}
	}

	/**
	 * @return The number of characters in the stream, or -1 if not known.
	 */
	public long length()
	{
		return numTotalCharsInStream;
	}

	/**
	 * Determines the number of characters in the stream, caching them if the length is not known.
	 */
	public long determineLength() throws SQLException
	{
		if (numTotalCharsInStream == -1)
			this.cache();

		return numTotalCharsInStream;
	}

	/**
	 * Reads the whole stream into a temporary buffer and continues reading from there.
	 *
	 * @return The number of characters cached.
	 */
	public long cache() throws SQLException
	{
		try
		{
			this.cachedData = new UtilPagedTempBuffer(2048);
			this.numTotalCharsInStream = BaseImplClobEmulated.write(this.reader, this.cachedData);
			this.reader.close();
			this.reader = new InputStreamReader(this.cachedData.getInputStream(), "UTF-16BE");
		}
		catch (IOException ioe)
		{
			throw exceptions.getException(ioe);
		}
		catch (UtilException ue)
		{
			throw exceptions.getException(ue);
		}

		return this.numTotalCharsInStream;
	}
}
