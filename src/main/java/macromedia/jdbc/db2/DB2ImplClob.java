/*
 * Holds a DB2 CLOB as two bytes per character in a paged temporary buffer and serves the base
 * class's reads, writes, length, truncation and string search from it. Content comes from a
 * locator, resolved by a DRDA query that casts it to a CLOB and copies the LOB reply; from a
 * buffer handed in; or from a Reader, whose characters DRDAUtil.UCS2CharsToBytes converts into an
 * emulated CLOB. Character position p maps to byte offset (p - 1) * 2, and byte sizes are halved
 * to give character counts. When byteSwapped is set, each two-byte pair is swapped on the way in
 * and out.
 */
package macromedia.jdbc.db2;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplClob;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataReader;
import macromedia.jdbc.db2.drda.DRDAParameter;
import macromedia.jdbc.db2.drda.DRDAPkgNamCsn;
import macromedia.jdbc.db2.drda.DRDAQueryStatementRequest;
import macromedia.jdbc.db2.drda.DRDAUtil;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTransliterator;

public class DB2ImplClob extends BaseImplClob {
    private static String footprint = "$Revision:   3.10.2.0  $";
    private static final int MAX_CLOB_SIZE = Integer.MAX_VALUE; 
    private static final int MAX_EMULATED_CLOB_SIZE = 32700; 
    /**
     * Set to MAX_CLOB_SIZE or MAX_EMULATED_CLOB_SIZE depending on the constructor.
     */
    private long maxClobSize; 
    /**
     * When true, readData, writeData and find swap the two bytes of each character.
     */
    private boolean byteSwapped = false; 
    /**
     * True for content built from a Reader; can also be changed through setIsEmulatedClob.
     */
    private boolean isEmulatedClob = false;

    /**
     * find reads each character back as b[0] * 256 + b[1], after any swap.
     */
    public UtilPagedTempBuffer clobData; 
    private DRDAUtil drdaUtil;
    private byte[] locator;
    public UtilTransliterator clobTransliterator; 

    DB2ImplConnection con;
    DB2ImplResultSet results;

    /**
     * Fetches the content over the connection during construction.
     */
    public DB2ImplClob(byte[] paramLocator, DB2ImplConnection con, UtilTransliterator clobTransliterator) 
    throws SQLException {
        super(con.exceptions);
        locator = paramLocator;
        this.con = con; 
        this.clobTransliterator = clobTransliterator;
        
        maxClobSize = MAX_CLOB_SIZE; 
        initClobDataUsingLocator();
    }
    
    /**
     * Wraps an already filled buffer without contacting the server.
     */
    public DB2ImplClob(DB2ImplConnection con, UtilPagedTempBuffer c, UtilTransliterator clobTransliterator) throws SQLException {
        super(con.exceptions);
        locator = null;
        this.con = con;
        this.clobTransliterator = clobTransliterator;

        maxClobSize = MAX_CLOB_SIZE; 
        this.clobData = c;
    }

    public DB2ImplClob(Reader reader, DB2ImplConnection con) throws SQLException {
        super(con.exceptions);
        // drdaUtil is created only here, since only the Reader path converts characters to bytes.
        drdaUtil = new DRDAUtil(con.comm);
        this.con = con; 
        isEmulatedClob = true;

        // For emulated clobs, the max size is MAX_EMULATED_CLOB_SIZE.
        maxClobSize = MAX_EMULATED_CLOB_SIZE; 
		try {
            initEmulatedClobData(reader);
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Reads the Reader in 8192-character chunks until it returns -1, converting each chunk and
     * appending it at the running offset.
     */
    private void initEmulatedClobData(Reader reader) throws SQLException {
        int bytesRead = 0;
        long offset = 0; 
        BufferedReader buffReader = new BufferedReader(reader); 
        char[] buffer = new char[8192]; 
        byte[] byteBuffer; 
        
        clobData = new UtilPagedTempBuffer();

        try {
            while (bytesRead != -1) {
                // bytesRead counts characters here, and only that many are passed to the
                // conversion.
                bytesRead = buffReader.read(buffer, 0, buffer.length); 
                if (bytesRead != -1) {
                    byteBuffer = drdaUtil.UCS2CharsToBytes(buffer, bytesRead);
                    // offset advances by the count write returns, so chunks land back to back.
                    offset += clobData.write(offset, byteBuffer); 
                }
            }
        } catch (Exception e) {
            // Read and buffer errors alike are turned into SQLException.
            throw con.exceptions.getException(e); 
        }
    }

    private void initClobDataUsingLocator() throws SQLException {
        // Read the CLOB contents by selecting the locator cast to a CLOB.
        String hostQuery = "SELECT CAST (? AS CLOB(" + MAX_CLOB_SIZE + ")) FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY";

        DRDAByteOrderedDataReader lsReader = con.comm.createReader();
        lsReader.setToBigEndian();
        BaseParameters params = new BaseParameters(1, con.exceptions, con.db2Connection);

        int idx;
        // The locator is bound as a CLOB-typed parameter.
        BaseParameter p = new BaseParameter(java.sql.Types.CLOB, 2, locator, con.db2Connection);
        params.set(1,1,p);

        DRDAParameter drdaLobIndicatorParam = new DRDAParameter(p,26, 4, 0, false);
        drdaLobIndicatorParam.isLobLocator = true;

        // Borrows a package section; the finally block returns it even if the query fails.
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

        // get the clob length
        if (results.getData(1, 5).getLong(con.exceptions) == 0) {
            // An empty CLOB gets a fresh empty buffer and needs no more round trips.
            clobData = new UtilPagedTempBuffer();
        }
        else {

            // For non-empty content the pending reply is dropped, then a continueQuery is sent and
            // processed, which leaves the content in lobBuffer.
            results.request.discardReplyBytes();
            
            results.request.continueQuery(con.warnings);

            request.submitRequest();            // send the request   
            request.processReply(con.warnings); // process the reply

            clobData = request.lobBuffer;
        }
        // Discards reply bytes still unread before the result set is closed.
        request.discardReplyBytes();
        } finally {
            try {
                if (results != null) results.close();
            } finally {
                // Nested finally returns the section even when closing the result set throws.
                con.comm.packageManager.markThisSectionNumber(pkgNamCsn, -1);
            }
        }
    }

    public void setIsEmulatedClob(boolean isEmulated) {
        isEmulatedClob = isEmulated;
    }

    public boolean getIsEmulatedClob() {
        return isEmulatedClob;
    }

    public UtilPagedTempBuffer getData() {
        return clobData;
    }

    public long getLength() throws SQLException {
        // Two bytes per character: a 10-byte buffer gives length 5.
        return clobData.getSize()/2;
    }

    public void close() throws SQLException {
        try {
            // If truncation throws, clobData keeps its reference.
            clobData.truncate(true);
        } catch (UtilException e) {
            throw con.exceptions.getException(e);
        }
        clobData = null;
    }

    public int getCharacterEncoding() {
        return 2;
    }


    public int readData(byte[] buffer, int offset, long pos, int length) throws SQLException {
        try {
            // pos and length count characters: pos 3 with length 4 reads 8 bytes from offset 4.
            // The value returned is in bytes.
            int bytesRead = clobData.read((pos -1)*2, buffer, offset, length * 2);
            if (byteSwapped) {
                    // Swaps each pair in place in the caller's buffer, starting at offset.
                    for (int i = 0; i < bytesRead; i = i +2) {
                        byte tmp = buffer[offset + i];
                        buffer[offset + i] = buffer[offset + i + 1];
                        buffer[offset + i + 1] = tmp;
                    } 
            }
            return bytesRead;
        } catch (Exception e) {
                throw exceptions.getException(e);
        }
    }

     public int writeData(long pos, byte[] buffer, int offset, int length) throws SQLException {
        try {
            if (byteSwapped) {
                    int i, dataLen;

                    // Writes one byte at a time, putting the second byte of each pair first: bytes
                    // A B at pos 1 land as B at offset 0 and A at offset 1. i ends at length * 2,
                    // so i / 2 is length.
                    for (i = 0, dataLen = length * 2; i < dataLen; i = i + 2) {
                            clobData.write(((pos-1)*2) + i, buffer, offset + i + 1, 1);
                            clobData.write(((pos-1)*2) + i + 1, buffer, offset + i, 1);
                    }
                    return i/2;
            }
            // Writes length * 2 bytes at once and halves the byte count to return characters.
            return clobData.write((pos-1)*2, buffer, offset, length * 2) / 2;
         } catch (UtilException e) {
            throw exceptions.getException(e);
        }
    }

    public boolean supportsSearch() {
        return true;
    }

// ---------------------------------------- Traditional search algorithm -----------------------------------------

    public long find(String pattern, long start) throws SQLException {
        long pos, startPos;
        // len and pos are in bytes, while the pattern is walked by character.
        long len = getLength() * 2;
        long patternLen = pattern.length();
        long patternIndex = 0;
        byte[] b = new byte[2];

        // start is a 1-based character position; start 3 gives byte offset 4.
        startPos = (start - 1) * 2;
        pos = startPos;
        try {
            while (patternIndex < patternLen) {
                if (pos == len) return -1;
                char c = pattern.charAt((int)patternIndex++);
                clobData.read(pos, b, 0, 2);
                if (byteSwapped) {
                        byte tmp = b[0];
                        b[0] = b[1];
                        b[1] = tmp;
                }
                pos = pos + 2;
                // Rebuilds the character with b[0] as the high byte and compares it with the
                // pattern character.
                if ( c != (char) (((b[0] & 0xff) << 8) + ((b[1] & 0xff) << 0)))
                {
                         // Restart the match at the next occurrence of the first pattern character.
                         patternIndex = 0;  
                         c= pattern.charAt((int)patternIndex++);
                         // The new candidate begins one character past the old startPos; the do
                         // loop skips to the next character equal to the pattern's first.
                         pos = startPos + 2;

                         do {
                                  if (pos >= len) return -1;
                                  clobData.read(pos, b, 0, 2);
                                  if (byteSwapped) {
                                         byte tmp = b[0];
                                         b[0] = b[1];
                                         b[1] = tmp;
                                  }
                                  pos = pos + 2;
                         } while (c != (char) (((b[0] & 0xff) << 8) + ((b[1] & 0xff) << 0)));

                        // pos is one character past the matched first character, so the candidate
                        // starts at pos - 2.
                        startPos = pos - 2;
                }
            }
        } catch (Exception e) {
            throw exceptions.getException(e);
        }

        // Turns the byte offset back into a 1-based character position: offset 4 gives 3.
        return startPos/2 + 1;
    }

    public void truncate(long len) throws SQLException {
        try {
            // len counts characters; truncating to 5 keeps 10 bytes.
            clobData.truncate(len * 2);
        } catch (UtilException e) {
            throw exceptions.getException(e);
        }
    }
}
