/*
 * Exposes a database character large object through the java.sql.Clob interface by passing every
 * read, write, search and truncate to a BaseImplClob. The constructor may wrap that BaseImplClob
 * in a chunking layer and a search-emulation layer. Every data operation locks one shared monitor:
 * the connection when there is one, otherwise the Clob itself. Each one refuses to run when
 * implClob is null or the connection's implConnection is null. Readers and input streams stack
 * BaseClobInputStream, a BufferedInputStream, a transliterator chosen from the encoding and a
 * wrapper; writers go through BaseClobOutputStream, and only the newest reader and writer are
 * tracked.
 */
package macromedia.jdbc.base;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

import macromedia.util.UtilDataConversions;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;
import macromedia.util.UtilTransliteratorForASCII;
import macromedia.util.UtilTransliteratorForUCS2;

/**
 * BaseClob implements the JDBC Clob interface on top of a BaseImplClob.
 */

public class BaseClob implements java.sql.Clob {
  /**
    * Clob data is transferred via the Clob interface rather than as a String.
    * The Clob interface provides an abstraction of Clob in which we can avoid converting the data to a String and holding
    * the entire Clob data in memory. The ends of a stream are marked by a -1 returned from a read method.
    */

  /**
   * The CVS version information.
   */

  private static String footprint = "$Revision:   3.10.2.0  $";

  /**
   * The implClob for this object
   */

  private BaseImplClob implClob;

  /**
   * The last input stream or reader returned from getXXXStream(). Saved so it can be closed when another one is
   * returned or the Clob is closed
   */

  private Object lastInputStream;

  /**
   * The last output stream or writer returned from setXXXStream(). Saved so it can be closed when another one is
   * returned or the Clob is closed
   */

  private Object lastOutputStream;

  /**
   * Indicates if the search emulation is deferred until the first search
   */

  private boolean deferSearchEmulation;

  /**
   * A charset encoding transliterator
   */

  private UtilTransliterator transliterator;

  /**
   * Reference to connection object.
   */

  BaseConnection connection;

  /**
   * The object to be used to synchronize methods
   */

  Object synchronizer = null;

  /**
   * Holds the BaseExceptions object, used for generating and formatting exceptions.
   */

  BaseExceptions exceptions;

/**
 * Constructor for Class BaseClob
 * 
 * @param implClob
 *          the BaseImplClob for this object
 * @param connection
 *          The BaseConnection object that contains the JDBC connection to the database.
 * @param exceptions
 *          BaseExceptions object for exception construction
 * @throws SQLException
 *           The SQLException
 */
  public BaseClob(BaseImplClob implClob, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
    // Delegates with deferSearchEmulation set to true, so the search-emulation layer is not
    // chained in until the first position() call. The assignments that follow give connection and
    // synchronizer the same values the delegate already set.
    this(implClob, connection, true, exceptions);

    // Set connection object in Clob.
    this.connection = connection;

    // Determines which object to use as the synchronizer.
    if (connection != null)
      synchronizer = connection;
    else
      synchronizer = (Object) this;

  }

/**
 * Constructor for Class BaseClob
 * 
 * @param implClob
 *          the BaseImplClob for this object
 * @param connection
 *          The BaseConnection object that contains the JDBC connection to the database.
 * @param deferSearchEmulation
 *          indicates if the search emulation is deferred until the first search
 * @param exceptions
 *          BaseExceptions object for exception construction
 * @throws SQLException
 *           The SQLException
 */
  public BaseClob(BaseImplClob implClob, BaseConnection connection, boolean deferSearchEmulation, BaseExceptions exceptions)
      throws SQLException {
    // Both objects are used later without further checks: implClob by chainInClobServices at the
    // end of this constructor, and exceptions by every error path.
    UtilDebug.assert_("Must supply a native Clob implementation", (implClob != null));
    UtilDebug.assert_("Must supply a BaseExceptions object", (exceptions != null));

    // These three fields must be assigned before chainInClobServices runs, because it reads
    // implClob, deferSearchEmulation and exceptions.
    this.implClob = implClob;
    this.deferSearchEmulation = deferSearchEmulation;
    this.exceptions = exceptions;

    // Set connection object in Clob.
    this.connection = connection;

    // Determines which object to use as the synchronizer.
    if (connection != null)
      synchronizer = connection;
    else
      synchronizer = (Object) this;

    // No stream has been handed out yet, so setLastInputStream and setLastOutputStream have
    // nothing to close on their first call.
    lastInputStream = null;
    lastOutputStream = null;

    // Chain in the specialized clob services
    chainInClobServices();
  }

/**
 * Returns the native ImplClob for this Clob.
 * 
 * @return the native ImplClob for this Clob.
 */
  public BaseImplClob getNativeImplClob() {
    // Starts at the outermost layer, which after chainInClobServices may be a chunking or
    // searching wrapper, and follows getChainedImplClob until it reaches an object that is not a
    // BaseImplClobService. If nothing was chained, the field itself is returned.
    BaseImplClob nativeImplClob = implClob;
    // Move down the chain of BaseImplClobServices objects until you get 
    // to the ImplClob that is not derived from BaseImplClobService
    while (nativeImplClob instanceof BaseImplClobService)
      nativeImplClob = ((BaseImplClobService) nativeImplClob).getChainedImplClob();
    return nativeImplClob;
  }

/**
 * Returns the number of characters in this Clob.
 * 
 * @return The number of characters in this Clob.
 * @exception SQL
 *              Exception if a database access error has occurred.
 */
  public long length() throws SQLException {
    // Locks the shared monitor and rejects the call with error 6009 when implClob is null or the
    // connection has lost its implConnection; every data method below repeats this guard.
    synchronized (synchronizer) {
      if (implClob == null || (connection != null && connection.implConnection == null))
        throw exceptions.getException(6009);
      // The length comes from the outermost layer of the chain, and the other methods compare it
      // with 1-based character positions.
      return implClob.getLength();
    }
  }

/**
 * Returns a copy of the specified substring in this Clob.
 * <P>
 * <B>Note:</B> The position is 1 based not 0 based.
 * 
 * @param start
 *          The starting position of the substring to be retrieved. The first character of the Clob is at position 1.
 * @param count
 *          The length of the substring to be retrieved.
 * @return A copy of the specified substring in the Clob.
 * @exception java.sql.SQLException
 *              if a database access error occurs.
 */
  public String getSubString(long start, int count) throws SQLException {
    String str;

    // Arguments are checked before the lock is taken. A start below 1 or a negative count raises
    // error 6069 naming this method, while a count of zero passes.
    if (start <= 0 || count < 0) {
      String[] messageArgs = { "Clob.getSubString" };
      throw exceptions.getException(6069, messageArgs);
    }

    synchronized (synchronizer) {
      if (implClob == null || (connection != null && connection.implConnection == null))
        throw exceptions.getException(6009);

      // Calling length() while holding the monitor works because Java monitors are reentrant; it
      // repeats the closed-state check.
      long length = length();
      // A start one past the end is accepted. With length 10, start 11 gives start - 1 = 10, which
      // is not greater than 10, and count is then clipped to 0; start 12 raises error 6077.
      if ((start - 1) > (length)) {
        throw exceptions.getException(6077);
      }
      // A request that runs past the end is shortened instead of rejected. With length 10, start 8
      // and count 5, the sum 7 + 5 = 12 exceeds 10, so count becomes 10 - 7 = 3 and characters 8
      // to 10 are read.
      if ((start - 1 + count) > length) {
        try {
          // The remaining length is narrowed to int through Long, and any exception from that step
          // is reported as error 6065.
          Long temp = new Long((length - (start - 1)));
          count = temp.intValue();
        } catch (Exception ex) {
          throw exceptions.getException(6065);
        }
      }

      // Encoding 1 is read as one byte per character and encoding 2 as two-byte UCS2. Any other
      // encoding raises error 6024, the same split used by getTransliterator and
      // BaseClobInputStream.
      switch (implClob.getCharacterEncoding()) {
        case 1: {
          // readData is given a count of characters, and the number it returns is passed on so
          // that only the filled part of the buffer is converted.
          byte bytes[] = new byte[count];
          int numBytesRead = implClob.readData(bytes, 0, start, count);
          str = UtilDataConversions.ASCIIBytesToString(bytes, numBytesRead);
          break;
        }

        case 2: {
          // UCS2 takes two bytes per character, so the buffer is twice count while readData still
          // receives count characters.
          byte bytes[] = new byte[2 * count];
          int numBytesRead = implClob.readData(bytes, 0, start, count);
          str = UtilDataConversions.UCS2BytesToString(bytes, numBytesRead);
          break;
        }

        default:
          throw exceptions.getException(6024);
      }
    }
    return str;
  }

/**
 * Returns the Clob data as a stream of Unicode characters.
 * 
 * @return A reader containing the Clob data.
 * @exception java.sql.SQLException
 *              if a database access error occurs.
 */
  public java.io.Reader getCharacterStream() throws SQLException {
    // Builds the reader as a pipeline: BaseClobInputStream yields raw encoded bytes, the
    // BufferedInputStream batches them into large reads, the transliterator decodes them into
    // characters, and BaseCharacterStreamWrapper adds the character length and the connection.
    // Registering the result closes whatever reader or ASCII stream this Clob returned before.
    BaseCharacterStreamWrapper characterStream;
    synchronized (synchronizer) {
      if (implClob == null || (connection != null && connection.implConnection == null))
        throw exceptions.getException(6009);

      BaseClobInputStream clobInputStream = new BaseClobInputStream(this, implClob, exceptions);
      BufferedInputStream bufferedStream = new BufferedInputStream(clobInputStream);
      // The wrapper receives the length in characters from the implClob, not the byte length that
      // BaseClobInputStream counts internally.
      long length = implClob.getLength();
      Reader reader;
      try {
        // The transliterator is created once per Clob and reused by every later reader or ASCII
        // stream.
        reader = getTransliterator().decodeAsReader(bufferedStream);
      } catch (UtilException ex) {
        // A failure while setting up decoding is turned into a SQLException through the
        // BaseExceptions object, so callers only see the JDBC exception type.
        throw exceptions.getException(ex);
      }
      characterStream = new BaseCharacterStreamWrapper(reader, length, connection, exceptions);
      // Close the last returned stream if it is still open.
      setLastInputStream(characterStream);
    }
    return characterStream;
  }

/**
 * Returns the Clob data as a stream of Unicode characters.
 * 
 * @param closeImplClobOnClose
 *          if true, closing the returned reader also closes the underlying implClob
 * @return A reader containing the Clob data.
 * @exception java.sql.SQLException
 *              if a database access error occurs.
 */
  public java.io.Reader getCharacterStream(boolean closeImplClobOnClose) throws SQLException {
    // Same pipeline as getCharacterStream(). The difference is the flag on BaseClobInputStream,
    // which lets closing that stream also close the implClob, so releasing the Clob data can wait
    // until reading is finished.
    BaseCharacterStreamWrapper characterStream;
    synchronized (synchronizer) {
      if (implClob == null || (connection != null && connection.implConnection == null))
        throw exceptions.getException(6009);

      BaseClobInputStream clobInputStream = new BaseClobInputStream(this, implClob, exceptions);
      // Set before the stream is wrapped; BaseClobInputStream reads this flag only in its own
      // close().
      clobInputStream.closeImplClobOnClose = closeImplClobOnClose;
      BufferedInputStream bufferedStream = new BufferedInputStream(clobInputStream);
      long length = implClob.getLength();
      Reader reader;
      try {
        reader = getTransliterator().decodeAsReader(bufferedStream);
      } catch (UtilException ex) {
        throw exceptions.getException(ex);
      }
      characterStream = new BaseCharacterStreamWrapper(reader, length, connection, exceptions);
      // Close the last returned stream if it is still open.
      setLastInputStream(characterStream);
    }
    return characterStream;
  }

/**
 * Returns the Clob data as a stream of ASCII bytes.
 * 
 * @return An input stream containing the Clob data.
 * @exception java.sql.SQLException
 *              if a database access error occurs.
 */
  public java.io.InputStream getAsciiStream() throws SQLException {
    // Same layering as getCharacterStream(), but decodeAsAsciiStream produces a byte stream
    // instead of a Reader, and a BaseInputStreamWrapper takes the place of the character wrapper.
    BaseInputStreamWrapper asciiStream;
    synchronized (synchronizer) {
      if (implClob == null || (connection != null && connection.implConnection == null))
        throw exceptions.getException(6009);

      BaseClobInputStream clobInputStream = new BaseClobInputStream(this, implClob, exceptions);
      BufferedInputStream bufferedStream = new BufferedInputStream(clobInputStream);
      long length = implClob.getLength();
      InputStream decodedStream;
      try {
        decodedStream = getTransliterator().decodeAsAsciiStream(bufferedStream);
      } catch (UtilException ex) {
        throw exceptions.getException(ex);
      }
      asciiStream = new BaseInputStreamWrapper(decodedStream, length, connection, exceptions);
      // Close the last returned stream if it is still open.
      setLastInputStream(asciiStream);
    }
    return asciiStream;
  }

/**
 * Returns the Clob data as a stream of ASCII bytes.
 * 
 * @param closeImplClobOnClose
 *          if true, closing the returned stream also closes the underlying implClob
 * @return An input stream containing the Clob data.
 * @exception java.sql.SQLException
 *              if a database access error occurs.
 */
  public java.io.InputStream getAsciiStream(boolean closeImplClobOnClose) throws SQLException {
    // Combines the ASCII pipeline of getAsciiStream() with the closeImplClobOnClose flag of
    // getCharacterStream(boolean).
    BaseInputStreamWrapper asciiStream;
    synchronized (synchronizer) {
      if (implClob == null || (connection != null && connection.implConnection == null))
        throw exceptions.getException(6009);

      BaseClobInputStream clobInputStream = new BaseClobInputStream(this, implClob, exceptions);
      clobInputStream.closeImplClobOnClose = closeImplClobOnClose;
      BufferedInputStream bufferedStream = new BufferedInputStream(clobInputStream);
      long length = implClob.getLength();
      InputStream decodedStream;
      try {
        decodedStream = getTransliterator().decodeAsAsciiStream(bufferedStream);
      } catch (UtilException ex) {
        throw exceptions.getException(ex);
      }
      asciiStream = new BaseInputStreamWrapper(decodedStream, length, connection, exceptions);
      // Close the last returned stream if it is still open.
      setLastInputStream(asciiStream);
    }
    return asciiStream;
  }

/**
 * Determines the character position at which the specified substring appears in this Clob.
 * 
 * @param searchStr
 *          The substring for which to search.
 * @param start
 *          The position at which to begin searching; the first position is 1.
 * @return The position at which the substring appears, as returned by the implClob.
 * @exception java.sql.SQLException
 *              if a database access error occurs.
 */
  public long position(String searchStr, long start) throws SQLException {
    // A null pattern or a start below 1 raises error 6069 before any lock is taken.
    if (searchStr == null || start <= 0) {
      String[] messageArgs = { "Clob.position" };
      throw exceptions.getException(6069, messageArgs);
    }

    // The start must lie inside the Clob. With length 10, a start of 11 or higher raises
    // error 6077.
    if (start > length()) {
      throw exceptions.getException(6077);
    }

    synchronized (synchronizer) {
      if (implClob == null || (connection != null && connection.implConnection == null))
        throw exceptions.getException(6009);

      // Chain in the search emulation on first use if it was deferred
      if (deferSearchEmulation) {
        // The flag is cleared before chaining so that chainInClobServices, which skips the search
        // layer while the flag is set, now adds BaseImplClobSearchable if the chained implClob
        // reports no native search support.
        deferSearchEmulation = false;
        chainInClobServices();
      }
      // find runs on the outermost layer, so the emulated search is used whenever the native
      // implClob cannot search.
      return implClob.find(searchStr, start);
    }
  }

/**
 * Determines the character position at which the specified Clob appears in this Clob.
 * 
 * @param searchClob
 *          The Clob for which to search.
 * @param start
 *          The position at which to begin searching; the first position is 1.
 * @return The position at which the Clob appears, as returned by the implClob.
 * @exception java.sql.SQLException
 *              if a database access error occurs.
 */
  public long position(Clob searchClob, long start) throws SQLException {
    // Validation mirrors position(String, long): a null Clob or a start below 1 raises error 6069,
    // and a start past the length raises error 6077.
    if (searchClob == null || start <= 0) {
      String[] messageArgs = { "Clob.position" };
      throw exceptions.getException(6069, messageArgs);
    }

    if (start > length()) {
      throw exceptions.getException(6077);
    }

    synchronized (synchronizer) {
      if (implClob == null || (connection != null && connection.implConnection == null))
        throw exceptions.getException(6009);

      // Chain in the search emulation on first use if it was deferred
      if (deferSearchEmulation) {
        deferSearchEmulation = false;
        chainInClobServices();
      }

      int searchLength;
      try {
        // The pattern Clob's length is narrowed to int, and a failure there is reported as error
        // 6064. The whole pattern is then fetched as one String through getSubString(1, length)
        // and handed to the String-based find.
        Long temp = new Long(searchClob.length());
        searchLength = temp.intValue();
      } catch (Exception ex) {
        throw exceptions.getException(6064);
      }
      return implClob.find(searchClob.getSubString(1, searchLength), start);
    }
  }

/**
 * Retrieves a stream that can be used to write ASCII characters to the Clob value that this Clob object designates,
 * starting at the given position.
 * 
 * @param startPosition
 *          The position at which to start writing; the first position is 1.
 * @return A stream to which ASCII encoded clob bytes can be written
 * @exception java.sql.SQLException
 *              if a database access errror occurs.
 * @see #getAsciiStream
 */
  public java.io.OutputStream setAsciiStream(long startPosition) throws SQLException {
    // The returned stream writes straight into the implClob and is given this Clob's synchronizer,
    // so its writes lock the same monitor as the Clob methods.
    BaseClobOutputStream clobOutputStream = null;
    synchronized (synchronizer) {
      if (implClob == null || (connection != null && connection.implConnection == null))
        throw exceptions.getException(6009);
      
      // Positions are 1-based; zero or a negative value raises error 6069 naming this method.
      if(startPosition <= 0 ) {
        String[] messageArgs = { "setAsciiStream" };
        throw exceptions.getException(6069, messageArgs);
      }

      clobOutputStream = new BaseClobOutputStream(this, implClob, startPosition, synchronizer, exceptions);
      // Marks the incoming bytes as one per character, so BaseClobOutputStream widens them when
      // the implClob uses UCS2.
      clobOutputStream.setAsciiStream(true);
      // Close the last returned stream if it is still open.
      setLastOutputStream(clobOutputStream);
    }
    return clobOutputStream;
  }

/**
 * Retrieves a stream that can be used to write to the Clob value that this Clob object represents.
 * <P>
 * The stream begins at position startPosition. The characters written are encoded as UTF-16 big-endian.
 * 
 * @param startPosition
 *          The position at which to start writing; the first position is 1.
 * @return A writer to which characters can be written
 * @exception java.sql.SQLException
 *              if a database access error occurs.
 */
  public java.io.Writer setCharacterStream(long startPosition) throws SQLException {
    // Returns a writer that encodes characters as UTF-16BE and passes the bytes to a
    // BaseClobOutputStream in character mode, which narrows them to single bytes when the implClob
    // uses encoding 1. OutputStreamWriter buffers its output, so written characters reach the Clob
    // only on flush or close.
    BaseClobOutputStream clobOutputStream = null;

    synchronized (synchronizer) {
      if (implClob == null || (connection != null && connection.implConnection == null))
        throw exceptions.getException(6009);
      
      if(startPosition <= 0 ) {
        String[] messageArgs = { "setCharacterStream" };
        throw exceptions.getException(6069, messageArgs);
      }
      
      clobOutputStream = new BaseClobOutputStream(this, implClob, startPosition, synchronizer, exceptions);
      // False means the incoming bytes come two per character, matching the UTF-16BE writer
      // created below.
      clobOutputStream.setAsciiStream(false);

      OutputStreamWriter outputStreamWriter = null;
      try {
        outputStreamWriter = new OutputStreamWriter(clobOutputStream, "UTF-16BE");
      } catch (UnsupportedEncodingException e) {
        // Should not happen because UTF-16BE is always supported
        exceptions.getException(6024);
      }
      // The writer, not the raw stream, is registered. A later setAsciiStream or
      // setCharacterStream call therefore closes it, which flushes pending characters and then
      // closes the BaseClobOutputStream beneath it.
      setLastOutputStream(outputStreamWriter);

      return outputStreamWriter;
    }
  }

/**
 * Writes the given Java String to the Clob value that this Clob object designates at the position pos.
 * 
 * @param pos
 *          Position at which to start writing to the Clob.
 * @param str
 *          The string to be written to the Clob value that this Clob designates
 * @return The number of characters written.
 * @exception java.sql.SQLException
 *              if a database access error occurs.
 */
  public int setString(long pos, String str) throws SQLException {
    // Writes the whole string; a null str fails here with a NullPointerException before any lock
    // is taken or any check is made.
    int strLength;
    strLength = str.length();
    return setString(pos, str, 0, strLength);
  }

/**
 * Writes Java String to the Clob value that this Clob object designates at the position pos.
 * 
 * @param pos
 *          Position at which to start writing to the Clob.
 * @param str
 *          The string to be written to the Clob value that this Clob designates
 * @param offset -
 *          the offset into str to start reading the characters to be written
 * @param len -
 *          the number of characters to be written
 * @return The number of characters written.
 * @exception java.sql.SQLException
 *              if a database access error occurs.
 */
  public int setString(long pos, String str, int offset, int len) throws SQLException {
    // Encodes the whole string with the Java charset named for the implClob's encoding, then tells
    // writeData where the selected slice begins inside those bytes.
    int numBytesWritten;

    synchronized (synchronizer) {
      if (implClob == null || (connection != null && connection.implConnection == null))
        throw exceptions.getException(6009);
      
      // An empty write returns 0 before the argument checks, so even position 0 is accepted when
      // len is 0.
      if(len == 0){
        return 0;
      }

      // Rejects a position below 1, a negative offset, or a slice that runs past the end of str,
      // with error 6069.
      if(pos <= 0 || offset < 0 || offset + len > str.length()) {
        String[] messageArgs = { "setString" };
        throw exceptions.getException(6069, messageArgs);
      }
      
      byte[] bytes = null;
      int encoding;

      encoding = implClob.getCharacterEncoding();
      try {
        // The full string is encoded, not just the slice, so offset must be turned from characters
        // into a byte offset below; len is passed on as a count of characters.
        bytes = str.getBytes(BaseImplClob.getEncodingName(encoding));
      } catch (UnsupportedEncodingException ex) {
        throw exceptions.getException(6024);
      }

      switch (encoding) {
        case 1: {
          // With one byte per character, the character offset is already the byte offset.
          numBytesWritten = implClob.writeData(pos, bytes, offset, len);
          break;
        }
        // Example: str "abcdef" with offset 2 and len 3 under UCS2 gives byte offset 4 and writes
        // the three characters c, d and e.
        case 2: {
          // UCS2 uses two bytes per character
          numBytesWritten = implClob.writeData(pos, bytes, offset * 2, len);
          break;
        }
        default:
          throw exceptions.getException(6024);

      }
    } // synchronized (synchronizer)

    // Returns whatever writeData reports, without comparing it to len.
    return numBytesWritten;
  }

/**
 * Truncates the Clob value that this Clob object designates to have a length of len characters.
 * 
 * @param len
 *          The length, in characters, to which the this Clob should be truncated.
 * @exception java.sql.SQLException
 *              if a database access error occurs.
 */
  public void truncate(long len) throws SQLException {
    // Truncation may only shorten: len must lie between 0 and the current length, otherwise error
    // 6069 is raised; len equal to the length is accepted.
    synchronized (synchronizer) {
      if (implClob == null || (connection != null && connection.implConnection == null))
        throw exceptions.getException(6009);
      
      if(len < 0 || len > length()){
        String[] messageArgs = { "truncate" };
        throw exceptions.getException(6069, messageArgs);
      }

      implClob.truncate(len);
    }
  }

/**
 * Releases the Clob value designated by this Clob object, closing the last returned input and output streams first.
 * 
 * @exception java.sql.SQLException
 *              The SOLException.
 */

  private void close() throws SQLException {
    // Streams are closed before the implClob is released so that none is left reading from or
    // writing to it; IOExceptions from closing them are ignored.
    closeLastInputStream();
    closeLastOutputStream();
    implClob.close();
  }

/**
 * Checks to see if this clob is still open. No attempt to close it is made.
 * 
 * @return True if open, else false.
 */

  private boolean verifyOpen() {
    // Reports only whether the implClob reference is set; the connection state that the public
    // methods check is not considered.
    boolean verified;

    verified = (implClob == null) ? false : true;

    return verified;
  }

/**
 * This function wraps implClob in ImplClobChunked and ImplClobSearchable as needed.
 */

  private void chainInClobServices() throws SQLException {
    // A positive maximum chunk size wraps the current implClob in BaseImplClobChunked; zero or
    // less leaves it unwrapped.
    int chunksize = (new Long(implClob.getMaxChunkSize())).intValue();
    if (chunksize > 0)
      implClob = new BaseImplClobChunked(chunksize, implClob, exceptions);

    // The search layer wraps whatever is outermost at this point, so BaseImplClobSearchable ends
    // up outside BaseImplClobChunked. It is skipped while search emulation is deferred or when the
    // chained implClob searches natively.
    if (!deferSearchEmulation && !implClob.supportsSearch())
    {
      implClob = new BaseImplClobSearchable(implClob, exceptions);
    }

  }

/**
 * Saves a pointer to the last object returned by getAsciiStream() or getCharacterStream() so if it is later called
 * again it can be closed to leave the Clob in an expected state.
 * 
 * @param inputStream The InputStream or Reader returned from a call to getXXXStream()
 */

  private void setLastInputStream(Object inputStream) {
    // The previous reader or stream is closed before the new one is stored, so this class leaves
    // at most one input object per Clob open.
    closeLastInputStream();

    lastInputStream = inputStream;
  }

/**
 * Closes the last object returned by getAsciiStream() or getCharacterStream() so the Clob is left in an expected
 * state.
 */

  private void closeLastInputStream() {
    if (lastInputStream != null) {
      try {
        // The object is closed according to its type. An IOException from close is swallowed, so
        // the caller still receives its new stream.
        if (lastInputStream instanceof InputStream)
          ((InputStream) lastInputStream).close();
        else if (lastInputStream instanceof Reader)
          ((Reader) lastInputStream).close();
        else
          UtilDebug.assert_("Invalid lastInputStream object", false);
      } catch (IOException ex) {
        // Should never happen so it should be cool to ignore it
      }
      // Cleared even when close failed, so a later call does not try to close the same object
      // again.
      lastInputStream = null;
    }
  }

/**
 * Saves a pointer to the last object returned by setAsciiStream() or setCharacterStream() so if it is later called
 * again it can be closed to leave the Clob in an expected state.
 * 
 * @param outputStream
 *          The OutputStream or Writer returned from a call to setXXXStream()
 */

  private void setLastOutputStream(Object outputStream) {
    // Same rule as setLastInputStream: the previous writer or stream is closed first.
    closeLastOutputStream();
    lastOutputStream = outputStream;

  }

/**
 * Closes the last object returned by setAsciiStream() or setCharacterStream() so the Clob is left in an expected
 * state.
 */

  private void closeLastOutputStream() {
    if (lastOutputStream != null) {
      try {
        // Closing a Writer here also flushes its buffered characters into the Clob before the
        // stream beneath it is closed.
        if (lastOutputStream instanceof OutputStream)
          ((OutputStream) lastOutputStream).close();
        else if (lastOutputStream instanceof Writer)
          ((Writer) lastOutputStream).close();
        else
          UtilDebug.assert_("Invalid lastOutputStream object", false);
      } catch (IOException ex) {
        // Should never happen so it should be cool to ignore it
      }
      lastOutputStream = null;
    }
  }

/**
 * Determines the charset encoding based on the charset encoding of the native ImplClob for this Clob objects, then
 * creates the appropriate transliterator.
 * 
 * @return the transliterator.
 * @throws SQLException
 *           if a database access error occurs.
 */
  private UtilTransliterator getTransliterator() throws SQLException {
    // Built on first use and then cached, so the encoding is read only once. Encoding 1 maps to
    // the ASCII transliterator and 2 to the UCS2 one; any other value raises error 6024 and
    // nothing is cached.
    if (transliterator == null) {
      switch (implClob.getCharacterEncoding()) {
        case 1:
          transliterator = new UtilTransliteratorForASCII();
          break;
        case 2:
          transliterator = new UtilTransliteratorForUCS2();
          break;
        default:
          throw exceptions.getException(6024);
      }
    }
    return transliterator;
  }

  public void free() throws SQLException { String[] args = { "Clob.free" }; throw (implClob == null || (connection != null && connection.implConnection == null)) ? exceptions.getException(6009) : exceptions.getException(6003, args); }

  public Reader getCharacterStream(long pos, long length) throws SQLException { String[] args = { "Clob.getCharacterStream" }; throw (implClob == null || (connection != null && connection.implConnection == null)) ? exceptions.getException(6009) : exceptions.getException(6003, args); }

} // end of BaseClob
