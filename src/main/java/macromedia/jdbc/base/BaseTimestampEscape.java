/*
 * A {d 'yyyy-mm-dd'}, {t 'hh:mm:ss'} or {ts 'yyyy-mm-dd hh:mm:ss[.f...]'} escape.  The tree is
 * "{", keyword, literal, "}"; the parts of the literal are kept as written.  A part the literal
 * does not have is null.
 */
package macromedia.jdbc.base;

public class BaseTimestampEscape extends BaseEscape {
	private static String footprint="$Revision:   3.1.5.0  $";

	private String year, month, day, hour, minutes, seconds, fraction;

	public BaseTimestampEscape(BaseSQLTreeNode escapeRoot, BaseExceptions exceptions) {
		super(escapeRoot, exceptions);

		String literal = escapeRoot.leftMostChild().getRightSibling().getRightSibling().value;
		String text = literal.substring(1, literal.length() - 1).trim();
		int type = escapeRoot.type;
		String time = text;

		if (type != TIME) {
			int blank = text.indexOf(' ');
			String[] date = ((blank < 0) ? text : text.substring(0, blank)).split("-", -1);
			time = (blank < 0) ? "" : text.substring(blank + 1).trim();
			if (date.length == 3) {
				year = date[0];
				month = date[1];
				day = date[2];
			}
		}
		if (type != DATE) {
			int dot = time.indexOf('.');
			if (dot >= 0) {
				fraction = time.substring(dot);
				time = time.substring(0, dot);
			}
			String[] parts = time.split(":", -1);
			if (parts.length == 3) {
				hour = parts[0];
				minutes = parts[1];
				seconds = parts[2];
			}
		}
	}

	/** @return true when the literal has every part its escape type needs */
	boolean isComplete() {
		return (escapeRoot.type == TIME || year != null) && (escapeRoot.type == DATE || hour != null);
	}

	public String getYear() { return year; }
	public String getMonth() { return month; }
	public String getDay() { return day; }
	public String getHour() { return hour; }
	public String getMinutes() { return minutes; }
	public String getSeconds() { return seconds; }

	/** @return the fraction of a second with its leading '.', or null */
	public String getSecondsFraction() { return fraction; }

	public String getDate() {
		return (year == null) ? null : year + "-" + month + "-" + day;
	}

	public String getTime() {
		return (hour == null) ? null : hour + ":" + minutes + ":" + seconds;
	}

	public String getTimestamp() {
		if (year == null || hour == null)
			return null;
		return getDate() + " " + getTime() + ((fraction == null) ? "" : fraction);
	}
}
