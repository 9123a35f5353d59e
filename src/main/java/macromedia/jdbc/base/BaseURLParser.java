/*
 * Parses the driver URLs
 *   jdbc:macromedia_direct:<root>://host[:port][;name=value]...
 *   jdbc:macromedia_direct:<root>:[//host[:port]][;name=value]...   (DataSource form)
 * where <root> is the driver's root name in any case. The host and port go to serverName and
 * portNumber. A value may be put in parentheses to hold ';' characters; one pair of enclosing
 * parentheses is removed. Any other URL is refused with false, never an exception.
 */
package macromedia.jdbc.base;

import java.util.ArrayList;

public class BaseURLParser {

	private static final String PREFIX = "jdbc:macromedia_direct:";

	/**
	 * Checks the URL and, when props is not null and the URL is good, puts its values into
	 * props.
	 */
	public boolean parse(String rootName, String url, BaseConnectionProperties props) {
		if (url == null || rootName == null || !url.regionMatches(true, 0, PREFIX, 0, PREFIX.length()))
			return false;
		int pos = PREFIX.length();
		if (!url.regionMatches(true, pos, rootName, 0, rootName.length()))
			return false;
		pos += rootName.length();
		if (pos >= url.length() || url.charAt(pos) != ':')
			return false;
		ArrayList parts = split(url.substring(pos + 1));
		if (parts == null)
			return false;

		// The server part comes before the first ';'.
		ArrayList pairs = new ArrayList();
		String server = (String) parts.get(0);
		if (server.length() > 0) {
			if (!server.startsWith("//"))
				return false;
			server = server.substring(2);
			String port = null;
			int colon = server.lastIndexOf(':');
			if (colon != -1) {
				port = server.substring(colon + 1);
				server = server.substring(0, colon);
				if (port.length() == 0 || !isDigits(port))
					return false;
			}
			if (server.length() == 0 && port != null)
				return false;
			if (server.length() > 0) {
				pairs.add("serverName");
				pairs.add(server);
			}
			if (port != null) {
				pairs.add("portNumber");
				pairs.add(port);
			}
		}

		for (int i = 1; i < parts.size(); i++) {
			String part = (String) parts.get(i);
			if (part.trim().length() == 0)
				continue;
			int eq = part.indexOf('=');
			if (eq < 1)
				return false;
			String value = part.substring(eq + 1).trim();
			if (value.length() > 1 && value.charAt(0) == '(' && value.charAt(value.length() - 1) == ')')
				value = value.substring(1, value.length() - 1);
			pairs.add(part.substring(0, eq).trim());
			pairs.add(value);
		}

		if (props != null)
			for (int i = 0; i < pairs.size(); i += 2)
				props.put((String) pairs.get(i), (String) pairs.get(i + 1));
		return true;
	}

	/**
	 * Splits the text at each ';' outside parentheses; null when the parentheses do not match.
	 */
	static ArrayList split(String text) {
		ArrayList parts = new ArrayList();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(')
				depth++;
			else if (c == ')' && --depth < 0)
				return null;
			else if (c == ';' && depth == 0) {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		if (depth != 0)
			return null;
		parts.add(text.substring(start));
		return parts;
	}

	private static boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i)))
				return false;
		return true;
	}
}
