/*
 * Splits reads and writes into pieces the chained clob can move in one call. maxChunkSize counts
 * bytes, so a piece holds maxChunkSize / bytes-per-character characters. A piece that moves less
 * than asked ends the call. As for every BaseImplClob, reads return bytes and writes characters.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public class BaseImplClobChunked extends BaseImplClobService {

  private int maxChunkSize;

  public BaseImplClobChunked(int maxChunkSize, BaseImplClob chainedImplClob, BaseExceptions exceptions) {
    super(chainedImplClob, exceptions);
    this.maxChunkSize = maxChunkSize;
  }

  private int maxChars() {
    return Math.max(1, maxChunkSize / getBytesPerChar(chainedImplClob));
  }

  public int readData(byte[] buffer, int offset, long pos, int length) throws SQLException {
    int bytesPerChar = getBytesPerChar(chainedImplClob);
    int maxChars = maxChars();
    int charsDone = 0;
    int bytesDone = 0;
    while (charsDone < length) {
      int piece = Math.min(length - charsDone, maxChars);
      int read = chainedImplClob.readData(buffer, offset + bytesDone, pos + charsDone, piece);
      if (read > 0) {
        bytesDone += read;
        charsDone += read / bytesPerChar;
      }
      if (read < piece * bytesPerChar)
        break;
    }
    return bytesDone;
  }

  public int writeData(long pos, byte[] buffer, int offset, int length) throws SQLException {
    int bytesPerChar = getBytesPerChar(chainedImplClob);
    int maxChars = maxChars();
    int charsDone = 0;
    while (charsDone < length) {
      int piece = Math.min(length - charsDone, maxChars);
      int written = chainedImplClob.writeData(pos + charsDone, buffer, offset + charsDone * bytesPerChar, piece);
      if (written > 0)
        charsDone += written;
      if (written < piece)
        break;
    }
    return charsDone;
  }
}
