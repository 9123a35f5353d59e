/*
 * Adds search to a clob that cannot search itself: the pattern is encoded like the clob data, the
 * data is read in windows and searched with Boyer-Moore, and only hits on a character boundary
 * count. Each window overlaps the previous one by the pattern length less one character.
 */
package macromedia.jdbc.base;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import macromedia.util.UtilBoyerMooreSearchStrategy;
import macromedia.util.UtilException;
import macromedia.util.UtilSearchStrategy;

public class BaseImplClobSearchable extends BaseImplClobService {

  private UtilSearchStrategy searchStrategy = new UtilBoyerMooreSearchStrategy();

  public BaseImplClobSearchable(BaseImplClob chainedImplClob, BaseExceptions exceptions) {
    super(chainedImplClob, exceptions);
  }

  public boolean supportsSearch() {
    return true;
  }

  public long find(String pattern, long start) throws SQLException {
    byte[] bytePattern;
    try {
      bytePattern = pattern.getBytes(getEncodingName(getCharacterEncoding()));
    } catch (UnsupportedEncodingException e) {
      throw exceptions.getException(6024);
    }
    int bytesPerChar = getBytesPerChar(this);
    int patternChars = bytePattern.length / bytesPerChar;
    long length = getLength();
    int windowChars = Math.max(BaseImplBlobSearchable.SEARCH_WINDOW_SIZE, 2 * patternChars);
    long pos = start;
    try {
      while (pos + patternChars - 1 <= length) {
        int want = (int) Math.min(windowChars, length - pos + 1);
        byte[] window = new byte[want * bytesPerChar];
        int read = readData(window, 0, pos, want);
        if (read < window.length)
          window = java.util.Arrays.copyOf(window, Math.max(read, 0));
        int hit = searchStrategy.find(window, bytePattern, 0);
        while (hit >= 0 && hit % bytesPerChar != 0)
          hit = searchStrategy.find(window, bytePattern, hit + 1);
        if (hit >= 0)
          return pos + hit / bytesPerChar;
        int readChars = window.length / bytesPerChar;
        if (readChars < want || pos + readChars - 1 >= length)
          break;
        pos += readChars - (patternChars - 1);
      }
    } catch (UtilException e) {
      throw exceptions.getException(e);
    }
    return -1;
  }
}
