/*
 * Presents a Clob's stored characters as a stream of raw encoded bytes, one byte per character for
 * encoding 1 and two for UCS2 encoding 2. Each byte offset is translated into a 1-based character
 * position for implClob.readData. The stream keeps its own byte cursor, currentPosition, and a
 * total byte length fixed at construction, and reports end of stream once the cursor reaches that
 * total. BaseClob places it under a BufferedInputStream and a transliterator, which issue the bulk
 * reads, and closing it releases the implClob only when closeImplClobOnClose was set.
 */
package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import macromedia.util.UtilDebug;

/**
 * BaseClobInputStream extends InputStream and is used to read data from an implClob. The ImplClob abstraction of the
 * clob data enables us to read the data based on the clob charset encoding.
 */
public class BaseClobInputStream extends InputStream {
  /**
   * This class extends java.io.InputStream to read the
   * ImplClob implementation. It is associated with a Clob which in turn is associated with the ImplClob. ImplClob
   * provides an abstraction of the Clob.
   */

  /**
   * The CVS version information.
   */
  private static String footprint = "$Revision:   3.2.2.0  $";

  /**
   * Variable to store the data length
   */
  private long dataLength;

  /**
   * The current position within the underlying implClob. This field is an index in bytes, that is the index of the next
   * byte that will read from the ImpClob.
   */
  private long currentPosition;

  /**
   * The BaseImplClob from which the InputStream is created
   */

  private BaseImplClob implClob;

  /**
   * The BaseClob to which this InputStream is associated
   */

  private BaseClob clob;

  /**
   * Holds the BaseExceptions object, used for generating and formatting exceptions.
   */
  BaseExceptions exceptions;

  /*
   * if this flag is set, then a call to close() should cause underlying implClob to be closed as well, so that closing
   * the implClob can be deferred until the InputStream is closed
   */
  public boolean closeImplClobOnClose;

  /**
   * Constructs an input stream to read from the ImplClob.
   * 
   * @param clob
   *          The BaseClob factory for this input stream
   * @param implClob
   *          The native implClob to read from
   * @param exceptions
   *          BaseExceptions object for generating and foramatting exceptions
   * @exception SQLException,
   *              Database access error
   */
  public BaseClobInputStream(BaseClob clob, BaseImplClob implClob, BaseExceptions exceptions) throws SQLException {
    // Both are used without further checks: implClob by the constructor and every read, exceptions
    // by every error path.
    UtilDebug.assert_("Must supplay a BaseImplClob derivative", (implClob != null));
    UtilDebug.assert_("Must supply an exception generator", (exceptions != null));

    this.clob = clob;
    // Reading starts at the first byte. The cursor only moves forward, so the stream cannot be
    // rewound.
    currentPosition = 0;
    this.implClob = implClob;
    this.exceptions = exceptions;

    // The byte length is fixed here: the character count for encoding 1, and twice the character
    // count for UCS2, so 5 UCS2 characters give 10 bytes. Any other encoding raises error 6070.
    switch (implClob.getCharacterEncoding()) {
      case 1:
        dataLength = implClob.getLength();
        break;
      case 2:
        // UCS2 uses two bytes per character
        dataLength = implClob.getLength() * 2;
        break;
      default: 
        throw exceptions.getException(6070);
    }
  }

  /**
   * Reads the next byte of data from this input stream. The value byte is returned as an int in the range 0 to 255. If
   * no byte is available because the end of the stream has been reached, the value -1 is returned.
   * 
   * @return the next byte of data, or -1 if the end of the stream is reached.
   * @exception IOException
   *              If an I/O error occurs.
   */
  public int read() throws IOException {
    // Each call reads a whole character into a two-byte scratch array, even though only one byte
    // is returned.
    int rc = -1;
    // need 2 for UCS2 character
    byte byteInX[] = new byte[2];
    // Once the cursor reaches dataLength, -1 is returned without touching the implClob.
    if (currentPosition >= dataLength)
      return rc;
    try {
      long clobIP;
      switch (implClob.getCharacterEncoding()) {
          case 1: {
                // to bump with the JDBC standard conventions - the position is 
                // 1 based in database world
                clobIP = currentPosition + 1;
                int bytesRead = implClob.readData(byteInX, 0, clobIP, 1);
                // A read that returns nothing ends the stream, even while the cursor is still
                // below dataLength.
                if (bytesRead == 0) {
                  rc = -1;
                } else {
                  // Masking with 0xFF turns the signed byte into a value from 0 to 255, which
                  // keeps -1 free as the end marker.
                  rc = byteInX[0] & 0x00FF;
                }
                break;
          }   
        case 2: {
                // to bump with the JDBC standard conventions - the position is 
                // 1 based in database world
                clobIP = (currentPosition / 2) + 1;
                // For UCS2 the byte cursor maps to a character and a byte within it. Cursor 5
                // gives character 5 / 2 + 1 = 3 and byte offset 1, so the second byte of the third
                // character is returned.
                int byteOffset = new Long(currentPosition % 2).intValue();
                int bytesRead = implClob.readData(byteInX, 0, clobIP, 1);
                if (bytesRead == 0) {
                  rc = -1;
                } else {
                  rc = byteInX[byteOffset] & 0x00FF;
                }
                break;
        }
        default:
          throw new IOException(exceptions.getException(6070).getMessage());
      }
      // The cursor advances only when a byte was actually delivered.
      if (rc != -1)
        currentPosition++;
    } catch (SQLException e) {
      // SQL failures are rethrown as IOException carrying only the message, since InputStream
      // methods cannot throw SQLException.
      throw new IOException(e.getMessage());
    }
    return rc;
  }

  /**
   * Reads some number of bytes from the input stream and stores them into the buffer array b. The number of bytes actually
   * read is returned as an integer. If no byte is available because the stream is at end of file, the value -1 is
   * returned.
   * <p>
   * This has the same effect as: read(b, 0, b.length)
   * 
   * @param b
   *          the buffer into which the data is read.
   * @return the total number of bytes read into the buffer, or -1 is there is no more data because the end of the stream
   *         has been reached.
   * @exception IOException
   *              If an I/O error occurs.
   * @exception NullPointerException
   *              If b is null.
   * @see java.io.InputStream#read(byte[], int, int)
   */
  public int read(byte[] b) throws IOException {
    // Delegates so that both array forms share the bounds and encoding logic below.
    return read(b, 0, b.length);
  }

  /**
   * Reads up to len bytes of data from the input stream into an array of bytes. A smaller number may be read, possibly
   * zero. The number of bytes actually read is returned as an integer.
   * <p>
   * If no byte is available because the stream is at end of file, the value -1 is returned.
   * <p>
   * The first byte read is stored into element b[off], the next one into b[off+1], and so on.
   * 
   * @param b
   *          the buffer into which the data is read.
   * @param off
   *          the start offset of the data.
   * @param len
   *          the maximum number of bytes read.
   * @return the total number of bytes read into the buffer, or -1 if there is no more data because the end of the stream
   *         has been reached.
   * @exception IOException
   *              If an I/O error occurs, or if a UCS2 read does not start on a character boundary.
   * @see java.io.InputStream#read()
   */
  public int read(byte b[], int off, int len) throws IOException {
    int bytesRead = 0;
    int bytesToRead;
    long clobIP;
    if (currentPosition >= dataLength)
      return -1;

    // adjusting the bytesCount for 2 GB
    long bytesLeft = dataLength - currentPosition;

    // len is clamped to the bytes left, so 3 bytes left with len 8192 gives len 3. When more than
    // Integer.MAX_VALUE bytes remain, any int len already fits, so no clamp is needed.
    if (bytesLeft < Integer.MAX_VALUE) {
      int intValue = (int) bytesLeft;
      if (len > intValue) {
        len = intValue;
      }
    }

    try {
      switch (implClob.getCharacterEncoding()) {
          case 1: {
                bytesToRead = len;
                // to bump with the JDBC standard conventions - the position is 
                // 1 based in database world
                clobIP = currentPosition + 1;
                break;
          }
        case 2: {
                // A bulk UCS2 read must start on a character boundary; a cursor left odd by
                // single-byte read() calls raises error 6071.
                if ((currentPosition % 2) != 0) { // check for UCS2 character boundary
                  throw new IOException(exceptions.getException(6071).getMessage());
                }
                // readData counts characters, so the byte length is halved and rounded down: len 7
                // reads 3 characters, and len 1 reads none.
                bytesToRead = len / 2;
                // to bump with the JDBC standard conventions - the position is 
                // 1 based in database world
                clobIP = (currentPosition / 2) + 1;
                break;
          }
        default:
          throw new IOException(exceptions.getException(6070).getMessage());
      }
      // The value returned by readData is added to the byte cursor and also returned as the number
      // of bytes read.
      bytesRead = implClob.readData(b, off, clobIP, bytesToRead);
      currentPosition += bytesRead;
    } catch (SQLException e) {
      throw new IOException(e.getMessage());
    }
    return bytesRead;
  }

  /**
   * Closes this input stream. The underlying implClob is closed only if closeImplClobOnClose is set.
   * 
   * @exception IOException
   *              If an I/O error occurs.
   */
  public void close() throws IOException {
    // Without the flag, close does nothing, and the implClob stays usable for other readers of the
    // same Clob.
    try {
      if (closeImplClobOnClose)
        implClob.close();
    } catch (SQLException e) {
      throw new IOException(e.getMessage());
    }
  }

}
