/*
 * A Clob held by the driver itself in a UtilPagedTempBuffer, for servers whose long character
 * data arrives as a stream. The characters are stored as UCS2, big-endian (encoding 2). Search is
 * left to BaseImplClobSearchable.
 */
package macromedia.jdbc.base;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

public class BaseImplClobEmulated extends BaseImplClob {

  /**
   * Holds two bytes per character, high byte first; set to null by close, after which getBuffer
   * throws error 6009.
   */
  private UtilPagedTempBuffer data;

  public BaseImplClobEmulated(BaseExceptions exceptions, Reader reader) throws SQLException {
    super(exceptions);
    data = new UtilPagedTempBuffer();
    try {
      // The whole reader is copied at once; IOException and UtilException both become
      // SQLExceptions.
      write(reader, data);
    } catch (IOException e) {
      throw exceptions.getException(e);
    } catch (UtilException e) {
      throw exceptions.getException(e);
    }
  }

  // Stores the reader's characters in the empty buffer as UCS2, big-endian; returns their number.
  static long write(Reader reader, UtilPagedTempBuffer data) throws IOException, UtilException {
    char[] chars = new char[2048];
    byte[] bytes = new byte[2 * chars.length];
    long count = 0;
    int read;
    while ((read = reader.read(chars, 0, chars.length)) != -1) {
      for (int i = 0; i < read; i++) {
        // The high byte goes first, so the character 0x00E9 is stored as 0x00 then 0xE9.
        bytes[2 * i] = (byte) (chars[i] >> 8);
        bytes[2 * i + 1] = (byte) chars[i];
      }
      // The byte offset is twice the characters already stored, so the second 2048-character pass
      // writes at byte 4096.
      data.write(2 * count, bytes, 0, 2 * read);
      count += read;
    }
    return count;
  }

  private UtilPagedTempBuffer getBuffer() throws SQLException {
    if (data == null)
      throw exceptions.getException(6009);
    return data;
  }

  public int getCharacterEncoding() {
    return 2;
  }

  public long getLength() throws SQLException {
    return getBuffer().getSize() / 2;
  }

  public int readData(byte[] buffer, int offset, long pos, int length) throws SQLException {
    UtilPagedTempBuffer b = getBuffer();
    // Bytes left from character pos: in a 10-byte (5-character) buffer, pos 3 leaves 10 - 4 = 6
    // bytes.
    long left = b.getSize() - 2 * (pos - 1);
    int byteLength = 2 * length;
    if (left < byteLength)
      byteLength = (int) Math.max(left, 0);
    if (byteLength == 0)
      return 0;
    try {
      return b.read(2 * (pos - 1), buffer, offset, byteLength);
    } catch (UtilException e) {
      throw exceptions.getException(e);
    }
  }

  public int writeData(long pos, byte[] buffer, int offset, int length) throws SQLException {
    UtilPagedTempBuffer b = getBuffer();
    // A write may start right at the end but not beyond it: with 10 bytes, pos 6 (offset 10)
    // appends, while pos 7 (offset 12) throws 6077.
    if (2 * (pos - 1) > b.getSize())
      throw exceptions.getException(6077);
    try {
      // The byte count written is halved back to characters, as writeData must return.
      return b.write(2 * (pos - 1), buffer, offset, 2 * length) / 2;
    } catch (UtilException e) {
      throw exceptions.getException(e);
    }
  }

  public void truncate(long length) throws SQLException {
    try {
      getBuffer().truncate(2 * length);
    } catch (UtilException e) {
      throw exceptions.getException(e);
    }
  }

  public void close() throws SQLException {
    data = null;
  }
}
