/*
 * Tests BaseSQL's rewriting of JDBC escape syntax, the token scanner beneath it, its error codes
 * and the select-list analysis used for result set emulation. Translator plays the part of a
 * driver's translator. Per escape type, it decides whether BaseSQL keeps an escape, rewrites it
 * itself, or passes it on. For calls, functions, timestamps and outer joins it produces its own
 * syntax.
 */
package macromedia.jdbc.base;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class BaseSQLTest {

	/** Translator in the form of the drivers' ones (the driver packages are built separately). */
	static class Translator extends BaseEscapeTranslator {
		boolean braceIsComment;

		/**
		 * The returned level decides who rewrites an escape. The test shows that 0 leaves the time
		 * escape as written, 1 lets BaseSQL write date and like-escape forms itself, and 2 hands
		 * every other type to the translate methods.
		 */
		public int getTranslationNeeded(int escapeType) {
			switch (escapeType) {
			case BaseEscape.TIME:
				return 0;
			case BaseEscape.DATE:
			case BaseEscape.ESCAPE:
				return 1;
			default:
				return 2;
			}
		}

		public String translateCallEscape(BaseCallEscape escape) {
			return "EXEC " + (escape.getEscapeType() == BaseEscape.CALL_FUNCTION ? "? = " : "")
					+ escape.getProcedureName() + " " + escape.getAllParameters();
		}

		public String translateFunctionEscape(BaseFunctionEscape escape) {
			// Only function type 11, the concat in the tests, is translated. Returning null leaves
			// the function to BaseSQL, as the ucase cases show.
			if (escape.getFunctionType() == 11)
				return "(" + escape.getParameter(1) + "||" + escape.getParameter(2) + ")";
			return null;
		}

		public String translateTimestampEscape(BaseTimestampEscape escape) {
			return "TS(" + escape.getDate() + "," + escape.getTime() + "," + escape.getSecondsFraction() + ")";
		}

		public void insertOuterJoinOperator(StringBuffer condition, int joinType) {
			// Inserts the operator right before the first equals sign, giving *= for join type
			// 1035 and += for any other.
			condition.insert(condition.indexOf("="), joinType == 1035 ? "*" : "+");
		}

		public boolean supportBraceAsCommentSymbol() {
			return braceIsComment;
		}
	}

	private static String format(String sql, BaseEscapeTranslator translator) throws SQLException {
		return new BaseSQL(sql, 4, '\'', true, translator, new BaseExceptions("Base")).getFormatted();
	}

	@Test
	void scannerKeepsEveryCharacterAndTypesTokens() {
		// The input mixes a string with a doubled quote, a quoted identifier with doubled quotes,
		// a line comment and a block comment each holding a question mark, a qualified name, a
		// two-char operator and a parameter. These cover the token types below.
		String sql = "select 'it''s',\"a \"\"b\"\"\" -- note ?\n/* ? */ from t.x where c>=? ;12";
		BaseSQLScanner scanner = new BaseSQLScanner();
		scanner.setup(sql, '\'', '"');
		StringBuilder text = new StringBuilder();
		StringBuilder types = new StringBuilder();
		BaseSQLToken token;
		// Type 6 ends the scan; joining every token value must rebuild the input exactly, so no
		// character is dropped.
		while ((token = scanner.getNextToken()).type != 6) {
			text.append(token.value);
			types.append(token.type).append(' ');
		}
		assertEquals(sql, text.toString());
		assertEquals("9 17 2 1 4 17 17 17 17 9 17 9 5 9 17 9 17 9 3 8 17 15 16 ", types.toString());

		// scanning goes on from a restored position
		scanner.setup(sql, '\'', '"');
		scanner.getNextToken();
		// Writing a saved scanPosition back re-scans from that point; after the first token the
		// next one is the space.
		int saved = scanner.scanPosition;
		scanner.getNextToken();
		scanner.scanPosition = saved;
		assertEquals(" ", scanner.getNextToken().value);
		assertEquals("'it''s'", scanner.getNextToken().value);
	}

	@Test
	void escapesFollowTheTranslationLevels() throws SQLException {
		Translator translator = new Translator();
		assertEquals("select (a||'x,y'), {fn ucase(b)} from t where d = '2005-01-02' and t = {t '10:11:12'}"
				+ " and ts = TS(2005-01-02,10:11:12,.123) and n like 'a!_' ESCAPE '!'",
				format("select {fn concat(a, 'x,y')}, {fn ucase(b)} from t where d = {d '2005-01-02'}"
						+ " and t = {t '10:11:12'} and ts = {ts '2005-01-02 10:11:12.123'} and n like 'a!_' {escape '!'}",
						translator));

		// The call escape with a return value becomes the translator's EXEC form, and the nested
		// concat is translated inside the argument list.
		BaseSQL call = new BaseSQL(" {? = call dbo.p(?, {fn concat(?, 'b')})}", 4, '\'', true, translator,
				new BaseExceptions("Base"));
		assertEquals(" EXEC ? = dbo.p ?, (?||'b')", call.getFormatted());
		// All three markers count, including the nested one. The text before marker 0 is " EXEC "
		// because that marker is the return value.
		assertEquals(3, call.getType());
		assertEquals(3, call.getParameterCount());
		assertEquals(" EXEC ", call.getStringPreceedingParameter(0));
		assertEquals(", (", call.getStringPreceedingParameter(2));
		// setParameter is zero-based: index 1 replaces the second marker, which is the first call
		// argument.
		call.setParameter(1, "@P2");
		assertEquals(" EXEC ? = dbo.p @P2, (?||'b')", call.getFormatted());

		// The outer-join escape becomes a comma list of tables. Each ON condition moves into WHERE
		// with the translator's operator, in reverse join order and ahead of the original WHERE
		// condition.
		assertEquals("select * from a x, b, c WHERE (b.k+=c.k) AND (x.id *= b.id) AND (x.v > 1) order by 1",
				format("select * from {oj a x LEFT OUTER JOIN b ON x.id = b.id RIGHT JOIN c ON b.k=c.k}"
						+ " WHERE x.v > 1 order by 1", translator));

		// without a driver translation a function stays an escape, unless braces are comments there
		translator.braceIsComment = true;
		BaseSQL comment = new BaseSQL("select {fn ucase(b)} {comment ?} from t", 4, '\'', true, translator,
				new BaseExceptions("Base"));
		// With braces as comments and no translation for ucase, only the fn wrapper is dropped,
		// and the ? inside the comment is not counted.
		assertEquals("select ucase(b) {comment ?} from t", comment.getFormatted());
		assertEquals(0, comment.getParameterCount());
	}

	@Test
	void escapeErrors() throws SQLException {
		// 6036 covers an unknown escape keyword, a date escape without a quoted literal and an
		// escape character longer than one; 6037 covers an escape whose brace never closes.
		SQLException syntax = assertThrows(SQLException.class, () -> format("select {xx 1} from t", new Translator()));
		assertEquals(6036, syntax.getErrorCode());
		assertEquals(6036, assertThrows(SQLException.class, () -> format("select {d 1} from t", new Translator())).getErrorCode());
		assertEquals(6036, assertThrows(SQLException.class, () -> format("select 1 where n like 'a' {escape 'ab'}", new Translator())).getErrorCode());
		assertEquals(6037, assertThrows(SQLException.class, () -> format("select {fn ucase(x) from t", new Translator())).getErrorCode());
	}

	@Test
	void selectListAnalysisForResultSetEmulation() throws SQLException {
		BaseSQL sql = new BaseSQL("select a.x, f(y, z) from tab a where b = ? order by 1", 4, '\'', true, null,
				new BaseExceptions("Base"));
		// true keeps the alias after the table name; false returns the name only.
		assertEquals("tab a", sql.getSingleTableFromSpecification(true));
		assertEquals("tab", sql.getSingleTableFromSpecification(false));
		assertEquals(2, sql.getSelectColumnSpecificationCount());
		// The only candidate in the select list is f(y, z), so the supplied name F is what makes
		// the aggregate check true.
		assertTrue(sql.hasOrderBy() && !sql.hasGroupBy() && sql.hasAggregateOrParameterInSelectList(new String[] {"F"}));
		sql.setParameter(0, ":v0");
		// Replacing zero-based column 1 with two expressions raises the count from two to three.
		sql.setSelectColumnSpecification(1, "f(y, z), ROWID");
		assertEquals("select a.x, f(y, z), ROWID from tab a where b = :v0 order by 1", sql.getFormatted());
		assertEquals(3, sql.getSelectColumnSpecificationCount());
		// Two tables in FROM give no single table, so the result is null.
		assertNull(new BaseSQL("select * from a, b", 4, '\'', true, null, null).getSingleTableFromSpecification(true));
	}
}
