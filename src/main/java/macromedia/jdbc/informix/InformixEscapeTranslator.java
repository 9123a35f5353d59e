package macromedia.jdbc.informix;

import java.util.ArrayList;

import macromedia.jdbc.base.BaseCallEscape;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseFunctionEscape;
import macromedia.jdbc.base.BaseJoinEscape;
import macromedia.jdbc.base.BaseTimestampEscape;

//-----------------------------------------------------------------------------
// Class: InformixEscapeTranslator
//-----------------------------------------------------------------------------
/**
 * This class performs escape translation conversions.
 *
 */
public class InformixEscapeTranslator extends BaseEscapeTranslator
{
    private static String footprint = "$Revision:   3.9.2.1  $";

    InformixImplDatabaseMetaData databaseMetaData;
InformixImplConnection implConnection;

    InformixEscapeTranslator (InformixImplConnection implConnection, InformixImplDatabaseMetaData databaseMetaData)
    {
		this.implConnection = implConnection;
this.databaseMetaData = databaseMetaData;
	}
	
    //-------------------------------------------------------------------------
	// getTranslationNeeded
	//-------------------------------------------------------------------------
	//
	// Description:
	//   Returns an int which specifies what level of translation is needed
	//   for the given escape type.

	public int getTranslationNeeded(int originalEscapeType)
	{
		switch (originalEscapeType)
		{
			case 8193:
			case 8212:
				return 1;
			case 8194:
				// Date escapes are fully translated only when DBDATE is set.
				if (implConnection.dbDate != null)
				  return 2;
				return 1;
			case 8208:
                // The lighter translation level is used only for servers
                // from version 9.20 on.
                if (implConnection.versionNumber < 9020)
                	return 2;
                else
                	return 1;
		}
		
		return 2;
	}	
	
	public String translateCallEscape (BaseCallEscape callEscape)
	{
		return "execute procedure " + callEscape.getProcedureName() + "(" +
				callEscape.getAllParameters() + ")";
	}
	public String translateFunctionEscape (BaseFunctionEscape functionEscape)
	{
		String name = functionEscape.getFunctionText();
		
		switch (functionEscape.getFunctionType())
		{
			case 2:
			case 8:
			case 26:
			case 32:
			case 33:
			case 36:
			case 52:
			case 54:
			case 60:
			case 61:
			case 68:
				// No translation for these functions.
				return null;

			case 7:
			case 50:
			case 51:
			case 58:
				return null;
				
			case 11:
				name = functionEscape.getParameter(1) + "||" + functionEscape.getParameter(2);
				break;
				
			case 14:
				// Cotangent computed from the tangent.
				name = "(1/tan(" + functionEscape.getAllParameters() + "))";
				break;

            case 15:
				name = "today"; 
				break;
				
			case 19:
				name = "current hour to second";
				break;

			case 20:
				name = "'" + databaseMetaData.databaseName + "'";
				break;
				
			case 22:
				// Informix has a day() function.
				name = "day(" + functionEscape.getAllParameters() + ")";
				break;
				
			case 23:
				// Informix weekday is 0-6.  DAYOFWEEK is 1-7.
				name = "(weekday(" + functionEscape.getAllParameters() + ")+1)";
				break;

			case 29:
				name = "trunc(" + functionEscape.getParameter(1) + ",0)";
				break;

			case 34:
				// Leading characters taken with a substring subscript.
				name = functionEscape.getParameter(1) + "[1," + functionEscape.getParameter(2) + "]";
				break;
				
			case 37:
				name = "logn(" + functionEscape.getAllParameters() + ")";
				break;
				
			case 39:
				name = "trim(leading from " + functionEscape.getParameter(1) + ')';
				break;

            case 44:
				name = "current"; 
				break;
				
			case 46:
				name = "3.14159";
				break;
				
			case 48:
				name = "pow(" + functionEscape.getAllParameters() + ")";
				break;
				
			case 56:
				name = "trim(trailing from " + functionEscape.getParameter(1) + ')';
				break;
				
			case 63:
				name = "substr(" + functionEscape.getParameter(1) +
					"," + functionEscape.getParameter(2) + "," +
					functionEscape.getParameter(3) + ")";
				break;

			case 65:
			    {
				Object offsetVal = functionEscape.getParameter(1);
				// The interval name follows an 8 character prefix; only
				// DAY, MONTH and YEAR are rewritten, other units are left as is.
				String offsetStr = offsetVal.toString().substring(8);
				if (offsetStr.equals("DAY") ||
				     offsetStr.equals("MONTH") ||
				     offsetStr.equals("YEAR"))
				{
                                        name = "(date(" + functionEscape.getParameter(3) +
						") + " + functionEscape.getParameter(2) + " units " +
						offsetStr.toLowerCase() + ")";
					
					break;
                }
				
				break;
			    }

			case 66:
			    {
				// The difference in days is divided by the approximate
				// length of the requested unit.
				String offsetStr = functionEscape.getParameter(1).toString().substring(8);
				int divisor;
				if (offsetStr.equals("DAY"))
					divisor = 1;
				else if (offsetStr.equals("MONTH"))
					divisor = 30;
				else if (offsetStr.equals("YEAR"))
					divisor = 365;
				else
					break;
				name = "trunc((date(" + functionEscape.getParameter(3) + ")-date(" +
					functionEscape.getParameter(2) + "))/" + divisor + ")";
				break;
			    }

			case 67:
				name = "trunc(" + functionEscape.getAllParameters() + ")";
				break;

			case 69:
				name = "user";
				break;
		}
		
		// Let's fit this actual function call back into the where clause.
		return name + " ";
	}

	public String translateTimestampEscape (macromedia.jdbc.base.BaseTimestampEscape timestampEscape)
	{
		// Date escapes are formatted by the connection.
		if (timestampEscape.getEscapeType() == 8194)
			return implConnection.formatDate (null, timestampEscape);
		
		String timestampData = timestampEscape.getTimestamp();
		
		if (timestampData != null)
		{
                        // The value is padded or cut to the full
                        // DATETIME YEAR TO FRACTION(5) form.
                        String templateTime = "1900-01-01 00:00:00.00000";
                	int len = timestampData.length();
			if (len == 19) // No fraction
			{
                            return "DATETIME (" + timestampData +
		            	") YEAR TO SECOND";
			}
			else if (len < 25)
			{
                            timestampData = timestampData +
		            	templateTime.substring(len);
			}
			else
                            timestampData = timestampData.substring(0, 25);

			return ("DATETIME (" + timestampData +
		            ") YEAR TO FRACTION(5)");
		}
		
		return timestampData;
	}
	
	// The purpose of this method is to walk the BaseJoinEscape to identify
	// tables and create a new FROM clause for the entire set.	
	public String translateJoinEscapeFromClause (BaseJoinEscape joinCollection)
	{
                ArrayList outerTables = new ArrayList();
		StringBuffer joinTables = new StringBuffer();
		while (joinCollection.moveToNextTableReference())
		{		        
                    int operator = joinCollection.getCurrentJoinOperator();
                    String buf = joinCollection.getCurrentTableName();
                    String corr = joinCollection.getCurrentCorrelationName();
                    if (corr != null)
                        buf = buf + " " + corr;
                    
                    if (joinTables.length() == 0)
                        // Initial table.
                        joinTables.append( buf );
                    else
                    {       
                        if (operator == 1035)
                        {
            		joinTables.append(", outer(");
            		joinTables.append(buf);
            		joinTables.append(')');
                        }
                        else
                        {
            		// The current table goes in front and the tables so far
            		// become the outer part.
            		joinTables.insert(0, ", outer(");
            		joinTables.insert(0, buf);
            		joinTables.append(')');
                        }
	            }
	         }
		return joinTables.toString();
	}
	
	// Informix outer joins need no join operator here.
	public void insertOuterJoinOperator (StringBuffer buf, int operator)
	{
	}
	
	public boolean supportBraceAsCommentSymbol()
	{
		return true;
	}
}
