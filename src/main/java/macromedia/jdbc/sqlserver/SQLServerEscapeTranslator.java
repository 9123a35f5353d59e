/*
 * Translates parsed JDBC escapes into SQL Server text: it reports how each escape type is handled,
 * turns call escapes into EXEC statements, builds {ts '...'} literals with a date filled in where
 * the escape has none, and rewrites CONVERT function escapes with SQL_TYPE_ or SQL_ type prefixes.
 * Timestamp translation reads the parent connection's date/time behavior and adds warning 7008
 * when it shortens a fraction.
 */
package macromedia.jdbc.sqlserver;

import java.sql.Date;

import macromedia.jdbc.base.BaseCallEscape;
import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseFunctionEscape;
import macromedia.jdbc.base.BaseTimestampEscape;
import macromedia.util.UtilDebug;

/**
 * Purpose to convert the all escapes to a native SQLServer escaped SQL.
 *
 */

public final class SQLServerEscapeTranslator extends BaseEscapeTranslator
{
    private static String footprint = "$Revision:   3.3.3.2  $";

    /**
     * Parent connection.
     */
    BaseConnection conn = null;

    SQLServerEscapeTranslator ( BaseConnection conn )
    {
        this.conn = conn;
    }

    /**
     * Maps each known escape type to a translation code of 0, 1 or 2; an unknown type trips a
     * debug assertion and still yields 0.
     */
    public int getTranslationNeeded(int escape_type)
    {
        int translation = 0;
        switch (escape_type)
        {
        case 8193:
        case 8196:
        case 8200:
        case 8209:
        case 8210:
            translation = 2;
            break;

        case 8194:
        case 8208:
            translation = 0;
            break;

        case 8212:
            translation = 1;
            break;

        default:
            UtilDebug.assert_("Unknown escape type.", false);
            translation = 0;
            break;
        }

        return translation;         
    }
        

    public String translateCallEscape (BaseCallEscape call_esc)
    {
        // Example: an escape of type 8210 for procedure p becomes "EXEC ? = p " followed by its
        // parameters; other call escapes get no "? = " part.
        String call_str = new String("EXEC ");

        // A call escape with a return value gets a "? = " prefix
        if(call_esc.getEscapeType() == 8210)
        {
            call_str += "? = ";
        }
        return (call_str + call_esc.getProcedureName() +" " + call_esc.getAllParameters());
    }

    public String translateTimestampEscape (BaseTimestampEscape ts_esc)
    {
		String val = null;

		switch (ts_esc.getEscapeType())
		{
        case 8193:
        case 8196:
            // Type 8196 uses the escape's own year, month and day; type 8193 takes its date from
            // the connection's behavior.
            String ts_str = new String("{ts '");
            // This escape carries its own date
            if (ts_esc.getEscapeType() == 8196)
            {
                ts_str += ts_esc.getYear() + "-" + ts_esc.getMonth() + "-" + ts_esc.getDay();
            }
            else
            {
                // Otherwise the date depends on the connection's date/time behavior
                switch (conn.getDateTimeBehavior())
                {
                    case 0:
                    case 2:
                        // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and
                        // +1; month 3 and day 7 are padded to "03" and "07".
                        Date today = new Date(System.currentTimeMillis());
                        ts_str += String.valueOf(today.getYear()+1900) + "-";
                        int month = today.getMonth()+1;
                        if (month<10)
                            ts_str += "0";
                        ts_str += String.valueOf(month) + "-";
                        int day = today.getDate();
                        if (day<10)
                            ts_str += "0";
                        ts_str += String.valueOf(day);
                        break;
                    // Behavior 1 uses the fixed date 1970-01-01 instead of today.
                    case 1:
                        ts_str += "1970-01-01";
                        break;
                }
            }
            // Append the time part
            ts_str += " " + ts_esc.getHour() + ":" + ts_esc.getMinutes() + ":" + ts_esc.getSeconds();
            // If there is a seconds fraction then handle it
            String nano = ts_esc.getSecondsFraction();

            // Example: a fraction "1234567" becomes "1234" and warning 7008 is added; "12" is
            // appended unchanged.
            if (nano != null)
            {
                /* Shorten the fraction to 4 characters */
                if (nano.length() > 4)
                {
                    ts_str += nano.substring (0, 4);
                    warnings.add (7008);
                }
                else {
                    ts_str += nano;
                }
            }
            ts_str += "'}";
            val = ts_str;
			break;     					

		}
        // Null for any escape type other than 8193 and 8196.
        return val;
    }

    public String translateFunctionEscape (BaseFunctionEscape fn_esc)
    {
        String val = null;

        switch (fn_esc.getFunctionType())
        {
        // Example: "SQL_DATE" gives ", SQL_TYPE_DATE)", "SQL_INTEGER" is kept as written, "date"
        // gives ", SQL_TYPE_date)" and "VARCHAR" gives ", SQL_VARCHAR)"; the prefix tests ignore
        // case.
        case 12:
            val = "{fn CONVERT(" + fn_esc.getParameter(1);
            // GET type.
            String data_type = fn_esc.getParameter(2).toString();
            // If the datatype contains SQL_ then replace with SQL_TYPE_ for date/time types.
            if( data_type.regionMatches( true, 0, "SQL_", 0, 4 )) 
            {
                // We need here to add SQL_TYPE_ instead of SQL_
                if (data_type.regionMatches( true, 4, "TIME", 0, 4 ) ||
                    data_type.regionMatches( true, 4, "DATE", 0, 4 ) ||
                    data_type.regionMatches( true, 4, "TIMESTAMP", 0, 9 ))
                    val += ", SQL_TYPE_" + data_type.substring (4) + ")}";
                else
                {
                    data_type = val + ", " + data_type + ")}";
			        val = data_type;
                }
            }
            else
            {
                // Date/time types get SQL_TYPE_, others get SQL_
                if (data_type.regionMatches( true, 0, "TIME", 0, 4 ) ||
                    data_type.regionMatches( true, 0, "DATE", 0, 4 ) ||
                    data_type.regionMatches( true, 0, "TIMESTAMP", 0, 9 ))
                    val += ", SQL_TYPE_" + data_type + ")}";
                else
                {
                    data_type = val + ", SQL_" + data_type + ")}";
			        val = data_type;
                }
            }
            break;
        }
        // Null for any function type other than 12.
        return val;
    }
}
