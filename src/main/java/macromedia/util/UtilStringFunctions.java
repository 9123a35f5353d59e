package macromedia.util;

/**
  String helpers.
*/

public class UtilStringFunctions {

	/**
	  Appends format to out with its successive occurrences of the
	  delimiter values[0] replaced by values[1], values[2], ...; occurrences
	  beyond the values stay as they are. Callers always pass false for the
	  flag, which changes nothing here.
	*/
	public static void replaceStringDelimiters(String format, String[] values,
		StringBuffer out, boolean flag) {

		String delimiter = values[0];
		int pos = 0;
		for (int i = 1; i < values.length; i++) {
			int found = format.indexOf(delimiter, pos);
			if (found < 0)
				break;
			out.append(format, pos, found).append(values[i]);
			pos = found + delimiter.length();
		}
		out.append(format.substring(pos));
	}

	/** Case-insensitive indexOf; -1 when pattern is not in s. */
	public static int searchStringCi(String s, String pattern) {
		for (int i = 0; i + pattern.length() <= s.length(); i++)
			if (s.regionMatches(true, i, pattern, 0, pattern.length()))
				return i;
		return -1;
	}

	/** Doubles each single quote, for use inside a quoted SQL literal; null stays null. */
	public static String turnSingleQuotesIntoConsecutiveSingleQuotes(String s) {
		return (s == null) ? null : s.replace("'", "''");
	}
}
