package macromedia.jdbc.db2;

import java.util.StringTokenizer;

import macromedia.jdbc.base.BaseCallEscape;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseFunctionEscape;
import macromedia.jdbc.base.BaseTimestampEscape;
import macromedia.util.UtilDebug;
import macromedia.util.UtilStringFunctions;

public class DB2EscapeTranslator extends BaseEscapeTranslator {
    private static String footprint = "$Revision:   3.19.1.0  $";

    /**
     * String representing a parameter marker in a SQL statement.
     */
    public static final String PARAM = "?";

    public static final String COMMA = ",";

    private DB2ImplConnection implConn = null;

    public DB2EscapeTranslator(DB2ImplConnection implc) {
        implConn = implc;
    }

    /**
     * Takes a SQLFunction escape clause as stored in a BaseFunctionEscape
     * object and translates it to a valid SQL statement
     * 
     * @param escape
     *            FunctionEscape object containing the function information
     * @return String containing the proper SQL statement
     */
    public String translateFunctionEscape(BaseFunctionEscape escape) {
        String functionString = null;

        switch (escape.getFunctionType()) {
        case 5:
            functionString = "ATAN2("
                    + escape.getParameter(2).toString() + COMMA
                    + escape.getParameter(1).toString() + ")";
            break;
        case 8:
            if (implConn.comm.serverOS == 8) {
                functionString = escape.getFunctionText();
            } else {
                functionString = "CHR(" + escape.getAllParameters() + ")";
            }
            break;
        case 15:
        case 16:
            functionString = "DATE(CURRENT DATE)";
            break;
        case 17:
        case 19:
            functionString = "TIME(CURRENT TIME)";
            break;
        case 18:
        case 44:
            functionString = "TIMESTAMP(CURRENT TIMESTAMP)";
            break;
        case 28:
            String extractString = escape.getParameter(1).toString();

            // "<field> FROM <source>": skip the middle token
            StringTokenizer st = new StringTokenizer(extractString, " ");
            String field = st.nextToken();
            st.nextToken();
            String source = st.nextToken();

            functionString = field + "(" + source + ")";

            break;
        case 31:
            functionString = "COALESCE (" + escape.getAllParameters() + ")";
            break;
        case 34:
            if (implConn.comm.serverOS == 8) {
                StringBuffer leftStr = new StringBuffer("SUBSTR(");

                leftStr.append(escape.getParameter(1).toString());
                leftStr.append(", 1, ")
                        .append(escape.getParameter(2).toString());

                leftStr.append(')');
                functionString = leftStr.toString();
            }
            break;
        case 35:
            functionString = "LENGTH(RTRIM(" + escape.getAllParameters() + "))";
            break;
        case 47:
            functionString = "POSSTR(" + escape.getAllParameters() + ")";
            break;
        case 54:
            if (implConn.comm.serverOS == 8) {
                StringBuffer rightStr = new StringBuffer("SUBSTR(");

                rightStr.append(escape.getParameter(1).toString())
                        .append(", LENGTH(").append(
                                escape.getParameter(1).toString()).append(")+1-(")
                        .append(escape.getParameter(2).toString()).append("),")
                        .append(escape.getParameter(2).toString());

                rightStr.append(')');
                functionString = rightStr.toString();
            }
            break;
        case 63:
            functionString = "SUBSTR(" + escape.getAllParameters() + ")";
            break;
        case 65:
            String intervalTA = escape.getParameter(1).toString();
            String constantTA = intervalTA;

            if (intervalTA.equals("SQL_TSI_FRAC_SECOND")) {
                constantTA = ")MICROSECONDS";
            } else if (intervalTA.equals("SQL_TSI_SECOND")) {
                constantTA = ")SECONDS";
            } else if (intervalTA.equals("SQL_TSI_MINUTE")) {
                constantTA = ")MINUTES";
            } else if (intervalTA.equals("SQL_TSI_HOUR")) {
                constantTA = ")HOURS";
            } else if (intervalTA.equals("SQL_TSI_DAY")) {
                constantTA = ")DAYS";
            } else if (intervalTA.equals("SQL_TSI_WEEK")) {
                constantTA = " * 7) DAYS";
            } else if (intervalTA.equals("SQL_TSI_MONTH")) {
                constantTA = ")MONTHS";
            } else if (intervalTA.equals("SQL_TSI_QUARTER")) {
                constantTA = " * 3) MONTHS";
            } else if (intervalTA.equals("SQL_TSI_YEAR")) {
                constantTA = ")YEARS";
            }

            functionString = "TIMESTAMP(TIMESTAMP_ISO("

            + escape.getParameter(3) + ")) + ("

            + escape.getParameter(2) + constantTA;

            break;
        case 66:
            String intervalTD = escape.getParameter(1).toString();
            String constantTD = intervalTD;
            if (intervalTD.equals("SQL_TSI_FRAC_SECOND")) {
                constantTD = "1";
            } else if (intervalTD.equals("SQL_TSI_SECOND")) {
                constantTD = "2";
            } else if (intervalTD.equals("SQL_TSI_MINUTE")) {
                constantTD = "4";
            } else if (intervalTD.equals("SQL_TSI_HOUR")) {
                constantTD = "8";
            } else if (intervalTD.equals("SQL_TSI_DAY")) {
                constantTD = "16";
            } else if (intervalTD.equals("SQL_TSI_WEEK")) {
                constantTD = "32";
            } else if (intervalTD.equals("SQL_TSI_MONTH")) {
                constantTD = "64";
            } else if (intervalTD.equals("SQL_TSI_QUARTER")) {
                constantTD = "128";
            } else if (intervalTD.equals("SQL_TSI_YEAR")) {
                constantTD = "256";
            }

            functionString = "ABS(TIMESTAMPDIFF( "

            + constantTD + ", " + "CHAR( (TIMESTAMP("

            + "TIMESTAMP_ISO(" + escape.getParameter(2) + "))"

            + "-TIMESTAMP(" + "TIMESTAMP_ISO("

            + escape.getParameter(3) + "))))))";

            break;
        default:
            break;
        }

        if (functionString == null)
            functionString = escape.getFunctionText();
        return functionString;
    }

    /**
     * Converts a JDBC Timestamp escape into a valid SQLDate, SQLTime, or
     * SQLTimestamp statement
     * 
     * @param escape
     *            A timestamp escape object with the info stored in it
     * @return A String representing what this timestamp escape looks like using
     *         the correct backend database sytax.
     */
    public String translateTimestampEscape(BaseTimestampEscape escape) {
        final String dateFormat = "'?-?-?'";
        final String timeFormat = "'?.?.?'";
        final String timestampFormat = "'?-?-?-?.?.?.?'";

        String[] params = new String[8];
        String[] sub_params = null;
        StringBuffer str = new StringBuffer();

        params[0] = PARAM;
        params[1] = escape.getYear();
        params[2] = escape.getMonth();
        params[3] = escape.getDay();
        params[4] = escape.getHour();
        params[5] = escape.getMinutes();
        params[6] = escape.getSeconds();
        params[7] = escape.getSecondsFraction();

        switch (escape.getEscapeType()) // based on the escape type, build a
        // String that makes sense
        {
        case 8194:
            sub_params = new String[] { params[0], params[1], params[2],
                    params[3] };
            UtilStringFunctions.replaceStringDelimiters(dateFormat,
                    sub_params, str, false);
            break;
        case 8193:
            sub_params = new String[] { params[0], params[4], params[5],
                    params[6] };
            UtilStringFunctions.replaceStringDelimiters(timeFormat,
                    sub_params, str, false);
            break;
        case 8196:
            if (params[7] == null) {
                params[7] = "0";
            } else if (params[7].indexOf(".") != -1) {
                params[7] = params[7].substring(1, params[7].length());
            }
            UtilStringFunctions.replaceStringDelimiters(timestampFormat,
                    params, str, false);
            break;
        default:
            break;
        }
        return str.toString();
    }

    /**
     * Returns a String that translates the JDBC callable statement into a
     * normal DB2 SQLStatement
     * 
     * @param escape
     *            A callableEscape object with the info stored in it
     * @return the translated call statement
     */
    public String translateCallEscape(BaseCallEscape escape) {
        String returnString;
        StringBuffer procedureName = escape.getProcedureName();
        String procedureNameString;
        String procedureParamList;
        boolean hasReturnValue;

        // fold the procedure Name to uppercase since the backend DBMS will do
        // this anyway

        // we might have to qualify the stored proc here
        if (implConn.comm.serverOS == 8) {
            if (procedureName.toString().indexOf(".") == -1) {
                procedureName = new StringBuffer(implConn.collectionId
                        + "." + procedureName.toString());
            }
        }
        procedureNameString = procedureName.toString().toUpperCase();
        procedureParamList = escape.getAllParameters();
        hasReturnValue = escape.getEscapeType() == 8210;

        if (implStatement != null) { // if statement has been passed in,
            // fill the information in it.
            // Otherwise not much we can do.

            ((DB2ImplStatement) implStatement).procedureName = procedureNameString;
            ((DB2ImplStatement) implStatement).procedureParamList = procedureParamList;
            ((DB2ImplStatement) implStatement).hasReturnValue = hasReturnValue;
        }

        if (implConn.comm.enableRealStoredProcPrepare) {
            // if we are supporting stored procs on the backend //
            if (hasReturnValue) {
                String storedFunctionSQL = "CALL "
                        + procedureName.append("("
                                + escape.getAllParameters()
                                + ")").toString();
                if (implStatement != null) { // if statement has been
                    // passed in, fill the
                    // information in it.
                    // Otherwise not much we
                    // can do.
                    ((DB2ImplStatement) implStatement).storedFunctionSQL = storedFunctionSQL;
                }
                returnString = PARAM + " = " + storedFunctionSQL;
            } else {
                returnString = "CALL "
                        + procedureName.append(
                                "("
                                        + escape.getAllParameters()
                                        + ")").toString();

            }

        } else {

            if (hasReturnValue) {
                String storedFunctionSQL = procedureName
                        .append(
                                "("
                                        + escape.getAllParameters()
                                        + ")")
                        .toString();
                if (implStatement != null) { // if statement has been
                    // passed in, fill the
                    // information in it.
                    // Otherwise not much we
                    // can do.
                    ((DB2ImplStatement) implStatement).storedFunctionSQL = storedFunctionSQL;
                }
                returnString = PARAM + " = " + storedFunctionSQL;

            } else {
                returnString = procedureName.append(
                        "(" + escape.getAllParameters()
                                + ")").toString();
            }
        }
        return returnString;
    }

    /**
     * Returns an int that tells whether or not we do any escape translation
     * for the given escape type and, if we do, where it is done.
     * 
     * @return 0 if the escape type is not translated, otherwise the kind of
     *         translation needed
     *  
     */
    public int getTranslationNeeded(int escapeType) {
        int returnValue = 0;
        switch (escapeType) {
        case 8193:
        case 8194:
        case 8196:
        case 8200:
        case 8209:
        case 8210:
            returnValue = 2;
            break;
        case 8208:
        case 8212:
            returnValue = 1;
            break;
        default:
            UtilDebug.assert_("Unknown escape type.", false);
            break;
        }
        return returnValue;
    }
}
