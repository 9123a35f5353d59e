/*
 * One SQL statement as the drivers see it: the original text, the text after JDBC escape
 * translation kept as a token list (parameter markers can be replaced one by one), and the
 * analyses the drivers ask for (statement type, clauses, select list, tables, column lists).
 * Built without SQL, it is the container of a statement batch; nextBatchStatement makes it
 * the next statement of the batch.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;
import java.util.ArrayList;

import macromedia.util.UtilVectorUnsynced;

/**
 * Escape translation: for every escape the translator's getTranslationNeeded gives 0 (keep the
 * escape as written), 1 (generic conversion here) or 2 (the translator's translate method).
 * Escapes are translated when requiredProcessing is not 0 and a translator is set.
 */
public class BaseSQL {
	private static String footprint="$Revision:   3.1.5.0  $";

	private String original;
	private int requiredProcessing;
	private char quotingChar;
	private boolean intoIsOptional;
	private BaseEscapeTranslator translator;
	private BaseExceptions exceptions;

	/** Tokens of the translated statement, without the end token. */
	private ArrayList tokens = new ArrayList();

	/** The statement is a call escape. */
	private boolean isCall;

	private ArrayList batch;
	private int batchCursor = -1;

	// state of escape translation
	private ArrayList escTokens;
	private int escPos;
	private ArrayList joinConditions;

	public BaseSQL(String sql, int requiredProcessing, char quotingChar, boolean intoIsOptional,
			BaseEscapeTranslator translator, BaseExceptions exceptions) throws SQLException {
		this(quotingChar, intoIsOptional, translator, exceptions);
		this.requiredProcessing = requiredProcessing;
		setSQL(sql);
	}

	public BaseSQL(String sql, BaseSQL copySettingsFrom) throws SQLException {
		this(sql, copySettingsFrom.requiredProcessing, copySettingsFrom.quotingChar, copySettingsFrom.intoIsOptional,
				copySettingsFrom.translator, copySettingsFrom.exceptions);
	}

	public BaseSQL(char quotingChar, boolean intoIsOptional, BaseEscapeTranslator translator, BaseExceptions exceptions) {
		this.quotingChar = quotingChar;
		this.intoIsOptional = intoIsOptional;
		this.translator = translator;
		this.exceptions = exceptions;
		batch = new ArrayList();
	}

	private void setSQL(String sql) throws SQLException {
		original = sql;
		isCall = false;
		String text = sql;
		if (translator != null && requiredProcessing != 0 && sql.indexOf('{') >= 0) {
			translator.setExceptions(exceptions);
			text = translateEscapes(sql);
		}
		tokenize(text);
	}

	private BaseSQLScanner newScanner(String sql) {
		BaseSQLScanner scanner = new BaseSQLScanner();
		scanner.setup(sql, quotingChar, '"');
		scanner.braceIsComment = translator != null && translator.supportBraceAsCommentSymbol();
		return scanner;
	}

	private void tokenize(String text) {
		BaseSQLScanner scanner = newScanner(text);
		tokens = new ArrayList();
		for (BaseSQLToken t = scanner.getNextToken(); t.type != 6; t = scanner.getNextToken())
			tokens.add(t);
	}

	static int escapeKeywordType(String word) {
		String[] words = {"t", "d", "ts", "fn", "oj", "call", "escape"};
		int[] types = {BaseEscape.TIME, BaseEscape.DATE, BaseEscape.TIMESTAMP, BaseEscape.FUNCTION,
				BaseEscape.OUTER_JOIN, BaseEscape.CALL_PROCEDURE, BaseEscape.ESCAPE};
		for (int i = 0; i < words.length; i++)
			if (words[i].equalsIgnoreCase(word))
				return types[i];
		return 0;
	}

	// ------------------------------------------------------------------
	// escape translation
	// ------------------------------------------------------------------

	private String translateEscapes(String sql) throws SQLException {
		BaseSQLScanner scanner = newScanner(sql);
		escTokens = new ArrayList();
		BaseSQLToken t;
		do
			escTokens.add(t = scanner.getNextToken());
		while (t.type != 6);
		escPos = 0;
		joinConditions = new ArrayList();

		ArrayList out = new ArrayList();
		translateUntil(out, true, false);
		String result = concat(out, 0, out.size());

		// outer join conditions go into the WHERE clauses, the last first so positions hold
		for (int i = joinConditions.size() - 2; i >= 0; i -= 2)
			result = addJoinConditions(result, ((Integer) joinConditions.get(i)).intValue(), (String) joinConditions.get(i + 1));
		escTokens = null;
		return result;
	}

	/** Copies tokens to dest up to the end or, inside an escape, up to its closing brace. */
	private void translateUntil(ArrayList dest, boolean topLevel, boolean inEscape) throws SQLException {
		for (;;) {
			BaseSQLToken t = (BaseSQLToken) escTokens.get(escPos);
			if (t.type == 6) {
				if (inEscape)
					throw exceptions.getException(6037);
				return;
			}
			if (t.type == 13 && inEscape)
				return;
			if (t.type == 12)
				translateEscape(dest, topLevel);
			else {
				dest.add(t);
				escPos++;
			}
		}
	}

	private void translateEscape(ArrayList dest, boolean topLevel) throws SQLException {
		int start = escPos++;
		ArrayList body = new ArrayList();
		translateUntil(body, false, true);
		escPos++;

		int type = 0;
		int i = skipBlanks(body, 0);
		int k = i;
		if (isType(body, i, 8)) {
			k = skipBlanks(body, skipBlanks(body, i + 1) + 1);
			if (isType(body, skipBlanks(body, i + 1), 7) && isWord(body, k, "call"))
				type = BaseEscape.CALL_FUNCTION;
		}
		else if (isType(body, i, 9))
			type = escapeKeywordType(tok(body, i).value);
		if (type == 0)
			throw syntaxError(start);

		String original = "{" + concat(body, 0, body.size()) + "}";
		int level = translator.getTranslationNeeded(type);
		BaseSQLTreeNode root = new BaseSQLTreeNode(type, "");
		root.addChild(leaf("{"));
		if (type == BaseEscape.CALL_FUNCTION) {
			root.addChild(leaf("?"));
			root.addChild(leaf("="));
		}
		root.addChild(leaf(tok(body, k).value));
		k++;
		String text = original;

		switch (type) {
		case BaseEscape.TIME:
		case BaseEscape.DATE:
		case BaseEscape.TIMESTAMP:
		case BaseEscape.ESCAPE:
			int lit = skipBlanks(body, k);
			if (!isType(body, lit, 2) || skipBlanks(body, lit + 1) != body.size())
				throw syntaxError(start);
			root.addChild(leaf(tok(body, lit).value));
			root.addChild(leaf("}"));
			if (type == BaseEscape.ESCAPE) {
				char escapeChar = new BaseEscapeEscape(root, exceptions).getEscapeCharacter();
				if (escapeChar == 0)
					throw syntaxError(start);
				if (level != 0)
					text = "ESCAPE '" + escapeChar + "'";
				break;
			}
			BaseTimestampEscape timestampEscape = new BaseTimestampEscape(root, exceptions);
			if (!timestampEscape.isComplete())
				throw syntaxError(start);
			if (level == 1)
				text = tok(body, lit).value;
			else if (level == 2)
				text = translator.translateTimestampEscape(timestampEscape);
			break;

		case BaseEscape.FUNCTION:
			int name = skipBlanks(body, k);
			if (!isType(body, name, 9))
				throw syntaxError(start);
			root.addChild(leaf(tok(body, name).value));
			int paren = skipBlanks(body, name + 1);
			if (isType(body, paren, 10))
				paren = skipBlanks(body, addParameters(root, body, paren, start));
			if (paren != body.size())
				throw syntaxError(start);
			root.addChild(leaf("}"));
			BaseFunctionEscape functionEscape = new BaseFunctionEscape(root, exceptions);
			if (level == 1)
				text = functionEscape.getFunctionText();
			else if (level == 2) {
				text = translator.translateFunctionEscape(functionEscape);
				// no driver translation: servers that read braces as comments get the plain call
				if (text == null)
					text = translator.supportBraceAsCommentSymbol() ? functionEscape.getFunctionText() : original;
			}
			break;

		case BaseEscape.CALL_PROCEDURE:
		case BaseEscape.CALL_FUNCTION:
			BaseSQLTreeNode procedure = new BaseSQLTreeNode(1040, "");
			int end = k;
			while (end < body.size() && !isType(body, end, 10))
				procedure.addChild(leaf(tok(body, end++)));
			root.addChild(procedure);
			if (concat(body, k, end).trim().length() == 0)
				throw syntaxError(start);
			if (end < body.size() && skipBlanks(body, addParameters(root, body, end, start)) != body.size())
				throw syntaxError(start);
			root.addChild(leaf("}"));
			if (topLevel && skipBlanks(dest, 0) == dest.size())
				isCall = true;
			BaseCallEscape callEscape = new BaseCallEscape(root, exceptions);
			if (level == 1)
				text = ((type == BaseEscape.CALL_FUNCTION) ? "? = call " : "call ") + callEscape.getProcedureName()
						+ "(" + callEscape.getAllParameters() + ")";
			else if (level == 2)
				text = translator.translateCallEscape(callEscape);
			break;

		case BaseEscape.OUTER_JOIN:
			if (level == 1)
				text = concat(body, k, body.size()).trim();
			else if (level == 2) {
				if (!topLevel)
					throw syntaxError(start);
				root.addChild(parseJoin(body, k, start));
				root.addChild(leaf("}"));
				text = translator.translateJoinEscapeFromClause(new BaseJoinEscape(root, exceptions));
				BaseJoinEscape joinEscape = new BaseJoinEscape(root, exceptions);
				if (text == null) {
					StringBuffer from = new StringBuffer();
					while (joinEscape.moveToNextTableReference()) {
						if (from.length() > 0)
							from.append(", ");
						from.append(joinEscape.getCurrentTableName());
						if (joinEscape.getCurrentCorrelationName() != null)
							from.append(' ').append(joinEscape.getCurrentCorrelationName());
					}
					text = from.toString();
				}
				StringBuffer conditions = new StringBuffer();
				joinEscape = new BaseJoinEscape(root, exceptions);
				while (joinEscape.moveToNextOuterJoin()) {
					StringBuffer condition = new StringBuffer(joinEscape.getCurrentSearchCondition());
					translator.insertOuterJoinOperator(condition, joinEscape.getCurrentJoinOperator());
					if (conditions.length() > 0)
						conditions.append(" AND ");
					conditions.append('(').append(condition).append(')');
				}
				joinConditions.add(Integer.valueOf(concat(dest, 0, dest.size()).length() + text.length()));
				joinConditions.add(conditions.toString());
			}
			break;
		}
		dest.add(new BaseSQLToken(3, text));
	}

	/**
	 * Adds "(", the parameters (1024) and commas (1019) and ")" of the list starting at the
	 * parenthesis body[i] to root.
	 *
	 * @return the index after the closing parenthesis
	 */
	private int addParameters(BaseSQLTreeNode root, ArrayList body, int i, int start) throws SQLException {
		root.addChild(leaf("("));
		BaseSQLTreeNode parameter = new BaseSQLTreeNode(1024, "");
		boolean empty = true;
		int depth = 0;
		for (i++; i < body.size(); i++) {
			BaseSQLToken t = tok(body, i);
			if (t.type == 11 && depth-- == 0) {
				if (!empty)
					root.addChild(parameter);
				root.addChild(leaf(")"));
				return i + 1;
			}
			if (t.type == 10)
				depth++;
			if (t.type == 1 && depth == 0) {
				root.addChild(parameter);
				root.addChild(new BaseSQLTreeNode(1019, ","));
				parameter = new BaseSQLTreeNode(1024, "");
			}
			else
				parameter.addChild(leaf(t));
			empty &= (t.type == 17);
		}
		throw syntaxError(start);
	}

	/**
	 * Builds the tree of "t0 LEFT OUTER JOIN t1 ON c1 RIGHT OUTER JOIN t2 ON c2 ...": join k is
	 * [t(k-1), operator, join k+1 or tk, "ON", ck (1038)], the shape BaseJoinEscape walks.
	 */
	private BaseSQLTreeNode parseJoin(ArrayList body, int i, int start) throws SQLException {
		ArrayList tables = new ArrayList();
		ArrayList operators = new ArrayList();
		ArrayList conditions = new ArrayList();
		int[] pos = {i};
		tables.add(parseTableReference(body, pos, start));
		for (;;) {
			int p = skipBlanks(body, pos[0]);
			if (p == body.size())
				break;
			int operator = joinOperator(body, p);
			if (operator == 0)
				throw syntaxError(start);
			operators.add(Integer.valueOf(operator));
			p = skipBlanks(body, p + 1);
			if (isWord(body, p, "outer"))
				p = skipBlanks(body, p + 1);
			if (!isWord(body, p, "join"))
				throw syntaxError(start);
			pos[0] = p + 1;
			tables.add(parseTableReference(body, pos, start));
			p = skipBlanks(body, pos[0]);
			if (!isWord(body, p, "on"))
				throw syntaxError(start);
			BaseSQLTreeNode condition = new BaseSQLTreeNode(1038, "");
			int depth = 0;
			for (p++; p < body.size(); p++) {
				depth += isType(body, p, 10) ? 1 : isType(body, p, 11) ? -1 : 0;
				if (depth == 0 && joinOperator(body, p) != 0)
					break;
				condition.addChild(leaf(tok(body, p)));
			}
			conditions.add(condition);
			pos[0] = p;
		}
		if (operators.isEmpty())
			throw syntaxError(start);
		BaseSQLTreeNode node = (BaseSQLTreeNode) tables.get(tables.size() - 1);
		for (int k = operators.size() - 1; k >= 0; k--) {
			BaseSQLTreeNode join = new BaseSQLTreeNode(((Integer) operators.get(k)).intValue(), "");
			join.addChild((BaseSQLTreeNode) tables.get(k));
			join.addChild(leaf("OUTER JOIN"));
			join.addChild(node);
			join.addChild(leaf("ON"));
			join.addChild((BaseSQLTreeNode) conditions.get(k));
			node = join;
		}
		return node;
	}

	/** @return the join node type when body[p] starts LEFT, RIGHT or FULL [OUTER] JOIN, else 0 */
	private int joinOperator(ArrayList body, int p) {
		int next = skipBlanks(body, p + 1);
		if (!isWord(body, next, "join") && !isWord(body, next, "outer"))
			return 0;
		return isWord(body, p, "left") ? 1035 : isWord(body, p, "right") ? 1036 : isWord(body, p, "full") ? 1037 : 0;
	}

	/** Table reference node (1023): the name (1040) and an optional correlation name. */
	private BaseSQLTreeNode parseTableReference(ArrayList body, int[] pos, int start) throws SQLException {
		int p = skipBlanks(body, pos[0]);
		int end = nameEnd(body, p);
		if (end == p)
			throw syntaxError(start);
		BaseSQLTreeNode table = new BaseSQLTreeNode(1023, "");
		BaseSQLTreeNode name = table.addChild(new BaseSQLTreeNode(1040, ""));
		for (; p < end; p++)
			name.addChild(leaf(tok(body, p)));
		p = skipBlanks(body, end);
		if (isWord(body, p, "as"))
			p = skipBlanks(body, p + 1);
		if (isType(body, p, 9) && !isWord(body, p, "on") && joinOperator(body, p) == 0) {
			table.addChild(leaf(tok(body, p).value));
			end = p + 1;
		}
		pos[0] = end;
		return table;
	}

	/** Puts the outer join conditions into the WHERE clause of the statement part at pos. */
	private String addJoinConditions(String sql, int pos, String conditions) {
		BaseSQLScanner scanner = newScanner(sql);
		scanner.scanPosition = pos;
		int where = -1;
		int end;
		int depth = 0;
		for (;;) {
			end = scanner.scanPosition;
			BaseSQLToken t = scanner.getNextToken();
			if (t.type == 6 || (t.type == 11 && depth-- == 0) || (depth == 0 && (t.type == 15 || isClauseEnd(t))))
				break;
			if (t.type == 10)
				depth++;
			if (depth == 0 && where < 0 && t.type == 9 && t.value.equalsIgnoreCase("where"))
				where = scanner.scanPosition;
		}
		String tail = (end < sql.length()) ? " " + sql.substring(end) : "";
		if (where < 0)
			return sql.substring(0, end).replaceFirst("\\s+$", "") + " WHERE " + conditions + tail;
		return sql.substring(0, where) + " " + conditions + " AND (" + sql.substring(where, end).trim() + ")" + tail;
	}

	private static boolean isClauseEnd(BaseSQLToken t) {
		String[] words = {"group", "having", "order", "union", "intersect", "except", "minus", "for"};
		for (int i = 0; t.type == 9 && i < words.length; i++)
			if (words[i].equalsIgnoreCase(t.value))
				return true;
		return false;
	}

	private SQLException syntaxError(int escToken) {
		int offset = concat(escTokens, 0, escToken).length();
		int line = 0;
		int column = offset;
		for (int i = original.indexOf('\n'); i >= 0 && i < offset; i = original.indexOf('\n', i + 1)) {
			line++;
			column = offset - i - 1;
		}
		return exceptions.getException(6036, new String[] {String.valueOf(offset), String.valueOf(line), String.valueOf(column)}, "42000");
	}

	private static BaseSQLTreeNode leaf(String value) {
		return new BaseSQLTreeNode(1039, value);
	}

	/** Leaf for a token; white space becomes one blank. */
	private static BaseSQLTreeNode leaf(BaseSQLToken t) {
		return leaf((t.type == 17 && t.value.trim().length() == 0) ? " " : t.value);
	}

	// ------------------------------------------------------------------
	// token helpers (on escape bodies and on the statement's tokens)
	// ------------------------------------------------------------------

	private static BaseSQLToken tok(ArrayList list, int i) {
		return (BaseSQLToken) list.get(i);
	}

	private static boolean isType(ArrayList list, int i, int type) {
		return i < list.size() && tok(list, i).type == type;
	}

	private static boolean isWord(ArrayList list, int i, String word) {
		return isType(list, i, 9) && tok(list, i).value.equalsIgnoreCase(word);
	}

	private static int skipBlanks(ArrayList list, int i) {
		while (isType(list, i, 17))
			i++;
		return i;
	}

	private static String concat(ArrayList list, int from, int to) {
		StringBuffer sb = new StringBuffer();
		for (int i = from; i < to; i++)
			sb.append(tok(list, i).value);
		return sb.toString();
	}

	/** @return the index after a name of words, quoted identifiers and periods starting at p */
	private static int nameEnd(ArrayList list, int p) {
		if (!isType(list, p, 9) && !isType(list, p, 4))
			return p;
		while (isType(list, p, 9) || isType(list, p, 4) || isType(list, p, 5))
			p++;
		return p;
	}

	/** @return the index of the first of the words at parenthesis depth 0 from i in this statement, or -1 */
	private int findTopLevel(int i, String[] words) {
		int depth = 0;
		for (; i < tokens.size(); i++) {
			BaseSQLToken t = tok(tokens, i);
			if (t.type == 10)
				depth++;
			else if (t.type == 11 && depth-- == 0)
				return -1;
			else if (depth == 0 && t.type == 15)
				return -1;
			else if (depth == 0 && t.type == 9)
				for (int w = 0; w < words.length; w++)
					if (words[w].equalsIgnoreCase(t.value))
						return i;
		}
		return -1;
	}

	private boolean hasTopLevel(String word, String nextWord) {
		for (int i = findTopLevel(0, new String[] {word}); i >= 0; i = findTopLevel(i + 1, new String[] {word}))
			if (nextWord == null || isWord(tokens, skipBlanks(tokens, i + 1), nextWord))
				return true;
		return false;
	}

	/** @return the {start, end} ranges of the items between top-level commas in [from, to), without outer blanks */
	private ArrayList split(int from, int to) {
		ArrayList items = new ArrayList();
		int depth = 0;
		int itemStart = from;
		for (int i = from; i <= to; i++) {
			if (i == to || (depth == 0 && isType(tokens, i, 1))) {
				int s = skipBlanks(tokens, itemStart);
				int e = i;
				while (e > s && isType(tokens, e - 1, 17))
					e--;
				items.add(new int[] {s, e});
				itemStart = i + 1;
			}
			else if (isType(tokens, i, 10))
				depth++;
			else if (isType(tokens, i, 11))
				depth--;
		}
		return items;
	}

	/** @return the index of the parenthesis closing the one at i */
	private int closingParen(int i) {
		int depth = 0;
		for (; i < tokens.size(); i++) {
			depth += isType(tokens, i, 10) ? 1 : isType(tokens, i, 11) ? -1 : 0;
			if (depth == 0)
				break;
		}
		return i;
	}

	private UtilVectorUnsynced toVector(int[] range) {
		UtilVectorUnsynced v = new UtilVectorUnsynced();
		for (int i = range[0]; i < range[1]; i++)
			v.addElement(tok(tokens, i).value);
		return v;
	}

	/** Replaces the tokens in range by text and scans the statement again, keeping parameter values. */
	private void replace(int[] range, String text) {
		ArrayList m = markers();
		String[] values = new String[m.size()];
		for (int i = 0; i < values.length; i++) {
			BaseSQLToken marker = tok(tokens, ((Integer) m.get(i)).intValue());
			values[i] = marker.value;
			marker.value = "?";
		}
		tokenize(concat(tokens, 0, range[0]) + text + concat(tokens, range[1], tokens.size()));
		m = markers();
		for (int i = 0; m.size() == values.length && i < values.length; i++)
			tok(tokens, ((Integer) m.get(i)).intValue()).value = values[i];
	}

	private ArrayList markers() {
		ArrayList m = new ArrayList();
		for (int i = 0; i < tokens.size(); i++)
			if (isType(tokens, i, 8))
				m.add(Integer.valueOf(i));
		return m;
	}

	// ------------------------------------------------------------------
	// text and parameters
	// ------------------------------------------------------------------

	public String getOriginal() {
		return original;
	}

	/** @return the translated statement with the parameter texts set so far */
	public String getFormatted() {
		return concat(tokens, 0, tokens.size());
	}

	public int getParameterCount() {
		return markers().size();
	}

	/** Replaces the text of the parameter marker at the 0-based index. */
	public void setParameter(int index, String text) {
		tok(tokens, ((Integer) markers().get(index)).intValue()).value = text;
	}

	/** @return the text between the previous parameter marker (or the start) and the one at the 0-based index */
	public String getStringPreceedingParameter(int index) {
		ArrayList m = markers();
		if (index < 0 || index >= m.size())
			return null;
		int from = (index == 0) ? 0 : ((Integer) m.get(index - 1)).intValue() + 1;
		return concat(tokens, from, ((Integer) m.get(index)).intValue());
	}

	/** @return the number of non-empty statements between semicolons */
	public int getStatementCount() {
		int count = 0;
		boolean empty = true;
		for (int i = 0; i <= tokens.size(); i++) {
			if (i == tokens.size() || isType(tokens, i, 15)) {
				if (!empty)
					count++;
				empty = true;
			}
			else if (!isType(tokens, i, 17))
				empty = false;
		}
		return count;
	}

	// ------------------------------------------------------------------
	// statement analysis
	// ------------------------------------------------------------------

	private int verbIndex() {
		int i = 0;
		while (isType(tokens, i, 17) || isType(tokens, i, 10))
			i++;
		return isType(tokens, i, 9) ? i : tokens.size();
	}

	/** @return the first word of the statement, or "" */
	public String getVerb() {
		int i = verbIndex();
		return (i < tokens.size()) ? tok(tokens, i).value : "";
	}

	/** @return 1 select, 2 create table, 3 call escape, 4 insert, 5 update, 6 delete, 0 other */
	public int getType() {
		if (isCall)
			return 3;
		String verb = getVerb();
		if (verb.equalsIgnoreCase("select"))
			return 1;
		if (verb.equalsIgnoreCase("create") && isWord(tokens, skipBlanks(tokens, verbIndex() + 1), "table"))
			return 2;
		if (verb.equalsIgnoreCase("insert"))
			return 4;
		if (verb.equalsIgnoreCase("update"))
			return 5;
		if (verb.equalsIgnoreCase("delete"))
			return 6;
		return 0;
	}

	public boolean hasWhereClause() {
		return hasTopLevel("where", null);
	}

	public boolean hasForUpdate() {
		return hasTopLevel("for", "update");
	}

	public boolean hasForReadOnly() {
		return hasTopLevel("for", "read");
	}

	public boolean hasGroupBy() {
		return hasTopLevel("group", "by");
	}

	public boolean hasHaving() {
		return hasTopLevel("having", null);
	}

	public boolean hasOrderBy() {
		return hasTopLevel("order", "by");
	}

	public boolean hasSetOperation() {
		return hasTopLevel("union", null) || hasTopLevel("intersect", null) || hasTopLevel("except", null)
				|| hasTopLevel("minus", null);
	}

	public boolean hasSelectDistinct() {
		int i = skipBlanks(tokens, verbIndex() + 1);
		return getType() == 1 && (isWord(tokens, i, "distinct") || isWord(tokens, i, "unique"));
	}

	/** @return true when the select list has a parameter marker or a call of one of the functions */
	public boolean hasAggregateOrParameterInSelectList(String[] aggregateFunctions) {
		int[] range = selectListRange();
		for (int i = (range == null) ? 0 : range[0]; range != null && i < range[1]; i++) {
			if (isType(tokens, i, 8))
				return true;
			for (int f = 0; aggregateFunctions != null && f < aggregateFunctions.length; f++)
				if (isWord(tokens, i, aggregateFunctions[f]) && isType(tokens, skipBlanks(tokens, i + 1), 10))
					return true;
		}
		return false;
	}

	public boolean isStatementSuitableForAutoGeneratedKeys() {
		return getType() == 4 && getStatementCount() == 1;
	}

	/** @return the tokens of the select list, without DISTINCT or ALL, up to FROM or INTO */
	private int[] selectListRange() {
		if (getType() != 1)
			return null;
		int start = skipBlanks(tokens, verbIndex() + 1);
		if (isWord(tokens, start, "distinct") || isWord(tokens, start, "all") || isWord(tokens, start, "unique"))
			start = skipBlanks(tokens, start + 1);
		int end = findTopLevel(start, new String[] {"from", "into"});
		if (end < 0)
			return null;
		while (end > start && isType(tokens, end - 1, 17))
			end--;
		return new int[] {start, end};
	}

	/** @return the table of a FROM clause that names exactly one table, with its correlation name if asked */
	public String getSingleTableFromSpecification(boolean withCorrelationName) {
		if (getType() != 1)
			return null;
		int from = findTopLevel(0, new String[] {"from"});
		if (from < 0)
			return null;
		int p = skipBlanks(tokens, from + 1);
		int end = nameEnd(tokens, p);
		if (end == p)
			return null;
		String table = concat(tokens, p, end);
		p = skipBlanks(tokens, end);
		if (isWord(tokens, p, "as"))
			p = skipBlanks(tokens, p + 1);
		if (isType(tokens, p, 9) && !isClauseEnd(tok(tokens, p)) && !isWord(tokens, p, "where")) {
			if (withCorrelationName)
				table += " " + tok(tokens, p).value;
			p = skipBlanks(tokens, p + 1);
		}
		if (p == tokens.size() || isType(tokens, p, 15) || isType(tokens, p, 11) || isWord(tokens, p, "where")
				|| isClauseEnd(tok(tokens, p)))
			return table;
		return null;
	}

	public String getSingleTableFromSpecification() {
		return getSingleTableFromSpecification(false);
	}

	public String getSelectList() {
		int[] range = selectListRange();
		return (range == null) ? null : concat(tokens, range[0], range[1]);
	}

	public void replaceSelectListWithString(String selectList) {
		int[] range = selectListRange();
		if (range != null)
			replace(range, selectList);
	}

	private ArrayList selectItems() {
		int[] range = selectListRange();
		return (range == null) ? new ArrayList() : split(range[0], range[1]);
	}

	public int getSelectColumnSpecificationCount() {
		return selectItems().size();
	}

	/** @return the token texts of the select list item at the 0-based index */
	public UtilVectorUnsynced getSelectColumnSpecification(int index) {
		return toVector((int[]) selectItems().get(index));
	}

	public boolean selectColumnSpecificationContainsValue(UtilVectorUnsynced specification, String value) {
		for (int i = 0; i < specification.size(); i++)
			if (((String) specification.elementAt(i)).trim().equalsIgnoreCase(value))
				return true;
		return false;
	}

	public void setSelectColumnSpecification(int index, String specification) {
		replace((int[]) selectItems().get(index), specification);
	}

	/** @return the items of the column list of CREATE TABLE */
	private ArrayList createTableItems() {
		if (getType() != 2)
			return new ArrayList();
		int open = verbIndex();
		while (open < tokens.size() && !isType(tokens, open, 10))
			open++;
		return (open == tokens.size()) ? new ArrayList() : split(open + 1, closingParen(open));
	}

	public int getCreateTableColumnSpecificationCount() {
		return createTableItems().size();
	}

	/** @return the token texts of the column specification at the 0-based index, or null if it is empty */
	public UtilVectorUnsynced getCreateTableColumnSpecification(int index) {
		int[] range = (int[]) createTableItems().get(index);
		return (range[0] == range[1]) ? null : toVector(range);
	}

	public void setCreateTableColumnSpecification(int index, String specification) {
		replace((int[]) createTableItems().get(index), specification);
	}

	/** @return the index of the table name of INSERT, UPDATE or DELETE, or -1 */
	private int updateTableIndex() {
		int type = getType();
		int p = skipBlanks(tokens, verbIndex() + 1);
		if (type == 4 && isWord(tokens, p, "into"))
			p = skipBlanks(tokens, p + 1);
		else if (type == 4 && !intoIsOptional)
			return -1;
		if (type == 6 && isWord(tokens, p, "from"))
			p = skipBlanks(tokens, p + 1);
		return (type >= 4 && type <= 6 && nameEnd(tokens, p) > p) ? p : -1;
	}

	/** @return the table that an INSERT, UPDATE or DELETE changes, or null */
	public String getUpdateTableSpecification() {
		int p = updateTableIndex();
		return (p < 0) ? null : concat(tokens, p, nameEnd(tokens, p));
	}

	/** @return the column the parameter with the 1-based index is assigned to (its 1-based place when an INSERT names no columns), or null */
	public String getUpdateColumnSpecification(int parameter) {
		ArrayList m = markers();
		int p = updateTableIndex();
		if (p < 0 || parameter < 1 || parameter > m.size())
			return null;
		int marker = ((Integer) m.get(parameter - 1)).intValue();
		p = skipBlanks(tokens, nameEnd(tokens, p));
		if (getType() == 5) {
			int set = findTopLevel(p, new String[] {"set"});
			int where = findTopLevel(p, new String[] {"where"});
			ArrayList items = (set < 0) ? new ArrayList() : split(set + 1, (where < 0) ? tokens.size() : where);
			for (int i = 0; i < items.size(); i++) {
				int[] item = (int[]) items.get(i);
				int equals = item[0];
				while (equals < item[1] && !isType(tokens, equals, 7))
					equals++;
				if (marker > equals && marker < item[1])
					return concat(tokens, item[0], equals).trim();
			}
		}
		else if (getType() == 4) {
			boolean named = isType(tokens, p, 10);
			ArrayList columns = named ? split(p + 1, closingParen(p)) : null;
			int values = named ? skipBlanks(tokens, closingParen(p) + 1) : p;
			if (isWord(tokens, values, "values") && isType(tokens, values = skipBlanks(tokens, values + 1), 10)) {
				ArrayList items = split(values + 1, closingParen(values));
				for (int i = 0; i < items.size() && (!named || i < columns.size()); i++)
					if (marker >= ((int[]) items.get(i))[0] && marker < ((int[]) items.get(i))[1])
						return named ? concat(tokens, ((int[]) columns.get(i))[0], ((int[]) columns.get(i))[1]) : String.valueOf(i + 1);
			}
		}
		return null;
	}

	/** Puts the token texts of each element of the first top-level parenthesized list into list. */
	public int getFirstTopLevelParenExpListCount(UtilVectorUnsynced list) {
		int open = 0;
		while (open < tokens.size() && !isType(tokens, open, 10))
			open++;
		if (open == tokens.size())
			return 0;
		ArrayList items = split(open + 1, closingParen(open));
		if (items.size() == 1 && ((int[]) items.get(0))[0] == ((int[]) items.get(0))[1])
			return 0;
		for (int i = 0; i < items.size(); i++)
			list.addElement(toVector((int[]) items.get(i)));
		return items.size();
	}

	public UtilVectorUnsynced getFirstTopLevelParenExpListElement(UtilVectorUnsynced list, int index) {
		return (index < list.size()) ? (UtilVectorUnsynced) list.elementAt(index) : null;
	}

	// ------------------------------------------------------------------
	// batch
	// ------------------------------------------------------------------

	public void setEscapeTranslator(BaseEscapeTranslator translator) {
		this.translator = translator;
	}

	public void addToBatch(String sql, int requiredProcessing) throws SQLException {
		batch.add(new BaseSQL(sql, requiredProcessing, quotingChar, intoIsOptional, translator, exceptions));
	}

	public int batchSize() {
		return batch.size();
	}

	/** Makes this object the next statement of the batch; after the last it starts again. */
	public void nextBatchStatement() {
		batchCursor = (batchCursor + 1) % batch.size();
		BaseSQL entry = (BaseSQL) batch.get(batchCursor);
		original = entry.original;
		requiredProcessing = entry.requiredProcessing;
		tokens = entry.tokens;
		isCall = entry.isCall;
	}

	public void clearBatch() {
		batch.clear();
		batchCursor = -1;
	}
}
