package macromedia.jdbc.informix;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseImplBlob;
import macromedia.jdbc.base.BaseImplClob;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseImplResultSetClientSideInsensitiveMemory;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.informix.sqli.InformixSQLIRequest;
import macromedia.util.UtilException;

public class InformixImplResultSet extends BaseImplResultSet {

	/**
	 * A string that uniquely identifies this file version.  This will be
	 * placed into the jar file as a property of the driver implementation
	 * classes.  The toString() of the connection and statement implementation
	 * classes will return this string.  The footprint is also printed as a
	 * message on the opening of a log file.
	 */
	private static String footprint = "$Revision:   3.5.1.1  $";

	BaseExceptions exceptions;

	/**
	 * List of row data; left null by this class.
	 */
	List multiRowData;  // not really set

	// connection services
	InformixSQLIRequest request;  // the sqlirequest

	/**
	 * The resultSetType specified in the jdbc call
	 * one of: TYPE_FORWARD_ONLY, TYPE_SCROLL_INSENSITIVE,
	 * TYPE_SCROLL_SENSITIVE
	 */
	private int resultSetType;

	/**
	 * The resultSetConcurrency as specified in the jdbc call
	 * one of: CONCUR_READ_ONLY or CONCUR_UPDATABLE
	 */
	private int resultSetConcurrency;

    /**
     * Cached data for the procedure columns metadata result set.
     */
    BaseImplResultSetClientSideInsensitiveMemory procedureColumnsResultSet;

    /**
     * This is the current row of procedureColumnsResultSet
     */
     int procedureColumnsResultSetCurrentRow;

    /**
     * When set, fetches go to the request instead of the metadata fetch.
     */
     boolean cachingOffDataForprocedureColumnsResultSet = false;

	/**
	 * Constructor
	 */
	public InformixImplResultSet(InformixSQLIRequest request,
								 int resultSetType,
								 int resultSetConcurrency) {
		this.request = request;
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
		multiRowData = null;
	}

	/**
	 * Set the Implementation Statement and take over its exceptions object
	 */
	public void setImplStatement(BaseImplStatement stmt) {
		super.setImplStatement(stmt);
		exceptions = super.exceptions;
	}

	public void close() throws SQLException {
		request.closeCursor();
	}

	InformixImplStatement getStatement() {
		return (InformixImplStatement)implStatement;
	}

	public boolean fetchAtPosition(int row) throws SQLException {
		InformixImplStatement stmt = (InformixImplStatement)implStatement;
		if (stmt.routineHasOutParams) {
			if (request.fastpathNumOfReturnValues > 0
					&& !request.fastpathReturnValuesProcessed) {
				int i;
				InformixColumn column;
				for (i = 1; i <= request.fastpathNumOfReturnValues; ++i) {
					column = (InformixColumn)stmt.request.columns.get(i);
					int varType;
					try {
						varType = (int)request.reader.readInt16() & 0x00ff;
						if (request.reader.readInt16() == -1) {
							column.baseData.setData(column.baseDataType, null);
							request.reader.readInt16();
						}
						else stmt.getDataFromValueSubpacket(column.baseData, varType);
					} catch (UtilException ue) {
						throw exceptions.getException(ue);
					}
				}
				request.processReply();
				request.fastpathReturnValuesProcessed = true;
				return true;
			}
			else return false;
		}
		else {
			try {
                if ( (stmt.databaseMetaDataResultSet != 0)  && (!cachingOffDataForprocedureColumnsResultSet))
                {
                    return InformixImplDatabaseMetaData.fetch(this);
                }
                else
                {
                    return request.fetch();
                }
			} catch (UtilException ue) {
				throw exceptions.getException(ue);
			}
		}
	}


	public BaseData getData(int columnIndex, int jdbcType) throws SQLException {
		InformixImplStatement stmt = (InformixImplStatement)implStatement;
		InformixColumn column = (InformixColumn)stmt.request.columns.get(columnIndex);
		if (stmt.routineHasOutParams) return column.baseData;
		request.buildRow();

		try {
			if (column.data == null) {
				column.baseData.setData(column.baseDataType, null);
			}
			// date column: formatted with dbDate when that is set
			else if ((column.nativeType == 7) &&
					 (jdbcType == 10)) {
				InformixImplConnection conn = this.request.getSQLICommunication().getImplConnection();
				String formatedDate = conn.formatDate((Date)column.data, null);
				if (formatedDate == null) {
					column.baseData.setData(column.baseDataType, column.data);
				}
				else {
					column.baseData.setData(10, formatedDate);
				}
			}
			// long text: ASCII stream or reader
			else if (column.nativeType == 12) {
				if (jdbcType == 15) {
					column.baseData.setData(15,
											stmt.comm.backendTransliterator.decodeAsAsciiStream(new InformixLongInputStream(stmt, (byte[])column.data)));
				}
				else {
					column.baseData.setData(18,
											stmt.comm.backendTransliterator.decodeAsReader(new InformixLongInputStream(stmt, (byte[])column.data)));
				}
			}
			// long binary: byte stream
			else if (column.nativeType == 11) {
				column.baseData.setData(14, new InformixLongInputStream(stmt, (byte[])column.data));
			}
			// large object locator: CLOB or BLOB
			else if (column.nativeType == 44) {
				if (column.extId == 11) {
					column.baseData.setData(20, new InformixImplClob(stmt.comm, (byte[])column.data));
				}
				else {
					column.baseData.setData(19, new InformixImplBlob(stmt.comm, (byte[])column.data));
				}
			}
			else {
				column.baseData.setData(column.baseDataType, column.data);
			}

			return column.baseData;
		}
		catch (UtilException ue) {
			throw exceptions.getException(ue);
		}
	}

	public int getScrollType() {
		return 1003;
	}

	public int getColumnAccess() {
		return 2;
	}

	public void setFetchSize(int numRows) {
		if ((request != null)) {
			request.setFetchSize(numRows);
		}
	}

	/**
	 * Write a BLOB to disk so that it can be stored.
	 */
	public void writeBlob(RandomAccessFile out, BaseImplBlob blob) throws SQLException, IOException {
		InformixImplBlob infxBlob = (InformixImplBlob)blob;
		out.write(infxBlob.getLocator());
	}

	/**
	 * Read a BLOB from the disk in the format that it was written
	 */
	public BaseImplBlob readBlob(RandomAccessFile in) throws SQLException, IOException {
		// locator bytes
		byte[] position = new byte[72];
		in.read(position);
		return new InformixImplBlob(request.getSQLICommunication(), position);
	}

	/**
	 * Write a CLOB to disk so that it can be stored.
	 */
	public void writeClob(RandomAccessFile out, BaseImplClob blob) throws SQLException, IOException {
		InformixImplClob infxBlob = (InformixImplClob)blob;
		out.write(infxBlob.getLocator());
	}

	/**
	 * Read a CLOB from the disk in the format that it was written
	 */
	public BaseImplClob readClob(RandomAccessFile in) throws SQLException, IOException {
		// locator bytes
		byte[] position = new byte[72];
		in.read(position);
		return new InformixImplClob(request.getSQLICommunication(), position);
	}
}
