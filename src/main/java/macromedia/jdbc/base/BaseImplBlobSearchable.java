/*
 * Adds search to a blob that cannot search itself: the data is read in windows and searched with
 * Boyer-Moore. Each window overlaps the previous one by the pattern length less one byte, so a
 * match across a window boundary is found.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

import macromedia.util.UtilBoyerMooreSearchStrategy;
import macromedia.util.UtilException;
import macromedia.util.UtilSearchStrategy;

public class BaseImplBlobSearchable extends BaseImplBlobService {

	static final int SEARCH_WINDOW_SIZE = 32768;

	private UtilSearchStrategy searchStrategy = new UtilBoyerMooreSearchStrategy();

	public BaseImplBlobSearchable(BaseImplBlob chainedImplBlob, BaseExceptions exceptions) {
		super(chainedImplBlob, exceptions);
	}

	public boolean supportsSearch() {
		return true;
	}

	public long find(byte[] pattern, long start) throws SQLException {
		long length = getLength();
		int windowSize = Math.max(SEARCH_WINDOW_SIZE, 2 * pattern.length);
		long pos = start;
		try {
			while (pos + pattern.length - 1 <= length) {
				int want = (int) Math.min(windowSize, length - pos + 1);
				byte[] window = new byte[want];
				int read = readData(window, 0, pos, want);
				if (read < want)
					window = java.util.Arrays.copyOf(window, Math.max(read, 0));
				int hit = searchStrategy.find(window, pattern, 0);
				if (hit >= 0)
					return pos + hit;
				if (read < want || pos + read - 1 >= length)
					break;
				pos += read - (pattern.length - 1);
			}
		} catch (UtilException e) {
			throw exceptions.getException(e);
		}
		return -1;
	}
}
