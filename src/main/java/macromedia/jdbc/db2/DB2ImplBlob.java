/*
 * Holds the bytes of a DB2 BLOB in a paged temporary buffer and serves the base class's reads,
 * writes, length, truncation and byte-pattern search from it. The buffer is either handed in
 * ready-made or, for the locator constructor, fetched over DRDA by a one-row query that casts the
 * locator to a BLOB and copies the LOB reply into blobData. Every read and write turns the
 * caller's 1-based position into a 0-based buffer offset. After close, blobData is null and
 * readData and writeData throw an SQLException.
 */
package macromedia.jdbc.db2;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplBlob;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataReader;
import macromedia.jdbc.db2.drda.DRDAParameter;
import macromedia.jdbc.db2.drda.DRDAPkgNamCsn;
import macromedia.jdbc.db2.drda.DRDAQueryStatementRequest;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

public class DB2ImplBlob extends BaseImplBlob {
    private static String footprint = "$Revision:   3.24.2.0  $";
    /**
     * Used both as the declared length in the cast query and as the highest end position writeData
     * accepts.
     */
    public static final int MAX_BLOB_SIZE = Integer.MAX_VALUE;

    DB2ImplConnection con;
    DB2ImplResultSet results;
    public UtilPagedTempBuffer blobData;

    /**
     * Locator bytes sent as the only parameter of the host query; null when the content was
     * supplied directly.
     */
    private byte[] locator; 

    /**
     * Content is fetched during construction, so the connection must be able to run a query at
     * this point.
     */
    public DB2ImplBlob(byte[] paramLocator, DB2ImplConnection con) throws SQLException {
        super(con.exceptions);
        locator = paramLocator;
        this.con = con;
        initBlobData();
    }

    /**
     * Wraps an already filled buffer with no server round trip; blobId is not kept.
     */
    public DB2ImplBlob(long blobId, DB2ImplConnection con, UtilPagedTempBuffer b) 
        throws SQLException {
        super(con.exceptions);
        locator = null;
        this.con = con;
        this.blobData = b;
    }

    public UtilPagedTempBuffer getData() {
        return blobData;
    }

    private void initBlobData() throws SQLException {
        // Only serverOS values 3 and 8 trigger the fetch; for any other value blobData is left
        // null.
        if (con.comm.serverOS == 3 ||
            con.comm.serverOS == 8 ) {
            initBlobDataHost();
        }
    }

    private void initBlobDataHost() throws SQLException {
        // Read the BLOB contents by selecting the locator cast to a BLOB.
        String hostQuery = "SELECT CAST (? AS BLOB(" + MAX_BLOB_SIZE + ")) FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY";

        DRDAByteOrderedDataReader lsReader = con.comm.createReader();
        // Replies to this private request are parsed in big-endian order.
        lsReader.setToBigEndian();
        BaseParameters params = new BaseParameters(1, con.exceptions, con.db2Connection);

        int idx;
        BaseParameter p = new BaseParameter(java.sql.Types.BLOB, 2, locator, con.db2Connection);
        params.set(1,1,p);

        // Flags the wire parameter as a locator; it reaches the request through lobLocParam below.
        DRDAParameter drdaLobIndicatorParam = new DRDAParameter(p,25, 4, 0, false);
        drdaLobIndicatorParam.isLobLocator = true;

        // Borrows a free section of the driver's package; the finally block hands it back with
        // markThisSectionNumber even if the query fails.
        idx = con.comm.packageManager.getAvailableSectionNumber(false, false);
        String pkgName = con.comm.packageManager.getPackageName(false);
        DRDAPkgNamCsn pkgNamCsn = new DRDAPkgNamCsn(con.databaseName, con.collectionId,
                                                        pkgName, idx, null);
        DRDAQueryStatementRequest lsRequest = new DRDAQueryStatementRequest(con,
                                                                                con.comm,
                                                                                lsReader,
                                                                                con.dataWriter,
                                                                                pkgNamCsn);
        lsRequest.setParameters(params);

        lsRequest.chainCommit = false;
        lsRequest.lobLocParam = drdaLobIndicatorParam;
        // Statement text, open and submit must come in this order before processReply can parse
        // the reply.
        lsRequest.writePRPSQLSTT(hostQuery, true, false);
        try {
        lsRequest.openQuery(con.warnings, false, (short) 2);
        lsRequest.submitRequest();
        lsRequest.processMode = 1;
        lsRequest.processReply(con.warnings);

        DRDAQueryStatementRequest request = lsRequest;

        results = new DB2ImplResultSet(request, con.comm);
        results.request.useOUTOVRlob = false;
        // Positions on the single row from SYSDUMMY1 so column 1 can be read.
        results.fetchAtPosition(0);

        // get the blob length
        if (results.getData(1, 5).getLong(con.exceptions) == 0) {
            // An empty BLOB gets a fresh empty buffer and needs no more round trips.
            blobData = new UtilPagedTempBuffer();
        }
        else {
            // For serverType 9 one more processReply fills lobBuffer; otherwise the pending reply
            // bytes are dropped, and a continueQuery is sent and processed before lobBuffer is
            // taken.
            if (con.comm.serverType == 9) {
                request.processReply(con.warnings);
                blobData = request.lobBuffer;
            }
            else {
                results.request.discardReplyBytes();
            
                results.request.continueQuery(con.warnings);   
 
                request.submitRequest();
                request.processReply(con.warnings);

                blobData = request.lobBuffer;
            }
        }
        // Discards any reply bytes the request has not read before the result set is closed.
        request.discardReplyBytes();
        } finally {
            try {
                // results can still be null if the query failed before the result set was built.
                if (results != null) {
                    results.close();
                }
            } finally {
                // Nested finally returns the section even when closing the result set throws.
                con.comm.packageManager.markThisSectionNumber(pkgNamCsn, -1);
            }
        }
     }

    public long getLength() throws SQLException {
        return blobData.getSize();
    }

    public void close() throws SQLException {
        try {
            // If truncation throws, the exception propagates and blobData keeps its reference.
            blobData.truncate(true);
        } catch (UtilException e) {
            throw con.exceptions.getException(e);
        }
        blobData = null;
    }

    public int readData(byte[] buffer, int offset, long pos, int length) throws SQLException {
        int bytesRead = 0;

        if (blobData == null) 
            throw exceptions.getException(6009);
        try {
            // Position 1 maps to buffer offset 0.
            bytesRead = blobData.read(pos - 1, buffer, offset, length);
        } catch(UtilException e) {
            throw con.exceptions.getException(e);
        }

        return bytesRead;
    }

    public int writeData(long pos, byte[] buffer, int offset, int length) throws SQLException {
        int bytesWritten = 0;

        // Rejects writes whose last byte would pass MAX_BLOB_SIZE; pos 1 with length 10 ends at
        // byte 10.
        if (length + pos - 1 > MAX_BLOB_SIZE) {
            String maxSize = String.valueOf(MAX_BLOB_SIZE);
            String [] args = { maxSize};
            throw exceptions.getException(7078, args);
        }

        if (blobData == null)
            throw exceptions.getException(6009);

        // A write may start at most right after the current end: with size 5, pos 6 appends but
        // pos 7 throws.
        if (pos - 1 > blobData.getSize()) {
            String arg1 = String.valueOf(pos); 
            String arg2 = String.valueOf(blobData.getSize()); 
            String[] args = {arg1, arg2};
            throw exceptions.getException(7082, args);
        }

        try {
            bytesWritten = blobData.write(pos - 1, buffer, offset, length);
        } catch (UtilException e) {
            throw con.exceptions.getException(e);
        }

        return bytesWritten;
    }
    
    public boolean supportsSearch() {
        return true;
    }

// ------------------------------- traditional search algorithm ------------------------------ //
    public long find(byte[] pattern, long start) throws SQLException {
        // startPos is the 0-based offset of the current candidate match and pos the next byte to
        // read.
        long pos, startPos;
        long len = getLength();
        int i = 0;
        int patternlen = pattern.length;

        // Example: pattern "ab" in bytes "xab" from start 1: 'a' fails at offset 0, the do loop
        // finds 'a' at offset 1, startPos becomes 1, 'b' matches at offset 2, and 2 is returned.
        startPos = start - 1;
        pos = startPos;
        try {
            // An empty pattern skips the loop and returns start unchanged.
            while (i < patternlen) {
                if (pos == len) {
                    return -1;
                }
                
                byte byte1 = pattern[i++]; 
                
                if ( byte1 != blobData.read(pos++))
                {
                    // Restart the match at the next occurrence of the first pattern byte.
                    i = 0;  
                    byte1 = pattern[i++];
                    // The new candidate begins one byte past the old startPos; the do loop skips
                    // ahead to the next byte equal to pattern[0].
                    pos = startPos + 1;

                    do {
                        if (pos == len) 
                        {
                            return -1;
                        }
                    } while (byte1 != blobData.read(pos++));

                    // pos is one past the matched first byte, so the candidate starts at pos - 1
                    // and i is already 1.
                    startPos = pos - 1;
                }
            }
        } catch (Exception e) {
            // Any failure while reading becomes an SQLException.
            throw exceptions.getException(e);
        }

        return startPos + 1; // 1-based offset
    }

    public void truncate(long len) throws SQLException {
        try {
            // len counts bytes, the buffer's own unit.
            blobData.truncate(len);
        } catch (UtilException e) {
            throw exceptions.getException(e);

        }
    }
    
}
