/*
 * Serves a column-description result set built from an array of column descriptors, one row per
 * column, with the same owner and table name on every row. The cursor position is 1-based: getData
 * reads the descriptor at cursorPosition-1. It must therefore be called only while the cursor is
 * on a row from 1 to the array length, which the constructor sets as the maximum. Each call builds
 * a fresh BaseData for one of 22 numbered columns. The value is copied from the descriptor, or is
 * a constant or null.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseImplResultSet;

public class OracleColumnsImplResultSet extends BaseImplResultSet
{
	private static String footprint = "$Revision:   1.0.1.1  $";

	private BaseColumn resultSetMetaData[] = null;
	private String tableOwner;		// table owner to return in TABLE_OWNER field
	private String tableName;		// table name to return in TABLE_NAME field

	/**
	 * Oracle specific implementation of MetaData ColumnsResult set
	 * Construct a columns resultset for an Oracle database
	 */
	public OracleColumnsImplResultSet(BaseColumn[] rsmd, 
		String tableOwner, 
		String tableName) throws SQLException
	{
		this.tableOwner = tableOwner;	// table owner to return for result set meta data queries
		this.tableName = tableName;		// table name to return for result set meta data queries
		cursorPosition = 0;
		resultSetMetaData = rsmd;
		// The row count comes straight from the array, so a null array fails here and an empty one
		// yields no rows.
		maxCursorPosition = resultSetMetaData.length;
	}

	/**
	 * Close this column result set
	 */
	public void close() throws SQLException
	{
		reset();
	}

	/**
	 * Indicate how columns of this result set may be accessed
	 */
	public int getColumnAccess()
	{
		return 2;
	}

    /**
	 * Get the data for a metadata request
	 * Uses resultSetMetaData and position for data information
	 */
	public BaseData getData(int columnNumber, int columnType) throws SQLException
	{
		// Column numbers outside 1 to 22 return this object without any setter having been called.
		BaseData data = new BaseData(null);
		switch (columnNumber)
		{
			case 1: // StandardizedCatalogConstants.RS_COL_TABLE_QUALIFIER
				data.setString("");
			break;		
			case 2:	// StandardizedCatalogConstants.RS_COL_TABLE_OWNER
				data.setString(tableOwner);
			break;
			case 3: // StandardizedCatalogConstants.RS_COL_TABLE_NAME
				data.setString(tableName);
			break;
			case 4: // StandardizedCatalogConstants.RS_COL_COLUMN_NAME
				data.setString(resultSetMetaData[cursorPosition-1].name);
			break;
			case 5: // StandardizedCatalogConstants.RS_COL_DATA_TYPE
				data.setInteger(resultSetMetaData[cursorPosition-1].type);
			break;
			case 6: // StandardizedCatalogConstants.RS_COL_TYPE_NAME
				// This cast requires every descriptor to be an OracleColumn. Native type 181 is
				// always named TIMESTAMP WITH TIME ZONE, even when the descriptor's typeName is
				// varchar2 because it is fetched as a string.
				if (((OracleColumn) resultSetMetaData[cursorPosition-1]).OCINativeType
					== 181) 
					data.setString("TIMESTAMP WITH TIME ZONE");
				else
					data.setString(resultSetMetaData[cursorPosition-1].typeName.toUpperCase());
			break;
			case 7: // StandardizedCatalogConstants.RS_COL_PRECISION
				data.setInteger(resultSetMetaData[cursorPosition-1].precision);
			break;
			case 8: // StandardizedCatalogConstants.RS_COL_LENGTH
				data.setInteger(0);
			break;
			case 9: // StandardizedCatalogConstants.RS_COL_SCALE
			{
				int type = resultSetMetaData[cursorPosition-1].type;
				// Scale is reported only for DECIMAL, DATE and TIMESTAMP; every other type,
				// including REAL and DOUBLE, gets SQL NULL.
				if (type == Types.DECIMAL || type == Types.DATE || type == Types.TIMESTAMP)
					data.setInteger(resultSetMetaData[cursorPosition-1].scale);
				else
					data.setNull(Types.INTEGER);
			}
			break;
			case 10: // StandardizedCatalogConstants.RS_COL_RADIX
			{
				int type = resultSetMetaData[cursorPosition-1].type;
				// Radix 10 is given for the three numeric SQL types only.
				if (type == Types.REAL || type == Types.DOUBLE || type == Types.DECIMAL)
					data.setInteger(10);
				else
					data.setNull(Types.INTEGER);	// not known
			}
			break;
			case 11: // StandardizedCatalogConstants.RS_COL_NULLABLE
				data.setInteger(resultSetMetaData[cursorPosition-1].isNullable);
			break;
			case 12: // StandardizedCatalogConstants.RS_COL_REMARKS
				data.setNull(Types.CHAR);
			break;
			case 13: // StandardizedCatalogConstants.RS_COL_COLUMN_DEF
				data.setNull(Types.CHAR);
			break;
			case 14: // StandardizedCatalogConstants.RS_COL_SQL_DATA_TYPE
				data.setNull(Types.INTEGER);
			break;
			case 15: // StandardizedCatalogConstants.RS_COL_SQL_DATETIME_SUB
				data.setNull(Types.INTEGER);
			break;
			case 16: // StandardizedCatalogConstants.RS_COL_CHAR_OCTET_LENGTH
			{
				int type = resultSetMetaData[cursorPosition-1].type;
				// Octet length reuses precision, which in the halved national-character case is
				// half the define buffer's byte length.
				if (type == Types.CHAR || type == Types.CLOB 
					|| type == Types.VARCHAR || type == Types.LONGVARCHAR)
					data.setInteger(resultSetMetaData[cursorPosition-1].precision);
				else
					data.setNull(Types.INTEGER);
			}
			break;
			case 17: // StandardizedCatalogConstants.RS_COL_ORDINAL_POSITION
				// Ordinal position is the 1-based cursor position itself.
				data.setInteger(cursorPosition);
			break;
			case 18: // StandardizedCatalogConstants.RS_COL_IS_NULLABLE
				// Only isNullable 1 maps to YES; any other value gives NO.
				data.setString((resultSetMetaData[cursorPosition-1].isNullable == 1) ? "YES" : "NO");
			break;
			
			case 19: // StandardizedCatalogConstants.RS_COL_SS_DATA_TYPE
			case 20: // StandardizedCatalogConstants.RS_COL_SS_COMPUTED
			case 21: // StandardizedCatalogConstants.RS_COL_SS_COLUMN_KEY
			case 22: // StandardizedCatalogConstants.RS_COL_SS_EXTENDED_TYPE
			{
				data.setNull(Types.CHAR);
				break;
			}
		}
		return data;
	}
}
