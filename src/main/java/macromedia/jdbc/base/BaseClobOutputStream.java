/*
 * Writes bytes into a Clob through implClob.writeData at a 1-based character position that
 * advances with each write. Bytes arrive either one per character, from BaseClob.setAsciiStream,
 * or two per character in big-endian order, from the UTF-16BE writer of setCharacterStream. Each
 * write converts them to the implClob's own encoding before passing on a character count. Writes
 * lock the synchronizer supplied by BaseClob, and close() only drops the implClob reference, after
 * which every write fails.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * setAsciiStream must be called before the first write, because the asciiStream flag decides how
 * every incoming byte is interpreted.
 */
public class BaseClobOutputStream extends java.io.OutputStream {
  /**
   * The CVS version information.
   */

  private static String footprint = "$Revision:   3.1.6.0  $";

  /**
   * The BaseClob that created this OutputStream
   */
  private BaseClob clob;

  /**
   * The implClob from which the OutputStream is created
   */
  private BaseImplClob implClob;

  /**
   * The object to be used to synchronize methods
   */
  private Object synchronizer;

  /**
   * Holds the BaseExceptions object, used for generating and formatting exceptions.
   */
  private BaseExceptions exceptions;

  /**
   * Holds the current position to set the Clob
   */
  private long curPosition;

  /**
   * Determines whether the stream is ASCII or UNICODE
   */
  private boolean asciiStream;

  /**
   * Construct a ClobOutputStream implClob.
   * 
   * @param clob
   *          The BaseClob that created this stream
   * @param implClob
   *          The native implClob to write to
   * @param curPosition
   *          The position at which to start writing; values below 1 start at 1
   * @param synchronizer
   *          The object to be used to synchronize methods
   * @param exceptions
   *          BaseExceptions object for generating and formatting exceptions
   */
  public BaseClobOutputStream(BaseClob clob, BaseImplClob implClob, long curPosition, Object synchronizer,
      BaseExceptions exceptions) {
    this.clob = clob;
    this.implClob = implClob;
    this.synchronizer = synchronizer;
    this.exceptions = exceptions;
    // Positions below 1 are moved up to 1 instead of being rejected; BaseClob already rejects them
    // before constructing the stream.
    if(curPosition >= 1)
      this.curPosition = curPosition;
    else
      this.curPosition = 1;    
    // Defaults to two bytes per character until setAsciiStream(true) is called.
    asciiStream = false;
  }

  /**
   * Writes the specified byte (byte) to the output stream. The byte to be written is the eight low-order bits of the
   * argument b. The 24 high-order bits of b are ignored.
   * 
   * @param b
   *          the byte
   * @exception IOException
   *              if an I/O error occurs. In particular, an IOException may be thrown if the output stream has been closed.
   */
  public void write(int b) throws java.io.IOException {
    // A single byte goes through the array path. With encoding 2 in character mode, a lone byte is
    // half a character and raises error 6069.
    byte byteData[] = new byte[1];
    byteData[0] = (byte) b;
    write(byteData, 0, byteData.length);
  }

  /**
   * Writes b.length bytes from the specified byte array to this output stream. The general contract for write(b) is that
   * it should have exactly the same effect as the call write(b, 0, b.length).
   * 
   * @param b
   *          the data.
   * @exception IOException
   *              if an I/O error occurs.
   */
  public void write(byte b[]) throws java.io.IOException {
    write(b, 0, b.length);
  }

  /**
   * outputs data with the provided parameters.
   * <p>
   * The general contract for write(b, off, len) is that some of the bytes in the array b are written to the output
   * stream in order; element b[off] is the first byte written and b[off+len-1] is the last byte written by this
   * operation.
   * <p>
   * 
   * @param byteArray
   *          The byte array of data to be written to the Clob.
   * @param off
   *          The start offset in the data.
   * @param count
   *          Number of bytes to write.
   * @exception IOException
   *              if an I/O error occurs. In particular, an IOException is thrown if the output stream is closed.
   * @see java.io.OutputStream#write(int)
   */
  public void write(byte byteArray[], int off, int count) throws java.io.IOException {
    synchronized (synchronizer) {
      // A closed stream fails before any argument is examined.
      validateClosed();
      byte[] bytes = byteArray;
      int byteCount;
      int numBytesWritten = 0;

      // An empty write does nothing. Otherwise a negative offset, or a range reaching past the
      // array, raises error 6069 as an IOException.
      if (count == 0)
        return;
      else if (off < 0 || (off + count) > byteArray.length) {
        String messageArgs[] = new String[1];
        messageArgs[0] = new String("write");
        Exception exception = exceptions.getException(6069, messageArgs);
        throw new java.io.IOException(exception.getMessage());
      }

      try {
        switch (implClob.getCharacterEncoding()) {
          case 1: {
                // Character-mode bytes bound for a one-byte encoding are narrowed two to one. The
                // whole array is converted, so off and count are halved to index the shorter
                // result: off 4 and count 6 become off 2 and count 3.
                if (!isAsciiStream()) {
                  // convert to abstract data type
                  bytes = UCS2BytesToAsciiBytes(byteArray);
                  // adjust the start and count for abstract data type
                  count = count / 2;
                  off = off / 2;
                }
                // write data
                byteCount = count;
                // For encoding 1 the byte count is also the character count.
                numBytesWritten = implClob.writeData(curPosition, bytes, off, byteCount);
                break;
          }
          case 2: {
                // ASCII bytes bound for UCS2 are widened one to two across the whole array, so off
                // and count are doubled to match.
                if (isAsciiStream()) {
                  // convert to abstract data type
                  bytes = AsciiBytesToUCS2Bytes(byteArray);
                  // adjust the start and count for abstract data type
                  count = count * 2;
                  off = off * 2;
                }
                // After any widening the count must be even; an odd count would split a UCS2
                // character and raises error 6069.
                if ((count % 2) != 0) {
                    // check for UCS2 character boundary
                    String messageArgs[] = new String[1];
                    messageArgs[0] = new String("write");
                    Exception exception = exceptions.getException(6069, messageArgs);
                    throw new java.io.IOException(exception.getMessage());
                }
                // writeData and curPosition work in characters, so the byte count is halved: 6
                // bytes write 3 characters.
                byteCount = count / 2;
                numBytesWritten = implClob.writeData(curPosition, bytes, off, byteCount);
                break;
          }
          default: {            
        	  Exception exception = exceptions.getException(6070);
              throw new java.io.IOException(exception.getMessage());
          }
        }
        // The position moves by the requested character count before the result is checked. A
        // short write is then reported as an IOException with error 6079's message.
        curPosition += byteCount;
        if (numBytesWritten != byteCount)
          throw exceptions.getException(6079);

      } catch (SQLException e) {
        throw new java.io.IOException(e.getMessage());
      }
    } // synchronized
  }

  /**
   * Closes this output stream. A closed stream cannot perform output operations and cannot be reopened.
   * 
   * @exception IOException
   *              if an I/O error occurs.
   */

  public void close() throws java.io.IOException {
    // Only drops the reference; the implClob itself is not closed here, and BaseClob keeps its own
    // reference to it.
    implClob = null;
  }

  /**
   * Sets AsciiStream boolean depending upon whether the stream was created by setAsciiStream or setCharacterStream
   */

  public void setAsciiStream(boolean asciiStream) {
    // Called by BaseClob right after construction: true from setAsciiStream, false from
    // setCharacterStream.
    this.asciiStream = asciiStream;
  }

  public boolean isAsciiStream() {
    return asciiStream;
  }

  void validateClosed() throws java.io.IOException {
    // A null implClob marks the stream as closed; error 6009 is reported as an IOException.
    if (implClob == null) {
      Exception exception = exceptions.getException(6009);
      throw new java.io.IOException(exception.getMessage());
    }
  }

  private byte[] AsciiBytesToUCS2Bytes(byte[] inBytes) {
    byte[] outBytes = new byte[2 * inBytes.length];
    for (int i = 0; i < inBytes.length; i++) {
      // The high byte is zero and the low byte holds the original byte, giving big-endian UCS2, so
      // 0x41 becomes 0x00 0x41.
      outBytes[i * 2] = 0;
      outBytes[(i * 2) + 1] = inBytes[i];
    }
    return outBytes;
  }

  /**
   * Reads byte pairs as big-endian characters, and a pair with a nonzero high byte becomes '?':
   * 0x00 0x41 0x01 0x02 becomes 'A' followed by '?'. An odd final byte is dropped by the integer
   * division.
   */
  private byte[] UCS2BytesToAsciiBytes (byte[] inBytes) {
    byte[] outBytes = new byte[inBytes.length / 2];
    for (int i = 0; i < outBytes.length; i++) {
      // characters outside the single-byte range become '?'
      if (inBytes[i * 2] != 0) {
        outBytes[i] = '?';
      } else {
        outBytes[i] = inBytes[(i * 2) + 1];
      }
    }
    return outBytes;
  }
}
