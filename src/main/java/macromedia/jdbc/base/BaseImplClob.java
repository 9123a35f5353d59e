/*
 * The driver side of a Clob: BaseClob passes every read, write, search and truncate to a subclass
 * of this class. Positions and lengths passed in are in characters (1-based positions). readData
 * returns the number of BYTES stored, writeData the number of CHARACTERS written. The bytes use
 * encoding 1 (one byte per character, ISO8859_1) or 2 (UCS2, big-endian).
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public abstract class BaseImplClob {

  protected BaseExceptions exceptions;

  public BaseImplClob(BaseExceptions exceptions) {
    this.exceptions = exceptions;
  }

  public abstract long getLength() throws SQLException;

  public abstract int readData(byte[] buffer, int offset, long pos, int length) throws SQLException;

  public abstract int writeData(long pos, byte[] buffer, int offset, int length) throws SQLException;

  public abstract void truncate(long length) throws SQLException;

  public abstract void close() throws SQLException;

  public abstract int getCharacterEncoding();

  // Only called when supportsSearch() is true; otherwise BaseClob chains in BaseImplClobSearchable.
  public long find(String pattern, long start) throws SQLException {
    return -1;
  }

  public boolean supportsSearch() {
    return false;
  }

  // 0 means reads and writes need not be split.
  public long getMaxChunkSize() {
    return 0;
  }

  public static String getEncodingName(int encoding) {
    switch (encoding) {
      case 1:
        return "ISO8859_1";
      case 2:
        // no byte order mark: BaseClob.setString turns character offsets into byte offsets
        return "UTF-16BE";
      default:
        return null;
    }
  }

  public static int getBytesPerChar(BaseImplClob implClob) {
    return (implClob.getCharacterEncoding() == 2) ? 2 : 1;
  }
}
