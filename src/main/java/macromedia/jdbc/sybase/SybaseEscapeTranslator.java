/*
 * Rewrites JDBC escape sequences parsed by the base classes into Sybase SQL text. Call escapes
 * become execute statements, scalar functions are renamed or rebuilt from their parameters,
 * timestamp literals are quoted and trimmed, and '=' joins get the '*' outer join marker. The
 * server version given at construction decides one case of getTranslationNeeded, and unknown
 * functions pass through as written.
 */
package macromedia.jdbc.sybase;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseCallEscape;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseFunctionEscape;
import macromedia.jdbc.base.BaseSQLScanner;
import macromedia.jdbc.base.BaseSQLToken;
import macromedia.jdbc.base.BaseTimestampEscape;

/**
 *
 * <p> This class translates the abstract escape sequences into the concrete
 * escape sequences used by Sybase Server.
 *
 */

public class SybaseEscapeTranslator extends BaseEscapeTranslator
{
    private static String footprint =
        "$Revision:   3.8.3.0  $";

    // This is connection specific version number in the float format
    // (Major dot Minor), e.g. 12.5
    float serverVersionNumber;

    /**
     * constructor
     * @param serverVersion
     */
    public SybaseEscapeTranslator(float serverVersion)
    {
        serverVersionNumber = serverVersion;
    }

    /**
     * ask the translator to see what should it return, translated string or output parameter !
     * @param escapeType
     * @return
     */
    public int getTranslationNeeded(int escapeType)
    {
        // Every type not listed yields 2, while 8193, 8194 and 8212 always yield 1.
        int result = 2;
        switch(escapeType)
        {
            case 8193:  
            case 8194:
            case 8212:
                result = 1;
            break;
            // The version is consulted only here, so a translator built with the default 0.0
            // version returns 2 for 8208.
            case 8208:
                // handled like the escapes above only from server version 12.0 on
                if (serverVersionNumber < 12.0 )
                    result = 2;
                else
                    result = 1;
            break;
            default:
                result = 2;
        }
        return result;
    }

    /**
     * Translates the abstract call escape into the Sybase
     * database specific call escape.
     *
     * <param> escape The abstract call escape.
     *
     * @return A String representing the Sybase database specific
     * call escape.
     */
    public String translateCallEscape(BaseCallEscape escape)
    {
        String nativeSql = new String();
        nativeSql = "execute ";
        // Type 8210 is the form with a leading output parameter, marked by putting "?=" right
        // after execute, so a procedure p gives "execute ?=p " followed by the parameter text.
        BaseCallEscape callEscape = escape;

        //Check for "{<output parameter> = call xxx (...)" escape
        if(callEscape.getEscapeType() == 8210)
            nativeSql += "?=";

        //Get the procedure name
        nativeSql += callEscape.getProcedureName() + " "
                     + callEscape.getAllParameters();
        return nativeSql;
    }

    /**
     * Sybase specific implementation for Function Escapes.
     *
     * @return A String representing the Sybase database specific
     * functions.
     */
    public String translateFunctionEscape(BaseFunctionEscape escape)
        throws SQLException
    {
        String result = new String();
        switch(escape.getFunctionType())
        {
        /*
         * The following functions are translated to the equivalent function in Sybase.
         * The result is formatted as follows:
         * 	 	Function ( <Parameter list> )
         * e.g.
         * 	function escape:  {fn cos(1.9999)}
         * -> 	translated          cos(1.9999)
         */
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 7:
        case 8:
        case 13:
        case 14:
        case 25:
        case 26:
        case 27:
        case 29:
        case 37:
        case 38:
        case 39:
        case 46:
        case 48:
        case 50:
        case 51:
        case 54:
        case 55:
        case 56:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
        case 63:
        case 64:
            result = escape.getFunctionTypeText().toLowerCase() + "("
                     + escape.getAllParameters() + ")";
            break;

        case 5:
            result = "ATN2(" + escape.getAllParameters() + ")";
            break;

        case 9:
        case 10:
            // Types 9 and 10 both map to char_length, the same target as type 35.
            result = "char_length(" + escape.getAllParameters() + ")";
            break;

        case 11:
            // Each operand gets its own parentheses so operators inside the arguments cannot
            // regroup: arguments a-1 and b give ((a-1)+(b)).
            result = "((" + escape.getParameter(1) + ")+" + "(" +
                     escape.getParameter(2) + "))";
            break;

        case 12:
            // The type is lowercased before the sql_ prefix is stripped, so SQL_DOUBLE becomes
            // double and then float, giving convert(float,x); types with no mapping below pass
            // through lowercased.
            String targetType = escape.getParameter(2).toString().toLowerCase();

            // The type may come in the ODBC form sql_xxx while
            // the server expects just xxx.
            if ( targetType.startsWith("sql_") )
                targetType = targetType.substring(4);

            // make sure target type is in a form supported by the server
            if(targetType.equals("decimal"))
                targetType = "decimal(8,4)";
            else if(targetType.equals("double"))
                targetType = "float";
            else if(targetType.equals("longvarchar"))
                targetType = "text";
            else if(targetType.equals("longvarbinary"))
                targetType = "image";

            result = "convert" + "(" + targetType + "," + escape.getParameter(1)
                     + ")";
            break;

        case 15:
            // Types 15 and 19 both return getdate() converted to varchar text and differ only in
            // the style number passed to convert.
            result = "convert(varchar, getdate(), 102)";
            break;
        case 19:
            result = "convert(varchar, getdate(), 108)";
            break;
        case 20:
            result = "db_name()";
            break;
        case 21:
            result = "datename" + "(weekday," + escape.getAllParameters()
                     + ")";
            break;
        case 22:
            result = "datepart" + "(day," + escape.getAllParameters() + ")";
            break;
        case 23:
            result = "datepart" +"(weekday," + escape.getAllParameters()
                     + ")";
            break;
        case 24:
	    result = "datepart(dy," + escape.getAllParameters() + ")";
            break;

        // the function name is used as the datepart name
        case 30:
        case 40:
        case 42:
        case 49:
        case 57:
        case 70:
        case 71:
            // A function named hour, for instance, becomes datepart(hour, ...) with its
            // parameters.
            result = "datepart" + "(" + escape.getFunctionTypeText().toLowerCase() + ","
                     + escape.getAllParameters() + ")";
            break;

        case 31:
            result = "isnull" + "(" + escape.getAllParameters() + ")";
            break;
        case 32:
            result = "stuff" + "(" + escape.getAllParameters() + ")";
            break;
        case 33:
            result = "lower" + "(" + escape.getAllParameters() + ")";
            break;
        case 34:
            // Keeps the first n characters: parameters s and n give substring(s,1,n).
            result = "substring" + "(" + escape.getParameter(1) + ",1,"
                     + escape.getParameter(2) + ")";
            break;
        case 35:
            result = "char_length(" + escape.getAllParameters() + ")";
            break;

        // The third parameter is compared as text, so only the exact string 1 passes; any other
        // value, even 01, raises error 7018.
        case 36:
            // charindex takes no start position, so only a start of 1 is accepted
            if (escape.getParameterCount () == 3){
                String tempStr = escape.getParameter(3).toString();
                if (!tempStr.equals("1")){
                    String origFunctionText = escape.getFunctionText();
                    throw exceptions.getException(7018);
                }
            }

            result = "charindex" + "(" + escape.getParameter(1) + ","
                     + escape.getParameter(2) + ")";
            break;

        case 41:
            // The operands are parenthesised as in the addition case, giving ((a)%(b)).
            result = "((" + escape.getParameter(1) + ")%" + "(" +
                     escape.getParameter(2) + "))";
            break;
        case 43:
            result = "datename" + "(month," + escape.getAllParameters() + ")";
            break;
        case 44:
            result = "getdate"+ "(" + ")";
            break;
        case 52:
            result = "replicate" + "(" + escape.getAllParameters()
                     + ")";
            break;

        case 65:
        case 66: {

                // SQL_TSI_* interval names map to datepart abbreviations, and any other interval
                // text passes through unchanged; type 65 with SQL_TSI_DAY, 1 and d gives
                // dateadd(dd,1,d), and type 66 gives datediff.
                String sType = escape.getParameter(1).toString();
                String sTypeMapping = sType;

                if (sType.equals("SQL_TSI_FRAC_SECOND")) {
                    sTypeMapping = "ms";
                }
                else if (sType.equals("SQL_TSI_SECOND")) {
                    sTypeMapping = "ss";
                }
                else if (sType.equals("SQL_TSI_MINUTE")) {
                    sTypeMapping = "mi";
                }
                else if (sType.equals("SQL_TSI_HOUR")) {
                    sTypeMapping = "hh";
                }
                else if (sType.equals("SQL_TSI_DAY")) {
                    sTypeMapping = "dd";
                }
                else if (sType.equals("SQL_TSI_WEEK")) {
                    sTypeMapping = "wk";
                }
                else if (sType.equals("SQL_TSI_MONTH")) {
                    sTypeMapping = "mm";
                }
                else if (sType.equals("SQL_TSI_QUARTER")) {
                    sTypeMapping = "qq";
                }
                else if (sType.equals("SQL_TSI_YEAR")) {
                    sTypeMapping = "yy";
                }

                // Only type 65 selects dateadd; type 66, the only other type that reaches here,
                // selects datediff.
                String funcName = escape.getFunctionType() == 65 ? "dateadd" : "datediff";
                result = funcName + "(" + sTypeMapping + "," + escape.getParameter(2) + "," + escape.getParameter(3) + ")";
                break;
            }

        case 68:
            result = "upper" + "(" + escape.getAllParameters() + ")";
            break;
        case 69:
            result = "suser_name()";
            break;

        // escape when no translation is known
        default:
            // Unrecognized function types keep the escape's original function text.
            result = escape.getFunctionText();
        }
        return result;
    }

    public String translateTimestampEscape(BaseTimestampEscape timestampEscape) {
        String nativeSql;
        int firstTwoDigitTimestamp = 23;        //length of a timestamp with milliseconds
		
        switch(timestampEscape.getEscapeType()){
	    case 8193:
		 // Types 8193 and 8194 quote only the time part or only the date part of the escape.
		 nativeSql = "'"+timestampEscape.getTime()+"'";
		 break;
	    case 8194:
		nativeSql = "'"+timestampEscape.getDate()+"'";
		break;
            default:
                 String timeStamp = timestampEscape.getTimestamp();
                 String nanoSec = timestampEscape.getSecondsFraction();

                 // A fraction longer than four characters is cut by keeping the first 23
                 // characters of the timestamp text, so yyyy-mm-dd hh:mm:ss.ffffff becomes
                 // yyyy-mm-dd hh:mm:ss.fff, and warning 7007 is recorded.
                 if (nanoSec != null && nanoSec.length() > 4){
                    timeStamp = timeStamp.substring(0,firstTwoDigitTimestamp);
                    warnings.add(7007); //issue the warning
                 }

                nativeSql = "'"+timeStamp+"'";
		 break;
	}

	return nativeSql;
    }
    
	/**
     * Inserts the '*' outer join operator next to each '=' token of the
     * SQL in 'linkedBuffer': before the '=' for driver type 1035, after it
     * otherwise. Driver type 1037 leaves the buffer unchanged.
     *
     * This method should be called only once per linkedBuffer, because it
     * actually modifies 'linkedBuffer'.
     *
     * @param linkedBuffer (must be a StringBuffer object)
     * @param dbDriver
     */
	public void insertOuterJoinOperator(StringBuffer linkedBuffer, int dbDriver)
	{
		if (dbDriver == 1037)
			return;
		
            BaseSQLScanner sqlScanner= new BaseSQLScanner();
            // The scanner reads a snapshot of the buffer, so offset tracks where the current token
            // ends in the growing buffer.
            int offset = 0;
            sqlScanner.setup(linkedBuffer.toString(), '\'', '\"');
            BaseSQLToken token;
            // Tokens are read until one of type 6 ends the scan, and their lengths are summed to
            // locate each token's end.
            while ((token = sqlScanner.getNextToken()).type != 6)
            {
                offset += token.value.length();
                if(token.value.charAt(0)=='=')
                {
                    // For a=b the '=' token ends at offset 2: type 1035 inserts at 1, giving a*=b,
                    // and any other type inserts at 2, giving a=*b.
                    if(dbDriver == 1035)
                    {
                        linkedBuffer.insert(offset-1, '*');
                    }
                    else
                    {
                        linkedBuffer.insert(offset, '*');
                    }
                    // The inserted '*' shifts all later text one place right, so offset must
                    // follow it or later inserts would land one character early.
                    offset++;
                }
            }
        return;
    }

}
