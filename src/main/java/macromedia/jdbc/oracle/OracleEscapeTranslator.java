/*
 * Translates JDBC escapes for Oracle: date, time and timestamp literals become TO_DATE and
 * TO_TIMESTAMP calls; the functions OracleImplDatabaseMetaData lists become Oracle's own, any
 * other function passes through as written; outer joins, calls and LIKE escapes take the generic
 * form.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseEscape;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseFunctionEscape;
import macromedia.jdbc.base.BaseTimestampEscape;

public class OracleEscapeTranslator extends BaseEscapeTranslator {

    public OracleEscapeTranslator(OracleImplConnection connection) {
    }

    /**
     * Only date, time, timestamp and function escapes get 2, which marks them for this class's own
     * translate methods. Every other escape type gets 1.
     */
    public int getTranslationNeeded(int escapeType) {
        switch (escapeType) {
        case BaseEscape.DATE:
        case BaseEscape.TIME:
        case BaseEscape.TIMESTAMP:
        case BaseEscape.FUNCTION:
            return 2;
        default:
            return 1;
        }
    }

    /**
     * Arguments are pasted in as SQL text and are not evaluated. Extra parentheses around
     * parameters and results keep operator precedence: for example, {fn BIT_LENGTH(a||b)} becomes
     * (LENGTHB(a||b)*8).
     */
    public String translateFunctionEscape(BaseFunctionEscape escape) throws SQLException {
        String all = escape.getAllParameters();
        StringBuffer p1 = escape.getParameter(1), p2 = escape.getParameter(2);
        switch (escape.getFunctionType()) {
        case 6: // BIT_LENGTH
            return "(LENGTHB(" + all + ")*8)";
        case 7: // CEILING
            return "CEIL(" + all + ")";
        case 8: // CHAR
            return "CHR(" + all + ")";
        case 14: // COT
            return "(1/TAN(" + all + "))";
        case 15: // CURDATE
            // TRUNC cuts the time of day off SYSDATE, leaving midnight of the current day.
            return "TRUNC(SYSDATE)";
        case 16: // CURRENT_DATE
        case 18: // CURRENT_TIMESTAMP
        case 69: // USER
            // The escape's own function name is upper-cased. Parentheses are added only when the
            // escape had arguments, so {fn current_date()} becomes CURRENT_DATE.
            return escape.getFunctionTypeText().toUpperCase() + (escape.getParameterCount() == 0 ? "" : "(" + all + ")");
        case 21: // DAYNAME
            return "TO_CHAR(" + all + ",'fmDay')";
        case 22: // DAYOFMONTH
            return datePart(all, "DD");
        case 23: // DAYOFWEEK
            return datePart(all, "D");
        case 24: // DAYOFYEAR
            return datePart(all, "DDD");
        case 30: // HOUR
            return datePart(all, "HH24");
        case 31: // IFNULL
            return "NVL(" + all + ")";
        case 32: // INSERT(s, start, length, t)
            // Parameter 4 replaces length characters starting at start. For example,
            // INSERT('abcdef',2,3,'XY') gives
            // SUBSTR('abcdef',1,(2)-1)||'XY'||SUBSTR('abcdef',(2)+(3)), which is 'a'||'XY'||'ef' =
            // 'aXYef'.
            return "(SUBSTR(" + p1 + ",1,(" + p2 + ")-1)||" + escape.getParameter(4) + "||SUBSTR(" + p1 + ",(" + p2
                    + ")+(" + escape.getParameter(3) + ")))";
        case 33: // LCASE
            return "LOWER(" + all + ")";
        case 34: // LEFT
            return "SUBSTR(" + p1 + ",1," + p2 + ")";
        case 36: // LOCATE(t, s[, start])
            // INSTR takes the searched string first, so the first two arguments swap places. The
            // optional start position stays third.
            return "INSTR(" + p2 + "," + p1 + (escape.getParameterCount() > 2 ? "," + escape.getParameter(3) : "") + ")";
        case 37: // LOG
            return "LN(" + all + ")";
        case 38: // LOG10
            // Oracle's LOG takes the base first.
            return "LOG(10," + all + ")";
        case 40: // MINUTE
            return datePart(all, "MI");
        case 42: // MONTH
            return datePart(all, "MM");
        case 43: // MONTHNAME
            return "TO_CHAR(" + all + ",'fmMonth')";
        case 44: // NOW
            return "SYSDATE";
        case 45: // OCTET_LENGTH
            return "LENGTHB(" + all + ")";
        case 46: // PI
            // ACOS(-1) is pi.
            return "ACOS(-1)";
        case 49: // QUARTER
            return datePart(all, "Q");
        case 52: // REPEAT
            // RPAD fills p1 with copies of itself up to count times its length: REPEAT('ab',3)
            // becomes RPAD('ab',2*3,'ab') = 'ababab'.
            return "RPAD(" + p1 + ",LENGTH(" + p1 + ")*(" + p2 + ")," + p1 + ")";
        case 54: // RIGHT
            // RIGHT('abcdef',2) starts at 6-2+1 = 5 and gives 'ef'. GREATEST keeps the start at 1
            // when the count exceeds the length, so the whole string comes back.
            return "SUBSTR(" + p1 + ",GREATEST(LENGTH(" + p1 + ")-(" + p2 + ")+1,1))";
        case 57: // SECOND
            return datePart(all, "SS");
        case 61: // SPACE
            // RPAD pads a single space out to the requested length.
            return "RPAD(' '," + all + ")";
        case 63: // SUBSTRING
            return "SUBSTR(" + all + ")";
        case 67: // TRUNCATE
            return "TRUNC(" + all + ")";
        case 68: // UCASE
            return "UPPER(" + all + ")";
        case 70: // WEEK
            return datePart(all, "WW");
        case 71: // YEAR
            return datePart(all, "YYYY");
        default:
            // Functions with no case here pass through exactly as written.
            return escape.getFunctionText();
        }
    }

    /**
     * Builds a numeric date part from a format mask: datePart("d","MM") gives
     * TO_NUMBER(TO_CHAR(d,'MM')).
     */
    private static String datePart(String date, String format) {
        return "TO_NUMBER(TO_CHAR(" + date + ",'" + format + "'))";
    }

    /**
     * The timestamp is checked first, then the date. Only when both are null is the time used.
     */
    public String translateTimestampEscape(BaseTimestampEscape escape) throws SQLException {
        if (escape.getTimestamp() != null) {
            return "TO_TIMESTAMP('" + escape.getTimestamp() + "','YYYY-MM-DD HH24:MI:SS.FF')";
        }
        if (escape.getDate() != null) {
            return "TO_DATE('" + escape.getDate() + "','YYYY-MM-DD')";
        }
        return "TO_DATE('" + escape.getTime() + "','HH24:MI:SS')";
    }
}
