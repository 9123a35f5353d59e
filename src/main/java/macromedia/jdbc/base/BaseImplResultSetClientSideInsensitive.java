/*
 * Gives a forward-only sub result set scroll-insensitive behaviour by copying each row into paged
 * buffers as it is read, so rows can later be revisited in any order. rowPositionBuff holds one
 * offset per row into rowDataBuff, which stores each column as a type tag followed by its data.
 * Stream and lob values are appended to a temporary file, created on first need, and only their
 * location goes into rowDataBuff. fetchAtPosition reads ahead from subImplResultSet until the
 * requested row is cached, then getCachedRow decodes that row into the shared rowData array that
 * getData returns. postSetupInitialize caches and loads row 1, and close releases the buffers and
 * the temporary file.
 */
package macromedia.jdbc.base;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.sql.SQLException;

import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTempFile;

public final class BaseImplResultSetClientSideInsensitive extends
        BaseImplResultSetService {

    private static String footprint = "$Revision:   3.19.1.2  $";

    /**
     * Guards setupTempFiles so the temporary file is created only once; postSetupInitialize and
     * the multiple-result re-initialisation path reset it to false.
     */
    boolean tempFilesAreReady = false;

    protected File longDataFileHandle;

    /**
     * Opened in "rw" mode and shared by the stream and lob writers and by the stream chunk objects
     * created on read; it stays null until the first stream or lob column is cached.
     */
    private RandomAccessFile longDataFile;

    /**
     * Per column: int type, then -1 for null; or int byte length plus bytes, with two extra ints
     * for types 110 and 111; or for char data int byte length plus two bytes per char, high byte
     * first; or for streams a long location and long length; or for lobs a long location only.
     */
    UtilPagedTempBuffer rowDataBuff;

    /**
     * One long per cached row, so the row at 0-based index n starts at byte n*8.
     */
    UtilPagedTempBuffer rowPositionBuff;

    /**
     * Count of rows read from the sub result set and cached, which is also the highest 1-based row
     * index available from the cache.
     */
    private int rowsFetchedFromSubResultSet = 0;

    /**
     * One BaseData per column, allocated once and overwritten by every getCachedRow, so objects
     * returned by getData change when the cursor moves.
     */
    private BaseData[] rowData;

    /**
     * Once set, fetchAndCache never calls next() on the sub result set again.
     */
    private boolean endOfResultSetReached = false;

    /**
     * Zero means no limit; a non-zero value caps how much of each stream is cached and is also
     * used as the read size.
     */
    private int maxLongDataSize;

    byte[] byteArrayForReading;

    static int DEFAULT_BUFF_INCREMENT = 1024;

    /**
     * Passed as the size argument of rowDataBuff.
     */
    int maxMem;

    BaseConnection connection;

    public BaseImplResultSetClientSideInsensitive(int maxMem,
            BaseConnection connection) {
        // A zero argument selects 2 * 1024 * 1024 = 2097152 instead.
        if (maxMem == 0)
            maxMem = 2 * 1024 * 1024;

        this.maxMem = maxMem;
        this.connection = connection;

        rowDataBuff = new UtilPagedTempBuffer(maxMem);

        rowPositionBuff = new UtilPagedTempBuffer(16);

        byteArrayForReading = new byte[DEFAULT_BUFF_INCREMENT];
    }

    public BaseImplResultSetClientSideInsensitive(BaseConnection connection) {
        // Passes 2048, which is non-zero and so bypasses the 2097152 default in the other
        // constructor.
        this(2 * 1024, connection);
    }

    @Override
    public void postSetupInitialize() throws SQLException {
        // Cleared before setup so the first stream or lob column cached afterwards opens a new
        // temporary file.
        tempFilesAreReady = false;
        super.postSetupInitialize();
        // Caches row 1 (and reads row 2 ahead) and decodes row 1 into rowData; on an empty sub
        // result set this instead marks the end and sets maxCursorPosition to 0.
        fetchAtPosition(1);
    }

    void setMaxLongDataFieldCacheSize(int maxLongDataSize) {
        this.maxLongDataSize = maxLongDataSize;
    }

    private void setupTempFiles() throws SQLException {

        // Every stream and lob cache method calls this first, so repeated calls must be cheap.
        if (tempFilesAreReady)
            return;

        try {
            longDataFileHandle = UtilTempFile.createTempFile("scb_");
            try {
                // Opening inside doPrivileged means the file access is checked against this code's
                // permissions rather than those of every caller on the stack.
                longDataFile = (RandomAccessFile) java.security.AccessController
                        .doPrivileged(new java.security.PrivilegedExceptionAction() {
                            @Override
                            public Object run() throws IOException {
                                return new RandomAccessFile(
                                        longDataFileHandle, "rw");
                            }
                        });
            } catch (java.security.PrivilegedActionException e) {
                // The action can only throw IOException, so the cast holds and the outer handler
                // converts it.
                throw (IOException) e.getException();
            }
            tempFilesAreReady = true;
        } catch (IOException e) {
            // The IOException is converted first, then wrapped again with code 6038 and the
            // "TMPDIR" argument.
            SQLException ex = implStatement.implConnection.exceptions
                    .getException(e);
            throw implStatement.implConnection.exceptions
                    .getException(ex, 6038,
                            "TMPDIR");
        }
    }

    @Override
    public void close() throws SQLException {
        super.close();
        // Any exception in these steps is caught and ignored, so later steps are skipped once one
        // throws, for example when longDataFile is still null because no stream or lob column was
        // ever cached.
        try {
            rowDataBuff.truncate();
            rowPositionBuff.truncate();
            this.longDataFile.close();
            java.security.AccessController
                    .doPrivileged(new java.security.PrivilegedAction() {
                        @Override
                        public Object run() {
                            longDataFileHandle.delete();
                            return null;
                        }
                    });
        } catch (Exception e) {

        }
    }

    @Override
    public int getScrollType() {
        return 1004;
    }

    @Override
    public int getColumnAccess() {
        return 2;
    }

    /**
     * Allow fetching at a specific position. Read only cursors only move
     * forward and backwards. Cache the columns if going before our position or
     * position is beyond what we wanted.
     * 
     * @param index
     *            the 1 indexed row to fetch.
     * @return whether this is a valid row.
     */
    @Override
    public boolean fetchAtPosition(int index) throws SQLException {
        // Fetch the current row and next row.
        boolean isValid = fetch(index);
        // Reads one row beyond index so that, when index is the last row, end of data and
        // maxCursorPosition are already known; the return value of this look-ahead is not used.
        if (isValid)
            fetch(index + 1);
        // On success the 1-based index is turned into the 0-based cache slot; rows already cached
        // are decoded without touching the sub result set.
        if (isValid) {
            // Check if the row we want is out of range of what we already
            // fetched.
            if (index > rowsFetchedFromSubResultSet) {
                isValid = false;
            } else {
                // Use the row cache that we fetched for this row.
                isValid = getCachedRow(index - 1);
            }
        }
        return isValid;
    }

    /**
     * Fetches a specific row at the index if information is already not fetched.
     * 
     * @param index
     *            the 1 indexed row to fetch.
     * @return whether this is a valid row.
     */
    private boolean fetch(int index) throws SQLException {
        // Already-cached rows return true at once; otherwise only the gap is read, e.g. with 5
        // rows cached a request for row 8 fetches 3 more rows.
        boolean isValid = true;
        // Check if we have already fetched this row.
        if (index > rowsFetchedFromSubResultSet) {
            // Fetch uptil the number we want.
            isValid = fetchAndCache(index - rowsFetchedFromSubResultSet,
                    false, 0);
        }
        return isValid;
    }

    /**
     * Fetching and caching rows.
     * 
     * @param index
     *            number of irows to fetch.
     * @param rowIsPositioned
     *            true : if row is already on the first row false : if row is not
     *            positioned .
     * @param startCol
     *            0 : if starting from the first column.
     * @return whether this is a valid row.
     */
    boolean fetchAndCache(int index, boolean rowIsPositioned, int startCol)
            throws SQLException {
        int rowsToFetch = index;
        boolean isValid = true;

        // Stops at the first row that cannot be read, so at most index rows are cached per call.
        for (int j = 0; isValid && j < rowsToFetch; j++) {
            if (endOfResultSetReached) {
                // After the end has been seen, no further next() call is made and the call reports
                // false.
                isValid = false;
            } else if (!rowIsPositioned) {
                // The first row is already set.
                isValid = subImplResultSet.next();
            }
            // When rowIsPositioned is true the first pass skips next() and caches the row the sub
            // result set is already on, starting at startCol.
            if (isValid) {
                rowsFetchedFromSubResultSet++;
                cacheCurrentRow(startCol);
                // The current and start column is already set.
                rowIsPositioned = false;
                // Only the first cached row may start at a later column; all following rows are
                // read and cached from column 0.
                startCol = 0;
            } else {
                endOfResultSetReached = true;
                // The total cached rows becomes the last valid cursor position.
                maxCursorPosition = rowsFetchedFromSubResultSet;
            }

        }
        // False whenever fewer than index rows could be cached, which is always the case when
        // called with Integer.MAX_VALUE to drain all rows.
        return isValid;

    }

    /**
     * Scrollable cursors require a copy of BaseData for every row. The data
     * here is stored as a vector of buffers and its size information.
     */
    void cacheCurrentRow(int startColumn) throws SQLException {
        try {
            // Store the position of the cached row
            rowPositionBuff.writeLong(rowDataBuff.getSize());
            // Traverse through all the columns to cache.
            for (int i = startColumn; i < columns.count(0); i++) {
                BaseColumn column = columns.get(i + 1);
                // Fetch data into the row cache.
                BaseData subData = subImplResultSet.getData(i + 1,
                        column.baseDataType);
                // Check continuity of data stored and pack it into the
                // PagedBuffer
                if (subData.isNull()) {
                    // A null takes 8 bytes: its type, then -1 where a length would be.
                    rowDataBuff.writeInt(subData.getType());
                    rowDataBuff.writeInt(-1);
                } else if (subData.getType() == 2
                        || (subData.getType() > 100 && subData
                                .getType() < 200)) {
                    // Raw bytes and native conversion types
                    byte[] raw = null;
                    raw = subData.getBytesNoConvert();
                    rowDataBuff.writeInt(subData.getType());
                    rowDataBuff.writeInt(raw.length);
                    // Writing at the current size appends the bytes after the length field.
                    rowDataBuff.write(rowDataBuff.getSize(), raw);
                    // Two extra ints follow the bytes for type 110 and for type 111, and
                    // getCachedRow reads them back in the same order, so both sides must change
                    // together.
                    if (subData.getType() == 110) {
                        // write the expected scale of the data
                        rowDataBuff.writeInt(subData.getOracleTZScale());
                        // Order matters for next two calls
                        rowDataBuff
                                .writeInt(subData
                                        .getOracleFetchTSWTZasTimestamp() ? 1 : 0);
                    } else if (subData.getType() == 111) {
                        rowDataBuff.writeInt(subData.getOracleTZHours());
                        rowDataBuff.writeInt(subData.getOracleTZMinutes());
                    }
                } else if (subData.getType() == 15
                        || subData.getType() == 14) {
                    // Types 14 and 15 keep their own type tag in the entry written to the
                    // temporary file.
                    cacheBinaryStream(subData.getType(),
                            (InputStream) subData.getObject());
                } else if (subData.getType() == 18
                        || subData.getType() == 17
                        || subData.getType() == 16) {
                    // All three character stream types are recorded as 18, so the restored value
                    // always has type 18.
                    cacheCharacterStream(18,
                            (Reader) subData.getObject());
                } else if (subData.getType() == 19) {
                    cacheBlob((BaseImplBlob) subData.getObject());
                } else if (subData.getType() == 20) {
                    cacheClob((BaseImplClob) subData.getObject());
                } else {
                    // For all char style data store the type, length and the
                    // data.
                    rowDataBuff.writeInt(subData.getType());
                    // Every other type is stored as its string form, e.g. "ab" writes length 4
                    // then bytes 0x00 0x61 0x00 0x62, and is converted back to the type on read.
                    String string = subData
                            .getString(
                                    -1,
                                    implStatement.implConnection.exceptions);
                    int length = string.length();
                    rowDataBuff.writeInt(length * 2);
                    for (int j = 0; j < length; j++) {
                        rowDataBuff.write(rowDataBuff.getSize(),
                                (byte) ((string.charAt(j) >>> 8) & 0xFF));
                        rowDataBuff.write(rowDataBuff.getSize(),
                                (byte) ((string.charAt(j) >>> 0) & 0xFF));
                    }
                }
            }
        } catch (SQLException e) {
            // SQLExceptions pass through unchanged; any other failure is wrapped with code 6039
            // and the "TMPDIR" argument.
            throw e;
        } catch (Exception e) {
            SQLException ex = implStatement.implConnection.exceptions
                    .getException(e);
            throw implStatement.implConnection.exceptions
                    .getException(ex, 6039,
                            "TMPDIR");
        }
    }

    /**
     * Cache binary stream data into the temp file.
     */
    private void cacheBinaryStream(int type, InputStream data)
            throws SQLException, IOException, UtilException {
        setupTempFiles();
        rowDataBuff.writeInt(type);
        // The entry is type, then file location, then the byte count written after the copy,
        // giving the 16 bytes that getCachedRow skips after the type.
        rowDataBuff.writeLong(longDataFile.length());
        long totalRead = 0;
        // Seeking to the end is needed because reads of cached lobs move the shared file pointer.
        longDataFile.seek(longDataFile.length());

        int blobFetchSize = 1024; // default to 1k
        if (maxLongDataSize != 0)
            blobFetchSize = maxLongDataSize;
        byte[] buffer = new byte[blobFetchSize];

        int charRead = data.read(buffer, 0, blobFetchSize);

        // With a size limit, stop once a read fills the requested size,
        // otherwise request only what is left of the limit.
        while (charRead != -1) {
            longDataFile.write(buffer, 0, charRead);
            totalRead += charRead;
            if (maxLongDataSize != 0) {
                if (charRead >= blobFetchSize)
                    break;
                // Example with a limit of 100: a read of 60 bytes leaves a request of 40; a
                // following read of 40 fills that request and ends the loop with 100 bytes cached.
                blobFetchSize = maxLongDataSize - (int) totalRead;
            }
            charRead = data.read(buffer, 0, blobFetchSize);
        }
        // Total bytes written, which bounds the chunk the restored stream may read.
        rowDataBuff.writeLong(totalRead);
    }

    /**
     * Cache character stream data into the temp file.
     */
    private void cacheCharacterStream(int type, Reader data)
            throws SQLException, IOException, UtilException {
        setupTempFiles();
        rowDataBuff.writeInt(type);
        rowDataBuff.writeLong(longDataFile.length());
        long totalRead = 0;
        longDataFile.seek(longDataFile.length());

        int blobFetchSize = 1024; // default to 1k
        if (maxLongDataSize != 0)
            blobFetchSize = maxLongDataSize;
        char[] buffer = new char[blobFetchSize];

        int charRead = data.read(buffer, 0, blobFetchSize);

        // With a size limit, stop once a read fills the requested size,
        // otherwise request only what is left of the limit.
        while (charRead != -1) {
            for (int i = 0; i < charRead; i++) {
                // RandomAccessFile.writeChar writes two bytes per char, high byte first.
                longDataFile.writeChar(buffer[i]);
            }
            // totalRead counts bytes, so the limit check divides by 2 to work in chars.
            totalRead += charRead * 2; // char takes 2 bytes
            if (maxLongDataSize != 0) {
                if (charRead >= blobFetchSize)
                    break;
                // Example with a limit of 10 chars: a read of 4 chars gives totalRead 8, so the
                // next request is 10 - 8/2 = 6 chars.
                blobFetchSize = maxLongDataSize - (int) (totalRead / 2);
            }

            charRead = data.read(buffer, 0, blobFetchSize);
        }
        rowDataBuff.writeLong(totalRead);
    }

    /**
     * Cache blob data into the temp file.
     */
    private void cacheBlob(BaseImplBlob data) throws SQLException, IOException,
            UtilException {
        setupTempFiles();
        rowDataBuff.writeInt(19);
        // Only the location is recorded; writeBlob writes at the file pointer, which the seek
        // places at the end of the file.
        rowDataBuff.writeLong(longDataFile.length());
        longDataFile.seek(longDataFile.length());
        subImplResultSet.writeBlob(longDataFile, data);
    }

    /**
     * Cache clob data into the temp file.
     */
    private void cacheClob(BaseImplClob data) throws SQLException, IOException,
            UtilException {
        setupTempFiles();
        rowDataBuff.writeInt(20);
        // Same layout as cacheBlob: type 20 then the location where writeClob starts writing.
        rowDataBuff.writeLong(longDataFile.length());
        longDataFile.seek(longDataFile.length());
        subImplResultSet.writeClob(longDataFile, data);
    }

    /**
     * Fetch the row from cache at row index.
     * 
     * @param index
     *            the 0 indexed row to fetch.
     * @return whether this is a valid row.
     */
    boolean getCachedRow(int index) throws SQLException {
        long offset = 0;
        try {

            // Each row position is a long, so slot index is at byte index*8.
            offset = rowPositionBuff.readLong(index * 8);
            // Allocates rowData on first use only; later rows overwrite the same objects.
            intializeRow();

            // Reused for every character column to rebuild strings without a new buffer per
            // column.
            StringBuffer sb = new StringBuffer();

            for (int j = 0; j < columns.count(0); j++) {
                int type = rowDataBuff.readInt(offset);
                int length;
                offset += 4;
                // Stream and lob entries have no length field; their
                // location follows the type directly.
                length = rowDataBuff.readInt(offset);
                if (length == -1) {
                    // Skips the -1 marker that stands in place of a length.
                    offset += 4;
                    rowData[j].setNull(type);
                } else if (type == 2) {
                    offset += 4;
                    byte[] raw;
                    raw = rowDataBuff.read(offset, length);
                    rowData[j].setBytes(raw);
                    offset += length;
                } else if (type > 100
                        && type < 200) {
                    offset += 4;
                    byte[] raw = rowDataBuff.read(offset, length);
                    // The offset must pass the raw bytes before the extra ints of types 110 and
                    // 111 can be read.
                    offset += length;
                    if (type == 110) {
                        // Retrieve the exepected scale value and the
                        // "fetchTSWTZasTS" flag
                        int scale = rowDataBuff.readInt(offset);
                        offset += 4;
                        boolean fetchTSWTZasTS = (rowDataBuff
                                .readInt(offset) == 1) ? true : false;
                        offset += 4;

                        // Populate scale and flag correctly
                        rowData[j].setNativeOracleTimestampWithTimeZone(
                                raw, raw.length, scale, fetchTSWTZasTS);
                    } else if (type == 111) {
                        int tzHours = rowDataBuff.readInt(offset);
                        offset += 4;
                        int tzMins = rowDataBuff.readInt(offset);
                        offset += 4;
                        rowData[j].setNativeOracleTimestampWithLocalTimeZone(
                                raw, raw.length, tzHours, tzMins);
                    } else {
                        rowData[j].setNativeBytes(raw, length, type);
                    }
                } else if (type == 15
                        || type == 14) {
                    getCachedBinaryStream(type, offset, rowData[j]);
                    // Skips the location and length longs that getCachedBinaryStream read.
                    offset += 16;
                } else if (type == 18) {
                    getCachedCharStream(18, offset,
                            rowData[j]);
                    offset += 16;
                } else if (type == 19) {
                    getCachedBlob(rowDataBuff.readLong(offset), rowData[j]);
                    // Lob entries hold only a location long after the type.
                    offset += 8;
                } else if (type == 20) {
                    getCachedClob(rowDataBuff.readLong(offset), rowData[j]);
                    offset += 8;
                } else {
                    // Rebuilds each char from two bytes, high byte first, reversing the encoding
                    // in cacheCurrentRow; length is in bytes, so a length of 4 gives 2 chars.
                    offset += 4;
                    sb.setLength(0);

                    int i = 0;
                    while (i < length) {
                        char c = (char) (((rowDataBuff.read(offset + i++) & 0xFF) << 8) + ((rowDataBuff
                                .read(offset + i++) & 0xFF) << 0));
                        sb.append(c);
                    }
                    offset += length;
                    // Types above 200 are restored with their own type via setNativeString; the
                    // rest go through setString and the switch below.
                    if (type > 200) {
                        rowData[j].setNativeString(sb.toString(), type);
                    } else {
                        // set the string
                        rowData[j].setString(sb.toString());
                    }
                    // Convert the string back to the cached type.
                    switch (type) {
                    case 5:
                        rowData[j]
                                .setLong(rowData[j]
                                        .getLong(implStatement.implConnection.exceptions));
                        break;
                    case 9:
                        rowData[j]
                                .setBoolean(rowData[j]
                                        .getBoolean(implStatement.implConnection.exceptions));
                        break;
                    case 1:
                        rowData[j]
                                .setByte(rowData[j]
                                        .getByte(implStatement.implConnection.exceptions));
                        break;
                    case 3:
                        rowData[j]
                                .setShort(rowData[j]
                                        .getShort(implStatement.implConnection.exceptions));
                        break;
                    case 11:
                        rowData[j]
                                .setDate(rowData[j]
                                        .getDate(implStatement.implConnection.exceptions));
                        break;
                    case 8:
                    case 21:
                        rowData[j]
                                .setBigDecimal(rowData[j]
                                        .getBigDecimal(implStatement.implConnection.exceptions));
                        break;
                    case 7:
                        rowData[j]
                                .setDouble(rowData[j]
                                        .getDouble(implStatement.implConnection.exceptions));
                        break;
                    case 6:
                        rowData[j]
                                .setFloat(rowData[j]
                                        .getFloat(implStatement.implConnection.exceptions));
                        break;
                    case 12:
                        rowData[j]
                                .setTime(rowData[j]
                                        .getTime(implStatement.implConnection.exceptions));
                        break;
                    case 13:
                        rowData[j]
                                .setTimestamp(rowData[j]
                                        .getTimestamp(implStatement.implConnection.exceptions));
                        break;
                    case 4:
                        rowData[j]
                                .setInteger(rowData[j]
                                        .getInteger(implStatement.implConnection.exceptions));
                        break;
                    default:
                        break;
                    }

                }
            }
            // Reaching here means every column was decoded, so a cached row is always reported
            // valid.
            return true;
        } catch (Exception e) {
            // Any failure, including buffer read errors, is wrapped with code 6040.
            SQLException ex = implStatement.implConnection.exceptions
                    .getException(e);
            throw implStatement.implConnection.exceptions
                    .getException(ex, 6040);
        }
    }

    /**
     * Restore a cached binary stream.
     */
    private void getCachedBinaryStream(int type, long offset, BaseData d)
            throws IOException, UtilException {
        long loc = rowDataBuff.readLong(offset);
        long len = rowDataBuff.readLong(offset + 8);
        // The stream is bound to the stored location and length within the shared file rather than
        // copied into memory.
        d.setData(type, new BaseInputStreamOnFileChunk(longDataFile, loc, len));
    }

    /**
     * Restore a cached character stream.
     */
    private void getCachedCharStream(int type, long offset, BaseData d)
            throws IOException, UtilException {
        long loc = rowDataBuff.readLong(offset);
        long len = rowDataBuff.readLong(offset + 8);
        d.setData(type, new BaseCharStreamOnFileChunk(longDataFile, loc, len));
    }

    /**
     * Get the cached blob data at specified location.
     */
    private void getCachedBlob(long offset, BaseData d) throws SQLException,
            IOException {
        // The shared file pointer must be moved to the lob's location before readBlob; cache
        // writes seek back to the end themselves.
        longDataFile.seek(offset);
        BaseImplBlob blob = subImplResultSet.readBlob(longDataFile);
        d.setBlob(blob);
    }

    /**
     * Get the cached clob data at specified location.
     */
    private void getCachedClob(long offset, BaseData d) throws SQLException,
            IOException {
        longDataFile.seek(offset);
        BaseImplClob clob = subImplResultSet.readClob(longDataFile);
        d.setClob(clob);
    }

    /**
     * Initialize the buffers.
     */
    private void intializeRow() {
        if (rowData == null) {
            // Sized from the column count at first use and never resized afterwards.
            this.rowData = new BaseData[this.columns.count(0)];
            for (int j = 0; j < columns.count(0); j++) {
                columns.get(j + 1);
                rowData[j] = new BaseData(this.connection);
            }
        }
    }

    /**
     * Return the requested data.
     */
    @Override
    public BaseData getData(int column, int conversionType) throws SQLException {
        // column is 1-based, matching the JDBC column numbering used elsewhere here.
        BaseData d = rowData[column - 1];
        Object obj = d.getObject();

        // Every call for a stream column stores and returns a new stream object over the same file
        // location and length.
        if (obj instanceof BaseInputStreamOnFileChunk) {
            BaseInputStreamOnFileChunk value = (BaseInputStreamOnFileChunk) obj;
            d.setData(d.getType(), new BaseInputStreamOnFileChunk(value.file,
                    value.offset, value.length));
        } else if (obj instanceof BaseCharStreamOnFileChunk) {
            BaseCharStreamOnFileChunk value = (BaseCharStreamOnFileChunk) obj;
            d.setData(d.getType(), new BaseCharStreamOnFileChunk(value.file,
                    value.offset, value.length));
        }

        return d;
    }

    @Override
    protected boolean setupForNextResultSetInMultipleResult(int startCol)
            throws SQLException {

        boolean isSetPosition = false;
        boolean rowsBufferIsNULL = (rowDataBuff == null);
        // A startCol of -1 means no start column and is treated as column 0.
        boolean noStartCol = (startCol == -1);
        if (noStartCol)
            startCol = 0;
        // A missing rowDataBuff selects the re-initialise path, where a given start column means
        // the sub result set is already on its first row.
        if (rowsBufferIsNULL) { // re-initialize
            tempFilesAreReady = false;
            rowDataBuff = new UtilPagedTempBuffer(maxMem);
            rowPositionBuff = new UtilPagedTempBuffer(16);
            rowsFetchedFromSubResultSet = 0;
            endOfResultSetReached = false;
            isSetPosition = !noStartCol;
        }

        // Drains every remaining row of the new result into the cache in one call.
        fetchAndCache(Integer.MAX_VALUE, isSetPosition, startCol);

        if (rowsBufferIsNULL && isSetPosition) {
            // Only on the re-initialise path with a positioned row is row 1 decoded and the cursor
            // placed on it; the method reports true in every case.
            getCachedRow(0); // load the first row
            this.cursorPosition = 1;
        }
        return true;
    }

}
