package macromedia.util;

import java.io.File;
import java.io.IOException;

/**
  Temporary files for data that does not fit in memory. Callers delete
  the file when they are done with it.
*/

public class UtilTempFile {

	public static File createTempFile(String prefix) throws IOException {
		return File.createTempFile(prefix, null);
	}
}
