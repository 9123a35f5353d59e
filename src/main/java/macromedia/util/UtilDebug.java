package macromedia.util;

import java.io.PrintWriter;

/**
  Debugging support for a connection. Assertions never throw: callers
  follow a failed assertion with their own fallback code.
*/

public class UtilDebug {

	/** Nothing is printed, so the writer is not kept. */
	public void setPrintWriter(PrintWriter printWriter) {
	}

	public static void assert_(String message, boolean condition) {
	}
}
