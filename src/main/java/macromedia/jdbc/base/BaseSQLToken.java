/*
 * One token of a SQL text: its type and the exact characters it covers.
 */
package macromedia.jdbc.base;

/**
 * Token produced by BaseSQLScanner.  Types: 1 comma, 2 string literal, 3 other character,
 * 4 quoted identifier, 5 period, 6 end of input, 7 equals, 8 parameter marker, 9 word,
 * 10 left paren, 11 right paren, 12 left brace, 13 right brace, 15 semicolon, 16 number,
 * 17 white space or comment.
 */
public class BaseSQLToken {
	private static String footprint="$Revision:   3.1.5.0  $";

	public int type;

	public String value;

	public BaseSQLToken(int type, String value) {
		this.type = type;
		this.value = value;
	}
}
