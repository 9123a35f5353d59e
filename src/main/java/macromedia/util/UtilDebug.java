package macromedia.util;

import java.io.PrintWriter;

/**
  Debugging support for a connection. Assertions never throw: callers
  follow a failed assertion with their own fallback code.
*/

public class UtilDebug {

	private PrintWriter printWriter;

	public void setPrintWriter(PrintWriter printWriter) {
		this.printWriter = printWriter;
	}

	public static void assert_(String message, boolean condition) {
	}
}
