package macromedia.jdbc.base;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

import macromedia.util.UtilDebug;

public class BaseBlob implements java.sql.Blob {
	private static String footprint = "$Revision:   3.11.1.0  $";

	// if connection != null then connection is used to Synchronize
	// else synchronization is done through blob
	BaseConnection connection;

	// Object used for synchronization
	Object synchronizer;

	BaseExceptions exceptions;

	// The concrete implementation of the real Blob class to whom
	// we proxy all method (or most method) calls.
	private BaseImplBlob implBlob;

	// The last InputStream that was returned from getBinaryStream on the
	// this Blob (if there was one). Note: we allow both InputStream(s)
	// and OutputStream(s) to remain active simultaneously.
	private InputStream lastInputStream;

	// The last BaseBlobOutputStream that was returned from
	// setBinaryStream. Note: we allow both InputStream(s)
	// and OutputStream(s) to remain active simultaneously.
	private OutputStream lastOutputStream;

	// If 'true', the user created this object using a constructor that
	// deferred search emulation. In this case the search emulation layer is
	// not created until the first call to {@link #position}. The
	// three-argument constructor sets this to 'true'.
	private boolean deferSearchEmulation;

	// public constructors

	/**
	 * Constructs an object that implements the <code>Blob</code> interface.
	 * 
	 * @param implBlob
	 *            an object that implements the Blob interface on behalf of
	 *            this object
	 * @param connection
	 *            database connection
	 * @param exceptions
	 *            reference to <code>BaseException</code> object
	 * @throws SQLException
	 *             if the underlying Blob cannot be accessed
	 */
	public BaseBlob(BaseImplBlob implBlob, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		// By default, defer creation of the search emulation layer until the
		// first call to {@link position} is made.
		this(implBlob, connection, true, exceptions);
		this.connection = connection;
		if (connection != null) {
			synchronizer = connection;
		} else {
			synchronizer = this;
		}
	}

	/**
	 * Constructs an object that implements the <code>Blob</code> interface.
	 * 
	 * @param implBlob
	 *            an object that implements the Blob interface on behalf of
	 *            this object
	 * @param connection
	 *            database connection
	 * @param deferSearchEmulation
	 *            whether or not to defer search emulation until the first
	 *            call to {@link position}
	 * @param exceptions
	 *            reference to <code>BaseException</code> object
	 * @throws SQLException
	 *             if the underlying Blob cannot be accessed
	 */
	public BaseBlob(BaseImplBlob implBlob, BaseConnection connection, boolean deferSearchEmulation, BaseExceptions exceptions)
			throws SQLException {
		UtilDebug.assert_("Must supply a native Blob implementation", implBlob != null);
		UtilDebug.assert_("Must supply a BaseExceptions object", exceptions != null);

		this.implBlob = implBlob;
		this.deferSearchEmulation = deferSearchEmulation;
		this.exceptions = exceptions;
		lastInputStream = null;
		lastOutputStream = null;

		this.connection = connection;
		if (connection != null) {
			synchronizer = connection;
		} else {
			synchronizer = this;
		}
		chainInBlobServices();
	}

	/**
	 * Retrieves the native concrete implementation of the Blob object.
	 * 
	 * @return a BaseImplBlob object that implements the Blob interface
	 */
	public BaseImplBlob getNativeImplBlob() {
		// Starting with the current Blob, follow the chain of Blobs until we
		// reach one that is not a BaseImplBlobService. The result is the native
		// blob.
		BaseImplBlob currBlob = implBlob;
		while (currBlob instanceof BaseImplBlobService) {
			currBlob = ((BaseImplBlobService) currBlob).getChainedImplBlob();
		}
		return currBlob;
	}

	// setConnection is needed when the Blob was created without a
	// Connection object
	void setConnection(BaseConnection connection) {
		this.connection = connection;
		synchronizer = connection;
	}

	/**
	 * Returns the number of bytes in this <code>Blob</code> object.
	 * 
	 * @return the length of this <code>Blob</code> object in bytes
	 */
	public long length() throws SQLException {
		long length = 0;
		synchronized (synchronizer) {
			if (implBlob == null || (connection != null && connection.implConnection == null))
				throw exceptions.getException(6009);
			length = implBlob.getLength();
		}
		return length;
	}

	/**
	 * Returns an array of <code>byte</code> values in this <code>Blob</code>
	 * object, starting at position <code>pos</code> through and including
	 * <code>pos + length - 1</code>, or the end of the array if
	 * <code>pos + length - 1</code> is greater than the property
	 * <code>length()</code>.
	 * 
	 * @param position
	 *            initial position within this BLOB object
	 * @param length
	 *            number of bytes to read from this <code>Blob</code> object
	 * @return an array containing all or portion of the bytes in this
	 *         <code>Blob</code>
	 * @throws SQLException
	 *             if the connection to the database has been closed
	 *             (error code 6009) or position and/or length have invalid
	 *             values (error code 6069)
	 */
	public byte[] getBytes(long position, int length) throws SQLException {
		byte[] bdata;
		if (position <= 0 || length < 0) {
			String[] args = { "Blob.getBytes" };
			throw exceptions.getException(6069, args);
		}
		synchronized (synchronizer) {
			if ((implBlob == null) || (connection != null && connection.implConnection == null))
				throw exceptions.getException(6009);
			long blobLength = length();
			if ((position - 1) > blobLength) {
				throw exceptions.getException(6077);
			}
			if (((position - 1) + length) > blobLength) {
				try {
					length = (new Long(blobLength - (position - 1))).intValue();
				} catch (Exception e) {
					exceptions.getException(6065);
				}
			}
			bdata = new byte[length];
			implBlob.readData(bdata, 0, position, length);
		}
		return bdata;
	}

	/**
	 * Returns an input stream that contains this <code>Blob</code> object as
	 * a stream.
	 * 
	 * @return an <code>InputStream</code> object from which the Blob
	 *         contents can be read
	 * @throws SQLException
	 *             if the connection to the database has been closed (error
	 *             code 6009)
	 */
	public java.io.InputStream getBinaryStream() throws SQLException {
		// Stream the blob
		long blobLength;
		java.io.BufferedInputStream buf;
		InputStream inputStream = null;
		synchronized (synchronizer) {
			if ((implBlob == null) || (connection != null && connection.implConnection == null))
				throw exceptions.getException(6009);
			BaseBlobInputStream tempStream = new BaseBlobInputStream(this, implBlob, exceptions);
			tempStream.closeImplBlobOnClose = implBlob.getCloseImplBlobOnBinaryStreamClose();
			buf = null;
			if ((int) getNativeImplBlob().getMaxChunkSize() > 100) {
				buf = new BufferedInputStream(tempStream, (int) getNativeImplBlob().getMaxChunkSize());
			} else {
				buf = new BufferedInputStream(tempStream);
			}

			blobLength = implBlob.getLength();

			// Remember the stream so that it is closed when a newer one is
			// handed out or the Blob is closed.

			setLastInputStream(new BaseInputStreamWrapper(buf, blobLength, connection, exceptions));
			inputStream = lastInputStream;
		}
		return inputStream;
	}

	/**
	 * Returns an input stream that contains this <code>Blob</code> object as
	 * a stream.
	 * 
	 * @param closeImplBlobOnClose
	 *            whether closing the stream also closes the underlying
	 *            BaseImplBlob
	 */
	public InputStream getBinaryStream(boolean closeImplBlobOnClose) throws SQLException {
		// Stream the blob
		long blobLength;
		java.io.BufferedInputStream buf;
		InputStream inputStream = null;
		synchronized (synchronizer) {
			if ((implBlob == null) || (connection != null && connection.implConnection == null))
				throw exceptions.getException(6009);
			BaseBlobInputStream tempStream = new BaseBlobInputStream(this, implBlob, exceptions);
			tempStream.closeImplBlobOnClose = closeImplBlobOnClose;
			buf = null;
			if ((int) getNativeImplBlob().getMaxChunkSize() > 100) {
				buf = new BufferedInputStream(tempStream, (int) getNativeImplBlob().getMaxChunkSize());
			} else {
				buf = new BufferedInputStream(tempStream);
			}

			blobLength = implBlob.getLength();

			// Remember the stream so that it is closed when a newer one is
			// handed out or the Blob is closed.

			setLastInputStream(new BaseInputStreamWrapper(buf, blobLength, connection, exceptions));
			inputStream = lastInputStream;
		}
		return inputStream;
	}

	/**
	 * Determines the byte position at which the specified byte pattern
	 * begins.
	 */
	public long position(byte[] pattern, long start) throws SQLException {
		if (pattern == null || start <= 0) {
			String[] args = { "Blob.position" };
			throw exceptions.getException(6069, args);
		}
		if (start > length()) {
			throw exceptions.getException(6077);
		}
		synchronized (synchronizer) {
			if ((implBlob == null) || (connection != null && connection.implConnection == null))
				throw exceptions.getException(6009);
			if (deferSearchEmulation) {
				deferSearchEmulation = false;
				chainInBlobServices();
			}
			return implBlob.find(pattern, start);
		}
	}

	/**
	 * Determines the byte position at which the specified <code>Blob</code>
	 * object pattern begins
	 */
	public long position(Blob pattern, long start) throws SQLException {
		if (pattern == null || start <= 0) {
			String[] args = { "Blob.position" };
			throw exceptions.getException(6069, args);
		}
		if (start > length()) {
			throw exceptions.getException(6077);
		}
		synchronized (synchronizer) {
			if ((implBlob == null) || (connection != null && connection.implConnection == null))
				throw exceptions.getException(6009);
			if (deferSearchEmulation) {
				deferSearchEmulation = false;
				chainInBlobServices();
			}
			int intLength = 0;
			try {
				intLength = (new Long(pattern.length())).intValue();
			} catch (Exception e) {
				throw exceptions.getException(6064);
			}
			return implBlob.find(pattern.getBytes(1, intLength), start);
		}
	}

	/**
	 * Writes the given array of bytes to the <code>BLOB</code> value that
	 * this <code>Blob</code> object represents, starting at position
	 * <code>pos</code>, and returns the number of bytes written.
	 */
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		return setBytes(pos, bytes, 0, bytes.length);
	}

	/**
	 * Writes all or part of the given array of bytes to the
	 * <code>BLOB</code> value that this <code>Blob</code> object
	 * represents and returns the number of bytes written.
	 */
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		synchronized (synchronizer) {
			if (implBlob == null || (connection != null && connection.implConnection == null))
				throw exceptions.getException(6009);
			if (len == 0)
				return 0;
			if (pos <= 0 || offset < 0 || ((offset + len) > bytes.length)) {
				String[] args = { "setBytes" };
				throw exceptions.getException(6069, args);
			}
			return implBlob.writeData(pos, bytes, offset, len);
		}
	}

	/**
	 * Returns a stream that writes to the <code>BLOB</code> value that this
	 * <code>Blob</code> object represents, starting at position
	 * <code>pos</code>.
	 */
	public OutputStream setBinaryStream(long pos) throws SQLException {
		synchronized (synchronizer) {
			if ((implBlob == null) || (connection != null && connection.implConnection == null))
				throw exceptions.getException(6009);
			if (pos <= 0) {
				String[] args = { "setBinaryStream" };
				throw exceptions.getException(6069, args);
			}
			BaseBlobOutputStream bbos = new BaseBlobOutputStream(this, implBlob, pos, synchronizer, exceptions);
			// Remember the stream so that it is closed when a newer one is
			// handed out or the Blob is closed.
			setLastOutputStream(bbos);
			return bbos;
		}
	}

	/**
	 * Truncates this <code>Blob</code> object to be <code>len</code>
	 * bytes in length.
	 * 
	 */
	public void truncate(long len) throws SQLException {
		synchronized (synchronizer) {
			if (implBlob == null || (connection != null && connection.implConnection == null))
				throw exceptions.getException(6009);
			if (len < 0 || len > length()) {
				String[] args = { "truncate" };
				throw exceptions.getException(6069, args);
			}
			implBlob.truncate(len);
		}
	}

	// private methods
	private void close() throws SQLException {
		// If some user opened an InputStream or OutputStream to get at this
		// object's data and didn't close the stream, then according to the
		// JDBC spec we're free to close that stream. This should free up
		// the underlying implBlob (which is a potentially expensive operation).
		setLastInputStream(null);
		setLastOutputStream(null);
		implBlob.close();
	}

	/**
	 * Purpose: To add a layer of code over implBlob that breaks requests for
	 * large amounts of data into a series of smaller requests. The number of
	 * smaller requests is enough to move the maximum amount of data allowed
	 * by the underlying blob. Notice that the the underlying blob may return
	 * zero for it's maximum, in which case no chunking is necessary.
	 */
	private void chainInBlobServices() throws SQLException {
		// Get the amount of data that the current implBlob wants to
		// back-chain to implBlob. If this value is zero, then no chaining is
		// necessary. If the value is greater than 0, then chaining is
		// necessary.
		int maxDataSize = (new Long(implBlob.getMaxChunkSize())).intValue();
		if (maxDataSize > 0) {
			implBlob = new BaseImplBlobChunked(maxDataSize, implBlob, exceptions);
		}

		// If search emulation is to be used, turn it on.
		if (!deferSearchEmulation) {
			// If the underlying implBlob supports find, then use the
			// underlying find. However, if the implBlob does not support
			// find, we're going to add another layer of code to this blob
			// object to handle the find. This layer of code will use the
			// chunking layer, if one was added.
			if (!implBlob.supportsSearch()) {
				implBlob = new BaseImplBlobSearchable(implBlob, exceptions);
			}
		}
	}

	/**
	 * Sets the <code>lastInputStream</code> to the specified new value (or
	 * the value <code>null</code> if this statement has no
	 * <code>getBinaryStream</code> <code>InputStream</code> open). This sets
	 * the instance variable and also closes the previous InputStream, if any.
	 */
	private void setLastInputStream(InputStream stream) {
		if (lastInputStream != null)
			try {
				lastInputStream.close();
			} catch (java.io.IOException e) {
			} // IGNORE
		lastInputStream = stream;
	}

	/**
	 * Sets the <code>lastOutputStream</code> to the specified new value (or
	 * the value <code>null</code> if this statement has no
	 * <code>setBinaryStream</code> <code>OutputStream</code> open). This
	 * sets the instance variable and also closes the previous OutputStream,
	 * if any.
	 */
	private void setLastOutputStream(OutputStream stream) {
		if (lastOutputStream != null)
			try {
				lastOutputStream.close();
			} catch (java.io.IOException e) {
			} // IGNORE
		lastOutputStream = stream;
	}

	public void free() throws SQLException { String[] args = { "Blob.free" }; throw (implBlob == null || (connection != null && connection.implConnection == null)) ? exceptions.getException(6009) : exceptions.getException(6003, args); }

	public InputStream getBinaryStream(long pos, long length) throws SQLException { String[] args = { "Blob.getBinaryStream" }; throw (implBlob == null || (connection != null && connection.implConnection == null)) ? exceptions.getException(6009) : exceptions.getException(6003, args); }
}
