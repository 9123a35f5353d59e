/*
 * Presents DB2 query results to the base result-set layer, with all row and column reads going
 * through one DRDAResultSetRequest shared with the DRDACommunication that supplies server traits,
 * error mapping and the connection. fetchAtPosition advances the request row by row. getData reads
 * a column and, for database-metadata result sets, trims, fills in or recodes values before
 * handing them on. close drains whatever reply data is left before it closes the cursor or
 * commits. makeResultSetCached swaps in a request that reads from a temp buffer, and the
 * read/write LOB methods store blobs and clobs in a RandomAccessFile as length-prefixed byte runs.
 */
package macromedia.jdbc.db2;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseImplBlob;
import macromedia.jdbc.base.BaseImplClob;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataReader;
import macromedia.jdbc.db2.drda.DRDAColumn;
import macromedia.jdbc.db2.drda.DRDACommunication;
import macromedia.jdbc.db2.drda.DRDAPkgNamCsn;
import macromedia.jdbc.db2.drda.DRDAResultSetRequest;
import macromedia.jdbc.db2.drda.DRDAStatementRequest;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

public class DB2ImplResultSet extends BaseImplResultSet {
    private static String footprint = "$Revision:   3.63.1.2  $";
    /**
     * Source of rows, column data and cursor state. makeResultSetCached replaces it, so callers
     * must not hold on to the old request.
     */
    DRDAResultSetRequest request;
    /**
     * Created on first use in getData and reused for every metadata column that is answered with
     * no value.
     */
    BaseData nullBaseData;
    /**
     * When true, fetchAtPosition returns false and close skips all server work.
     */
    boolean isClosed;
    /**
     * Supplies the server type and OS used to pick metadata rules, the exception mapper and the
     * connection used for commits.
     */
    DRDACommunication comm;
    /**
     * Set to true only by makeResultSetCached.
     */
    boolean isCachedResultSet = false;

    /**
     * Uses the given request as is, so its reader and cursor state must already match the open
     * query.
     */
    public DB2ImplResultSet(DRDAResultSetRequest request, DRDACommunication comm) throws SQLException {
        this.request = request;
        this.isClosed = false;
        this.isCachedResultSet = false;
        this.comm = comm;
    }

    /**
     * Builds a fresh result-set request on the statement's connection, reader and writer, then
     * copies the statement's column and parameter descriptions, LOB options, query-data positions
     * and cursor flags. Fetching then resumes at the point in the reply where the statement
     * request stopped.
     */
    public DB2ImplResultSet(DRDAStatementRequest statementRequest, DRDACommunication comm) throws SQLException {
        this.request = new DRDAResultSetRequest(statementRequest.implConn, statementRequest.comm, statementRequest.reader, statementRequest.writer, statementRequest.packageConsistencyToken);
        this.request.columnDescriptions = statementRequest.columnDescriptions;
        this.request.parameterDescriptions = statementRequest.parameterDescriptions;
        this.request.chainCommit = statementRequest.chainCommit;
        this.request.lobLocParam = statementRequest.lobLocParam;
        this.request.useOUTOVRlob = statementRequest.useOUTOVRlob;
        this.request.queryDataEndPosition = statementRequest.queryDataEndPosition;
        this.request.queryDataLen = statementRequest.queryDataLen;
        this.request.isCursorOpen = statementRequest.isCursorOpen;
        this.request.isCursorHeldOpen = statementRequest.isCursorHeldOpen;
        this.request.isStoredProcedure = statementRequest.isStoredProcedure;
        this.request.moreData = statementRequest.moreData;
        this.request.hasClobColumns = statementRequest.hasClobColumns;
        this.request.hasLobCols = statementRequest.hasLobCols;
        this.isClosed = false;
        this.isCachedResultSet = false;
        this.comm = comm;
    }

    /**
     * Starts out closed with no request, so fetchAtPosition returns false and close only sets the
     * flag.
     */
    public DB2ImplResultSet() throws SQLException {
        this.isClosed = true;
    }

    /**
     * Runs its server steps only once; a UtilException from any step is mapped and thrown before
     * isClosed is set, so a later call retries from the start.
     */
    public void close() throws SQLException {
        try {
            if (!this.isClosed) {
                // Unread rows and any rest of the current reply are consumed first, so the reader
                // sits at a reply boundary before a close-query request is written.
                this.request.discardRemainingRows();
                if (!this.request.reader.atEndOfReply()) {
                    this.request.clearExceptions();
                    this.request.processReply(this.warnings);
                }
                if (this.request.isCursorOpen) {
                    // With server type 9, the query is closed only when the statement has no
                    // result-set array or one with at most one entry; otherwise the cursor is left
                    // open here.
                    if (this.comm.serverType == 9 && this.implStatement != null) {
                        if (((DB2ImplStatement)this.implStatement).resultSetArray == null || ((DB2ImplStatement)this.implStatement).resultSetArray.length <= 1) {
                            // Sends the close, waits for and parses its reply, and then, under
                            // autocommit in a local transaction, updates the package sections.
                            this.request.closeQuery(this.warnings);
                            this.request.submitRequest();
                            this.request.processReply(this.warnings);
                            if (this.comm.implConn.inAutoCommit && this.comm.implConn.inLocalTransaction) {
                                this.comm.implConn.comm.packageManager.updatePackageSections();
                            }
                        }
                    } else {
                        this.request.closeQuery(this.warnings);
                        this.request.submitRequest();
                        this.request.processReply(this.warnings);
                        if (this.comm.implConn.inAutoCommit && this.comm.implConn.inLocalTransaction) {
                            this.comm.implConn.comm.packageManager.updatePackageSections();
                        }
                    }
                } else if (this.comm.implConn.autoCommitResults && this.comm.implConn.inAutoCommit && this.comm.implConn.inLocalTransaction && this.implStatement != null && (((DB2ImplStatement)this.implStatement).resultSetArray == null || ((DB2ImplStatement)this.implStatement).resultSetArray.length <= 1)) {
                    this.comm.implConn.commitTransaction();
                }
                // Reader buffers and the LOB reader are released after the server exchange, since
                // closeQuery's reply is parsed through that same reader.
                if (this.request.reader != null) {
                    this.request.reader.empty();
                }
                if (this.request.SQLAM6LOBReader != null) {
                    this.request.SQLAM6LOBReader.close();
                }
            }
            this.isClosed = true;
        } catch (UtilException e) {
            throw this.comm.exceptions.getException(e);
        }
    }

    /**
     * The fetchDirection argument is ignored; each call moves one row forward through the request.
     * The warning flag is cleared first so that only warnings raised by this fetch are reported.
     */
    public boolean fetchAtPosition(int fetchDirection) throws SQLException {
        if (this.isClosed) {
            return false;
        } else {
            this.request.hasWarnings = false;
            if (this.request.getNextRow(this.warnings)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * index is 1-based (column 4's description is get(3) below). The value comes from the request;
     * for ordinary result sets it is returned unchanged. When the statement marks a metadata
     * result set, the kind in databaseMetaDataResultSet selects which columns are trimmed,
     * replaced by the database name, nulled or recoded as integers. Some branches read
     * neighbouring columns of the same row, which the request must still have.
     */
    public BaseData getData(int index, int type) throws SQLException {
        if (this.nullBaseData == null) {
            this.nullBaseData = new BaseData(this.comm.implConn.db2Connection);
        }

        // With stored-procedure metadata, columns above 5 for kind 1 and above 18 for kind 2 get
        // the shared empty value without any read from the row.
        if (this.comm.supportsStoredProcMetadata && this.implStatement != null && this.implStatement.databaseMetaDataResultSet != 0) {
            switch(this.implStatement.databaseMetaDataResultSet) {
                case 1:
                    if (index > 5) {
                        return this.nullBaseData;
                    }
                    break;
                case 2:
                    if (index > 18) {
                        return this.nullBaseData;
                    }
                    break;
                default:
                    break;
            }
        }

        BaseData baseData = this.request.getColumnBaseDataObject(index, type, this.warnings);
        int meta;
        if (this.implStatement == null || this.implStatement.databaseMetaDataResultSet == 0) {
            return baseData;
        } else {
            switch(this.implStatement.databaseMetaDataResultSet) {
                case 1:
                    // Column 1 is replaced by the connection's database name in upper case, e.g.
                    // "sample" becomes "SAMPLE".
                    if (this.comm.supportsStoredProcMetadata && index == 1) {
                        baseData.setString(this.comm.implConn.databaseName.toUpperCase());
                    }

                    // Null values are skipped because they carry no string to trim.
                    if (index == 2 && !baseData.isNull()) {
                        baseData.setString(baseData.getString(-1, this.comm.exceptions).trim());
                    }
                    break;
                default:
                    break;
                case 2:
                    if (this.comm.supportsStoredProcMetadata && index == 1) {
                        baseData.setString(this.comm.implConn.databaseName.toUpperCase());
                    }

                    if ((index == 2 || index == 6) && !baseData.isNull()) {
                        baseData.setString(baseData.getString(-1, this.comm.exceptions).trim());
                    }

                    // Column 5 is derived from the type-name text in column 6. Bit data is
                    // detected from column 23, in a different form for each server, and the name
                    // is rewritten first. The checks run LONG VARCHAR, then VARCHAR, then CHAR,
                    // because each later name is contained in the earlier one: "VARCHAR" goes to
                    // "VARCHAR() FOR BIT DATA", not the CHAR form.
                    if (index == 5) {
                        BaseData typeNameData = this.request.getColumnBaseDataObject(index + 1, 10, this.warnings);
                        boolean isBitData;
                        String typeName;
                        if (this.comm.serverOS == 8) {
                            // For OS 8, column 23 read as an integer equal to 65535 marks bit
                            // data.
                            isBitData = this.request.getColumnBaseDataObject(23, 10, this.warnings).getIntegerNoConvert() == 65535;
                            if (isBitData) {
                                typeName = typeNameData.getString(-1, this.exceptions);
                                if (typeName.indexOf("LONG VARCHAR") != -1) {
                                    typeName = "LONG VARCHAR() FOR BIT DATA";
                                } else if (typeName.indexOf("VARCHAR") != -1) {
                                    typeName = "VARCHAR() FOR BIT DATA";
                                } else if (typeName.indexOf("CHAR") != -1) {
                                    typeName = "CHAR() FOR BIT DATA";
                                }

                                typeNameData.setString(typeName);
                            }
                        } else if (this.comm.serverOS == 3) {
                            // For OS 3, column 23 holding "B" in any case marks bit data, and
                            // "LONGVAR" counts as a long name too.
                            isBitData = this.request.getColumnBaseDataObject(23, 10, this.warnings).getStringNoConvert().equalsIgnoreCase("B");
                            if (isBitData) {
                                typeName = typeNameData.getString(-1, this.exceptions);
                                if (typeName.indexOf("LONG VARCHAR") == -1 && typeName.indexOf("LONGVAR") == -1) {
                                    if (typeName.indexOf("VARCHAR") != -1) {
                                        typeName = "VARCHAR() FOR BIT DATA";
                                    } else if (typeName.indexOf("CHAR") != -1) {
                                        typeName = "CHAR() FOR BIT DATA";
                                    }
                                } else {
                                    typeName = "LONG VARCHAR() FOR BIT DATA";
                                }

                                typeNameData.setString(typeName);
                            }
                        } else if (this.comm.serverType == 8) {
                            // For server type 8, a column 23 integer of 0 marks bit data.
                            isBitData = this.request.getColumnBaseDataObject(23, 4, this.warnings).getInteger(this.exceptions) == 0;
                            if (isBitData) {
                                typeName = typeNameData.getString(-1, this.exceptions);
                                if (typeName.indexOf("LONG VARCHAR") == -1 && typeName.indexOf("LONGVAR") == -1) {
                                    if (typeName.indexOf("VARCHAR") != -1) {
                                        typeName = "VARCHAR() FOR BIT DATA";
                                    } else if (typeName.indexOf("CHAR") != -1) {
                                        typeName = "CHAR() FOR BIT DATA";
                                    }
                                } else {
                                    typeName = "LONG VARCHAR() FOR BIT DATA";
                                }

                                typeNameData.setString(typeName);
                            }
                        }

                        // The possibly rewritten name is mapped by DB2ToJdbcTypeName and stored as
                        // an integer-typed value in column 5.
                        baseData.setData(4, this.request.drdaUtil.DB2ToJdbcTypeName(typeNameData.getString(-1, this.exceptions)));
                    }

                    // Column 9 becomes null when column 5 holds type code -1, 1, 12 or 2005; other
                    // codes keep their value.
                    if (index == 9) {
                        meta = this.request.getColumnBaseDataObject(5, 4, this.warnings).getInteger(this.exceptions);
                        switch(meta) {
                            case -1:
                            case 1:
                            case 12:
                            case 2005:
                                baseData.setNull(4);
                                break;
                            default:
                                break;
                        }
                    }

                    // On OS 8, column 11 maps "N" to 0 and "Y" to 1, ignoring case; any other text
                    // gives 2. Both matches return at once.
                    if (this.comm.serverOS == 8 && index == 11) {
                        if (baseData.getString(-1, this.exceptions).equalsIgnoreCase("N")) {
                            baseData.setData(4, new Integer(0));
                            return baseData;
                        }

                        if (baseData.getString(-1, this.exceptions).equalsIgnoreCase("Y")) {
                            baseData.setData(4, new Integer(1));
                            return baseData;
                        }

                        baseData.setData(4, new Integer(2));
                    }
                    break;
                case 5:
                    // For server type 8 or 9, column 1 is answered with the shared empty value;
                    // otherwise only column 2 is trimmed.
                    if (index != 1 || this.comm.serverType != 8 && this.comm.serverType != 9) {
                        if (index == 2 && !baseData.isNull()) {
                            baseData.setString(baseData.getString(-1, this.comm.exceptions).trim());
                        }

                        return baseData;
                    }

                    return this.nullBaseData;
                case 6:
                    if (index == 1 && (this.comm.serverType == 8 || this.comm.serverType == 9)) {
                        return this.nullBaseData;
                    }

                    if (index == 2 && !baseData.isNull()) {
                        baseData.setString(baseData.getString(-1, this.comm.exceptions).trim());
                    }

                    if ((index == 4 || index == 7) && !baseData.isNull()) {
                        baseData.setString(baseData.getString(-1, this.comm.exceptions).trim());
                    }

                    // Column 6 becomes the mapped code of the type name held in column 7.
                    if (index == 6) {
                        BaseData typeNameData = this.request.getColumnBaseDataObject(index + 1, 10, this.warnings);
                        baseData.setData(4, this.request.drdaUtil.DB2ToJdbcTypeName(typeNameData.getString(-1, this.exceptions)));
                    }

                    // On OS 8, the column 5 mode text becomes a code: IN gives 1, INOUT 2, OUT 4,
                    // and any other text 0.
                    if (this.comm.serverOS == 8 && index == 5) {
                        if (baseData.getString(-1, this.exceptions).equalsIgnoreCase("IN")) {
                            baseData.setData(4, new Integer(1));
                        } else if (baseData.getString(-1, this.exceptions).equalsIgnoreCase("INOUT")) {
                            baseData.setData(4, new Integer(2));
                        } else if (baseData.getString(-1, this.exceptions).equalsIgnoreCase("OUT")) {
                            baseData.setData(4, new Integer(4));
                        } else {
                            baseData.setData(4, new Integer(0));
                        }
                    }

                    // Column 12 text NO gives 0 and YES gives 1, ignoring case; anything else
                    // gives 2.
                    if (this.comm.serverOS == 8 && index == 12) {
                        if (baseData.getString(-1, this.exceptions).equalsIgnoreCase("NO")) {
                            baseData.setData(4, new Integer(0));
                            return baseData;
                        }

                        if (baseData.getString(-1, this.exceptions).equalsIgnoreCase("YES")) {
                            baseData.setData(4, new Integer(1));
                            return baseData;
                        }

                        baseData.setData(4, new Integer(2));
                    }
                    break;
                case 7:
                    // Column 3 is filled from column 4's type name only when that name is
                    // non-null.
                    if (index == 3) {
                        BaseData typeNameData = this.request.getColumnBaseDataObject(index + 1, 10, this.warnings);
                        if (typeNameData.getString(-1, this.exceptions) != null) {
                            baseData.setData(4, this.request.drdaUtil.DB2ToJdbcTypeName(typeNameData.getString(-1, this.exceptions)));
                        }
                    }

                    if (index == 7 && baseData.isNull) {
                        baseData.setInteger(0);
                    }

                    // An empty type name in column 4 is rebuilt from the integer in column 4's
                    // description, converted back with JdbcToDB2TypeName.
                    if (index == 4 && !baseData.isNull && baseData.getString(-1, this.exceptions).equalsIgnoreCase("")) {
                        meta = ((DRDAColumn)this.request.columnDescriptions.get(index - 1)).baseDataObj.getIntegerNoConvert();
                        baseData.setString(this.request.drdaUtil.JdbcToDB2TypeName(meta));
                    }
                    break;
                case 9:
                case 14:
                    if (this.comm.supportsStoredProcMetadata && index == 1) {
                        baseData.setString(this.comm.implConn.databaseName.toUpperCase());
                    }

                    if (index == 2 && !baseData.isNull()) {
                        baseData.setString(baseData.getString(-1, this.comm.exceptions).trim());
                    }
                    break;
                case 10:
                    // Kind 10 trims columns 4, 6 and 8 and then, with no break, also runs every
                    // kind 11/12 step below.
                    if ((index == 6 || index == 4 || index == 8) && !baseData.isNull()) {
                        baseData.setString(baseData.getString(-1, this.comm.exceptions).trim());
                    }
                case 11:
                case 12:
                    // Null catalog columns 1 and 5 take the statement connection's database name,
                    // upper-cased.
                    if ((index == 1 || index == 5) && baseData.isNull) {
                        baseData.setString(((DB2ImplStatement)this.implStatement).implConn.databaseName.toUpperCase());
                    }

                    if ((index == 2 || index == 6) && !baseData.isNull()) {
                        baseData.setString(baseData.getString(-1, this.comm.exceptions).trim());
                    }

                    // Null columns 10 and 11 default to 3, and a null column 14 to 7.
                    if ((index == 10 || index == 11) && baseData.isNull) {
                        baseData.setData(4, new Integer(3));
                    }

                    if (index == 14 && baseData.isNull) {
                        baseData.setData(4, new Integer(7));
                    }

                    // && binds before ||, so this applies to column 11 on OS 8 when metadata
                    // procedures are unsupported, when they are disabled for kind 12, or for kind
                    // 10. The letter codes map as A to 3, C to 0, N to 2 and R to 1, with any
                    // other letter giving 3.
                    if (index == 11 && this.comm.serverOS == 8 && (!this.comm.supportsStoredProcMetadata || this.comm.disableImportedKeysSystemProc && this.implStatement.databaseMetaDataResultSet == 12 || this.implStatement.databaseMetaDataResultSet == 10)) {
                        if (baseData.getString(-1, this.exceptions).equals("A")) {
                            baseData.setData(4, new Integer(3));
                        } else if (baseData.getString(-1, this.exceptions).equals("C")) {
                            baseData.setData(4, new Integer(0));
                        } else if (baseData.getString(-1, this.exceptions).equals("N")) {
                            baseData.setData(4, new Integer(2));
                        } else if (baseData.getString(-1, this.exceptions).equals("R")) {
                            baseData.setData(4, new Integer(1));
                        } else {
                            baseData.setData(4, new Integer(3));
                        }
                    }
                    break;
                case 13:
                    if ((index == 2 || index == 5 || index == 13) && !baseData.isNull()) {
                        baseData.setString(baseData.getString(-1, this.comm.exceptions).trim());
                    }

                    return baseData;
                case 15:
                    if ((index == 1 || index == 2) && !baseData.isNull()) {
                        baseData.setString(baseData.getString(-1, this.comm.exceptions).trim());
                    }

                    return baseData;
                case 16:
                    // A non-null column 7 is replaced by a null of type 10.
                    if (index == 7 && !baseData.isNull()) {
                        baseData.setNull(10);
                    }

                    if ((index == 2 || index == 4 || index == 5 || index == 6) && !baseData.isNull()) {
                        baseData.setString(baseData.getString(-1, this.comm.exceptions).trim());
                    }

                    return baseData;
            }

            // Any other kind returns the value as read.
            return baseData;
        }
    }

    /**
     * Replaces the request with one that reads from tempBuffer, reusing the old request's
     * connection, comm and writer, so a request must already exist. processMode 0 and processReply
     * parse the buffered reply at once. Cursor state and moreData are assigned after that parse,
     * so the caller's values replace whatever the parse left.
     */
    public void makeResultSetCached(UtilPagedTempBuffer tempBuffer, int implResultSet, BaseColumns columnDescr, BaseParameters parameters, DRDAPkgNamCsn pkg, boolean isStoredProcedureRS, boolean currentCursorState, boolean moreData) throws SQLException {
        this.isCachedResultSet = true;
        DRDAByteOrderedDataReader reader = this.comm.createReader(tempBuffer, implResultSet);
        this.request = new DRDAResultSetRequest(this.request.implConn, this.request.comm, reader, this.request.writer, pkg);
        this.request.setParameters(parameters);
        this.request.isStoredProcedureRS = isStoredProcedureRS;
        this.request.columnDescriptions = columnDescr;
        this.request.isCachedRequest = true;
        this.request.isStoredProcedure = true;
        DRDAResultSetRequest cachedRequest = this.request;
        DRDAResultSetRequest sameRequest = this.request;
        cachedRequest.processMode = 0;
        this.request.processReply(this.warnings);
        this.request.isCursorOpen = currentCursorState;
        this.request.moreData = moreData;
    }

    /**
     * Reads from the current request, so after makeResultSetCached it returns the columnDescr
     * passed there.
     */
    public BaseColumns getColumnDescriptions() {
        return this.request.columnDescriptions;
    }

    /**
     * Always reports success without changing any state.
     */
    protected boolean setupForNextResultSetInMultipleResult() throws SQLException {
        return true;
    }

    /**
     * Reads the layout writeBlob produces: an 8-byte length, then that many bytes copied in chunks
     * of at most 32000. For example, a length of 70000 is read as 32000, 32000 and 6000 when each
     * read fills its request. The length is narrowed to int for the loop.
     */
    public BaseImplBlob readBlob(RandomAccessFile raf) throws SQLException, IOException {
        try {
            long len = raf.readLong();
            UtilPagedTempBuffer blobBuffer = new UtilPagedTempBuffer();
            byte[] buffer = new byte[32000];
            int bytesRead = 0;
            long currentWriteIndex = 0L;
            int lenRemaining = (new Long(len)).intValue();

            while(lenRemaining > 0) {
                bytesRead = raf.read(buffer, 0, Math.min(32000, lenRemaining));
                // Each chunk is written at the running offset, so the buffer ends up holding the
                // bytes in file order.
                blobBuffer.write(currentWriteIndex, buffer, 0, bytesRead);
                lenRemaining -= bytesRead;
                currentWriteIndex += (long)bytesRead;
            }

            return new DB2ImplBlob(len, this.comm.implConn, blobBuffer);
        } catch (UtilException e) {
            // Only the message of the UtilException is kept in the new SQLException.
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Writes the length first and then the content in chunks of up to 16384 bytes, matching what
     * readBlob expects; IOExceptions are mapped through comm.exceptions.
     */
    public void writeBlob(RandomAccessFile raf, BaseImplBlob blob) throws SQLException, IOException {
        try {
            UtilPagedTempBuffer blobBuffer = ((DB2ImplBlob)blob).getData();
            long len = blobBuffer.getSize();
            raf.writeLong(len);
            InputStream blobData = blobBuffer.getInputStream();
            int localLen = (new Long(len)).intValue();
            int bytesRead = 0;
            int count = 0;
            byte[] buffer = new byte[16384];

            while(localLen > 0) {
                bytesRead = blobData.read(buffer, 0, Math.min(16384, localLen));
                raf.write(buffer, 0, bytesRead);
                localLen -= bytesRead;
                count += bytesRead;
            }

        } catch (IOException e) {
            throw this.comm.exceptions.getException(e);
        }
    }

    /**
     * The layout matches writeClob: an emulation flag, an 8-byte length, then the bytes, read in
     * chunks of up to 32000. The clob is built with the transliterator the pool returns for code
     * page "1200", and the flag is restored on it.
     */
    public BaseImplClob readClob(RandomAccessFile raf) throws SQLException, IOException {
        try {
            boolean emulate = raf.readBoolean();
            long len = raf.readLong();
            UtilPagedTempBuffer clobBuffer = new UtilPagedTempBuffer();
            byte[] buffer = new byte[32000];
            int bytesRead = 0;
            long currentWriteIndex = 0L;
            int lenRemaining = (new Long(len)).intValue();

            while(lenRemaining > 0) {
                bytesRead = raf.read(buffer, 0, Math.min(32000, lenRemaining));
                clobBuffer.write(currentWriteIndex, buffer, 0, bytesRead);
                lenRemaining -= bytesRead;
                currentWriteIndex += (long)bytesRead;
            }

            DB2ImplClob clob = new DB2ImplClob(this.comm.implConn, clobBuffer, this.comm.transliteratorPool.getTransliteratorForCodePage("1200"));
            clob.setIsEmulatedClob(emulate);
            return clob;
        } catch (UtilException e) {
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * The flag goes first, then the length and the bytes; readClob reads them back in that same
     * order, so the order cannot change on one side alone.
     */
    public void writeClob(RandomAccessFile raf, BaseImplClob clob) throws SQLException, IOException {
        try {
            UtilPagedTempBuffer clobBuffer = ((DB2ImplClob)clob).getData();
            long len = clobBuffer.getSize();
            raf.writeBoolean(((DB2ImplClob)clob).getIsEmulatedClob());
            raf.writeLong(len);
            InputStream clobData = clobBuffer.getInputStream();
            int localLen = (new Long(len)).intValue();
            int bytesRead = 0;
            int count = 0;
            byte[] buffer = new byte[16384];

            while(localLen > 0) {
                bytesRead = clobData.read(buffer, 0, Math.min(16384, localLen));
                raf.write(buffer, 0, bytesRead);
                localLen -= bytesRead;
                count += bytesRead;
            }

        } catch (IOException e) {
            throw this.comm.exceptions.getException(e);
        }
    }

    /**
     * Returns the constant 2 no matter what state the result set is in.
     */
    public int getColumnAccess() {
        return 2;
    }
}
