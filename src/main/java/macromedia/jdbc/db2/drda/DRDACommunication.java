package macromedia.jdbc.db2.drda;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;

import macromedia.jdbc.base.BaseClassUtility;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbc.db2.DB2PackageManager;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilSocketCreator;
import macromedia.util.UtilTransliterator;
import macromedia.util.UtilTransliteratorPool;

public class DRDACommunication {
	
	// ******************************************************************
	// Footprint section
	// ******************************************************************
	private static String		footprint		= "$Revision:   3.56.1.2  $";

	/** The socket connection to the server. */
	public Socket		socket;
	
	/** The socket buffer. */
	public byte[]	socketBuffer;

	/** The socket buffer Size String from the ConnectionProperties. */
	private String socketBufferSizeStr;
	
	/** The socket buffer Size in bytes. Default is 32K */
	public int	socketBufferSize;
	
	/** Debug the socket. */
	boolean	socketDebugging;
	
	/** The exceptions. */
	public BaseExceptions exceptions;
	
	/** Transliterator pool. */
	public UtilTransliteratorPool transliteratorPool;
	
	/** Default CCSID transliterator. */
	public UtilTransliterator	defaultCCSIDTransliterator;
	
	/** Single-byte code points used by the server. */
	public int	sbcs;
	
	/** Double-byte code points used by the server. */
	public int	dbcs;
	
	/** Multi-byte code points used by the server. */
	public int	mbcs;
	
	/** Single-byte transliterator for the server. */
	public UtilTransliterator	SingleByteServerTransliterator;

	/** Double-byte transliterator for the server. */
	public UtilTransliterator	DoubleByteServerTransliterator;

	/** Multi-byte transliterator for the server. */
	public UtilTransliterator	MultiByteServerTransliterator;
	

  /** Temporary single-byte transliterator for the server. */
	public UtilTransliterator	TempSingleByteServerTransliterator;

  /** Temporary double-byte transliterator for the server. */
	public UtilTransliterator	TempDoubleByteServerTransliterator;

  /** Temporary multi-byte transliterator for the server. */
	public UtilTransliterator	TempMultiByteServerTransliterator;

	/** Single-byte code points used by the client; this is initialized
	to win1252. */
	public int	clientSBCS	=	1252;

	/** Double-byte code points used by the client is initialized to 1200.*/
	public int	clientDBCS	=	1200;
	
	/** Multi-byte code points used by the client is initialized to 1208.*/
	public int	clientMBCS	=	1208;
	
	/** Single-byte transliterator for the client. */
	public UtilTransliterator	SingleByteClientTransliterator;

	/** Double-byte transliterator for the client. */
	public UtilTransliterator	DoubleByteClientTransliterator;

	/** Multi-byte transliterator for the client. */
	public UtilTransliterator	MultiByteClientTransliterator;

	/** Server manager levels. */
	public int 		DDMAgentLevel		= 0;
	public int 		SQLAMLevel			= 0;
	public int 		SYNCPTMGRLevel		= 0;
	public int 		RSYNCMGRLevel		= 0;
	public int 		CCSIDMGRLevel		= 0;
	public int 		SECMGRLevel			= 0;
	public int 		CMNTCPIPLevel		= 0;
	public int 		RDBLevel			= 0;
	public int		XAMGRLevel			= 0;

	/** The server names and release level. */
	public String	ServerExternalName	=	null;
	public String	ServerClassName		=	null;
	public String	ServerName			=	null;
	public String	ServerReleaseLevel	=	null;

	/** The product ID. */
	public String	ServerProductID		=	null;

	/** The TYPDEFNAM. */
	public String	ServerTypDefname		=	null; 
	
	/** Value determined from TYPDEFNAM. */
	public boolean	isServerBigEndianOS;

	/** The Implementation Connection. */
	public DB2ImplConnection implConn;
	
	/** The Server OS. */
	public int serverOS = 0;

	/** The major and minor versions. */
	public int		serverMajorVersion	=	0;
	public int		serverMinorVersion	=	0;
	
	/** The database patch version. */
	public String databasePatchVersion;
	
	/** The database type. */
	public int serverType = 0;

	/** Various feature flags. */ 
	public boolean enableFullSizeLobs;
	public boolean enableDescribeParam;
	public boolean enableRealStoredProcPrepare;
	public boolean enableRealBigint;
	public boolean losesPreparedStateOnCommit;
	public boolean supportsCancel;
	public boolean supportsDRDABatchEmulation;
	public boolean clearsAutoGenRegisterOnCommit;
	public boolean allowsInsertIntoVarcharAsClob;	
	public boolean supportsStoredProcMetadata;
	public boolean supportsXA;
	public boolean bindsPackagesAsSQLAMv6;
	public boolean useMultiByteCPForParams;
	public boolean disableImportedKeysSystemProc;
	public boolean disableTablesSystemProc;
	public boolean disableColumnsSystemProc;
	public boolean allowsLobStreamingAtSQLAM6;
	public boolean allowsLobStreamingAtSQLAM7;
	public boolean supportsExtendedTypSQLDA;
	
	
	/** Package manager. */
	public DB2PackageManager packageManager;
	
	/** DRDA utility. */
	public DRDAUtil	drdaUtil;
	public String sendStreamAsBlobStr;
	public boolean sendStreamAsBlob;
	
	/** If true, use the beta XA implementation. */
	public boolean useBetaXAImplementation;
	

	/**
	 * Constructor.
	 * 
	 * @param implConn The connection implementation object.
	 * @param serverName IP address or hostname of the DRDA server.
	 * @param port The port number.
	 * @param exceptions The exceptions.
	 * @throws SQLException Thrown if there is a problem.
	 */
	public DRDACommunication(
							DB2ImplConnection		implConn,
							String 				serverName,
							String 				port,
							BaseExceptions	exceptions) throws SQLException {

		
		// Get the exceptions.
		this.exceptions	=	exceptions;

		// Default features for the server
		enableFullSizeLobs			= false;
		enableDescribeParam			= false;
		enableRealStoredProcPrepare	= false;
		enableRealBigint 			= false;
		losesPreparedStateOnCommit	= false;
		supportsCancel				= false;
		clearsAutoGenRegisterOnCommit = true;
		allowsInsertIntoVarcharAsClob = false;
		allowsLobStreamingAtSQLAM6 = false;
		allowsLobStreamingAtSQLAM7 = true;
		supportsStoredProcMetadata = false;
		supportsXA = false;
		drdaUtil = new DRDAUtil(this);
		useMultiByteCPForParams = true;
		
		// The sendStreamAsBlob connection property can be set to "true" to 
		// convert streams to BLOBs before sending to server
		sendStreamAsBlobStr = implConn.connectProps.get("sendStreamAsBlob");
		if(sendStreamAsBlobStr == null)
				sendStreamAsBlob = false; // no property, default to old behavior
		else {
			if(BaseClassUtility.exposeCtsIncompatibleOptions())
				sendStreamAsBlob = (sendStreamAsBlobStr.equalsIgnoreCase("true")) ? true : false;
			else
				sendStreamAsBlob = false; // protect CTS switch
		}

		packageManager = new DB2PackageManager(this, implConn);

		// Set the the socket buffer size once, the default is 32K
		socketBufferSizeStr = implConn.connectProps.get("socketBufferSize");
		if(socketBufferSizeStr == null)
			socketBufferSize	=	32767;
		else {	// user has set a value, try converting it
			try {
				socketBufferSize	=	Integer.parseInt(socketBufferSizeStr) * 1024;
			} catch (NumberFormatException nfe) {
				throw this.exceptions.getException(7109);
			}
			// socketBufferSize in K-Bytes! allow a range between 1K and 2MB
			if(socketBufferSize < 1024 || socketBufferSize > 2097152) {
				throw this.exceptions.getException(7109);
			}
		}
		// It's time to create the socketBuffer
		socketBuffer	=	new byte[socketBufferSize];

		Properties socketDebugProperties = implConn.connectProps.getSocketDebugProperties();
		if(socketDebugProperties != null) {
			socketDebugProperties.put("DDTDBG.PROTOCOLTRACEEBCDIC", "true"); // turn on debug tracing on the communication with the DB2 server
			socketDebugging = true;
		}
		
		// Get the socket.
		try {
			socket	=	UtilSocketCreator.getSocket(serverName,
							Integer.parseInt(port), socketDebugProperties);
		} catch (Exception e) {
			// Format the message.
			String[] parms = new String[1];
			parms[0] = e.getMessage();
			throw this.exceptions.getException(6001, parms, "08001");
		}

		try {
			socket.setReceiveBufferSize(socketBufferSize);
			socket.setSendBufferSize(socketBufferSize);
		} catch (Exception e) {
			// Nothing we can do about it
		}
		
		// Save the implementation object.
		this.implConn = implConn;

		// Allocate the transliterator pool.
		transliteratorPool	=	new UtilTransliteratorPool(10);
		
	}


	/**
	 * Create a reader for non-scrollable cursors.
	 * 
	 * @return A new reader.
	 */
	public DRDAByteOrderedDataReader createReader() {
		
		return new DRDAByteOrderedDataReader(defaultCCSIDTransliterator, this);
		
	}


	/**
	 * Create a reader for scrollable cursors.
	 * 
	 * @param buffer The paged buffer to read from.
	 * @param type The reader type.
	 * @return A new reader.
	 */
	public DRDAByteOrderedDataReader createReader(UtilPagedTempBuffer buffer, int type) {
		
		return new DRDAByteOrderedDataReader(buffer, type, defaultCCSIDTransliterator, this);
		
	}


	/**
	 * Set the client-side transliteration.
	 */
	public void setClientSideTransliteration () throws SQLException {
		
		try {
			
			// Set the default CCSID transliterator. DefaultCCSID is 500.
			defaultCCSIDTransliterator	=	transliteratorPool.getTransliteratorForCodePage(Integer.toString(500));
		
			// UDB compatible connections require a Unicode code page
			if (this.isUDBCompatible())
				// 1208:a CodePage format used for UTF-8
				clientSBCS	=	1208;
		
			// Set the transliterators.
			SingleByteClientTransliterator	=	transliteratorPool.getTransliteratorForCodePage(Integer.toString(clientSBCS));
			DoubleByteClientTransliterator	=	transliteratorPool.getTransliteratorForCodePage(Integer.toString(clientDBCS));
			MultiByteClientTransliterator	=	transliteratorPool.getTransliteratorForCodePage(Integer.toString(clientMBCS));
		
			// Set the code points.
			sbcs	=	clientSBCS;
			dbcs	=	clientDBCS;
			mbcs	=	clientMBCS;
		
		} catch (UtilException ue) {

			// Transliteration errors are connection exceptions.
			throw exceptions.getException(ue, "08001");
			
		}
		
	}
	
	
	/**
	 * Set the server side transliteration.
	 */
	public void setServerSideTransliteration () throws SQLException {
		
		try {

			// Set the server transliterators.
      if (implConn.codePageOverride != null) {
         // If user specifies a code page
         SingleByteServerTransliterator	=	transliteratorPool.getTransliteratorForCodePage(implConn.codePageOverride);
			} else {
			   // Use the code page returned by the server
            SingleByteServerTransliterator	=	transliteratorPool.getTransliteratorForCodePage(Integer.toString(sbcs));
			}
			DoubleByteServerTransliterator	=	transliteratorPool.getTransliteratorForCodePage(Integer.toString(dbcs));
			MultiByteServerTransliterator		=	transliteratorPool.getTransliteratorForCodePage(Integer.toString(mbcs));
			
		} catch (UtilException ue) {

			// Transliteration errors are connection exceptions.
			throw exceptions.getException(ue, "08001");
			
		}
		
	}
	
	
	/**
	 * Check and possibly reset certain levels for specific
	 * operating systems.
	 */
	public void fixSQLAMLevels() throws SQLException {
		
    // Server types 7 and 8 are limited to SQLAM level 5
    if ( (serverType == 7) || (serverType == 8) )
    {
      SQLAMLevel = 5;
    }
		
	}
	
	
	/**
	* Returns true if we are running in the Unicode ONLY
	* environment.
	*/
	public boolean isUDBCompatible()
	{
	  return implConn.isUDBCompatible();
	}
	
	
	/**
	 * Determine the server type and version from the
	 * reply.
	 */
	public void setServerInfo() {
		
		if (ServerClassName.equalsIgnoreCase("QDB2/NT"))
			this.serverOS = 1;
		else if (ServerClassName.equalsIgnoreCase("QDB2/LINUX"))
			this.serverOS = 4;
		else if (ServerClassName.equalsIgnoreCase("QDB2/LINUX390"))
			this.serverOS = 7;
		else if (ServerClassName.equalsIgnoreCase("QDB2/6000"))
			this.serverOS = 2;
		else if (ServerClassName.equalsIgnoreCase("QDB2/SUN"))
			this.serverOS = 5;
		else if (ServerClassName.equalsIgnoreCase("QDB2/HPUX"))
			this.serverOS = 6;
		else if (ServerClassName.equalsIgnoreCase("QDB2"))
			this.serverOS = 3;
		else if (ServerClassName.equalsIgnoreCase("QAS"))
			this.serverOS = 8;
		else
			this.serverOS = 1;
			
		switch (serverOS) {

		case 8:

			clearsAutoGenRegisterOnCommit = false;
			supportsDRDABatchEmulation	=	true;

			if(serverMajorVersion == 5)
			{
				if(serverMinorVersion == 1)
				{
					serverType	= 2;
					losesPreparedStateOnCommit	= true;
					useMultiByteCPForParams = false;
				} else if (serverMinorVersion == 2) 
				{
					serverType = 3;
					enableDescribeParam	= true;
					enableRealStoredProcPrepare	= true;
					enableFullSizeLobs	= true;
					allowsLobStreamingAtSQLAM6 = true;
					losesPreparedStateOnCommit = true;
					useMultiByteCPForParams = true;
				} else
				{
					serverType	= 11;
					enableDescribeParam	= true;
					enableRealStoredProcPrepare	= true;
					enableFullSizeLobs	= true;
					allowsLobStreamingAtSQLAM6 = true;
					losesPreparedStateOnCommit	= true;
					allowsLobStreamingAtSQLAM7 = true;
					supportsStoredProcMetadata = true;
					disableImportedKeysSystemProc = true;
					disableColumnsSystemProc = true;
					disableTablesSystemProc = true;
					enableRealBigint = true;
					useMultiByteCPForParams = true;
				}
			} else {
				losesPreparedStateOnCommit	= true;
				serverType = 1;
			}
			enableRealBigint = true;
		
			break;

		case 3:

			enableFullSizeLobs	= true;
			enableDescribeParam	= true;
			losesPreparedStateOnCommit	= true;
			supportsDRDABatchEmulation	=	true;
			if(serverMajorVersion == 6) {
				serverType	= 5;
			} else {
				if (serverMajorVersion == 7)
					serverType = 6;
				else if (serverMajorVersion == 8) {
				
					allowsInsertIntoVarcharAsClob = true;
					allowsLobStreamingAtSQLAM6 = true;
					enableRealBigint = true;
					supportsCancel = true;
					supportsXA = true;
					serverType = 10;
				} else {
					// Later versions, same as above.
				  	allowsInsertIntoVarcharAsClob = true;
					allowsLobStreamingAtSQLAM6 = true;
					enableRealBigint = true;
					supportsCancel = true;
					supportsXA = true;
					serverType = 10;
				}
			}
			break;

		default:

			if(serverMajorVersion == 6 ) {
				serverType	= 7;
			} else {

				if (serverMajorVersion == 7) {
					serverType = 8;
					supportsDRDABatchEmulation = true;
				} else {
					if (serverMajorVersion == 8)
					{
						serverType = 9;
						useBetaXAImplementation =	true;
						enableFullSizeLobs	= true;
						enableDescribeParam	= true;
						enableRealStoredProcPrepare	= true;
						enableRealBigint = true;
						supportsCancel = true;
						supportsDRDABatchEmulation = true;
						clearsAutoGenRegisterOnCommit = false;
						supportsStoredProcMetadata = true;
						supportsXA = true;
						supportsExtendedTypSQLDA = true;
					} else {
						// Later versions.
						serverType = 9;
						useBetaXAImplementation =	true;
						enableFullSizeLobs	= true;
						enableDescribeParam	= true;
						enableRealStoredProcPrepare	= true;
						enableRealBigint = true;
						supportsCancel = true;
						supportsDRDABatchEmulation = true;
						clearsAutoGenRegisterOnCommit = false;
						supportsStoredProcMetadata = true;
						supportsXA = true;
						bindsPackagesAsSQLAMv6 = true;
						supportsExtendedTypSQLDA = true;
					}
				}
			}
			break;
		}
		
		// Get the system endian.
		if (ServerTypDefname.equalsIgnoreCase("QTDSQL370")) //$NON-NLS-1$
			isServerBigEndianOS	=	true;
		else if (ServerTypDefname.equalsIgnoreCase("QTDSQL400")) //$NON-NLS-1$
			isServerBigEndianOS	=	true;
		else if (ServerTypDefname.equalsIgnoreCase("QTDSQLX86")) //$NON-NLS-1$
			isServerBigEndianOS	=	false;
		else if (ServerTypDefname.equalsIgnoreCase("QTDSQLASC")) //$NON-NLS-1$
			isServerBigEndianOS	=	true;
		else if (ServerTypDefname.equalsIgnoreCase("QTDSQLVAX")) //$NON-NLS-1$
			isServerBigEndianOS	=	false;
		else
			isServerBigEndianOS	=	false;
		
	}
	
	
	/**
	 * Get the socket.
	 * 
	 * @return The socket.
	 */
	public Socket getSocket() {
		
		return socket;
		
	}
	
	/**
	 * Close the communication.
	 */
	public void close() {
		
		try { 	
			this.socket.close();
		} catch (IOException ce) {}

	}


}
