/*
 * Translates JDBC escapes for Oracle: date, time and timestamp literals become TO_DATE and
 * TO_TIMESTAMP calls; functions, outer joins, calls and LIKE escapes take the generic form.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseEscape;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseTimestampEscape;

public class OracleEscapeTranslator extends BaseEscapeTranslator {

    public OracleEscapeTranslator(OracleImplConnection connection) {
    }

    public int getTranslationNeeded(int escapeType) {
        switch (escapeType) {
        case BaseEscape.DATE:
        case BaseEscape.TIME:
        case BaseEscape.TIMESTAMP:
            return 2;
        default:
            return 1;
        }
    }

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
