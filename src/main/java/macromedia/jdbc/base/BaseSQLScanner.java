/*
 * Splits SQL text into tokens without losing a character: white space and comments are tokens of
 * their own, and an unterminated literal or comment runs to the end of the text. Scanning goes on
 * from scanPosition, which callers may save and restore to read tokens again.
 */
package macromedia.jdbc.base;

/**
 * Lexical scanner for SQL.  See BaseSQLToken for the token types.
 */
public class BaseSQLScanner {
	private static String footprint="$Revision:   3.1.5.0  $";

	/** Offset of the next character to scan. */
	public int scanPosition;

	private String sql;

	private char literalQuote;

	private char identQuote;

	/** Set by BaseSQL when the server reads a brace that starts no escape as a comment. */
	boolean braceIsComment;

	public void setup(String sql, char literalQuote, char identQuote) {
		this.sql = sql;
		this.literalQuote = literalQuote;
		this.identQuote = identQuote;
		scanPosition = 0;
	}

	public BaseSQLToken getNextToken() {
		int start = scanPosition;
		int len = sql.length();

		if (start >= len)
			return new BaseSQLToken(6, "");

		char c = sql.charAt(start);
		int end = start + 1;
		int type;

		if (Character.isWhitespace(c)) {
			while (end < len && Character.isWhitespace(sql.charAt(end)))
				end++;
			type = 17;
		}
		else if (c == '-' && sql.startsWith("-", end)) {
			// a line comment keeps its line end
			end = sql.indexOf('\n', end);
			end = (end < 0) ? len : end + 1;
			type = 17;
		}
		else if (c == '/' && sql.startsWith("*", end)) {
			end = sql.indexOf("*/", end + 1);
			end = (end < 0) ? len : end + 2;
			type = 17;
		}
		else if (c == literalQuote || c == identQuote) {
			// a doubled quote stays inside the literal
			for (;;) {
				end = sql.indexOf(c, end);
				if (end < 0) {
					end = len;
					break;
				}
				end++;
				if (end >= len || sql.charAt(end) != c)
					break;
				end++;
			}
			type = (c == literalQuote) ? 2 : 4;
		}
		else if (Character.isDigit(c) || (c == '.' && end < len && Character.isDigit(sql.charAt(end)))) {
			while (end < len && (Character.isDigit(sql.charAt(end)) || sql.charAt(end) == '.'))
				end++;
			if (end < len && (sql.charAt(end) == 'e' || sql.charAt(end) == 'E')) {
				int exp = end + 1;
				if (exp < len && (sql.charAt(exp) == '+' || sql.charAt(exp) == '-'))
					exp++;
				if (exp < len && Character.isDigit(sql.charAt(exp))) {
					end = exp;
					while (end < len && Character.isDigit(sql.charAt(end)))
						end++;
				}
			}
			type = 16;
		}
		else if (isWordChar(c)) {
			while (end < len && (isWordChar(sql.charAt(end)) || Character.isDigit(sql.charAt(end))))
				end++;
			type = 9;
		}
		else if (c == '{' && braceIsComment && !startsEscape(end)) {
			end = sql.indexOf('}', end);
			end = (end < 0) ? len : end + 1;
			type = 17;
		}
		else {
			switch (c) {
			case ',': type = 1; break;
			case '.': type = 5; break;
			case '=': type = 7; break;
			case '?': type = 8; break;
			case '(': type = 10; break;
			case ')': type = 11; break;
			case '{': type = 12; break;
			case '}': type = 13; break;
			case ';': type = 15; break;
			default:
				// two-character comparison operators stay one token
				if (end < len && "<>!".indexOf(c) >= 0 && "=>".indexOf(sql.charAt(end)) >= 0)
					end++;
				type = 3;
			}
		}

		scanPosition = end;
		return new BaseSQLToken(type, sql.substring(start, end));
	}

	private static boolean isWordChar(char c) {
		return Character.isLetter(c) || c == '_' || c == '@' || c == '#' || c == '$';
	}

	/** @return true when the word after a brace at pos - 1 is a JDBC escape keyword */
	private boolean startsEscape(int pos) {
		int len = sql.length();
		while (pos < len && Character.isWhitespace(sql.charAt(pos)))
			pos++;
		if (pos < len && sql.charAt(pos) == '?')
			return true;
		int end = pos;
		while (end < len && Character.isLetter(sql.charAt(end)))
			end++;
		return BaseSQL.escapeKeywordType(sql.substring(pos, end)) != 0;
	}
}
