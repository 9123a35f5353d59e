package macromedia.jdbc.oracle;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplClob;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import macromedia.jdbc.oracle.net8.TTIFUN_OALL8;
import macromedia.jdbc.oracle.net8.TTIFUN_OLOBOPS;
import macromedia.jdbc.oracle.net8.TTIOERDataPacket;
import macromedia.jdbc.oracle.net8.TTIRXDDataPacket;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * The Oracle implementation of a Clob.
 * 
 * @see java.sql.Clob
 */
public class OracleImplClob extends BaseImplClob {

    private static String footprint =
        "$Revision:   3.54.1.1  $";

    // The number of bytes per char.
    static final int MULTI_CHAR_BYTE = 6;

    /**
     * This encapsulates the LOB locator.
     */
    public byte[] cloblocator;

    // The native form of the Clob character set.
    public int ClobcharSetForm = 0;

    // The Clob character set id.
    public int ClobcharSet = 0;

    // The current length of the LOB - cached.
    private long cachedCurrentLength = 0;

    // Set to true when we have a value to cache.
    private boolean cachedCurrentLengthIsCorrect = false;

    // Saved off for use.
    private OracleImplStatement implstmt;

    // The paramSet used in writing LOB data.
    private OracleInternalParameterSet paramSet = null;

    // If the Oracle version uses a short array output format.
    boolean useIntArrayEncoding = false;

    /**
     * The Constructor - accept a predefined locator.
     * 
     * @param cloblocator
     *            the predefined locator
     * @param implstmt
     *            the implementation statement
     * @param charSet
     *            the character set id
     */
    public OracleImplClob(byte[] cloblocator, OracleImplStatement implstmt, int charSet) {
        super(implstmt.comm.exceptions);
        this.implstmt = implstmt;
        cachedCurrentLengthIsCorrect = false;
        ClobcharSet = charSet;
        this.cloblocator = cloblocator;
        byte data = this.cloblocator[6];
        useIntArrayEncoding = (data & 0xFFFFFF80) != 0;
    }

    /**
     * The Constructor - create a temporary lob locator and write the initial data.
     * 
     * @param value
     *            the string data, or null to read the data from the parameter
     * @param encodedValue
     *            the already encoded value, or null
     */
    public OracleImplClob(OracleImplStatement implstmt, BaseParameter parameter, int charSet, boolean checkArray, String value, byte[] encodedValue)
        throws SQLException {
        super(implstmt.comm.exceptions);
        this.implstmt = implstmt;
        OracleNet8NSPTDAPacket NSPTDAPacket =
            this.implstmt.implConn.NSPTDAPacket;
        ClobcharSet = charSet;
        int initialPosition = 1;
        cloblocator = new byte[86];
        cloblocator[1] = 0x54;
        // Create alob locator.
        TTIFUN_OLOBOPS fun =
            new TTIFUN_OLOBOPS(
                272,
                this.implstmt.implConn);
        fun.SourceLobLocator = cloblocator;
        if (checkArray) {
            fun.SourceOffset = 2;
        } else {
            fun.SourceOffset = 1;
        }
        fun.DestinationOffset = 0x70;
        fun.DestinationLength = 0x0a;
        fun.brequestLobamt = true;
        fun.LobAmt = 0x0a;
        fun.brequestIfnull = true;
        fun.CharSet = (short) charSet;

        NSPTDAPacket.appendTTISubPacket(fun);
        
        NSPTDAPacket.sendRequest();

        NSPTDAPacket.receiveReply();

        TTIOERDataPacket oer = new TTIOERDataPacket(this.implstmt.implConn);
        this.implstmt.implConn.processReply(fun, oer);
        if (oer.retCode != 0) {
            String[] parmArray = new String[1];
            parmArray[0] = oer.errMsg;
            throw this.implstmt.comm.exceptions.getException(
                6001,
                parmArray,
                oer.getSQLState(),
                oer.retCode);
        }
        // we've obtained our bona fide locator, so copy it into our member var
        cloblocator = fun.SourceLobLocator;

        // Check if we need to use the trusty int format.
        byte data = cloblocator[6];
        useIntArrayEncoding = (data & 0xFFFFFF80) != 0;
        if (value == null) {
        	int type = parameter.getType();
        	Reader tmpreader = null;
        	if(type==18||type==10||type==15||type==2||type==14||type==17||type==20){
	            tmpreader = parameter.getCharacterStreamReader(-1, implstmt.implConn.connection, implstmt.comm.exceptions);
        	}else{
        		tmpreader = new StringReader(parameter.getString(-1,implstmt.comm.exceptions));
        	}
        	
        	char[] chunk = new char[(int) getMaxChunkSize()];
            int charsRead = 0;
            try {
                while ((charsRead = tmpreader.read(chunk)) > 0) {
                    writeStringData(
                        initialPosition,//这个只是定义初次位置，在后面会自增
                        new String(chunk, 0, charsRead),
                        charsRead,
                        null);
                    initialPosition += charsRead;
                }
            } catch (IOException exc) {
                throw this.implstmt.comm.exceptions.getException(exc);
            }
            cachedCurrentLengthIsCorrect = true;		
            this.cachedCurrentLength = initialPosition - 1;
        } else {
            int length = value.length();
            if (length != 0) {
            	this.writeStringData(initialPosition, value, length, encodedValue);
                this.cachedCurrentLength = length;
                cachedCurrentLengthIsCorrect = true;                
            }
        }               
    }

    /**
     * Returns the maximum LOB chunk size.
     * 
     * @return the max chunk size in bytes.
     */
    public long getMaxChunkSize() {
        return 32512;
    }

    /**
     * Returns true if this clob supports search().
     * 
     * @return true if search is supported
     */
    public boolean supportsSearch() {
        return true;
    }

    /**
     * Searches this large object for first occurrence of the provided pattern.
     * Return the position at which the pattern begins, else -1.
     * 
     * @param start
     *            offset from which to start search
     * @param pattern
     *            the pattern that is searched. Can only send up to 4096 bytes.
     */
    public long find(String pattern, long start) throws SQLException {
        // Get the string in the proper format for oracle and and do the call.
        int len = pattern.length();
        byte[] pat;
        try {
            if (ClobcharSet == 2000) {
                pat = pattern.getBytes("UTF-16BE");
            } else {
                pat =
                    implstmt.implConn.NSPTDAPacket.writer.getTransliterator().encode(
                        pattern);
            }
        } catch (UnsupportedEncodingException e) {
            throw implstmt.comm.exceptions.getException(
                new UtilException(1009));
        } catch (UtilException e) {
            throw implstmt.comm.exceptions.getException(e);
        }
     
        OracleNet8NSPTDAPacket NSPTDAPacket = implstmt.implConn.NSPTDAPacket;        
	TTIFUN_OALL8 oall8 = new TTIFUN_OALL8(implstmt.implConn);
        oall8.setOptions(0x0429);
        oall8.setCommandText("begin :rslt := dbms_lob.instr(:lctr,:ptrn,:offset,:occ); end;");
        oall8.setCursorID(implstmt.implConn.getCursorID());

        // Create the parameters.
        if (null == paramSet) {
            paramSet = new OracleInternalParameterSet();
        } else {
            paramSet.reset();
        }
        int ColNum = 0;

        // RSLT - output parameter before PL/SQL block.
        OracleInternalParameter rslt = paramSet.getAvailableParameter();
        rslt.setInfo(6, 0, 0, 16, 0, 0, implstmt.comm.transliterator);
        rslt.m_direction = OracleInternalParameter.OUT;

        // LCTR - input parameter before PL/SQL block.
        OracleInternalParameter lctr = paramSet.getAvailableParameter();
        lctr.setInfo(112, 0, 0, 0x56, 0, 0, implstmt.comm.transliterator);
        lctr.m_nativeDataIn = cloblocator;
        lctr.m_nativeDataInLength = cloblocator.length;
        lctr.m_direction = OracleInternalParameter.IN;

        // PTRN - input parameter before PL/SQL block.
        int maxsize = 4096;
        if (pat.length > maxsize) {
            len = maxsize;
        } else {
            len = pat.length;
        }
        OracleInternalParameter ptrn = paramSet.getAvailableParameter();
        ptrn.setInfo(1, 0, 0, len, 0, 0, implstmt.comm.transliterator);
        ptrn.m_nativeDataIn = pat;
        ptrn.m_nativeDataInLength = len;
        ptrn.m_direction = OracleInternalParameter.IN;

        // OFFSET - input parameter of the PL/SQL block.
        OracleInternalParameter offset = paramSet.getAvailableParameter();
        offset.setInfo(6, 0, 0, 16, 0, 0, implstmt.comm.transliterator);
        byte[] offDB = new byte[22];// VNUMAXLEN
        len = OracleVNU.convertIntToVNU(offDB, (int) start);
        offset.m_nativeDataIn = offDB;
        offset.m_nativeDataInLength = len;
        offset.m_direction = OracleInternalParameter.IN;

        // OCC - input parameter before PL/SQL block.
        OracleInternalParameter occ = paramSet.getAvailableParameter();
        occ.setInfo(6, 0, 0, 16, 0, 0, implstmt.comm.transliterator);
        byte[] occDB = new byte[22];// VNUMAXLEN
        len = OracleVNU.convertIntToVNU(occDB, 1);
        occ.m_nativeDataIn = occDB;
        occ.m_nativeDataInLength = len;
        occ.m_direction = OracleInternalParameter.IN;

        oall8.setParameters(paramSet); 
        NSPTDAPacket.appendTTISubPacket(oall8);
        
        TTIRXDDataPacket rxd = new TTIRXDDataPacket(implstmt.implConn, false);
        rxd.setParameters(paramSet);        
        NSPTDAPacket.appendTTISubPacket(rxd);
        
        NSPTDAPacket.sendRequest();
        NSPTDAPacket.receiveReply();
        // Process Oralcle error message.
        TTIOERDataPacket oer = new TTIOERDataPacket(implstmt.implConn);
        implstmt.implConn.processReply(null, oer);
        if (oer.retCode != 0) {
            String[] parmArray = new String[1];
            parmArray[0] = oer.errMsg;
            throw implstmt.comm.exceptions.getException(
                6001,
                parmArray,
                oer.getSQLState(),
                oer.retCode);
        }

        // Process the reply.         
        NSPTDAPacket.getNextNextTTISubpacket(rxd);        
        OracleInternalParameter outParam =
            paramSet.paramSet[0]; // The result parameter
        long ret =
            OracleVNU.convertVNUToLong(
                outParam.m_nativeDataOut,
                outParam.m_nativeDataOutLength,
                implstmt.comm.exceptions);
        if (ret == 0) {
            ret = -1; // Not found maps to -1
        }
        return ret;
    }

    /**
     * Returns the length of this clob in characters.
     * 
     * @return The length of the clob in characters
     * @exception SQLException
     *                if a databace access error occurs
     */
    public long getLength() throws SQLException {

        // Check if we have data cached.
        if (cachedCurrentLengthIsCorrect) {
            return this.cachedCurrentLength;
        }

        // Nope - get it from the server.
        OracleNet8NSPTDAPacket NSPTDAPacket = implstmt.implConn.NSPTDAPacket;

        // Construct our sub packet (get length operation)
        TTIFUN_OLOBOPS fun =
            new TTIFUN_OLOBOPS(
                1,
                cloblocator,
                implstmt.implConn);
        NSPTDAPacket.appendTTISubPacket(fun);
        // send it
        NSPTDAPacket.sendRequest();

        // get the reply
        NSPTDAPacket.receiveReply();

        // Executable Error?
        TTIOERDataPacket oer = new TTIOERDataPacket(implstmt.implConn);
        implstmt.implConn.processReply(fun, oer);
        if (oer.retCode != 0) {
            String[] parmArray = new String[1];
            parmArray[0] = oer.errMsg;
            throw implstmt.comm.exceptions.getException(
                6001,
                parmArray,
                oer.getSQLState(),
                oer.retCode);
        }
        // we've got our lob length, so cache and return it!
        cachedCurrentLength = fun.LobAmt;
        cachedCurrentLengthIsCorrect = true;
        return cachedCurrentLength;
    }

    /**
     * Does nothing; this clob holds no resources that need releasing.
     */
    public void close() throws SQLException {
    }

    /**
     * Get the encoding for this type of clob.
     */
    public int getCharacterEncoding() {
        if (ClobcharSet == 31) {
            return 1;
        }
        return 2;
    }

    /**
     * Read data from the given offset. Byte array is pre-allocated
     * and shared. Offset given.
     * 
     * @param toWrite
     *            shared, pre-allocated byte array to write to
     * @param pos
     *            position in toWrite at which to store the data
     * @param offset
     *            offset at which to start, offset into this.data to read data
     * @param length
     *            amount of bytes to read
     */
    public int readData(byte[] toWrite, int pos, long offset, int length)
        throws SQLException {
        // Read the data from the server

        // Get the connections NSPTDAPacket.
        OracleNet8NSPTDAPacket NSPTDAPacket = implstmt.implConn.NSPTDAPacket;

        // Get the lob read operation
        TTIFUN_OLOBOPS fun =
            new TTIFUN_OLOBOPS(
                2,
                cloblocator,
                implstmt.implConn);
        fun.SourceLobLocator = cloblocator;
        fun.brequestLobamt = true;
        fun.LobAmt = length;
        fun.SourceOffset = (int) offset;

        // Append it
        NSPTDAPacket.appendTTISubPacket(fun);

        // Send it
        NSPTDAPacket.sendRequest();

        // get the reply
        NSPTDAPacket.receiveReply();

        // Executable Error?
        TTIOERDataPacket oer = new TTIOERDataPacket(implstmt.implConn);
        byte[] data = null;
        int ndx = 0;
        int retCode = NSPTDAPacket.getNextTTCCode();

        if (oer.retCode != 0) {
            String[] parmArray = new String[1];
            parmArray[0] = oer.errMsg;
            throw implstmt.comm.exceptions.getException(
                6001,
                parmArray,
                oer.getSQLState(),
                oer.retCode);
        }
        // The data follows as an RXD packet without indicator
        if (retCode == 14) {
            // Parse out the data receive response
            TTIRXDDataPacket rxd = new TTIRXDDataPacket(implstmt.implConn, false);
            NSPTDAPacket.getNextNextTTISubpacket(rxd);
            rxd.setBaseExceptions(this.exceptions);
            // Avoid read inefficiency by using this API to
            // avoid needless allocations and copying
            data = rxd.readRXDDataWithoutIndicator(length, this.exceptions);
            ndx = data.length;
        }

        // process the reply
        implstmt.implConn.processReply(fun, oer);
        if (oer.retCode != 0) {
            String[] parmArray = new String[1];
            parmArray[0] = oer.errMsg;
            throw implstmt.comm.exceptions.getException(
                6001,
                parmArray,
                oer.getSQLState(),
                oer.retCode);
        }
        if (ndx > 0) {
            // Map Oracle's funny UCS2 encoding to Sun's.
            if (useIntArrayEncoding) {
                if (implstmt.implConn.oracleServerVersion == 801070000L
                    || implstmt.implConn.oracleServerVersion == 801060000L) {
                    if (implstmt.implConn.byteOrder == 0x100) {
                        int from = 0;
                        int to = pos;
                        while (from + 1 < data.length) {
                            toWrite[to] = data[from + 1];
                            toWrite[to+1] = data[from];
                            from+=2;
                            to+=2;
                        }
                    } else {
                        System.arraycopy(data, 0, toWrite, pos, ndx);
                    }
                } else {
                    // Remap
                    int offsetDB = 0;
                    int offsetJDBC = 0;
                    while (offsetDB < data.length) {
                        byte c = data[offsetDB++];
                        switch (c) {
                            case 0 :
                                toWrite[pos + offsetJDBC++] = 0;
                                toWrite[pos + offsetJDBC++] = 0;
                                break;
                            case 1 :
                                toWrite[pos + offsetJDBC++] = 0;
                                toWrite[pos + offsetJDBC++] = data[offsetDB++];
                                break;
                            case 2 :
                                toWrite[pos + offsetJDBC++] = data[offsetDB++];
                                toWrite[pos + offsetJDBC++] = data[offsetDB++];
                                break;
                            default :
                                break;
                        }
                    }
                    ndx = offsetJDBC;
                }
            } else if (ClobcharSet == 2000) {
                System.arraycopy(data, 0, toWrite, pos, ndx);
            } else if (ClobcharSet == 31) {
            	System.arraycopy(data, 0, toWrite, pos, ndx);
            } else {
                UtilTransliterator transliterator =
                    implstmt.implConn.comm.getReader().getTransliterator();
                try {
                    if(transliterator.supportByteArrayToByteArrayDecode)
                    {
                    	ndx=transliterator.decode(data,0,ndx,toWrite,pos);
                    }else
                    {

	                    byte tmpB[] = transliterator.decode(data, 0, ndx).getBytes("UTF-16BE");
	                    System.arraycopy(tmpB, 0, toWrite, pos, tmpB.length);
	
	                    ndx = tmpB.length;
                    }
                } catch (Exception e) {
                    throw this.implstmt.comm.exceptions.getException(e);
                }
            }
        }

        return ndx;
    }

    /**
     * Truncates the value of this Clob to length <code>newLength</code>.
     * 
     * @param newLength
     *            The new length of the Clob.
     */
    public void truncate(long newLength) throws SQLException {
        // Truncate the locator
        // Get the connections NSPTDAPacket.
        OracleNet8NSPTDAPacket NSPTDAPacket = implstmt.implConn.NSPTDAPacket;

        // Get the lob trim operation
        TTIFUN_OLOBOPS fun =
            new TTIFUN_OLOBOPS(
                32,
                cloblocator,
                implstmt.implConn);
        fun.brequestLobamt = true;
        fun.LobAmt = (int) newLength;

        // Append it
        NSPTDAPacket.appendTTISubPacket(fun);

        // Send it
        NSPTDAPacket.sendRequest();

        // get the reply
        NSPTDAPacket.receiveReply();

        // handle the reply
        // Executable Error?
        TTIOERDataPacket oer = new TTIOERDataPacket(this.implstmt.implConn);
        implstmt.implConn.processReply(fun, oer);
        if (oer.retCode != 0) {
            String[] parmArray = new String[1];
            parmArray[0] = oer.errMsg;
            throw implstmt.comm.exceptions.getException(
                6001,
                parmArray,
                oer.getSQLState(),
                oer.retCode);
        }
        cachedCurrentLengthIsCorrect = false;
    }

    /**
     * The writeStringData method - write data at the given one-based offset.
     * 
     * @param offset
     *            offset at which to start writing
     * @param toWrite
     *            Data that should be written
     * @param amount
     *            number of characters that should be written
     * @param inBytes
     *            the already encoded data, or null
     */
    public int writeStringData(long offset, String toWrite, int amount, byte[] inBytes)
        throws SQLException {
        int position = (int) offset;
        byte[] outbyte = null;
        if (useIntArrayEncoding) {
            // Oracle 8.1.7 and 8.1.6 servers take UTF-16 in the
            // connection's byte order.
            if (implstmt.implConn.oracleServerVersion == 801070000L
                || implstmt.implConn.oracleServerVersion == 801060000L) {
                byte[] temp;
                try {
                    if (implstmt.implConn.byteOrder == 0x100) {
                        temp = toWrite.getBytes("UTF-16LE");
                    } else {
                        temp = toWrite.getBytes("UTF-16BE");
                    }
                    outbyte = temp;
                } catch (UnsupportedEncodingException e) {
                    throw implstmt.comm.exceptions.getException(
                        new UtilException(1009));
                }
                position = (int) (((offset - 1) * 2) + 1);
            } else { // General Case
                byte[] temp = new byte[amount * 3];
                int toWriteI = 0;
                int tempI = 0;
                char toWriteC;
                byte toWriteB;
                while (toWriteI < amount) {
                    // One byte for type + two for the char
                    temp[tempI++] = 0x02;

                    // Oracle transmission order
                    toWriteC = toWrite.charAt(toWriteI);
                    toWriteB = (byte) ((toWriteC >> (byte) 0x08) & 0x00FF);
                    temp[tempI++] = toWriteB;

                    toWriteB = (byte) (toWriteC & 0x00FF);
                    temp[tempI++] = toWriteB;
                    toWriteI++;
                }
                outbyte = temp;
                position = (int) (((offset - 1) * 3) + 1);
            }
        } else if (ClobcharSet == 2000) {
            try {
                outbyte = toWrite.getBytes("UTF-16BE");
                position = (int) (((offset - 1) * 2) + 1);
            } catch (UnsupportedEncodingException e) {
                throw implstmt.comm.exceptions.getException(
                    new UtilException(1009));
            }
        } else {
        	if(inBytes != null){
        		outbyte = inBytes;
        	}else{
	            UtilTransliterator transliterator =
	                implstmt.implConn.comm.getReader().getTransliterator();
	            try {
	                outbyte = transliterator.encode(toWrite);
	            } catch (UtilException e) {
	                throw implstmt.comm.exceptions.getException(e);
	            }
        	}
        }

        // Get the connections NSPTDAPacket.
        OracleNet8NSPTDAPacket NSPTDAPacket = implstmt.implConn.NSPTDAPacket;

        // Get the lob write operation
        TTIFUN_OLOBOPS fun =
            new TTIFUN_OLOBOPS(
                64,
                cloblocator,
                implstmt.implConn);
        fun.SourceLobLocator = cloblocator;
        fun.brequestLobamt = true;
        fun.LobAmt = amount;
        fun.SourceOffset = (int) offset;

        // Append it
        NSPTDAPacket.appendTTISubPacket(fun);

	if (null == paramSet) 
        {
	    paramSet = new OracleInternalParameterSet();
	} 
        else
        {
            paramSet.reset();
        }
        OracleInternalParameter param = paramSet.getAvailableParameter();
        // construct and append the subpacket for the input data data
        param.setInfo(0x17, 0, 0, 0, 0, 0, implstmt.comm.transliterator);
        param.m_nativeDataIn = outbyte;
        param.m_nativeDataInLength = outbyte.length;
        param.m_direction = OracleInternalParameter.IN;
        TTIRXDDataPacket rxd =
            new TTIRXDDataPacket(
                14,
                implstmt.implConn,
                false);
        rxd.setParameters(paramSet);
        NSPTDAPacket.appendTTISubPacket(rxd);

        // Send it
        NSPTDAPacket.sendRequest();

        // get the reply
        NSPTDAPacket.receiveReply();

        TTIOERDataPacket oer = new TTIOERDataPacket(implstmt.implConn);
        implstmt.implConn.processReply(fun, oer);
        if (oer.retCode != 0) {
            String[] parmArray = new String[1];
            parmArray[0] = oer.errMsg;
            throw implstmt.comm.exceptions.getException(
                6001,
                parmArray,
                oer.getSQLState(),
                oer.retCode);
        }
        cloblocator = fun.SourceLobLocator;
        cachedCurrentLengthIsCorrect = false;
        // Use the  # of characters written declared by Oracle.
        return (int) fun.LobAmt;
    }

    /**
     * The writeData method - called after checking against stream length.
     * Decodes the bytes into a string and writes it with writeStringData.
     * 
     * @param offset
     *            offset at which to start writing
     * @param toWrite
     *            Data that should be written
     * @param start
     *            Index from which to start reading toWrite
     * @param length
     *            number of characters that should be written
     */
    public int writeData(long offset, byte[] toWrite, int start, int length)
        throws SQLException {
        int position = (int) (offset);

        // Prepare the string that we are writing.
        String initString = "";
         try {
			initString =
                new String(
                    toWrite,
                    start,
					length * getBytesPerChar(this),
                    getEncodingName(getCharacterEncoding()));
        } catch (UnsupportedEncodingException se) {
            // An unsupported encoding leaves the string empty.
        }

        return this.writeStringData(offset, initString, length,null);
    }
}
