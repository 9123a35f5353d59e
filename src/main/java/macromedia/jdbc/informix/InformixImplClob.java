/*
 * Gives JDBC Clob access to a server smart large object through a locator. Reading, length,
 * writing and truncation each open a handle, do their one step, and close the handle in a finally
 * block before returning, so calls hold no state between them except the latest info bytes. Every
 * step goes through the connection's smart-LOB helper with a single shared request object. Any
 * UtilException becomes an SQLException from the exceptions object handed to the superclass.
 */
package macromedia.jdbc.informix;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplClob;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.jdbc.informix.sqli.InformixSQLIRequest;
import macromedia.jdbc.informix.sqli.InformixSQLISmartLob;
import macromedia.util.UtilException;

/**
 * A JDBC Clob object representing a Informix CLOB value.
 *
 */
public class InformixImplClob extends BaseImplClob
{
    private static String footprint = "$Revision:   3.2.7.0  $";
    InformixSQLICommunication comm;
	/**
	 * Locator bytes passed as given to every open; getLocator hands back this same array.
	 */
	byte[] locator;
	InformixSQLISmartLob smartLob;
    InformixSQLIRequest request;
	/**
	 * Last info bytes read by getLength, replaced on each call.
	 */
	byte[] blobInfo = null;
	
	public InformixImplClob (InformixSQLICommunication comm, byte[] locator) {
		super (comm.exceptions);
		this.comm = comm;
		this.locator = locator;
		smartLob = comm.getSmartLob();
        // This request is shared by all helper calls made through this object.
        request = new InformixSQLIRequest(comm, null);
	}
	
	public byte[] getLocator() {
		return locator;
	}
	
	public int readData (byte[] buf, int bufOffset, long position, int length) throws SQLException {
		int handle = -1;
		int numBytesRead;
		
		try {
			if (handle == -1)
				handle = InformixSQLISmartLob.lobOpen(smartLob, request, locator, 4);

			try {
				InformixSQLISmartLob.lobSeek(smartLob, request, handle, position);
				// Seeking first makes the read begin at position; the helper's count of bytes read
				// is returned as is.
				numBytesRead = InformixSQLISmartLob.lobReadData(smartLob, request, handle, buf, bufOffset, length);
			} finally {
				// The finally block closes the handle whether or not the seek or read succeeds.
				InformixSQLISmartLob.lobClose(smartLob, request, handle);
			}

			return numBytesRead;
		} catch (UtilException ue) {
			throw exceptions.getException(ue);
		}
	}
	
	public long getLength() throws SQLException {
		int handle = -1;
		
		try  {
			if (handle == -1)
				handle = InformixSQLISmartLob.lobOpen(smartLob, request, locator, 4);
			
			try {
				// For info bytes 8 to 11 of 0x00, 0x00, 0x02, 0x10, the length returned below is
				// 528.
				blobInfo = InformixSQLISmartLob.lobInfo(smartLob, request, handle);
			} finally {
				InformixSQLISmartLob.lobClose(smartLob, request, handle);
			}
			// The length is read big-endian from bytes 8 to 11 of the info.
			return ((((blobInfo[8]) &0xFF) <<24) +
							(((blobInfo[9]) &0xFF) <<16) +
							(((blobInfo[10]) &0xFF) <<8) +
							(((blobInfo[11]) &0xFF) <<0)
			);
		} catch (UtilException ue) {
			throw exceptions.getException(ue);
		}
	}

	public void close () throws SQLException {
		// Nothing to release here.
	}
	
	public int getCharacterEncoding () {
		// Returns the constant 1 whatever the locator holds.
		return 1;
	}
	
	/**
	 * Writes bytes at the given position of the large object.
	 */
	public int writeData (long pos, byte[] bytes, int offset, int len)  throws SQLException {
		int handle = -1;
		int numBytesWritten;
		try {
			// Writes open with flag 8; reads and getLength use 4.
			if (handle == -1)
				handle = InformixSQLISmartLob.lobOpen(smartLob, request, locator, 8);
			try {
				InformixSQLISmartLob.lobSeek(smartLob, request, handle, pos);
				numBytesWritten = InformixSQLISmartLob.lobWriteData(smartLob, request, handle, bytes, offset, len);
			} finally {
				InformixSQLISmartLob.lobClose(smartLob, request, handle);
			}
			
			return numBytesWritten;
		} catch (UtilException ue) {
			throw exceptions.getException(ue);
		}
	}
	
	/**
	 * Truncates the large object to the given length.
	 */
	public void truncate (long len) throws SQLException {
		int handle = -1;
		
		try {
			if (handle == -1)
				handle = InformixSQLISmartLob.lobOpen(smartLob, request, locator, 8);
			
			try {
				// No seek is needed; the helper receives the new length directly.
				InformixSQLISmartLob.lobTruncate(smartLob, request, handle, len);
			} finally {
				InformixSQLISmartLob.lobClose(smartLob, request, handle);
			}
		} catch (UtilException ue) {
			throw exceptions.getException(ue);
		}
	}
}
