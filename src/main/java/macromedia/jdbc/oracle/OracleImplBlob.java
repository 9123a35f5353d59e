package macromedia.jdbc.oracle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplBlob;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import macromedia.jdbc.oracle.net8.TTIFUN_OALL8;
import macromedia.jdbc.oracle.net8.TTIFUN_OLOBOPS;
import macromedia.jdbc.oracle.net8.TTIOERDataPacket;
import macromedia.jdbc.oracle.net8.TTIRXDDataPacket;

/**
 * <P>Title: macromedia.jdbc.oracle.OracleImplBlob</P>
 * <P>Description: The implementation of the Blob.</P>
 */
public class OracleImplBlob extends BaseImplBlob {
    private static String footprint = "$Revision:   3.28.1.0  $";

    private OracleImplStatement implstmt;
    public byte [] bloblocator;
	private boolean			 IsBFILE = false;
	private	boolean			 IsBFILEOpen = false;

    /** Caching the current length to avoid a server round trip. */
    private long cachedCurrentLength = 0L;
    
    /** Caching whether length is correct. */
    private boolean cachedCurrentLengthIsCorrect = false;

    private OracleInternalParameterSet paramSet = null;

    /**
     * Constructor for an existing BLOB locator.
     * @param reply - byte[] containing locator to this blob
     * @param implstmt - the owning statement
     */
    public OracleImplBlob(byte[] reply, OracleImplStatement implstmt) {
        super(implstmt.comm.exceptions);
		IsBFILE = false;
		cachedCurrentLengthIsCorrect = false;
		IsBFILEOpen = false;
        this.implstmt = implstmt;
        this.bloblocator = reply;
    }

    /**
     * Constructor for an existing BLOB or BFILE locator.
     * @param reply - byte[] containing locator to this blob
     * @param implstmt - the owning statement
     * @param IsBFILE - true if the locator refers to a BFILE
     */
    public OracleImplBlob(byte[] reply, OracleImplStatement implstmt, boolean IsBFILE) {
		super(implstmt.comm.exceptions);
		this.IsBFILE = IsBFILE;
		cachedCurrentLengthIsCorrect = false;
		IsBFILEOpen = false;
        this.implstmt = implstmt;
        this.bloblocator = reply;
    }

    /**
     * This is the param blob constructor, so used when
     * a blob is being set into a parameter from a setBlob()
     *
     * @param implstmt - the owning statement
     * @param param - a handle back to the parameter
     * @param data - the data to write, or null to read it from the parameter
     * @throws SQLException
     */
    public OracleImplBlob(OracleImplStatement implstmt,
            BaseParameter param, byte[] data) throws SQLException {
        super(implstmt.comm.exceptions);
        this.implstmt = implstmt;

        OracleNet8NSPTDAPacket tda = implstmt.implConn.NSPTDAPacket;
        bloblocator = new byte[86];
        bloblocator[1] = 84;

        // Create a temporary LOB
        TTIFUN_OLOBOPS clfun = new TTIFUN_OLOBOPS(0x110, implstmt.implConn);

        clfun.SourceLobLocator = bloblocator;
        clfun.DestinationLength = 10;
        clfun.SourceOffset = 1;
        clfun.DestinationOffset = 0x71;
        clfun.brequestLobamt = true;
        clfun.LobAmt = 2L;
        clfun.brequestIfnull = true;
        clfun.CharSet = 1;
        tda.appendTTISubPacket(clfun);
        tda.sendRequest();
        tda.receiveReply();

        TTIOERDataPacket error = new TTIOERDataPacket(implstmt.implConn);
        implstmt.implConn.processReply(clfun, error);

        if (error.retCode != 0) {
            String[] msgArgs = new String[1];
            msgArgs[0] = error.errMsg;
            throw implstmt.comm.exceptions.getException(6001,
                    msgArgs, error.getSQLState(), error.retCode);
        }

        // store the locator in the array

        bloblocator = clfun.SourceLobLocator;
        int DestinationOffset = 1;
        
        if (data == null) {
        	InputStream asciiio = null;
	        if (param.getType() == 10) {
	        	asciiio = new ByteArrayInputStream(
		        		BaseParameter.stringToBytes(
		        			(String)param.getObject(), param.transliterator, implstmt.comm.exceptions));
	        } else {
	        	asciiio = param.getBinaryStream(-1, implstmt.implConn.connection, implstmt.comm.exceptions);
	        }
	    	
	    	int bufferSize = (int)getMaxChunkSize();
	    	byte[] buffer = new byte[bufferSize];
	    	int bytesRead = 0;
        	try {
        		while ((bytesRead = asciiio.read(buffer)) > 0) {
        			writeData(DestinationOffset, buffer, 0, bytesRead);
        			DestinationOffset += bytesRead;
        		}
        	} catch(IOException ioe) {
        		throw implstmt.comm.exceptions.getException(ioe);
        	} 
            cachedCurrentLength = DestinationOffset - 1;
            cachedCurrentLengthIsCorrect = true;
        } else if (data.length != 0){
        	int bytesRead = (int)getMaxChunkSize();
        	int dataLen = data.length;
        	int pos = 0;
	        while (dataLen > 0) {
	        	bytesRead = Math.min(bytesRead, dataLen);
	        	writeData(DestinationOffset, data, pos, bytesRead);
	        	pos += bytesRead;
	        	DestinationOffset += bytesRead;
	        	dataLen -= bytesRead;
	        }
        	cachedCurrentLength = DestinationOffset - 1;
            cachedCurrentLengthIsCorrect = true;
        }
    }

    public long getMaxChunkSize() {
        return (long)32512;
    }
    
    public boolean getCloseImplBlobOnBinaryStreamClose(){
        return true;
    }

	/*
	 * CheckIsBFILE ()
	 * Is this Blob a BFILE.
	 */
    public boolean CheckIsBFILE()
	{
		return IsBFILE;
	}	

	/**
	 * Return true if this Impl supports search().
	 */
	public boolean supportsSearch() {
		return true;
	}

	/**
	 * Return the start location of instance of the pattern within this Impl
	 * or -1 if not found.
	 *
	 * @param m_nativeDataIn The byte[] pattern to search for; only the first
	 *                4096 bytes are used.
	 * @param start   The position in the this Impl to begin searching.
	 * @return		  The start position of the instance of the pattern or
	 *                -1 if pattern not found.
	 * @throws SQLException  if an error occurs.
	 */
	public long find(  byte [] m_nativeDataIn, long start )
	  throws SQLException
	{
		final String SqlOpen = "begin :rslt := dbms_lob.instr(:lctr,:ptrn,:offset,:occ); end;";

		int ptrnlength = m_nativeDataIn.length > 4096 ? 4096 : m_nativeDataIn.length;
		int position = (int) start;

		if (IsBFILE) {	// Open the BFILE for speed
			checkBFILEOpen();
		}

		OracleNet8NSPTDAPacket tda = implstmt.implConn.NSPTDAPacket;

		TTIFUN_OALL8 oallDescribe = new TTIFUN_OALL8(implstmt.implConn);

		oallDescribe.setOptions(0x0429);

		oallDescribe.setCommandText(SqlOpen);

		oallDescribe.setCursorID(implstmt.implConn.getCursorID());

		if (paramSet == null) {
			paramSet = new OracleInternalParameterSet();
		} else {
			paramSet.reset();
		}

		OracleInternalParameter ip;

		ip = paramSet.getAvailableParameter();
		ip.setInfo(6, 0, 0, 16, 0, 0,implstmt.comm.transliterator);
		ip.m_direction = OracleInternalParameter.OUT;	// Return variable

		ip = paramSet.getAvailableParameter();
		ip.setInfo(IsBFILE ? 114 : 113, 0, 0, 86, 0, 0,implstmt.comm.transliterator);
		ip.m_nativeDataIn = bloblocator;
		ip.m_nativeDataInLength = bloblocator.length;
		ip.m_direction = OracleInternalParameter.IN;

		ip = paramSet.getAvailableParameter();
		ip.setInfo(23, 0, 0, ptrnlength, 0, 0,implstmt.comm.transliterator);
		ip.m_nativeDataIn = m_nativeDataIn;
		ip.m_nativeDataInLength = ptrnlength;
		ip.m_direction = OracleInternalParameter.IN;

		ip = paramSet.getAvailableParameter();
		ip.setInfo(6, 0, 0, 16, 0, 0,implstmt.comm.transliterator);
        byte[] vnu = new byte[22];
        int len = OracleVNU.convertIntToVNU(vnu, position);
		ip.m_nativeDataIn = vnu;
		ip.m_nativeDataInLength = len;
		ip.m_direction = OracleInternalParameter.IN;

		ip = paramSet.getAvailableParameter();
		ip.setInfo(6, 0, 0, 16, 0, 0,implstmt.comm.transliterator);
        vnu = new byte[22];
        len = OracleVNU.convertIntToVNU(vnu, 1);
		ip.m_nativeDataIn = vnu;
		ip.m_nativeDataInLength = len;
		ip.m_direction = OracleInternalParameter.IN;

		oallDescribe.setParameters(paramSet);

		tda.appendTTISubPacket(oallDescribe);

        TTIRXDDataPacket rxd = new TTIRXDDataPacket(implstmt.implConn, false);
		rxd.setParameters(paramSet);
		tda.appendTTISubPacket(rxd);

		tda.sendRequest();
		tda.receiveReply();

		TTIOERDataPacket errorg = new TTIOERDataPacket(implstmt.implConn);
		implstmt.implConn.processReply(null, errorg);

		if (errorg.retCode != 0) {
	        String[] msgArgs = new String[1];
	        msgArgs[0] = errorg.errMsg;
	        throw implstmt.comm.exceptions.getException(6001 ,msgArgs,errorg.getSQLState(),errorg.retCode);
	    }

		tda.getNextNextTTISubpacket(rxd);

		ip = paramSet.paramSet[0];
		long rslt = OracleVNU.convertVNUToLong(ip.m_nativeDataOut, ip.m_nativeDataOutLength,
                                                  implstmt.comm.exceptions);

		if (rslt == 0) {
			return -1;
		}
		return rslt;
	}

	/**
	 * Return the length of this Impl.
	 *
	 * @throws SQLException  if an error occurs.
	 */
	public long getLength() throws SQLException {
        if (cachedCurrentLengthIsCorrect) {
            return cachedCurrentLength;
        }

		// set up the parse properties, and tda owner
		OracleNet8NSPTDAPacket tda = implstmt.implConn.NSPTDAPacket;

		// create the clientMarshall function
		TTIFUN_OLOBOPS clfun = new TTIFUN_OLOBOPS(1, bloblocator,implstmt.implConn);

		// append the function to the tda, and issue the server round trip
		tda.appendTTISubPacket(clfun);
		tda.sendRequest();
		tda.receiveReply();

		TTIOERDataPacket error = new TTIOERDataPacket(implstmt.implConn);
		implstmt.implConn.processReply(clfun,error);

        if (error.retCode != 0) {
            String[] msgArgs = new String[1];
            msgArgs[0] = error.errMsg;
            throw implstmt.comm.exceptions.getException(6001,
                    msgArgs,error.getSQLState(),error.retCode);
        }
        
        cachedCurrentLength = clfun.LobAmt;
        cachedCurrentLengthIsCorrect = true;
        return cachedCurrentLength;
	}

	/**
	 * Close this ImpL. Used to close BFILE to speed up opeartions
	 * @throws java.sql.SQLException
	 */
	public void close() throws SQLException {
		if (IsBFILE && IsBFILEOpen) {
			synchronized (implstmt.implConn.connection) {
				OracleNet8NSPTDAPacket tda = implstmt.implConn.NSPTDAPacket;

				// create the clientMarshall function
				TTIFUN_OLOBOPS clfun = new TTIFUN_OLOBOPS(0x200, bloblocator,implstmt.implConn);

				// append the function to the tda, and issue the server round trip
				tda.appendTTISubPacket(clfun);
				tda.sendRequest();
				tda.receiveReply();

				TTIOERDataPacket error = new TTIOERDataPacket(implstmt.implConn);
				implstmt.implConn.processReply(clfun, error);

				if (error.retCode != 0) {
					String[] msgArgs = new String[1];
					msgArgs[0] = error.errMsg;
					throw implstmt.comm.exceptions.getException(6001, msgArgs,
							error.getSQLState(), error.retCode);
				}

				bloblocator = clfun.SourceLobLocator;
				IsBFILEOpen = false;
			}
		}
	}

	/**
	 * Return the actual number of bytes read (possibly 0). The number of bytes
	 * read can be less than amount requested if the end of this Impl is reached.
	 *
	 * @param data          The buffer receiving the data.
	 * @param off           The offset in data at which to store the first byte.
	 * @param position      The position in the LOB of the first byte to read
	 *                      (the first position in the LOB is 1).
	 * @param amount        The number of bytes to read.
	 * @return				The actual number of bytes read. See above.
	 * @throws java.sql.SQLException if an error occurs.
	 */
	public int readData(byte[] data, int off,long position, int amount) throws SQLException {

		int bytesread = 0;
		TTIFUN_OLOBOPS clfun;
		clfun = new TTIFUN_OLOBOPS(2, implstmt.implConn);
		if(IsBFILE)	// Open the BFILE for speed
            checkBFILEOpen();

		OracleNet8NSPTDAPacket tda = implstmt.implConn.NSPTDAPacket;
		clfun.SourceLobLocator = bloblocator;
		clfun.brequestLobamt = true;
		clfun.LobAmt = amount;
		clfun.SourceOffset = (int)position;
		tda.appendTTISubPacket(clfun);

		tda.sendRequest();
		tda.receiveReply();

		TTIOERDataPacket error = new TTIOERDataPacket(implstmt.implConn);
		int tmpbytesread = implstmt.implConn.processReply(clfun, error);

        if (error.retCode != 0) {
            String[] msgArgs = new String[1];
            msgArgs[0] = error.errMsg;
            throw implstmt.comm.exceptions.getException(6001,
                    msgArgs,error.getSQLState(),error.retCode);
        }

		if (tmpbytesread == 14) {

			//  Handle the LOB data coming in via an RXD, not ORXD.
			//
			// create a rxd to collect the clob data and add to response

			TTIRXDDataPacket rxd = new TTIRXDDataPacket(implstmt.implConn, false);
			tda.getNextNextTTISubpacket(rxd);

			// Copy the results over to the result array
			rxd.setBaseExceptions(exceptions);
			bytesread = rxd.readRXDDataInBuffer(data,off, exceptions);
		}

		// Process the server reply
		tmpbytesread = implstmt.implConn.processReply(clfun, error);

        if (error.retCode != 0) {
            String[] msgArgs = new String[1];
            msgArgs[0] = error.errMsg;
            throw implstmt.comm.exceptions.getException(6001,
                    msgArgs,error.getSQLState(),error.retCode);
        }

		return bytesread;
	}

	/**
	 * Truncates this Impl to the specified size.
	 *
	 * @param length The desired length of this LOB.
	 * @throws java.sql.SQLException if an error occurs.
	 */
	public void truncate(long length) throws SQLException {
		if(IsBFILE) 
			throw implstmt.comm.exceptions.getException(7008, "S1000");
		// set up the tda, and add this procedure
		OracleNet8NSPTDAPacket tda = implstmt.implConn.NSPTDAPacket;

		// create the clientMarshall function
		TTIFUN_OLOBOPS clfun = new TTIFUN_OLOBOPS(0x20, bloblocator,implstmt.implConn);

		// correctly set up the fields in the clfun
		clfun.brequestLobamt = true;
		clfun.LobAmt = (int) length;
		tda.appendTTISubPacket(clfun);
		tda.sendRequest();

		tda.receiveReply();

		TTIOERDataPacket error = new TTIOERDataPacket(implstmt.implConn);
		implstmt.implConn.processReply(clfun, error);

        if (error.retCode != 0) {
            String[] msgArgs = new String[1];
            msgArgs[0] = error.errMsg;
            throw implstmt.comm.exceptions.getException(6001,
                    msgArgs,error.getSQLState(),error.retCode);
        }
        
        cachedCurrentLengthIsCorrect = false;
	}

	/**
	 * Writes bytes from the given array to the Impl starting at the position
	 * indicated by the position argument. This method returns the number of bytes
	 * written as reported by the server.
	 *
	 * @param position		The position within the Impl at which to start writing
	 *				(the first position in the LOB is 1).
	 * @param data  The array holding the bytes to write.
	 * @param off   The offset in data of the first byte to write.
	 * @param amount The number of bytes to write.
	 * @throws java.sql.SQLException if an error occurs.
	 */
	public int writeData(long position, byte[] data, int off, int amount) throws SQLException {
		if(IsBFILE) 
			throw implstmt.comm.exceptions.getException(7008, "S1000");
		// set up the tda, and add this procedure
		OracleNet8NSPTDAPacket tda = implstmt.implConn.NSPTDAPacket;

		// create the clientMarshall function
		TTIFUN_OLOBOPS clfun = new TTIFUN_OLOBOPS(64, bloblocator,implstmt.implConn);

		// append the function to the tda
		clfun.SourceLobLocator = bloblocator;
		clfun.SourceOffset = (int)position;
		clfun.brequestLobamt = true;
	    clfun.LobAmt = amount;
	    tda.appendTTISubPacket(clfun);

	    if(paramSet == null)
		   paramSet = new OracleInternalParameterSet();
	    else
		   paramSet.reset();
	    OracleInternalParameter ip = paramSet.getAvailableParameter();
	    ip.setInfo(23, 0, 0, 0, 0, 0,implstmt.comm.transliterator);
	    ip.m_nativeDataIn = data;
	    ip.m_nativeDataInOffset = off;
	    ip.m_nativeDataInLength = amount;
	    ip.m_direction = OracleInternalParameter.IN;

	    // This is a writedata function, so we want to use an orxd
		TTIRXDDataPacket rxd = new TTIRXDDataPacket ( 14, implstmt.implConn, false );

	    rxd.setParameters(paramSet);

	    // append the rxd onto the tda
	    tda.appendTTISubPacket(rxd);

	    // send the request
	    tda.sendRequest();

	    // then get the reply
	    tda.receiveReply();

	    TTIOERDataPacket error = new TTIOERDataPacket(implstmt.implConn);
	    implstmt.implConn.processReply(clfun,error);

        if (error.retCode != 0) {
            String[] msgArgs = new String[1];
            msgArgs[0] = error.errMsg;
            throw implstmt.comm.exceptions.getException(6001,
                    msgArgs,error.getSQLState(),error.retCode);
        }

	    // This will update the pointer
	    bloblocator = clfun.SourceLobLocator;
        cachedCurrentLengthIsCorrect = false;

		return (int)clfun.LobAmt;
	}
	
	/**
	 * This method opens a BFILE and sets IsBFILEOpen to true.
	 * @return false if this is not a BFILE, true otherwise
	 * @throws java.sql.SQLException
	 */
	private boolean checkBFILEOpen() throws SQLException {
		if (!IsBFILE) {
			return false;
		}

		if (IsBFILEOpen)
			return true;

		OracleNet8NSPTDAPacket tda = implstmt.implConn.NSPTDAPacket;

		// create the clientMarshall function
		TTIFUN_OLOBOPS clfun = new TTIFUN_OLOBOPS(256, bloblocator,implstmt.implConn);

		// append the function to the tda, and issue the server round trip
		clfun.brequestLobamt = true;
		clfun.LobAmt = 11;
		tda.appendTTISubPacket(clfun);
		tda.sendRequest();
		tda.receiveReply();

		TTIOERDataPacket error = new TTIOERDataPacket(implstmt.implConn);
		implstmt.implConn.processReply(clfun, error);

		if (error.retCode != 0) {
			String[] msgArgs = new String[1];
			msgArgs[0] = error.errMsg;
			throw implstmt.comm.exceptions.getException(6001,
					msgArgs,error.getSQLState(),error.retCode);
		}

		bloblocator = clfun.SourceLobLocator;

		IsBFILEOpen = true;

		return true;
	}
}
