package macromedia.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
  A PrintWriter that discards everything written to it.
*/

public class UtilDummyPrintWriter extends PrintWriter {

	public UtilDummyPrintWriter() {
		super(Writer.nullWriter());
	}
}
