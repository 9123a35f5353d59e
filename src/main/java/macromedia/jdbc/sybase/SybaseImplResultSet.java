/*
 * Reads rows and column values for a Sybase query through a TDS request and hands them out as
 * BaseData. fetchAtPosition advances the request one row at a time and closes the result set once
 * rows run out. close hands the request its completion step only once. getData first lets result
 * sets built by the driver itself rewrite certain columns, chosen by the statement's
 * databaseMetaDataResultSet value: it can return a constant, return an empty value, point at
 * another underlying column or translate a type code. It then reads the native column and wraps
 * long data as a stream, reader or emulated LOB. getColumnAccess and setFetchSize adjust behaviour
 * to long-data caching and cursor requests.
 */
package macromedia.jdbc.sybase;

import java.io.InputStream;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseImplBlobEmulated;
import macromedia.jdbc.base.BaseImplClobEmulated;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.sybase.tds.SybaseTDSCommunication;
import macromedia.jdbc.sybase.tds.SybaseTDSCursorRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSRequest;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

public class SybaseImplResultSet extends BaseImplResultSet
{
    private static String footprint = "$Revision:   3.24.1.1  $";

    /**
     * Supplies every row and column value; it is set once in the constructor and used by fetch,
     * close and getData alike.
     */
    SybaseTDSRequest	request;
    /**
     * Set by close; it stops completeRowProcessing from running twice and makes fetchAtPosition
     * return false from then on.
     */
    boolean		isClosed;

    /**
     * The result set starts open and keeps this request for its whole life.
     */
    public SybaseImplResultSet(SybaseTDSRequest request)
    {
	super();
	this.request = request;
	this.isClosed = false;
    }

    /**
     * Reaches the connection through the owning statement, so implStatement must be set; the
     * connection supplies the metadata flags, the stored procedure text and the owner given to
     * each BaseData.
     */
    private SybaseImplConnection getImplConnection()
    {
	return (SybaseImplConnection)implStatement.implConnection;
    }

    /**
     * Casts implStatement to SybaseImplStatement, so the result set must belong to one; its comm
     * object holds the transliterator used to decode long character data in getData.
     */
    public SybaseTDSCommunication getTDSCommObject()
    {
	SybaseImplStatement stmt = (SybaseImplStatement)implStatement;

	return stmt.comm;
    }
    
    public void close()
            throws SQLException
    {
	if (isClosed) {
	    // Someone is calling close twice.  We
	    // already cleaned up before.  Just return.
	    return;
	}

	// The request finishes processing the rows of this result, with any warnings it raises added
	// to this result set's warnings, before the closed flag is set.
	request.completeRowProcessing(warnings);

	isClosed = true;
    }

    // Fetch the next row from the request.
    public boolean fetchAtPosition(int rowNum)
            throws SQLException
    {
	// If already closed, just return
	if (isClosed)
	    return false;

	// getRow loads the next row into the request's columns, where getData later reads them; rows
	// come strictly in the order the request delivers them, and running out closes the result set
	// so later calls return false without touching the request.
	if (request.getRow(warnings)) {
	    return true;
	}

	// no data, so close the ResultSet
	close();
	return false;
    }

	
    /**
     * Gets the mode of the specified parameter from the procedure source.
     * If the mode cannot be deduced from the procedure source, the 
     * IN mode (1) is used by default.
     */
    private BaseData getModeForProcedureParam(String parameterName)
	throws SQLException
    {
	// Searches the procedure creation text kept on the connection for the parameter name; the
	// first occurrence of the whole name is the one scanned.
	String procedureDBdata = getImplConnection().procedureCreationStatement.toString();
	if (procedureDBdata != null) {
	    int modePos = procedureDBdata.indexOf(parameterName);
	    while (modePos != -1 && modePos + parameterName.length() < procedureDBdata.length() &&
		(Character.isLetterOrDigit(procedureDBdata.charAt(modePos + parameterName.length())) ||
		procedureDBdata.charAt(modePos + parameterName.length()) == '_')) {
		modePos = procedureDBdata.indexOf(parameterName, modePos + 1);
	    }
	    if (modePos != -1) {
		// Scanning starts just past the name and ends at a comma at bracket depth zero or an
		// unmatched closing bracket; for example, in "(@a int, @b int output)", scanning from @b
		// reaches "output" and returns 4.
		int loc = modePos + parameterName.length();
		// Counts open brackets seen since the name, so that in a type like numeric(10,2) the comma
		// and the closing bracket do not end the parameter; ')' brings the count back to 0, which
		// is not below zero.
		int bracketStack = 0;
		while (loc < procedureDBdata.length()) {
		    char ch = procedureDBdata.charAt(loc);
		    // A block comment between the name and its mode is jumped over whole, so words inside
		    // it can never match OUT.
		    if (ch == '/' && procedureDBdata.startsWith("/*", loc)) {
			// skip the comment
			loc = procedureDBdata.indexOf("*/", loc + 2) + 2;
			continue;
		    }
		    else if (ch == '(') {
			++bracketStack;
		    }
		    else if ( (ch == 'o' || ch == 'O') && 
			(procedureDBdata.regionMatches(true, loc, "OUTPUT", 0, 6)
			|| procedureDBdata.regionMatches(true, loc, "OUT", 0, 3))) {
			// Any word starting OUT at an 'o' or 'O', matched without regard to case, counts as
			// the output mode and returns 4 at once.
			return new BaseData(new Short((short)4), getImplConnection().connection);
		    }
		    else if ((ch == ',' && bracketStack == 0) || 
			(ch == ')' &&  --bracketStack < 0)) {
			break;
		    }

		    // An "as" followed by white space marks the start of the procedure body, so the
		    // parameter list is over and the default mode applies.
		    if ( (ch == 'a' || ch == 'A') && procedureDBdata.regionMatches(true, loc, "as", 0, 2) &&
			loc + 2 < procedureDBdata.length() && Character.isWhitespace(procedureDBdata.charAt(loc+2))) {
			break;
		    }
	       
		    ++loc;
		}
		// The name was found but no OUT keyword came before the end of its declaration, so the
		// default mode 1 is returned.
		return new BaseData(new Short((short)1), getImplConnection().connection);
	    }
	}
	
	// When the name is not in the procedure text, the mode comes from column 5 of the current row,
	// cast to Short.
	return new BaseData((Short)request.getColumnData(5, 3), getImplConnection().connection);
    }
    
    /**
     * Returns one column of the current row. Result sets built by the driver may override it
     * first, answering with a constant or an empty value, a different underlying index or a
     * translated type code. Anything not overridden falls through to the native column read at the
     * end.
     */
    public BaseData getData(int columnIndex, int jdbcType)
            throws SQLException
    {
	//
	// Need to special case columns from the driver's own result sets
	//
	if (implStatement != null)
	{
	    // The kind of driver-built result set decides which columns are rewritten; any value not
	    // listed here, and any column a case does not handle, uses the underlying column as it
	    // stands.
	    switch(implStatement.databaseMetaDataResultSet)
	    {
		case 0: // None
		    // The column number is valid. Just fall through

		break;

		case 1:
		    // Columns past 5 get an empty BaseData that carries only the connection, and the row
		    // is not read.
		    if (columnIndex > 5)
		    {
			return (new BaseData(getImplConnection().connection));
		    }
		break;

		case 2:
		    // Columns past 18 get a BaseData holding null, built without the connection.
		    if (columnIndex > 18)
		    {
			return (new BaseData((Object)null));
		    }

		    // Column 5 is derived from the type code in underlying column 14 under alternate
		    // metadata or column 16 under the default.
		    if (columnIndex == 5)
		    {
			// The type value may come back as a Short or an Integer,
			// so map it in both cases.
                        
                        Object colData = null;
			int preMappedType = 0;
                        
                        // The column number differs between the alternate and the default metadata
                        if(getImplConnection().useAlternateMetaData)
                            colData = request.getColumnData(14, 4);
                        else
                            colData = request.getColumnData(16, 4);
                        
			// The code can be a Short or an Integer; both branches use the same table and return
			// either the mapped value as a Short or the original object unchanged.
			if (colData instanceof Short)
			{
			    Short aShort = (Short)colData;
			    int dataType = aShort.shortValue();

			    // Fixed mapping: 34 and -8 become 1, 35 and -9 become 12, 8 becomes 6, and -10
			    // becomes -1, whatever the type name.
			    if (dataType == 34 ||
				dataType == -8)
			    {
				return(new BaseData(new Short("1"), getImplConnection().connection));
			    }
			    else if (dataType == 35 ||
		  	         dataType == -9)
			    {
				return(new BaseData(new Short("12"), getImplConnection().connection));
			    }
			    else if (dataType == 8)
			    {
				return(new BaseData(new Short("6"), getImplConnection().connection));
			    }
			    else if (dataType == -10)
			    {
				return(new BaseData(new Short("-1"), getImplConnection().connection));
			    }
			    else if (dataType == -5)
			    {
				// Codes -5, 5 and 4 are only remapped when the type name in column 6 has one set
				// length (15, 17 and 12); for example, code 5 with a 17-character name becomes 4,
				// but with a 10-character or null name it stays 5.
				String columnTypeName = (String)request.getColumnData(6, 10);
				if (columnTypeName != null && columnTypeName.length() == 15) {

				    return(new BaseData(new Short("3"), getImplConnection().connection));
				}
			    }
			    else if (dataType == 5)
			    {
				String columnTypeName = (String)request.getColumnData(6, 10);
				if (columnTypeName != null && columnTypeName.length() == 17) {

				    return(new BaseData(new Short("4"), getImplConnection().connection));
				}
			    }
			    else if (dataType == 4)
			    {
				String columnTypeName = (String)request.getColumnData(6, 10);
				if (columnTypeName != null && columnTypeName.length() == 12) {

				    return(new BaseData(new Short("-5"), getImplConnection().connection));
				}
			    }
			    return(new BaseData(aShort, getImplConnection().connection));
			}
			else
			{
			    // Any value that is not a Short must be an Integer for this cast to succeed.
			    Integer anInt = (Integer)colData;
			    int dataType = anInt.intValue();
			    if (dataType == 34 ||
				dataType == -8)
			    {
				return(new BaseData(new Short("1"), getImplConnection().connection));
			    }
			    else if (dataType == 35  ||
		  	         dataType == -9)
			    {

				return(new BaseData(new Short("12"), getImplConnection().connection));
			    }
			    else if (dataType == 8)
			    {
				return(new BaseData(new Short("6"), getImplConnection().connection));
			    }
			    else if (dataType == -10)
			    {
				return(new BaseData(new Short("-1"), getImplConnection().connection));
			    }
			    else if (dataType == -5)
			    {
				String columnTypeName = (String)request.getColumnData(6, 10);
                                if (columnTypeName != null && columnTypeName.length() == 15) {
				    return(new BaseData(new Short("3"), getImplConnection().connection));
				}
			    }
			    else if (dataType == 5)
			    {
				String columnTypeName = (String)request.getColumnData(6, 10);
				if (columnTypeName != null && columnTypeName.length() == 17) {
				    
				    return(new BaseData(new Short("4"), getImplConnection().connection));
				}
			    } 
			    else if (dataType == 4)
			    {
				String columnTypeName = (String)request.getColumnData(6, 10);
				if (columnTypeName != null && columnTypeName.length() == 12) {

				    return(new BaseData(new Short("-5"), getImplConnection().connection));
				}
			    }
			    return(new BaseData(anInt, getImplConnection().connection));
			}
		    }
		    else
		    {
			// With the default metadata, columns from 13 on are
			// shifted by 2 in the underlying result set.

                        if(!getImplConnection().useAlternateMetaData && columnIndex >= 13)
			    columnIndex += 2;
                        
			// After the shift, requesting column 14 lands on the type-code column in both modes
			// (14 alternate, 16 default); it uses a smaller table than column 5, with no mapping
			// for 34, 35, -8, -9 or 8.
			if ( (getImplConnection().useAlternateMetaData && columnIndex == 14) || 
                            (!getImplConnection().useAlternateMetaData && columnIndex == 16))
			{
                            Object colData = request.getColumnData(columnIndex, 4);
                        
                            int preMappedType = 0;
                            
                            // The same -10, -5, 5 and 4 rules apply, with the type name read from
                            // column 6 and the code kept when the length does not match.
                            if (colData instanceof Short)
			    {
				Short aShort = (Short)colData;
				int dataType = aShort.shortValue();

				if (dataType == -10)
				{
				    return(new BaseData(new Short("-1"), getImplConnection().connection));
				}
				else if (dataType == -5)
				{
				    String columnTypeName = (String)request.getColumnData(6, 10);
				    if (columnTypeName != null && columnTypeName.length() == 15) {
					return(new BaseData(new Short("3"), getImplConnection().connection));
				    }
				}
				else if (dataType == 5)
				{
				    String columnTypeName = (String)request.getColumnData(6, 10);
				    if (columnTypeName != null && columnTypeName.length() == 17) {
					return(new BaseData(new Short("4"), getImplConnection().connection));
				    }
				}
				else if (dataType == 4)
				{
				    String columnTypeName = (String)request.getColumnData(6, 10);
				    if (columnTypeName != null && columnTypeName.length() == 12) {

					return(new BaseData(new Short("-5"), getImplConnection().connection));
				    }
				}

				return (new BaseData( aShort, getImplConnection().connection));
			    }
			    else
			    {
				Integer anInt = (Integer)colData;
				int dataType = anInt.intValue();
				if (dataType == -10)
				{
				    return(new BaseData(new Short("-1"), getImplConnection().connection));
				}
				else if (dataType == -5)
				{
				    String columnTypeName = (String)request.getColumnData(6, 10);
				    if (columnTypeName != null && columnTypeName.length() == 15) {
					return(new BaseData(new Short("3"), getImplConnection().connection));
				    }
				}
				else if (dataType == 5)
				{
				    String columnTypeName = (String)request.getColumnData(6, 10);
				    if (columnTypeName != null && columnTypeName.length() == 17) {
					return(new BaseData(new Short("4"), getImplConnection().connection));
				    }
				}
				else if (dataType == 4)
				{
				    String columnTypeName = (String)request.getColumnData(6, 10);
				    if (columnTypeName != null && columnTypeName.length() == 12) {
					return(new BaseData(new Short("-5"), getImplConnection().connection));
				    }
				}
				return (new BaseData( anInt, getImplConnection().connection));
			    }
			}
		    }
		// Every other column breaks out here and is read by the common code below, with the index
		// already shifted by 2 under default metadata; for example, requesting 13 reads underlying
		// 15.
		break;

		// Columns 4 to 6 return an empty BaseData and column 8 the constant Integer 2; other
		// columns are read normally.
		case 5: 
		    switch (columnIndex)
		    {
			case 4:
			case 5:
			case 6:
			    // Not supported
			    return (new BaseData(getImplConnection().connection));

			case 8:
			    return (new BaseData(new Integer(2), getImplConnection().connection));

		    } // Switch column for columns

		break;

		case 6: 
		    if(columnIndex == 5)
                    {
			// The parameter name in column 4 drives the mode lookup, which scans the procedure
			// text or falls back to underlying column 5.
			String parameterName = (String)request.getColumnData(4, 10);
                        return(getModeForProcedureParam(parameterName));
                    }
		    else if(columnIndex == 6 )
		    {	// The type value may come back as a Short or an Integer,
			// so map it in both cases.

                        Object colData = request.getColumnData(17, 4);
        
                        int preMappedType = 0;

			// Column 6 takes its type code from underlying column 17 and checks the type name in
			// column 7, using the -10, -5, 5 and 4 table.
			if (colData instanceof Short)
			{

			    Short aShort = (Short)colData;
			    int dataType = aShort.shortValue();
			    if (dataType == -10)
			    {

				return(new BaseData(new Short("-1"), getImplConnection().connection));
			    }
			    else if (dataType == -5)
			    {
				String columnTypeName = (String)request.getColumnData(7, 10);

				if (columnTypeName != null && columnTypeName.length() == 15) {
				    return(new BaseData(new Short("3"), getImplConnection().connection));
				}
			    }
			    else if (dataType == 5)
			    {
				String columnTypeName = (String)request.getColumnData(7, 10);
				if (columnTypeName != null && columnTypeName.length() == 17) {

				    return(new BaseData(new Short("4"), getImplConnection().connection));
				}
			    }
			    else if (dataType == 4)
			    {
				String columnTypeName = (String)request.getColumnData(7, 10);

				if (columnTypeName != null && columnTypeName.length() == 12) {
				    return(new BaseData(new Short("-5"), getImplConnection().connection));
				}
			    } 
			    return (new BaseData(aShort, getImplConnection().connection));
			} else
			{
			    Integer anInt = (Integer)colData;
			    int dataType = anInt.intValue();
			    if (dataType == -10)
			    {

				return(new BaseData(new Short("-1"), getImplConnection().connection));
			    }
			    else if (dataType == -5)
			    {
				String columnTypeName = (String)request.getColumnData(7, 10);
				if (columnTypeName != null && columnTypeName.length() == 15) {
				    return(new BaseData(new Short("3"), getImplConnection().connection));
				}
			    }
			    else if (dataType == 5)
			    {
				String columnTypeName = (String)request.getColumnData(7, 10);
				if (columnTypeName != null && columnTypeName.length() == 17) {
				    return(new BaseData(new Short("4"), getImplConnection().connection));
				}
			    }
			    else if (dataType == 4)
			    {
				String columnTypeName = (String)request.getColumnData(7, 10);
				if (columnTypeName != null && columnTypeName.length() == 12) {
				    return(new BaseData(new Short("-5"), getImplConnection().connection));
				}
			    } 
			    return (new BaseData( anInt, getImplConnection().connection));
		    	}
		    } else if(columnIndex == 9)
                    {
                        // Column 9 becomes 10 only when its value is 8 and the type name in column
                        // 7 starts with a lowercase "u"; otherwise the original value is kept.
                        Object colData = request.getColumnData(columnIndex, 4);
                        int preMappedType = 0;
                        if (colData instanceof Short)
                        {
                            Short aShort = (Short)colData;
                            if ( aShort.intValue() == 8)
                            {
                                String columnTypeName = (String)request.getColumnData(7, 10);
                                if (columnTypeName != null && columnTypeName.startsWith("u")) {

                                    return(new BaseData(new Short("10"), getImplConnection().connection));
                                }
                            }
                            return (new BaseData(aShort, getImplConnection().connection));
                        }
                        else
                        {
                            Integer anInt = (Integer)colData;
                            if ( anInt.intValue() == 8)
                            {
                                String columnTypeName = (String)request.getColumnData(7, 10);
                                if (columnTypeName != null && columnTypeName.startsWith("u")) {

                                    return(new BaseData(new Short("10"), getImplConnection().connection));
                                }
                            }
                            return (new BaseData( anInt, getImplConnection().connection));
                        }
		    }
		break;

		case 7:
		    // Here column 3 holds the type code itself and is translated with the same -10, -5, 5
		    // and 4 table, with the type name taken from column 4.
		    if(columnIndex == 3)
		    {	// The type value may come back as a Short or an Integer,
			// so map it in both cases.

			Object colData = request.getColumnData(columnIndex, 4);

        		int preMappedType = 0;
			
			if (colData instanceof Short)
			{
				Short aShort = (Short)colData;
				int dataType = aShort.shortValue();
				if (dataType == -10)
				{
				    return(new BaseData(new Short("-1"), getImplConnection().connection));
				}
				else if (dataType == -5)
				{
				    String columnTypeName = (String)request.getColumnData(4, 10);
				    if (columnTypeName != null && columnTypeName.length() == 15) {
					return(new BaseData(new Short("3"), getImplConnection().connection));
				    }
				}
				else if (dataType == 5)
				{
				    String columnTypeName = (String)request.getColumnData(4, 10);
				    if (columnTypeName != null && columnTypeName.length() == 17) {
					return(new BaseData(new Short("4"), getImplConnection().connection));
				    }
				}
				else if (dataType == 4)
				{
				    String columnTypeName = (String)request.getColumnData(4, 10);
				    if (columnTypeName != null && columnTypeName.length() == 12) {
					return(new BaseData(new Short("-5"), getImplConnection().connection));
				    }
				}
				return(new BaseData(aShort, getImplConnection().connection));
			}
			else
			{
				Integer anInt = (Integer)colData;
				int dataType = anInt.intValue();
				if (dataType == -10)
				{
				    return(new BaseData(new Short("-1"), getImplConnection().connection));
				}
				else if (dataType == -5)
				{
				    String columnTypeName = (String)request.getColumnData(4, 10);
				    if (columnTypeName != null && columnTypeName.length() == 15) {
					return(new BaseData(new Short("3"), getImplConnection().connection));
				    }
				}
				else if (dataType == 5)
				{
				    String columnTypeName = (String)request.getColumnData(4, 10);
				    if (columnTypeName != null && columnTypeName.length() == 17) {
					return(new BaseData(new Short("4"), getImplConnection().connection));
				    }
				}
				else if (dataType == 4)
				{
				    String columnTypeName = (String)request.getColumnData(4, 10);
				    if (columnTypeName != null && columnTypeName.length() == 12) {
					return(new BaseData(new Short("-5"), getImplConnection().connection));
				    }
				}
				return (new BaseData( anInt, getImplConnection().connection));
			}
		    } else if(columnIndex == 6)
                    {
                        Object colData = request.getColumnData(columnIndex, 4);
                        int preMappedType = 0;
                        // Column 6 follows the rule used above for column 9: a value of 8 becomes
                        // 10 when the type name, here in column 4, starts with "u".
                        if (colData instanceof Short)
                        {
                            Short aShort = (Short)colData;
                            if ( aShort.intValue() == 8)
                            {
                                String columnTypeName = (String)request.getColumnData(4, 10);
                                if (columnTypeName != null && columnTypeName.startsWith("u")) {

                                    return(new BaseData(new Short("10"), getImplConnection().connection));
                                }
                                return (new BaseData(aShort, getImplConnection().connection));

                            }
                            else
                            {
                                return (new BaseData(aShort, getImplConnection().connection));
                            }
                            
                        }
                        else
                        {
                            Integer anInt = (Integer)colData;
                            if ( (anInt).intValue() == 8)
                            {
                                String columnTypeName = (String)request.getColumnData(4, 10);
                                if (columnTypeName != null && columnTypeName.startsWith("u")) {

                                    return(new BaseData(new Short("10"), getImplConnection().connection));
                                }
                                return (new BaseData(anInt, getImplConnection().connection));

                            }
                            else
                            {
                                return (new BaseData(anInt, getImplConnection().connection));
                            }
                        }
		    } else if(columnIndex == 8)
                    { 
                        // Column 8 is always the standard DatabaseMetaData.versionColumnNotPseudo
                        // constant, whatever the row holds.
                        return(new BaseData(new Integer(java.sql.DatabaseMetaData.versionColumnNotPseudo), getImplConnection().connection));
		    }
		break;

		case 10:
                case 11:
		case 12:
                    // With the default metadata, columns 12 and 13 are not
                    // supported and column 14 has a fixed value.
		    if(!getImplConnection().useAlternateMetaData && ((columnIndex == 12) || (columnIndex == 13))) {
                        return(new BaseData(getImplConnection().connection));
                    } else if(!getImplConnection().useAlternateMetaData && (columnIndex == 14)) {
			// Column 14 reports 5 without reading the row; under alternate metadata all three of
			// these columns are read normally.
			return(new BaseData(new Integer(5), getImplConnection().connection));
                    }

		break;

		case 13:
		    switch (columnIndex)
		    {
			case 8:
                        {
                            // A null in column 8 is reported as short 0 instead of SQL null.
                            Object value = request.getColumnData(8, 3);
                            
                            if( value == null )
                                value = new Short((short)0);
			    return(new BaseData(value, getImplConnection().connection));
                        }
			
			case 4:
                        {
                            // Column 4 is read with the caller's requested type, and a null
                            // becomes Boolean.FALSE.
                            Object value = request.getColumnData(4, jdbcType);
                            if( value == null )
                                value = Boolean.FALSE;
			    return(new BaseData(value, getImplConnection().connection));
                        }
			
			case 13:
			   // Column 13 always returns an empty BaseData.
			   return( new BaseData(getImplConnection().connection));
		    } // switch index for column
		break;

		case 14:
		    // With the default metadata, column 6 is not supported.
		    if(!getImplConnection().useAlternateMetaData && columnIndex == 6)
			return(new BaseData(getImplConnection().connection));

		break;

	    case 15:
		//Return swapped columns
		if (columnIndex == 1)
		    columnIndex = 2;
		else if (columnIndex == 2)
		    columnIndex = 1;

		// Only the index changes here; the common read below then fetches the other column, so
		// asking for 1 returns underlying 2.
		break;
	    } // switch result set type
	} // not null

	// Makes the request load this column of the current row into its native column object; the
	// object fetched next is read only after this call.
	request.getColumnDataForRow(columnIndex, jdbcType);

	Object data = null;
	int baseDataType;
        SybaseColumn column = request.getNativeColumn(columnIndex);

	// For long columns the requested jdbcType picks the form. Native type 34 gives 19 only when 19
	// is asked for and 14 otherwise. Other long types keep 20 or 15 and turn anything else into
	// 18.
	if (column.isLongColumn()) {
            byte nativeType = column.metaData.nativeType;
            
            if (nativeType == 34) {
                if (jdbcType == 19) {
                    baseDataType = 19;
                }
                else {
                    baseDataType = 14;
                }
            }
            else {
                if (jdbcType == 20) { 
                        baseDataType = 20;
                }
                else if (jdbcType == 15) {
                        baseDataType = 15;
                } 
                else {
                        baseDataType = 18; 
                }
            }
            if (column.data != null) {
		// A baseDataType of -1 marks data held in an UtilPagedTempBuffer that still has to become
		// a stream, reader or emulated LOB; any other value means the data is passed on as stored.
		if (column.baseDataType == -1) {
		    // The BLOB/CLOB is stored as an UtilPagedTempBuffer.  Let's
		    // get an InputStream from here, so that the BaseImplBlob/BaseImplClob
		    // can use this InputStream.

		    try {
			InputStream is = ((UtilPagedTempBuffer)column.data).getInputStream();
			// Native type 34 gives an emulated Blob over a new input stream when 19 is asked for,
			// or else the raw stream. Types -82 and 35 are decoded through the character
			// transliterator into an ASCII stream (15), a Reader (18) or an emulated Clob (20).
			switch(nativeType) {
			    case 34:
                                if(baseDataType == 19)
                                    data = (Object) new BaseImplBlobEmulated(exceptions, (((UtilPagedTempBuffer)column.data).getInputStream()));
                                else
                                    data = (Object) is;
                                break;

			    case -82:
			    case 35:
				SybaseTDSCommunication comm = getTDSCommObject();
                                if (baseDataType == 15) {
                                    data = (Object) comm.transliteratorForCharData.decodeAsAsciiStream(is);
                                }
                                else if (baseDataType == 18) {
                                    data = (Object) comm.transliteratorForCharData.decodeAsReader(is);
                                }
				else if (baseDataType == 20) {
				    data = (Object) new BaseImplClobEmulated(exceptions, comm.transliteratorForCharData.decodeAsReader(is));
				}
				
				break;
			}
			
			if (baseDataType == 19 ||
                              baseDataType == 20) {
			    // data has been retrieved.  If no memory is kept for long data
			    // there is no further use for the data; otherwise reset it
			    // at the next fetch.
			    if (request.comm.maxMemoryPerLongDataCache == -1) 
				column.data = null;
			    else 
				column.resetLongDataAtNextFetch = true;
			}
		    }
		    catch (UtilException ue) {
			// Buffer read failures are turned into SQLException through the result set's
			// exceptions helper.
			throw exceptions.getException(ue);
		    }
		}
		else {
		    data = column.data;
		    baseDataType = column.baseDataType;
		}
        }    
	}
	else {
	    data = column.data;
	    baseDataType = column.baseDataType;
	}

	// The column supplies the BaseData, which is filled with the chosen type and value and
	// returned; for a long column with no data, baseDataType is still the one chosen above.
	BaseData baseData = column.getColumnBaseDataObject();
	baseData.setData(baseDataType, data);
	return baseData;
    }

    //
    // Determines how the columns of the result set may be accessed
    // depending on the long data caching.
    //
    public int getColumnAccess()
    {
	// A negative cache limit goes with getData dropping long data after its first Blob or Clob
	// retrieval; only that case, together with long columns, returns 1.
	boolean longColumn = request.hasLongColumns();

	if (longColumn && request.comm.maxMemoryPerLongDataCache < 0) {
            return 1;
	}
	else
            return 2;
    }

    /**
     * setFetchSize 
     * set the fetch size of the result set
     * 
     * @param rows     - Value for the fetch size
     */
    public void setFetchSize(int rows)
    {
        // Only cursor requests take a fetch size; with any other request, or none, the call does
        // nothing. The statement's max rows is passed along so the request can weigh both values.
        if(request == null || !(request instanceof SybaseTDSCursorRequest)) {
            return;
        }

        ((SybaseTDSCursorRequest)request).setFetchSize(implStatement.getMaxRows(), rows);
    }
}
