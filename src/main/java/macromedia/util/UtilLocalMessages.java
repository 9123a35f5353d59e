package macromedia.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
  Message texts by id. Each concrete class loads the properties resource
  named after it (for example macromedia/jdbc/base/BaseLocalMessages.properties):
  the key is the decimal id, and {0}, {1}, ... in a text are replaced by
  the arguments.
*/

public class UtilLocalMessages {

	/** Loaded texts per class. */
	private static Hashtable textsByClass = new Hashtable();

	private Properties texts;

	public UtilLocalMessages() {
		synchronized (textsByClass) {
			texts = (Properties) textsByClass.get(getClass());
			if (texts == null) {
				texts = new Properties();
				InputStream in = getClass().getResourceAsStream(
					"/" + getClass().getName().replace('.', '/') + ".properties");
				if (in != null) {
					try {
						texts.load(in);
						in.close();
					}
					catch (IOException e) {
					}
				}
				textsByClass.put(getClass(), texts);
			}
		}
	}

	/**
	  Returns the text of id with its arguments filled in, or null when
	  there is no text for id.
	*/
	public String getString(int id, String[] args) {
		String text = texts.getProperty(String.valueOf(id));
		if (text == null || args == null)
			return text;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int close = c == '{' ? text.indexOf('}', i) : -1;
			if (close > i + 1) {
				try {
					int n = Integer.parseInt(text.substring(i + 1, close));
					if (n >= 0 && n < args.length) {
						sb.append(args[n]);
						i = close;
						continue;
					}
				}
				catch (NumberFormatException e) {
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
