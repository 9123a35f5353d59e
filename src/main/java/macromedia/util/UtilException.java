/*
 * Carries a numeric reason and optional arguments; getMessage looks up the reason's text through
 * UtilLocalMessages and fills in the arguments, or builds a plain fallback text.
 */
package macromedia.util;

/**
  Exception of the util layer. The reason is a message id whose text
  comes from UtilLocalMessages.properties.
*/

public class UtilException extends Exception {

	private int reason;

	private String[] args;

	public UtilException(int reason) {
		this(reason, (String[]) null);
	}

	public UtilException(int reason, String arg) {
		this(reason, new String[] {arg});
	}

	public UtilException(int reason, String[] args) {
		this.reason = reason;
		this.args = args;
	}

	/**
	 * Readers compare this against 1001 to tell the end of the data from a real failure.
	 */
	public int getReason() {
		return reason;
	}

	public String getMessage() {
		return getLocalizedReason(reason, args);
	}

	public static String getLocalizedReason(int reason, String arg) {
		return getLocalizedReason(reason, new String[] {arg});
	}

	public static String getLocalizedReason(int reason, String[] args) {
		String text = new UtilLocalMessages().getString(reason, args);
		if (text != null)
			return text;
		// With no text found, reason 1018 and args {"x", "y"} give "Util error 1018: x, y".
		StringBuffer sb = new StringBuffer("Util error ").append(reason);
		for (int i = 0; args != null && i < args.length; i++)
			sb.append(i == 0 ? ": " : ", ").append(args[i]);
		return sb.toString();
	}
}
