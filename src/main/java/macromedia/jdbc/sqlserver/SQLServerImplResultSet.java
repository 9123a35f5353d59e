/*
 * Reads rows from the reply of an executed TDSRequest and hands out column values as BaseData. For
 * some database metadata result sets it rewrites or substitutes columns, and it turns cached long
 * columns (image, text, ntext) into streams, readers, Blobs or Clobs. initialize binds the
 * request, fetchAtPosition pulls rows until the reply is exhausted and then closes, and close
 * drains any rows left, resets the fields and gives the instance back through putImplResultSet for
 * reuse. isClosed makes sure the remaining rows are drained only once.
 */
package macromedia.jdbc.sqlserver;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseImplBlobEmulated;
import macromedia.jdbc.base.BaseImplClobEmulated;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.sqlserver.tds.TDSConnection;
import macromedia.jdbc.sqlserver.tds.TDSRequest;
import macromedia.util.UtilException;

public class SQLServerImplResultSet  extends BaseImplResultSet
{
	static private String footprint = "$Revision:   3.19.1.1  $";

	/** 
	 * TDSRequest that we are using to retrieve rows 
	 */
	TDSRequest tdsRequest;

	/** 
	 * This boolean is true if the current resultset has been closed.
	 *
	 */
	boolean isClosed;
	
	/** 
	 * We stash this here because it's interesting from
	 * the getColumnAccess() method.
	 */
	int statementLongDataCache;


	/**
	 * Clears the closed flag and the request, so a reused instance is unbound until initialize is
	 * called again.
	 */
	public void reset()
	{
		super.reset();
		isClosed = false;
		tdsRequest = null;
	}

	
	/*
	 *	Initializes this ImplResultSet with the results of the request that was
	 *	just executed.
	 */
	public void initialize(TDSRequest tdsRequest, int statementLongDataCache)
	{
		
		// A value of -1 makes getData use the two-argument getColumnDataForRow; getColumnAccess
		// also reads this value.
		this.statementLongDataCache = statementLongDataCache;
		this.tdsRequest = tdsRequest;	
	}

	/**
	 * Implementation of the internal resultset closing
	 */
	public void internalClose() throws SQLException
	{
		// process remaining rows
		tdsRequest.completeRowProcessing(warnings);
		// The flag is set only after completeRowProcessing returns, so if draining throws,
		// isClosed stays false and a later close tries again.
		isClosed = true;		
	}

	/**
	 * Close the resultset
	 */
	public void close() throws SQLException
	{	
		// Skips draining when fetchAtPosition already closed the set at the end of its rows.
		if (!isClosed)
		{
		
			internalClose();
		}
		
		// After reset the instance has no request and goes back to the connection, so a caller
		// must not use it after close.
		reset();
		getConnection().putImplResultSet(this);
	}

	/**
	 * Get the TDSConnection
	 */
	public TDSConnection getTDSConnection()
	{
		return ((SQLServerImplStatement)implStatement).conn;
	}

	/**
	 * Returns 1 when long columns are cached so that they can be read in any
	 * order, 2 otherwise
	 */
	public int getColumnAccess(){
		
		// Returns 1 only when long columns exist and either the statement value is -1, or both the
		// connection limit maxMemoryPerLongDataCache and the statement value are negative (for
		// example -2). Every other case returns 2, including a result set with no long columns.
		if(tdsRequest.hasLongColumns()){
			if(statementLongDataCache == -1){
				return 1;
			}
			else if(tdsRequest.conn.maxMemoryPerLongDataCache < 0){
				if(statementLongDataCache < 0){
					return 1;
				}
				else{
					return 2;
				}
			}
			else{
				return 2;
			}
		}
		else{
			return 2;
		}
	}

	protected SQLServerConnection getConnection()
	{
		// Follows implStatement to its implConnection and returns the SQLServerConnection that
		// created it.
		return ((SQLServerImplConnection)implStatement.implConnection).connection;
	}

	/**
	 *	Invoked to make the cursor move to the next row. The position is ignored.
	 *
	 *	@return		TRUE if a row was fetched; otherwise the result set is closed
	 */
	public boolean fetchAtPosition(int position) throws SQLException
	{
		// The position argument is never used, so rows can only be read forward.
		if (isClosed)
		{
			return false;
		}
		
		if (tdsRequest.getRow(warnings, this.statementLongDataCache))
		{
			return true;
		}
		else
		{
			// Reaching the end of the rows closes the set, so later calls return false without
			// touching the request.
			internalClose();
			return false;
		}
	}

	/**
	 *	Returns the column data. return the exact type if columnIndex corresponds
	 *  to one the LONG columns.
	 *
	 * @param columnIndex		1..columnCount
	 * @param typeHint			Type hint describing the kind of BaseData that must
	 *							be returned
	 *
	 * @return the column data
	 */
	public BaseData getData(int columnIndex, int typeHint) throws SQLException
	{
		SQLServerColumn tempColumn;
		
		// Values of 0 or above are passed through to the three-argument overload; -1 uses the
		// overload without it.
		if (statementLongDataCache >-1)
		{ 
		   tempColumn = tdsRequest.getColumnDataForRow(columnIndex, typeHint, statementLongDataCache);		   
		}
		else
		{
		   tempColumn = tdsRequest.getColumnDataForRow(columnIndex, typeHint);		
		}

		// adjust some columns of database metadata result sets
		switch (implStatement.databaseMetaDataResultSet)
		{
			// The metadata kind is checked by number. Kind 1 returns a fresh BaseData, not filled
			// from the row, for columns after 5.
			case 1:
				if (columnIndex > 5)
				{
					return new BaseData(getConnection());
				}
				break;
			// Kind 2 maps the ODBC type in column 5 to its JDBC value and returns it in a new
			// short BaseData; columns after 18 get a fresh, unfilled BaseData.
			case 2:		
				// map the ODBC type to the JDBC one
				if (columnIndex == 5)
				{
					Short s = new Short(SQLServerImplDatabaseMetaData.mapODBCTypeToJDBCType(tempColumn.data.getShort(exceptions)));										
					BaseData bd = new BaseData(getConnection());
					bd.setShort(s.shortValue());					
					return bd;					
				}
				
				if (columnIndex > 18)
				{
					return new BaseData(getConnection());
				}
				break;
			// Kind 6 applies the same ODBC-to-JDBC type mapping to column 6; kinds 7 and 18 apply
			// it to column 3.
			case 6:
				if (columnIndex == 6)
				{
					Short s = new Short(SQLServerImplDatabaseMetaData.mapODBCTypeToJDBCType(tempColumn.data.getShort(exceptions)));														
					BaseData bd = new BaseData(getConnection());
					bd.setShort(s.shortValue());					
					return bd;
					
				}
				break;
			case 7:
			case 18:
				if (columnIndex == 3)
				{									
				   Short s = new Short(SQLServerImplDatabaseMetaData.mapODBCTypeToJDBCType(tempColumn.data.getShort(exceptions)) );
				   BaseData bd = new BaseData(getConnection());
				   bd.setShort(s.shortValue());
				   return bd;
				} 
				break;
				
			// Kind 13 replaces a null in column 4 with false and a null in column 8 with 0;
			// non-null values fall through to the normal path.
			case 13:
				if (columnIndex == 4)
				{																								
				   if (tempColumn.data.isNull)
				   {
				   	BaseData bd = new BaseData(getConnection());
				   	bd.setBoolean(false);
				  		return bd;
				   }
				}
				else if (columnIndex == 8 && tempColumn.data.isNull)
				{
					BaseData bd = new BaseData(getConnection());
				   	bd.setInteger(0);
				   	return bd;
				}
				break;
				
			// Kind 15 swaps columns 1 and 2 and reads the row again, so a request for column 1
			// returns column 2. The swapped index is also used for the long-column check below.
			case 15:
				// switch columns 1 and 2
				if (columnIndex == 1)
				{
					columnIndex = 2;
				}
				else if (columnIndex == 2)
				{
					columnIndex = 1;
				}
				tempColumn = tdsRequest.getColumnDataForRow(columnIndex, typeHint, statementLongDataCache);
				break;			
		}
		

		// currentIsLongOfColumns is zero-based while columnIndex counts from 1.
		if (tdsRequest.currentIsLongOfColumns[columnIndex - 1])
		{
			// get the type to return for the long column
			int newTypeHint;
			// Choosing the returned form: image keeps hint 19 (Blob) and otherwise uses 14 (binary
			// stream); ntext keeps 20 (Clob) and otherwise uses 18 (reader); text keeps 20 or 15
			// (ASCII stream) and otherwise uses 18. For example, text read with hint 4 becomes a
			// reader.
			if (tempColumn.TDSType == 34) // image
			{
				if ( typeHint == 19)
				{
					newTypeHint = 19;
				}
				else 
				{
					newTypeHint = 14;
				}
			}
			else if (tempColumn.TDSType == 99) // ntext
			{														
				if ( typeHint == 20)
				{
					newTypeHint = 20;
				}
				else 
				{
					newTypeHint = 18;
				}
					
			}
			else
			{
				if (typeHint == 20)
				{
					newTypeHint = 20;
				}
				else if (typeHint == 15)
				{
					newTypeHint = 15;
				}
				else 
				{
					newTypeHint = 18;
				}
			}
				
			// Only cached long data is converted; an uncached value that is null is retyped with
			// setNull, and a non-null uncached value is returned unchanged.
			if (tempColumn.longDataCached)
			{
				TDSConnection tdsConn = getTDSConnection();
				try
				{
					InputStream is = tempColumn.longData.getInputStream();
				   switch(tempColumn.TDSType)
				   {
				   	case 34 :		// image
				   		// The emulated Blob keeps the longData. When the connection limit is -1,
				   		// the column drops its own reference at once; otherwise it is flagged with
				   		// releaseLongDataAtNextFetch.
				   		if (newTypeHint == 19)
				   		{
				   			BaseImplBlobEmulated emulatedBlob = new BaseImplBlobEmulated(exceptions, tempColumn.longData);
				   			tempColumn.data.setBlob(emulatedBlob);

				   			// the emulated Blob keeps a reference to longData
								if (tdsConn.maxMemoryPerLongDataCache == -1)
								{
									tempColumn.longData = null;
								}
								else
								{
									tempColumn.releaseLongDataAtNextFetch = true;
								}
				   		}
				   		else
				   		{
						   // Every stream, reader or Clob form reads from the same InputStream and
						   // clears releaseLongDataAtNextFetch.
						   tempColumn.data.setBinaryStream(is);
				   	    tempColumn.releaseLongDataAtNextFetch = false;
				   		}
					   break;
				   	case 35 :	// text
				   		if (newTypeHint == 15)
				   		{
							   InputStream iisunCode = 
							   	tempColumn.nonUnicodeCharTransliterator.decodeAsAsciiStream(is);
							   tempColumn.data.setASCIIStream(iisunCode);
							   tempColumn.releaseLongDataAtNextFetch = false;
				   		}
				   		else if (newTypeHint == 18)
				   		{
				   			Reader reader = tempColumn.nonUnicodeCharTransliterator.decodeAsReader(is);
				   			tempColumn.data.setCharacterStreamReader(reader);
						   	tempColumn.releaseLongDataAtNextFetch = false;
				   		}
				   		else if (newTypeHint == 20)
				   		{
							BaseImplClobEmulated emulatedClob =
							   	new BaseImplClobEmulated(exceptions,
					   		tempColumn.nonUnicodeCharTransliterator.decodeAsReader(is));
							tempColumn.data.setClob(emulatedClob);
						   	tempColumn.releaseLongDataAtNextFetch = false;
				   		}
					   break;
				   	case 99 :	// ntext
				   		if (newTypeHint == 20)
				   		{
				   			BaseImplClobEmulated emulatedClob = 
				   				new BaseImplClobEmulated(exceptions, 
				   												tdsConn.unicodeTransliterator.decodeAsReader(is));
				   			tempColumn.data.setClob(emulatedClob);
						   	tempColumn.releaseLongDataAtNextFetch = false;
				   		}
				   		else
				   		{
				   			Reader reader = tdsConn.unicodeTransliterator.decodeAsReader(is);
				   			tempColumn.data.setCharacterStreamReader(reader);
						   	tempColumn.releaseLongDataAtNextFetch = false;
				   		}
					   break;
				   }
				}
				catch (UtilException e)
				{			
					// Stream and decoding failures arrive as UtilException and are rethrown as
					// SQLException through exceptions.
					throw exceptions.getException(e);
				}
			}
			else
			{
				//set null column
				if (tempColumn.data.isNull)
				{
					tempColumn.data.setNull(newTypeHint);					
				}
			}
		}
		// This returns the column's own BaseData object, which any conversion above has already
		// updated.
		return tempColumn.data;
	}
}
