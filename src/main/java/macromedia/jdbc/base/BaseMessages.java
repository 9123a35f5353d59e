/*
 * Message texts for one driver. The base texts 6000-6120 come from BaseLocalMessages; the driver's
 * own texts come from macromedia.jdbc.<root>.<Root>LocalMessages, loaded by name. An id that has
 * no text, such as a server error code that DB2 passes as the id, still yields a message.
 */
package macromedia.jdbc.base;

import macromedia.util.UtilLocalMessages;

public class BaseMessages {
	private UtilLocalMessages baseLocalMessages;

	/** The driver's own messages; the base messages when the driver has none. */
	private UtilLocalMessages implLocalMessages;

	public BaseMessages(String rootName) {
		baseLocalMessages = new BaseLocalMessages();
		implLocalMessages = baseLocalMessages;
		try {
			implLocalMessages = (UtilLocalMessages) Class.forName("macromedia.jdbc." +
					rootName.toLowerCase() + "." + rootName + "LocalMessages").newInstance();
		}
		catch (Exception e) {}
	}

	public UtilLocalMessages getImplLocalMessages() {
		return implLocalMessages;
	}

	/**
	 * Returns the text of a message with its arguments filled in. fromServer is true when the
	 * message goes with a vendor code; an id without a text is then named a server error code.
	 */
	public String getMessage(int id, String[] args, boolean fromServer) {
		String text = implLocalMessages.getString(id, args);
		if (text == null && implLocalMessages != baseLocalMessages)
			text = baseLocalMessages.getString(id, args);
		if (text != null)
			return text;
		StringBuffer sb = new StringBuffer(fromServer ? "Server error code " : "Message ").append(id);
		for (int i = 0; args != null && i < args.length; i++)
			sb.append(i == 0 ? ": " : ", ").append(args[i]);
		return sb.toString();
	}
}
