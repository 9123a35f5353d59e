package macromedia.jdbc.oracle;

import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TimeZone;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.base.BaseSQL;
import macromedia.jdbc.oracle.net8.OracleNet8Communication;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTACPacket;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTCNPacket;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTRDPacket;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTRFPacket;
import macromedia.jdbc.oracle.net8.TTIANODataPacket;
import macromedia.jdbc.oracle.net8.TTIDCBDataPacket;
import macromedia.jdbc.oracle.net8.TTIDTYDataPacket;
import macromedia.jdbc.oracle.net8.TTIFUNDataPacket;
import macromedia.jdbc.oracle.net8.TTIFUN_O3LOG;
import macromedia.jdbc.oracle.net8.TTIFUN_OALL8;
import macromedia.jdbc.oracle.net8.TTIFUN_OAUTHENTICATE;
import macromedia.jdbc.oracle.net8.TTIFUN_OCLOSE;
import macromedia.jdbc.oracle.net8.TTIFUN_OCOMMIT;
import macromedia.jdbc.oracle.net8.TTIFUN_OLOGOFF;
import macromedia.jdbc.oracle.net8.TTIFUN_OOPEN;
import macromedia.jdbc.oracle.net8.TTIFUN_OROLLBACK;
import macromedia.jdbc.oracle.net8.TTIFUN_OVERSION;
import macromedia.jdbc.oracle.net8.TTIIOVDataPacket;
import macromedia.jdbc.oracle.net8.TTIOERDataPacket;
import macromedia.jdbc.oracle.net8.TTIPRODataPacket;
import macromedia.jdbc.oracle.net8.TTIRXDDataPacket;
import macromedia.jdbc.oracle.net8.TTIRXHDataPacket;
import macromedia.jdbc.oracle.sec.OraclePasswordCipher;
import macromedia.jdbc.oracle.tns.TnsCID;
import macromedia.jdbc.oracle.tns.TnsConnectDescriptor;
import macromedia.jdbc.oracle.tns.TnsDescriptionList;
import macromedia.jdbc.oracle.tns.TnsFile;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;
import macromedia.util.UtilSecurityContext;
import macromedia.util.UtilSecurityContextCreator;
import macromedia.util.UtilSocketCreator;
import macromedia.util.UtilTransliterator;
import macromedia.util.UtilTransliteratorForUTF8;

public class OracleImplConnection extends BaseImplConnection {
	private static String	footprint = "$Revision:   3.109.1.8  $";

	public OracleConnection connection;

   UtilSecurityContext securityContext;
   
	public String			authenticationMethodArg =  null;		

    private static final int NTLM_AUTHENTICATION				= 0;
    private static final int CLIENT_AUTHENTICATION			= 1;	
    private static final int USERIDPASSWORD_AUTHENTICATION	    = 2;
	private int authenticationMethod;

	
	// Oracle cursor cache	
	short		m_oracleCursorCache[] = null;
	int			m_cachedCursorLimit = 32;
	
	
	public String	oracleServerVersionString = null;
	public long	    oracleServerVersion = 0;	
	
	public String				user;					// USER NAME
	public String				database;				// DATABASE
	protected int				byteOrder;				// byteOrder
	private boolean				allowMaxFloat = false;	// allowMaxFloat
	private int 				 numberPrecisionScaleOption      = 0;	// NUMBER Precision/Scale details
	private boolean				sendFloatParametersAsString = false;	// sendFloatParametersAsString
	private boolean				supportLinks = false;			// DB links
	public	boolean				useOAll7 ;
	public 	boolean				describeAtPrepare = false;	// describe metadata at prepare time
	public	boolean				refCursorSupport = true;	// REFCURSOR support
	public 	boolean				returnSynonyms;              // to describe APIs return synonyms or synonym base objects.
    
    public boolean FetchTSWTZasTimestamp = false; // Fetch TIMESTAMPWITHTIMEZONE datatype columns in OracleTimestamp format.
    
    
    private short	m_cursorID;

	public OracleNet8Communication		comm;					// Communications handler
	public short				currentOraCharset;		// Current character set
    public short originalReportedOraCharset;       // The Oracle
	                                                   // character set
	                                                   // reported at Oracle
	                                                   // connect time
	public short originalReportedOraNCharset=0;       // The Oracle
	                                                   // national character set
	                                                   // reported at Oracle
	                                                   // connect time
	UtilTransliterator			transliterator = null;	// The Transliteration object
	public boolean wireCSmatchesOracleCS =  true;
	public TTIOERDataPacket gTTIoer;  // private OER packet
	public OracleNet8NSPTDAPacket			NSPTDAPacket;
	SQLException myException;
	public Hashtable procParamInfoHashtable = null;
	public int thresholdForTreatingCharParamsAsLong;
    public int thresholdForTreatingCharParamsAsLongForNationalCharset;
	public int thresholdForTreatingBinaryParamsAsLong = 4000;
	public int writeCharParamAtEndOfRXDThreshold;
	public int largestAllowableMaxLengthValueForVARCHARandRAWParams;
	public int maxBytesPerCharForOriginalReportedOraCharset;
	public int maxBytesPerCharForOriginalReportedOraNationalCharset;
	TnsCID cid= new TnsCID();

	public boolean japaneseAsUTF8;
    boolean alterStatementHasBeenIssued = false;
	String databaseTimeZone = null;
	String sessionTimeZone = null;
    int tzHours = 0;
    int tzMinutes = 0;


  static final int maxIntsRequiredForVNUConversion = 18; 
  public int[] intBufferForVNUConversion = new int[maxIntsRequiredForVNUConversion];
  public byte[][] byteBufferForVNUConversion = new byte[maxIntsRequiredForVNUConversion][];
  public char[] charBufferForVNUConversion;
  public StringBuffer stringBufferForVNUConversion;

  boolean codepageOverrideNoConvert;
  static final String OVERRIDE_NOCONVERT = "NOCONVERT";



public OracleImplConnection(OracleConnection connection) {
	super();
  for (int i = 0; i < maxIntsRequiredForVNUConversion; i++) {
    byteBufferForVNUConversion[i] = new byte[3 * (maxIntsRequiredForVNUConversion - i)];
  }
  charBufferForVNUConversion = new char[150];
  stringBufferForVNUConversion = new StringBuffer(50);
	codepageOverrideNoConvert = false;
	this.connection = connection;
}
//-----------------------------------------------------------------------------

public boolean supportsQueryTimeout() {
    return false;
}

public Socket getQueryTimeoutSocket() {
    return comm.socket;
}

public boolean supportsCancel() {
    return true;
}

public boolean supportsSelectStarCommaColumn() {
    return false;
}

public short allocateCursor() throws SQLException {
	TTIFUN_OOPEN fun = new TTIFUN_OOPEN( );
	NSPTDAPacket.appendTTISubPacket( fun );
	NSPTDAPacket.sendRequest( );
	NSPTDAPacket.receiveReply( );
	gTTIoer.retCode = 0;  // initialize to 0 ...
	processReply( fun );
	if (gTTIoer.retCode != 0) {
		String[] args = {gTTIoer.errMsg};
		myException = comm.exceptions.getException(6001, args, gTTIoer.getSQLState( ), gTTIoer.retCode);
		throw myException;
	}
	return( fun.cid);
}

public short getOpenCursor() throws SQLException
{
	for (int i = 0; i < m_cachedCursorLimit; i++)
	{
		if (m_oracleCursorCache[i] != 0)
		{
			short cid = m_oracleCursorCache[i];
			m_oracleCursorCache[i] = 0;
			return (cid);
		}
	}	
	
	return(0);
}

public void freeCursor(short cid) throws SQLException {
	if( cid != 0 ) {
		TTIFUN_OCLOSE fun = new TTIFUN_OCLOSE( cid );
		NSPTDAPacket.appendTTISubPacket( fun );
		NSPTDAPacket.sendRequest( );
		NSPTDAPacket.receiveReply( );
		gTTIoer.retCode = 0;  // initialize to 0 ...
		processReply( fun );
		if (gTTIoer.retCode != 0) {
			String[] args = {gTTIoer.errMsg};
			myException = comm.exceptions.getException(6001, args, gTTIoer.getSQLState( ), gTTIoer.retCode);
			throw myException;
		}
	}
}



public void closeCursor(short cid) throws SQLException
{
	// keep the cursor for reuse if there is room in the cache, otherwise free it
	for (int i = 0; i < m_cachedCursorLimit; i++)
	{
		if (m_oracleCursorCache[i] == 0)
		{
			m_oracleCursorCache[i] = cid;
			return;
		}
	}	

	freeCursor(cid);
}




public String getUser() { return user; }

public boolean getAllowMaxFloat() { return allowMaxFloat; }

public int getNumberPrecisionScaleOption() { return numberPrecisionScaleOption; }

public boolean getSendFloatParametersAsString() { return sendFloatParametersAsString; }

public int getEmptyRowInsertSyntax() {
	return 3;
}
//-----------------------------------------------------------------------------

/**
 * startManualTransactionMode method comment.
 */
protected void startManualTransactionMode() throws SQLException {
}
//-----------------------------------------------------------------------------

/**
 * @return		int
 */
protected int getTransactionIsolation() throws SQLException {
	return Connection.TRANSACTION_READ_COMMITTED;
}
//-----------------------------------------------------------------------------

protected void setTransactionIsolation(int isolation) throws SQLException {
	TTIFUN_OALL8		fun;
	StringBuffer		sb;
	String[]			args;

	switch (isolation) {
	case Connection.TRANSACTION_READ_COMMITTED:
		sb = new StringBuffer("alter session set isolation_level = read committed");
		break;
	case Connection.TRANSACTION_SERIALIZABLE:
		sb = new StringBuffer("alter session set isolation_level = serializable");
		break;
	default:
		throw exceptions.getException(7009, "HY024");
	}

	// execute the command
	fun = new TTIFUN_OALL8(this);
	fun.setOptions(32801);
	fun.setCommandText(sb.toString());
	fun.setCursorID(m_cursorID);

	NSPTDAPacket.appendTTISubPacket( fun );
	NSPTDAPacket.sendRequest( );
	NSPTDAPacket.receiveReply( );
	processReply( fun );
	// On error, gTTIoer has the error code
	if( gTTIoer.retCode != 0 ){
		args = new String[1];
		args[0] = gTTIoer.errMsg;
		throw comm.exceptions.getException(6001, args, gTTIoer.getSQLState( ), gTTIoer.retCode);
	}
}
//-----------------------------------------------------------------------------

/**
 * @return java.lang.String
 */
protected String getCatalog() throws SQLException {
	return "";
}
//-----------------------------------------------------------------------------

/** 
 * Checks for incompatible combinations of connection properties, clearing the
 * conflicting values in the modifiable properties, before the base class merges
 * the alternate properties.
 */
public void mergeAlternateConnectProps(BaseConnectionProperties initialProps, BaseConnectionProperties modifiableProps) throws SQLException { 
	String nameBase = initialProps.get("serverName");			//get the base props value for 'serverName'
	String nameInt = modifiableProps.get("serverName"); 		//get the INT props value for 'serverName'
	if (nameBase != null && nameBase.length() == 0) {
		nameBase = null;
	}
	if (nameInt != null && nameInt.length() == 0) {
		nameInt = null;
	}

	String sid = initialProps.get("SID");						//get the base props value for 'SID'
	if (sid != null && sid.length() == 0) {
		sid = null;
	}

	String serviceName = initialProps.get("serviceName");		//get the base props value for 'serviceName'
	if (serviceName != null && serviceName.length() == 0) {
		serviceName = null;
	}	

	String serverType = initialProps.get("serverType");		//get the base props value for 'serverType'
	if (serverType != null && serverType.length() == 0) {
		serverType = null;
	}	

	String tnsNamesFile = initialProps.get("TNSNamesFile");	//get the base props value for 'TNSNamesFile'
	String tnsNamesFileInt = modifiableProps.get("TNSNamesFile");//get the INT props value for 'TNSNamesFile'
	if (tnsNamesFile != null && tnsNamesFile.length() == 0) {
		tnsNamesFile = null;
	}	
	if (tnsNamesFileInt != null && tnsNamesFileInt.length() == 0) {
		tnsNamesFileInt = null;
	}	

	String tnsServerName = initialProps.get("TNSServerName");	//get the base props value for 'TNSServerName'
	String tnsServerNameInt = modifiableProps.get("TNSServerName");	//get the INT props value for 'TNSServerName'
	if (tnsServerName != null && tnsServerName.length() == 0) {
		tnsServerName = null;
	}	
	if (tnsServerNameInt != null && tnsServerNameInt.length() == 0) {
		tnsServerNameInt = null;
	}


	// Check for incompatible combinations
	// SID cases
	if (sid != null) {
		//SID & SERVICE NAME
		if (serviceName != null) {
			String[] args = {"SID", "serviceName"};
			throw exceptions.getException(7026, args, "08001");
		} else {
			modifiableProps.put("serviceName", null);
		}
		//SID & TNS SERVERNAME
		if (tnsServerName != null) {
			String[] args = {"SID", "TNSServerName"};
			throw exceptions.getException(7026, args, "08001");
		} else {
			modifiableProps.put("TNSServerName", null);
		}
		//SID & TNSNAMESFILE
		if (tnsNamesFile != null) {
			String[] args = {"SID", "TNSNamesFile"};
			throw exceptions.getException(7026, args, "08001");
		} else {
			modifiableProps.put("TNSNamesFile", null);
		}
		//SID & NEITHER SERVER NAME (BASE NOR INT)
		if (nameBase == null && nameInt == null) {
			String[] args = {"SID", "serverName"};
			throw exceptions.getException(7025, args, "08001");
		}
	}

	// Service name cases
	if (serviceName != null) {
		//SERVICENAME & TNS SERVERNAME
		if (tnsServerName != null) {
			String[] args = {"serviceName", "TNSServerName"};
			throw exceptions.getException(7026, args, "08001");
		} else {
			modifiableProps.put("TNSServerName", null);
		}
		//SERVICENAME & TNSNAMESFILE
		if (tnsNamesFile != null) {
			String[] args = {"serviceName", "TNSNamesFile"};
			throw exceptions.getException(7026, args, "08001");
		} else {
			modifiableProps.put("TNSNamesFile", null);
		}
		//SERVICENAME & NEITHER SERVER NAME (BASE NOR INT)
		if (nameBase == null && nameInt == null) {
			String[] args = {"serviceName", "serverName"};
			throw exceptions.getException(7025, args, "08001");
		}
	}	

	// TNS SERVERNAME cases
	if (tnsServerName != null) {
		//TNS SERVERNAME & SERVER NAME
		if (nameBase != null) {
			String[] args = {"TNSServerName", "serverName"};
			throw exceptions.getException(7026, args, "08001");
		} else {
			modifiableProps.put("serverName", null);
		}
		//TNS SERVERNAME & SERVER TYPE
		if (serverType != null) {
			String[] args = {"TNSServerName", "serverType"};
			throw exceptions.getException(7026, args, "08001");
		} else {
			modifiableProps.put("serverType", null);
		}
		//TNS SERVERNAME & NEITHER TNSNAMES FILE (BASE NOR INT)
		if (tnsNamesFile == null && tnsNamesFileInt == null) {
			String[] args = {"TNSServerName", "TNSNamesFile"};
			throw exceptions.getException(7025, args, "08001");
		}
	}	

	// TNS NAMES FILE cases
	if (tnsNamesFile != null) {
		//TNS NAMES FILE & SERVER NAME
		if (nameBase != null) {
			String[] args = {"TNSNamesFile", "serverName"};
			throw exceptions.getException(7026, args, "08001");
		} else {
			modifiableProps.put("serverName", null);
		}
		//TNS NAMES FILE & SERVER TYPE
		if (serverType != null) {
			String[] args = {"tnsNamesFile", "serverType"};
			throw exceptions.getException(7026, args, "08001");
		} else {
			modifiableProps.put("serverType", null);
		}
		//TNS NAMES FILE & NEITHER TNS SERVERNAME (BASE NOR INT)
		if (tnsServerName == null && tnsServerNameInt == null) {
			String[] args = {"TNSNamesFile", "TNSServerName"};
			throw exceptions.getException(7025, args, "08001");
		}
	}

	// And let super take care of all others
	super.mergeAlternateConnectProps(initialProps, modifiableProps);

}
//-----------------------------------------------------------------------------

/**
 * open method comment.
 */
public void open() throws SQLException {

	String				password = null;
	String				allowMaxFloatString = null;
	String				describeAtPrepare_String = null;
	String				supportLinks_String = null;
	String				refCursorSupport_String = null;	
	String				numberPrecisionScaleOptionString = null;
	String				wireProtocolMode_String = null;	
	String				sendFloatParameterAsStringString = null;		
	String				maxCursorCacheSize_String;
    String              FetchTSWTZasTemestamp_String;

	user = connectProps.get("user");
	password = connectProps.get("password");
	authenticationMethodArg = connectProps.get("authenticationMethod");

	try { allowMaxFloatString = connectProps.get("allowMaxFloat");
				} catch (java.lang.Exception e ) {}

	try { numberPrecisionScaleOptionString = connectProps.get("NumberPrecisionScale");
		if (Integer.parseInt(numberPrecisionScaleOptionString) == 1)
			numberPrecisionScaleOption = 1;
				} catch (java.lang.Exception e ) {}

	try { maxCursorCacheSize_String = connectProps.get("oracleCursorCacheSize");
			m_cachedCursorLimit = Integer.parseInt(maxCursorCacheSize_String);
				} catch (java.lang.Exception e ) {}

    m_oracleCursorCache = new short[m_cachedCursorLimit];

	// describeAtPrepare property
	try { describeAtPrepare_String = connectProps.get("describeAtPrepare");
		if (Integer.parseInt(describeAtPrepare_String) == 1) {
		    describeAtPrepare = true;
		}
				} catch (java.lang.Exception e ) {}

	// supportLinks property
	try { supportLinks_String = connectProps.get("supportLinks");
				} catch (java.lang.Exception e ) {}

    if
        ((supportLinks_String != null) && supportLinks_String.equalsIgnoreCase("true")) {
	    supportLinks = true;
		}
	// WireProtocolMode property
	try { wireProtocolMode_String = connectProps.get("WireProtocolMode");
				} catch (java.lang.Exception e ) {}

    if
        ((wireProtocolMode_String != null) ){
			try {
	 int mode = Integer.parseInt (wireProtocolMode_String);
     if (mode == 1)
	    useOAll7= true;
	 else
		useOAll7= false;
				} catch (java.lang.Exception e ) {}
		}

	// sendFloatParametersAsString property
	try { sendFloatParameterAsStringString = connectProps.get("sendFloatParametersAsString");
				} catch (java.lang.Exception e ) {}

    if
        ((sendFloatParameterAsStringString != null) && sendFloatParameterAsStringString.equalsIgnoreCase("true")) {
	    sendFloatParametersAsString = true;
		}


	if (allowMaxFloatString != null && allowMaxFloatString.equalsIgnoreCase("true"))
		allowMaxFloat = true;

	// REF CURSOR support
	refCursorSupport_String = connectProps.get("refCursorSupport");
	if (refCursorSupport_String.equalsIgnoreCase("false"))
		refCursorSupport = false;
	else
		refCursorSupport = true;



    //Fetch user's preference for TIMESTAMPWITHTIMEZONE evaluation
    FetchTSWTZasTemestamp_String = connectProps.get("FetchTSWTZasTimestamp");
	if (FetchTSWTZasTemestamp_String.equalsIgnoreCase("true"))
        FetchTSWTZasTimestamp = true;
    else
        FetchTSWTZasTimestamp = false;    
    

	// the second argument selects which set of ANO triplets is tried for NTLM
	try {
		connectAndAuthenticate(password, 1);		
	}
	catch (java.lang.Exception e) {
		if (authenticationMethod!=NTLM_AUTHENTICATION) {
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.getException( e );  
		}

		try {
			setConnectionStatus(2);
			connectAndAuthenticate(password, 2);
		}
		catch (java.lang.Exception e1) {
			try {
				setConnectionStatus(2);
				connectAndAuthenticate(password, 3);
			}
			catch (java.lang.Exception e2) {
				try {
					setConnectionStatus(2);
					connectAndAuthenticate(password, 4);
				}
				catch (UtilException e3) {
					throw exceptions.getException(e3 );
				}
			}
		}
		
	}

	// Get the Time Zone to use
	TimeZone lTimeZone = TimeZone.getDefault( );
	int dst = 0;
	// Get the current raw offset for the time zone
	int timeZone = lTimeZone.getRawOffset( );
	// Check to see if we are in a day light savings mode
	if (lTimeZone.inDaylightTime(new Date( )) ){
		dst = 3600000;
	}
	timeZone += dst;
	// 60 mins * 60 secs * 1000 ms
	int hours = timeZone/(60*60*1000);
	int mins = timeZone - hours * (60*60*1000);
	mins /= (60*1000);
	if (mins < 0) {
		mins = -mins;
	}

	// Set the session time zone
	TTIFUN_OALL8		fun;
	fun = new TTIFUN_OALL8(this);
	fun.setOptions( 32801 );
	StringBuffer command = new StringBuffer( "ALTER SESSION SET TIME_ZONE = '" );
	command.append( hours );
	command.append( ":" );
	command.append( mins );
	command.append( "'" );
	fun.setCommandText( command.toString( ) );
	fun.setParameters( null );
	NSPTDAPacket.appendTTISubPacket( fun );
	NSPTDAPacket.sendRequest( );
	NSPTDAPacket.receiveReply( );
	processReply( fun );
	if (gTTIoer.retCode == 0) {
		sessionTimeZone =  hours + ":" + mins;

		m_cursorID = fun.getCursorID( );

		// set the timestamp formats, and for a Japanese JVM also the session language and territory
		StringBuffer commandText= new StringBuffer(" ALTER SESSION SET NLS_TIMESTAMP_FORMAT = 'YYYY-MM-DD HH24:MI:SS.FF' "); 
		commandText = commandText.append( " NLS_TIMESTAMP_TZ_FORMAT = 'YYYY-MM-DD HH24:MI:SS.FF TZH:TZM' ");
		String language = System.getProperty("user.language");
		String country = System.getProperty("user.country");

		if (language.equalsIgnoreCase("ja") && (country == null || country.equalsIgnoreCase("JP") ) ) 
		{
			commandText = commandText.append(" NLS_LANGUAGE = 'JAPANESE' ");
			commandText = commandText.append(" NLS_TERRITORY = 'JAPAN' ");
		}

		fun.setCommandText( commandText.toString( ) );
		fun.setParameters( null );
		NSPTDAPacket.appendTTISubPacket( fun );
		NSPTDAPacket.sendRequest( );
		NSPTDAPacket.receiveReply( );
		processReply( fun );
	}
	if (gTTIoer.retCode != 0) {
		String[] args = {gTTIoer.errMsg};
		SQLException exception = comm.exceptions.getException(6001, args, gTTIoer.getSQLState( ), gTTIoer.retCode);

		// Close communications with server.
		comm.close( );

		throw exception;
	}

	// transliterator for the national character set

	try {
		String CharsetClassName = mapOraCharsetToName(originalReportedOraNCharset);
		if (CharsetClassName==null) {
			String[] args = new String[1];
			args[0] = "character set "+originalReportedOraNCharset;
			String defaultCharset = "UTF8";
			warnings.add(7033, args);
			CharsetClassName = defaultCharset;
		}
		UtilTransliterator transliterator = UtilTransliterator.GetNewTransliterator( CharsetClassName );
		comm.transliteratorForNationalCharset = transliterator;
		comm.getReader().setTransliteratorForNationalCharacterSet( transliterator );
		comm.getWriter().setTransliteratorForNationalCharacterSet( transliterator ); 
	}
	catch(UtilException e) {
		// the national character set transliterator stays unset
	}

	user = getUsernameFromServer();

	if (oracleServerVersion >= 900000000){
		databaseTimeZone = getDatabaseTimeZone();
		computeTimeZoneHoursAndMinutes();
	}
}



/**
 *    Connect to the Oracle server and authenticate the client.
 */
private void connectAndAuthenticate(String password, int antriesToTry) throws UtilException, SQLException
{
	int i;

	gTTIoer = new TTIOERDataPacket(this);  //allocate a default TTIOERObject
	m_cursorID = 0;

	boolean userNameInProperties = false;
	if (user != null && user.length( ) > 0) {
		userNameInProperties = true;
	}

	// determine requested authentication
	if (authenticationMethodArg.equalsIgnoreCase ("ntlm")) {
		authenticationMethod = NTLM_AUTHENTICATION;
		user="";
	}
	else if (authenticationMethodArg.equalsIgnoreCase ("type2")) {
		if (userNameInProperties) {
			authenticationMethod = USERIDPASSWORD_AUTHENTICATION;
		}
		else {
			authenticationMethod = NTLM_AUTHENTICATION;
		}
	}
	else if (authenticationMethodArg.equalsIgnoreCase ("client")) {
		authenticationMethod = CLIENT_AUTHENTICATION;
		user="";
	}
	else if (authenticationMethodArg.equalsIgnoreCase ("UserIdPassword") ||
			 authenticationMethodArg.equalsIgnoreCase ("none")) {
		if (!userNameInProperties) {
			String[] args = new String[1];
			args[0] = "'" + authenticationMethodArg + "'";
			throw exceptions.getException( 7035, args);
		}
		authenticationMethod = USERIDPASSWORD_AUTHENTICATION;
	}
	else if (authenticationMethodArg.equalsIgnoreCase ("auto")) {
		if (userNameInProperties) {
			authenticationMethod = USERIDPASSWORD_AUTHENTICATION;
		}
		else {
			authenticationMethod = NTLM_AUTHENTICATION;
		}
	}

	// Open the socket and negotiate the TNS connection
	makeConnection();

	/* Create network object */
	NSPTDAPacket = new OracleNet8NSPTDAPacket(comm); 

	// NTLM authentication
	if (authenticationMethod == NTLM_AUTHENTICATION) {

		/* Specify the NSPTDA subpacket for the first ANO request */
		try {		
		TTIANODataPacket fun = new TTIANODataPacket(exceptions);

		//if other the the initial triplet is required ...
		switch (antriesToTry) {
			case 2:
				fun.ANO3Triplet = fun.ANO3Triplet2;
				fun.ANO4Triplet = fun.ANO4Triplet2;
				break;
			case 3:
				fun.ANO3Triplet = fun.ANO3Triplet2;
				fun.ANO4Triplet = fun.ANO4Triplet3;
				break;
			case 4: 
				fun.ANO3Triplet = fun.ANO3Triplet3;
				fun.ANO4Triplet = fun.ANO4Triplet4;
				break;
		}

		NSPTDAPacket.appendTTISubPacket(fun);
		NSPTDAPacket.sendRequest( ); //Sends data to server and receives reply
		NSPTDAPacket.receiveReply( );

		if ( NSPTDAPacket.getNextTTCCode() != -34) {
			// Close communications with server.
			comm.close( );
			throw exceptions.getException(7002, "08001");
		}

		NSPTDAPacket.getNextNextTTISubpacket(fun);
		if (fun.packetType == 1) {

			// we need to send it again
			NSPTDAPacket.appendTTISubPacket(fun);
			NSPTDAPacket.sendRequest( );
			NSPTDAPacket.receiveReply( );
			if ( NSPTDAPacket.getNextTTCCode() != -34) {
				// Close communications with server.
				comm.close( );
				throw exceptions.getException(7002, "08001");
			}
			NSPTDAPacket.getNextNextTTISubpacket(fun);
		}


		// generate the first token

		securityContext = UtilSecurityContextCreator.createType2SecurityContext(user, 2, connection.getLoadLibraryPath());

		int flags = 2049;

		fun.clientSecurityToken = securityContext.getSecurityToken2(null, flags);

		NSPTDAPacket.appendTTISubPacket(fun);
		NSPTDAPacket.sendRequest( ); //Sends data to server and receives reply
		NSPTDAPacket.receiveReply( );

		if ( NSPTDAPacket.getNextTTCCode() != -34) {
			// Close communications with server.
			comm.close( );
			throw exceptions.getException(7002, "08001");
		}

		NSPTDAPacket.getNextNextTTISubpacket(fun);

		// process second round...
		fun.clientSecurityToken = securityContext.getSecurityToken2(fun.serverSecurityToken, flags);

		NSPTDAPacket.appendTTISubPacket(fun);
		NSPTDAPacket.sendRequestNoReply( ); //Sends data to server without waiting for a reply
		}
		catch (UtilException e) {
			comm.close( );
			throw exceptions.getException( e);
		}

	}

	// GET THE SERVER INFORMATION ...
	TTIPRODataPacket protocolPacket = new TTIPRODataPacket(8);
	//Specify another  TTI packet to get info.
	NSPTDAPacket.appendTTISubPacket( protocolPacket );
	NSPTDAPacket.sendRequest( );
	NSPTDAPacket.receiveReply( );

	// Response should be 01 for type and 01 for sequence ...
	if ( NSPTDAPacket.getNextTTCCode() != 1) {
		// Close communications with server.
		comm.close( );
		throw exceptions.getException(7002, "08001");
	}

	NSPTDAPacket.getNextNextTTISubpacket(protocolPacket);
	currentOraCharset = (short)protocolPacket.srvCharSet;
	originalReportedOraCharset = currentOraCharset;
    originalReportedOraNCharset = protocolPacket.originalReportedOraNCharset;
	
	String codePageOverride = null;
	String charsetName = null;
	// determine the character set from the codePageOverride if one is set,
	// otherwise from the character set the server reported

	codePageOverride = connectProps.get("codePageOverride");
	if (codePageOverride != null && !codePageOverride.equals(""))	{
		currentOraCharset = mapCodePageOverrideToOraCharset(codePageOverride);
		charsetName = mapCodePageOverrideToName(codePageOverride);
	}
	else {
		charsetName = mapOraCharsetToName(currentOraCharset);
		if (charsetName == null) {
			charsetName = "UTF8";
		}
	}


	// UTF8 uses its own transliterator; unless NOCONVERT was requested,
	// a non-UTF8 server character set is switched to UTF8 on the wire.
	if (charsetName.equalsIgnoreCase("UTF8"))
	{
	    int noConvertIndex = (codePageOverride == null) ? -1 : codePageOverride.toUpperCase().indexOf(OVERRIDE_NOCONVERT);
      if (!isUTF8CharacterSet( originalReportedOraCharset ) && (noConvertIndex == -1))
            currentOraCharset = 871;
		transliterator = new UtilTransliteratorForUTF8();
	}
	else
	{
		try{
			transliterator = UtilTransliterator.GetNewTransliterator( charsetName );
        } catch (UtilException utilException) {
			// warn if we can't find the transliterator, then fall back to UTF8
			String[] args = new String[1];
            args[0] = charsetName;
            warnings.add( 7033, args );
            String[] args2 = new String[1];
            args2[0] =  utilException.getMessage();
            warnings.add(6001, args2);
            currentOraCharset = 871;
            transliterator = new UtilTransliteratorForUTF8();
		}
    }


    if (currentOraCharset == 871 && useOAll7)
    {
        // oall7 not allowed for UTF8
        warnings.add(7041);
        useOAll7= false;
    }


	/* Negotiate the character sets */
	if (currentOraCharset == originalReportedOraCharset){
		wireCSmatchesOracleCS = true;
      }
	else{
		protocolPacket.srvFlags = 2;
		wireCSmatchesOracleCS = false;
	}

	// Japanese server character sets converted on the wire
	if (originalReportedOraCharset == 830 ||
		originalReportedOraCharset == 832 ||
		originalReportedOraCharset == 834 ||
		originalReportedOraCharset == 838) {
		if (wireCSmatchesOracleCS) {
			japaneseAsUTF8 = false;
		}
		else {
			japaneseAsUTF8 = true;
		}
	}
	else {
		japaneseAsUTF8 = false;
    }

	comm.transliterator = transliterator;
	comm.getReader().setTransliterator( transliterator );  
	comm.getWriter().setTransliterator( transliterator );

	// tell the server the client character set
	TTIDTYDataPacket typeDataPacket = new TTIDTYDataPacket();
	typeDataPacket.cliRIn = currentOraCharset;
	typeDataPacket.cliRout = currentOraCharset;
	typeDataPacket.flags = (byte) protocolPacket.srvFlags;
	NSPTDAPacket.appendTTISubPacket(typeDataPacket);	  // same char set for client input and output
	NSPTDAPacket.sendRequest( );
	NSPTDAPacket.receiveReply( );

	if ( NSPTDAPacket.getNextTTCCode() != 2) {
		// Close communications with server.
		comm.close( );
		throw exceptions.getException(7002, "08001");
	}

	NSPTDAPacket.getNextNextTTISubpacket(typeDataPacket);


	// Use the O3_VERSION function to get the version of the RDBMS
	TTIFUN_OVERSION versionFunction = new TTIFUN_OVERSION(wireCSmatchesOracleCS);

	// Specify another  TTI packet to get info.
	NSPTDAPacket.appendTTISubPacket( versionFunction );
	NSPTDAPacket.sendRequest( );
	NSPTDAPacket.receiveReply( );
	gTTIoer.retCode = 0;  // initialize to 0 ...
	processReply( versionFunction );
	if (gTTIoer.retCode == 0) {
		oracleServerVersionString = versionFunction.RdbmsVersion;

		// parse out the version string
		int index = 0;
		int index2 = oracleServerVersionString.indexOf("Release ") + 8;
		int index3 = oracleServerVersionString.indexOf(" -", index2);

		if (index2 > 0 && index3 > 0 && index3 > index2) {
			oracleServerVersionString = oracleServerVersionString.substring(index2, index3);
		}
		else {
			UtilDebug.assert_("cannot extract version number from Version Info", false);
			oracleServerVersionString = "8.0.0.0.0";
		}

		// brute force parse
		try {
			String[] thePieces = new String[5];

			index = 0;
			index2 = oracleServerVersionString.indexOf('.');
			thePieces[0] = oracleServerVersionString.substring(index, index2);
			for (i=1; i<=3; i++) {
				int oldIndex  = index2 + 1;
				index2 = oracleServerVersionString.indexOf('.', oldIndex + 1);
				thePieces[i] = oracleServerVersionString.substring(oldIndex, index2);
			}
			int oldIndex = index2 + 1;
			index2 = oracleServerVersionString.indexOf('.', oldIndex + 1);
			thePieces[4] = oracleServerVersionString.substring(oldIndex, oracleServerVersionString.length());

			oracleServerVersion = Integer.parseInt(thePieces[0])*100000000L +
								  Integer.parseInt(thePieces[1])*1000000 +
								  Integer.parseInt(thePieces[2])*10000 +
								  Integer.parseInt(thePieces[3])*100 +
								  Integer.parseInt(thePieces[4]);
		}
		catch(Exception te) {
			UtilDebug.assert_("expecting 5 parts in version number string", false);
			oracleServerVersion = 800000000L;
		}
	}

	// set up some fields related to the character sets that will be used
	maxBytesPerCharForOriginalReportedOraCharset = maxBytesPerChar(originalReportedOraCharset);
	maxBytesPerCharForOriginalReportedOraNationalCharset = maxBytesPerChar(originalReportedOraNCharset);

   // from 8.1.7 on (without OAll7) the threshold is Integer.MAX_VALUE
	if (!useOAll7 && oracleServerVersion >= 801070000) {
        largestAllowableMaxLengthValueForVARCHARandRAWParams = Integer.MAX_VALUE;
    } else {
        largestAllowableMaxLengthValueForVARCHARandRAWParams = 4000;
                            }

	if (oracleServerVersion < 902000400) {
        writeCharParamAtEndOfRXDThreshold = 4000/maxBytesPerCharForOriginalReportedOraCharset;
        thresholdForTreatingCharParamsAsLong = 4000/maxBytesPerCharForOriginalReportedOraCharset;
        thresholdForTreatingCharParamsAsLongForNationalCharset = 4000/maxBytesPerCharForOriginalReportedOraNationalCharset;
        } else {
        writeCharParamAtEndOfRXDThreshold = 4000;
        thresholdForTreatingCharParamsAsLong = 4000;
        thresholdForTreatingCharParamsAsLongForNationalCharset = 4000;
}

	if (authenticationMethod == CLIENT_AUTHENTICATION) {
		// log on without a password
		TTIFUN_O3LOG logonFunction = new  TTIFUN_O3LOG( /* logpwencrypt= */false, user, null /* pwd */ , wireCSmatchesOracleCS);

		// send the logon stuff to the server and read it's reply.
		NSPTDAPacket.appendTTISubPacket( logonFunction );
		NSPTDAPacket.sendRequest( );
		NSPTDAPacket.receiveReply( );
		gTTIoer.retCode = 0;  // initialize to 0 ...
		processReply( logonFunction );
		if (gTTIoer.retCode != 0) {
			String[] args = {gTTIoer.errMsg};
			myException = comm.exceptions.getException(6001, args, gTTIoer.getSQLState( ), gTTIoer.retCode);

			// Close communications with server.
			comm.close( );

			throw myException;
		}
	}


	else {// login with an encrypted password
		// SEND THE USER NAME AND WAIT FOR THE SEED

		// check for a request to alter the role upon connection
		int roleFlag = 0;
		String roleString = null;
		
		try { roleString = connectProps.get("sysLoginRole");
				} catch (java.lang.Exception e ) {}
		
		if (roleString != null){
			if (roleString.equalsIgnoreCase("SYSDBA")){
				roleFlag = 32;
			}
			else if (roleString.equalsIgnoreCase("SYSOPER")){
				roleFlag = 64;
			}
		}
		TTIFUN_OAUTHENTICATE authFunction = new TTIFUN_OAUTHENTICATE(user, wireCSmatchesOracleCS, supportLinks, roleFlag);

		// Specify another  TTI packet to get the key.
		NSPTDAPacket.appendTTISubPacket( authFunction );
		NSPTDAPacket.sendRequest( );
		NSPTDAPacket.receiveReply( );
		gTTIoer.retCode = 0;  // initialize to 0 ...
		processReply( authFunction );
		if (gTTIoer.retCode != 0) {
			String[] args = {gTTIoer.errMsg};
			myException = comm.exceptions.getException(6001, args, gTTIoer.getSQLState( ), gTTIoer.retCode);

			// Close communications with server.
			comm.close( );

			throw myException;
		}

		// send the password for every method but NTLM
		if (authenticationMethod != NTLM_AUTHENTICATION) {
			byte[] encPassword = encryptPassword( user, password, authFunction.getEncryptionKey() );

			// send the encrypted password and wait for reply.
			authFunction.setEncryptedPassword(encPassword);

			NSPTDAPacket.appendTTISubPacket( authFunction );
			NSPTDAPacket.sendRequest( );
			NSPTDAPacket.receiveReply( );
			gTTIoer.retCode = 0;  // initialize to 0 ...
			processReply( authFunction );
			if (gTTIoer.retCode != 0) {
				String[] args = {gTTIoer.errMsg};
				myException = comm.exceptions.getException(6001, args, gTTIoer.getSQLState( ), gTTIoer.retCode);

				// Close communications with server.
				comm.close( );

				throw myException;
			}
		}
	}
}					  

private String getColumnValueFromDatabase(String selectString) {
	// Runs the query and returns the first column of the first row as a string;
	// returns null on any error.

	String columnValue;

	try{

		TTIFUN_OALL8		fun;

		// first send the command to the server
		fun = new TTIFUN_OALL8(this);
		fun.setOptions( 32865 );
		fun.setCommandText( selectString);
		fun.setParameters( null );
		fun.setIsSelect(true);
		fun.setCursorID(m_cursorID);

		int ttcCode;

		NSPTDAPacket.appendTTISubPacket( fun );
		NSPTDAPacket.sendRequest( );
		NSPTDAPacket.receiveReply( );


		ttcCode = processReply( fun );

		if (ttcCode != 16) {
			return(null);
		}

		TTIDCBDataPacket describePacket;

		describePacket = new TTIDCBDataPacket(this);
		//Get the metadata
		NSPTDAPacket.getNextNextTTISubpacket(describePacket);

		BaseColumn[] cols = describePacket.getColumns( );

		ttcCode = processReply( fun );
		if (ttcCode != 6) {
			return(null);
		}

		TTIRXHDataPacket rowHeaderPacket;
		rowHeaderPacket = new TTIRXHDataPacket(); 

		// Specify another  TTI packet to get info.
		NSPTDAPacket.getNextNextTTISubpacket(rowHeaderPacket);

		ttcCode = processReply( fun );
		if (ttcCode != 7) {
			return(null);
		}

		// read the row data
		TTIRXDDataPacket rowDataPacket;
		rowDataPacket = new TTIRXDDataPacket(cols, this, false);
		NSPTDAPacket.getNextNextTTISubpacket(rowDataPacket);

		OracleColumn col = (OracleColumn)cols[0];
		columnValue = comm.transliterator.decode( col.data, 0,col.data.length );

	}		
	// catch all exceptions - all we want to do is return null
	// on any exception(IO/SQL/UTIL) - callers of this method 
	// behave accordingly.
	catch(Exception e) {
		columnValue = null;
	}

	return(columnValue);


}

public BaseColumn[] getColumnDescriptionsFromDatabase(String selectString) {
    try {


        TTIFUN_OALL8        fun;

        // first send the command to the server
        fun = new TTIFUN_OALL8(this);
        fun.setOptions( 32801 );
        fun.setCommandText( selectString);
        fun.setParameters( null );
        fun.setIsSelect(true);
        fun.setCursorID(m_cursorID);

        int ttcCode;

        NSPTDAPacket.appendTTISubPacket( fun );
        NSPTDAPacket.sendRequest( );
        NSPTDAPacket.receiveReply( );


        ttcCode = processReply( fun );

        if (ttcCode != 16) {
            return(null);
        }

        TTIDCBDataPacket describePacket;

        describePacket = new TTIDCBDataPacket(this);
        //Get the metadata
        NSPTDAPacket.getNextNextTTISubpacket(describePacket);

        return describePacket.getColumns( );
    }
    // catch all exceptions - all we want to do is return null
    // on any exception(IO/SQL/UTIL) - callers of this method 
    // behave accordingly.
    catch(Exception e) {
        return(null);
    }
}

private String getUsernameFromServer() {
	return getColumnValueFromDatabase("select USER from DUAL");
}

private String getDatabaseTimeZone() {

	return getColumnValueFromDatabase("select TZ_OFFSET(DBTIMEZONE) from dual");

}
private void getSessionTimeZone() {


	sessionTimeZone = getColumnValueFromDatabase("select TZ_OFFSET(sessiontimezone) from dual");
  
}



private void computeTimeZoneHoursAndMinutes() {

	try{
      // first, get the database timezone...
		int colonIndex = databaseTimeZone.indexOf(':');
		String temp = databaseTimeZone.substring(0, colonIndex);
		// first, find out if this number has a '-' or '+' on it
		boolean databaseTimeZoneHoursIsNegative=false;
		int databaseTimeZoneHours;
		int databaseTimeZoneMins;
		if (temp.charAt(0) == '-') {
			temp = temp.substring(1);
			databaseTimeZoneHoursIsNegative=true;
		}
		else if (temp.charAt(0) == '+')
			temp = temp.substring(1);
		databaseTimeZoneHours = Integer.parseInt(temp);
		temp = databaseTimeZone.substring(colonIndex+1);

		// the value may end in a non-digit character (e.g. -08:00A); drop it before parsing
		char c = temp.charAt(temp.length()-1);
		if((c >= '0') && (c <= '9')){
		 }
		else{
				temp = temp.substring(0, temp.length()-1);
		 }
		databaseTimeZoneMins = Integer.parseInt(temp);

		// then, get the session timezone...
		colonIndex = sessionTimeZone.indexOf(':');
		temp = sessionTimeZone.substring(0, colonIndex);
		boolean sessionTimeZoneHoursIsNegative=false;
		int sessionTimeZoneHours;
		int sessionTimeZoneMins;
		if (temp.charAt(0) == '-') {
			temp = temp.substring(1);
			sessionTimeZoneHoursIsNegative=true;
		}
		else if (temp.charAt(0) == '+')
			temp = temp.substring(1);
		sessionTimeZoneHours = Integer.parseInt(temp);
		temp = sessionTimeZone.substring(colonIndex+1);

		// the value may end in a non-digit character (e.g. -08:00A); drop it before parsing
		char ch = temp.charAt(temp.length()-1);
		if((ch >= '0') && (ch <= '9')){
		 }
		else{
				temp = temp.substring(0, temp.length()-1);
		 }
		sessionTimeZoneMins = Integer.parseInt(temp);

		// convert offsets from HH:MI format to total
			// minutes and then subtract to get an offset in one number
			
			int offsetD=0;
			int offsetS=0;
			if(databaseTimeZoneHoursIsNegative)
				offsetD = -(databaseTimeZoneHours*60)-databaseTimeZoneMins;
			else
				offsetD = (databaseTimeZoneHours*60)+databaseTimeZoneMins;
			
			if(sessionTimeZoneHoursIsNegative)
				offsetS = -(sessionTimeZoneHours*60)-sessionTimeZoneMins;
			else
				offsetS = (sessionTimeZoneHours*60)+sessionTimeZoneMins;

			int offset=offsetS-offsetD;

			tzHours = offset/60;

			tzMinutes = (offset%60);

	}
	catch (Exception e) {
		warnings.add(7043);
	}
}

 public  int getTimeZoneHours() {
   if (alterStatementHasBeenIssued) {
     getSessionTimeZone();
	   computeTimeZoneHoursAndMinutes();
	   alterStatementHasBeenIssued = false;
     }
   return tzHours;
   }
 public  int getTimeZoneMinutes() {
   if (alterStatementHasBeenIssued) {
     getSessionTimeZone();
     computeTimeZoneHoursAndMinutes();
	   alterStatementHasBeenIssued = false;
	   }
   return tzMinutes;
  }

private short mapCodePageOverrideToOraCharset(String codePageOverride)
throws SQLException
{
	// translate the code page override string into the appropriate
	// Oracle character set constant before creating the transliterator

	// the NOCONVERT flag keeps the current character set
	if (codePageOverride.toUpperCase().indexOf(OVERRIDE_NOCONVERT) >= 0) {
		codepageOverrideNoConvert = true;
    	return (currentOraCharset);
    	}
	if (codePageOverride.equalsIgnoreCase("SJIS") || codePageOverride.equalsIgnoreCase("MS932") ||
	    codePageOverride.equalsIgnoreCase("ENHANCED_SJIS") || codePageOverride.equalsIgnoreCase("ENHANCED_SJIS_ORACLE")) {
		// we have the sjis codepage
		switch (currentOraCharset) {
			case 834:
				return 834;

			case 838:
				return 838;

			default:
				return 832;
		}
	}
	else {

		if (codePageOverride.equalsIgnoreCase("UTF8")) {
			// keep a UTF8 server character set, otherwise use 871
			if (isUTF8CharacterSet(originalReportedOraCharset))
				return originalReportedOraCharset;
			else
				return 871;
		}
		else {
			String[] args = new String[1];
			args[0] = codePageOverride;
			throw exceptions.getException(7032, args);
		}
	}
}
private String mapCodePageOverrideToName(String codePageOverride)
throws SQLException
{
// strip off any NOCONVERT flag that might be present
	String originalCodepageOverride = codePageOverride;
	int noConvertIndex = codePageOverride.toUpperCase().indexOf(OVERRIDE_NOCONVERT);
	if (noConvertIndex >= 0)
		codePageOverride = codePageOverride.substring(0, noConvertIndex).trim(); // chop off everything from the NOCONVERT flag onward
	
	if (codePageOverride.equalsIgnoreCase("SJIS"))
		codePageOverride = "ORACLE_SJIS";
	else if (codePageOverride.equalsIgnoreCase("ENHANCED_SJIS"))
		codePageOverride = "CUSTOM_ICU_SJIS";
	else if (codePageOverride.equalsIgnoreCase("ENHANCED_SJIS_ORACLE"))
		codePageOverride = "CUSTOM_ICU_SJIS_MS932_BIAS";
	else if (codePageOverride.equalsIgnoreCase("MS932")) {
		// use the name as given
	}
	else if (codePageOverride.equalsIgnoreCase("UTF8")) {
		// use the name as given
	}
	else if (noConvertIndex >= 0) { // with a NOCONVERT flag any name is accepted
		// accept it
	}
	else
	{
		String[] args = new String[1];
		args[0] = originalCodepageOverride;
		throw exceptions.getException(7032, args);
	}
	return codePageOverride;
}

private String mapOraCharsetToName(short ocharSet){
	String returnValue = null;
	switch (ocharSet) {
		case 1:
		case 31:
			returnValue = "ISO8859-1";
			break;

		case 5:
			returnValue = "37";
			break;

		case 6:
			returnValue = "500";
			break;

		case 8:
			returnValue = "285";
			break;

		case 10:
			returnValue = "850";
			break;

	    case 32:
			returnValue = "ISO8859-2";
			break;

		case 33:
			returnValue = "ISO8859-3";
			break;

		case 34:
			returnValue = "ISO8859-4";
			break;

		case 35:
			returnValue = "ISO8859-5";
			break;

		case 36:
			returnValue = "ISO8859-6";
			break;

		case 37:
			returnValue = "ISO8859-7";
			break;

		case 38:
			returnValue = "ISO8859-8";
			break;

		case 39:
			returnValue = "ISO8859-9";
			break;

		case 46:
			returnValue = "ISO8859-15";
			break;

		case 167:
			returnValue = "ORA167";
			break;

		case 174:
			returnValue = "1253";
			break;

		case 178:
			returnValue = "1252";
			break;

		case 180:
			returnValue = "273";
			break;

		case 181:
			returnValue = "280";
			break;

		case 183:
			returnValue = "278";
			break;

		case 186:
			returnValue = "297";
			break;

		case 261:
		case 351:
		case 352:
			returnValue = "ROMAN8";
			break;

	    case 830:
			returnValue = "EUCJP";
			break;

		case 832:
			returnValue = "CUSTOM_ICU_SJIS_MS932_BIAS";
			break;

	    case 834:
			returnValue = "CUSTOM_ICU_SJISYEN_MS932_BIAS";
			break;

		case 838:
			returnValue = "CUSTOM_ICU_SJISTILDE_MS932_BIAS";
			break;

		case 840:
			returnValue = "EUC_KR";
			break;

		case 846:
			returnValue = "MS949";
			break;

		case 852:
			returnValue = "GBK";
			break;

		case 865:
			returnValue = "BIG5";
			break;

		case 870:
		case 871:
		case 872:
		case 873:
			returnValue = "UTF8";
			break;

		case 2000:
			returnValue = "UCS2";
			break;

		default:
			returnValue = null;
		}
		return returnValue;
}

/** 
 * isUTF8CharacterSet
 * return whether charset is equal to any of the four Oracle UTF8 charset constants
 */
boolean isUTF8CharacterSet(int charset)
{
	switch(charset)
	{
		case 870:
		case 871:
		case 872:
		case 873:
			return true;

		default:
			return false;
	}
}


/**
 *    Encrypt the password ...
 */
protected byte[] encryptPassword( String user, String password, byte[] encryptionKey ) throws SQLException {
	if ( user.charAt(0) == '\"' && user.charAt( user.length()-1 ) == '\"') { // Remove double quotes
		user = user.substring( 1, user.length()-1 );
	}
	if ( password != null) { // Remove the special quotes
		if ( password.length() > 2 && password.charAt(0) == '\"' && password.charAt( password.length()-1 ) == '\"') {
			password = password.substring( 1, password.length()-1 );
		}
	}
	int iPasswordLen = 0;
	int iRemainder = 0;

	byte[] temp = null;
	try {
		temp = comm.transliterator.encode(password );
	} catch (UtilException iow ) {
		throw exceptions.getException(7003, "08001");
	}
	iPasswordLen = temp.length;
	iRemainder = (8 - (iPasswordLen % 8));
	if (iRemainder == 8)iRemainder = 0;

	boolean fNLSSwitch = false;
	if (originalReportedOraCharset >= 800) fNLSSwitch = true; //NLS_PWD_ENCRYPT


	OraclePasswordCipher cipher = new OraclePasswordCipher();

	byte[] key = cipher.sessionKey( cipher.verifier( user, password, fNLSSwitch ), encryptionKey );

	// pad to 8 bytes, and encrypt password under key
	byte[] bPasswordPadded = new byte[ iPasswordLen + iRemainder ];
	System.arraycopy( temp, 0, bPasswordPadded, 0, iPasswordLen ); // ... pad with 0's

	bPasswordPadded = cipher.encrypt( key, bPasswordPadded ); // encrypt with key

	byte[] bHexEncPasswordRep = new byte[ 2*bPasswordPadded.length + 1 ]; // every byte requires 2 bytes to be represented as HEX-DIGIT DIGIT - include the last byte for remainder

	if ( bHexEncPasswordRep.length < 2*bPasswordPadded.length )
		throw exceptions.getException(7003, "08001");

	// convert to HEX
	for ( int i = 0; i < bPasswordPadded.length; i++) {
		//convert to hex ...
		bHexEncPasswordRep[ i*2 ] = nibbleToHex( (byte)( (bPasswordPadded[i] & 0xf0) >> 4 ) );
		bHexEncPasswordRep[ i*2+1 ] = nibbleToHex( (byte)( bPasswordPadded[i] & 0x0f ) );
	}

	bHexEncPasswordRep[ bHexEncPasswordRep.length-1 ] = nibbleToHex((byte)iRemainder);

	return bHexEncPasswordRep;
}

private byte	nibbleToHex( byte bNibble ) {
			bNibble = (byte) (bNibble & 0x0f);
			if (bNibble >= 0x0a) {
				bNibble = (byte) (bNibble - 0x0a + 0x41);
			} else {
				bNibble = (byte) (bNibble + 0x30);
			}
			return( bNibble );
	}

/**
 * Make a connection to the server.  With a TNSServerName, the connect
 * descriptors from the TNS names file are tried in turn until one succeeds;
 * otherwise a descriptor is built from serverName, portNumber, serviceName,
 * SID and serverType.
 */
protected void makeConnection( ) throws SQLException {
	TnsDescriptionList descriptionList = null;

	String	serverName = null;			//SERVER NAME
	String	portNumber = null;			//PORT NUMBER
	String	sID = null;					//SID
	String	serviceName = null;			//SERVICE NAME
	String	serverType = null;			//SERVER TYPE
	String	tnsNamesFile = null;		//TNSNAMES FILE
	String	tnsServerName = null;		//TNS SERVERNAME

	serverName = connectProps.get("serverName");
	portNumber = connectProps.get("portNumber");
	sID = connectProps.get("SID");
	serviceName = connectProps.get("serviceName");
	serverType = connectProps.get("serverType");
	tnsNamesFile = connectProps.get("TNSNamesFile");
	tnsServerName = connectProps.get("TNSServerName");


	//Check all values
	if (serverName != null && serverName.length() == 0) {
		serverName = null;
	}
	if (portNumber != null && portNumber.length() == 0) {
		portNumber = null;
	}
	if (sID != null && sID.length() == 0) {
		sID = null;
	}
	if (serviceName != null && serviceName.length() == 0) {
		serviceName = null;
	}
	if (serverType != null && serverType.length() == 0) {
		serverType = null;
	}
	if (tnsNamesFile != null && tnsNamesFile.length() == 0) {
		tnsNamesFile = null;
	}
	if (tnsServerName != null && tnsServerName.length() == 0) {
		tnsServerName = null;
	}		

	// THEN, check for illegal combinations
	// SID CASES
	if (sID != null) {
		//SID & SERVICE NAME
		if (serviceName != null) {
			String[] args = {"SID", "serviceName"};
			throw exceptions.getException(7026, args, "08001");
		}
		//SID & TNS SERVERNAME
		if (tnsServerName != null) {
			String[] args = {"SID", "TNSServerName"};
			throw exceptions.getException(7026, args, "08001");
		}
		//SID &  TNS NAMES FILE
		if (tnsNamesFile != null) {
			String[] args = {"SID", "TNSNamesFile"};
			throw exceptions.getException(7026, args, "08001");
		}
		//SID & NEITHER SERVERNAME
		if (serverName == null) {
			String[] args = {"SID", "serverName"};
			throw exceptions.getException(7025, args, "08001");
		}
	}

	// SERVICE NAME CASE
	if (serviceName != null) {
		// SERVICENAME & TNS SERVERNAME
		if (tnsServerName != null) {
			String[] args = {"serviceName", "TNSServerName"};
			throw exceptions.getException(7026, args, "08001");
		}
		
		// SERVICENAME & TNS NAMESFILE
		if (tnsNamesFile != null) {
			String[] args = {"serviceName", "TNSNamesFile"};
			throw exceptions.getException(7026, args, "08001");
		}
		// SERVICE NAME && NEITHER SERVERNAME
		if (serverName == null) {
			String[] args = {"serviceName", "serverName"};
			throw exceptions.getException(7025, args, "08001");
		}
	}

	// TNS SERVERNAME  
	if (tnsServerName != null) {
		// TNSSERVERNAME & SERVER NAME
		if (serverName != null) {
			String[] args = {"TNSServerName", "serverName"};
			throw exceptions.getException(7026, args, "08001");
		}
		// TNSERVERNAME & SERVER TYPE
		if (serverType != null) {
			String[] args = {"TNSServerName", "serverType"};
			throw exceptions.getException(7026, args, "08001");
		}
		// TNSSERVERNAME & NEITHER TNS NAMES FILE
		if (tnsNamesFile == null) {
			String[] args = {"TNSServerName", "TNSNamesFile"};
			throw exceptions.getException(7025, args, "08001");
		}		
	}

	// TNS NAMES FILE CASE
	if (tnsNamesFile != null) {
		// TNS NAMES FILE & SERVER NAME
		if (serverName != null) {
			String[] args = {"TNSNamesFile", "serverName"};
			throw exceptions.getException(7026, args, "08001");
		}
		// TNS NAMES FILE & SERVER TYPE
		if (serverType != null) {
			String[] args = {"tnsNamesFile", "serverType"};
			throw exceptions.getException(7026, args, "08001");
		}
		// TNS NAMES FILE & NEITHER TNS SERVERNAME
		if (tnsServerName == null) {
			String[] args = {"TNSNamesFile", "TNSServerName"};
			throw exceptions.getException(7025, args, "08001");
		}
	}

	TnsConnectDescriptor cdescToBeProcessed = null;

	// TNS SERVERNAME CASE
	if (tnsServerName != null) {
		// Gotta get a description from the TNS string
		descriptionList = TnsFile.CreateDescriptorList(tnsServerName, tnsNamesFile, exceptions);

		// collect the connect descriptors, using a random value for the selection
		ArrayList collectionForLevel0Descriptions = new ArrayList();

		descriptionList.CollectConnectDescriptors((int)(Math.random() * 100 ),collectionForLevel0Descriptions,tnsServerName,exceptions);

		// Try every descriptor until a connection is made; if all fail,
		// throw the chained exceptions.
		SQLException firstException = null;
		SQLException lastException = null;
		boolean connected = false;

		for (int i = 0 ; !connected && (i < collectionForLevel0Descriptions.size()) ; i++) {

			cdescToBeProcessed = (TnsConnectDescriptor)collectionForLevel0Descriptions.get(i);

			try {
				setConnectionStatus( 2 );    //Set connection status to closed before calling makeConnectionHelper
				makeConnectionHelper(cdescToBeProcessed);
				connected = true;
			} catch (SQLException e) {
				if (firstException == null) {firstException = e;  lastException = e;}
				else {lastException.setNextException(e);  lastException = e;}
			}
		}
		if (!connected) throw firstException;
		
	// SIMPLE CASE: connect directly with the given server values
	} else {
		if (serverName == null) {
			throw exceptions.getException(7012, "08001");
		}

		cdescToBeProcessed=new TnsConnectDescriptor( serverName, portNumber, serviceName, sID, serverType, exceptions );
		makeConnectionHelper(cdescToBeProcessed);
	}
}

void makeConnectionHelper( TnsConnectDescriptor cdDescriptionsToTry) throws SQLException
{
  boolean connectedIsTrue = false; // Tells if connected, or if it needs to retry
  String connStr = null;	// Tells what the connection string is

  connStr = cdDescriptionsToTry.getConnectString(cid);

  String host= null;
  int port = -1;
  host = cdDescriptionsToTry.getAddress().getHost();
  port = cdDescriptionsToTry.getAddress().getPort();


  // Try to connect to a server at this host on this port
  Socket oracleServerSocket= null;
  Properties socketDebugProperties  = connectProps.getSocketDebugProperties();
  try {

	oracleServerSocket = UtilSocketCreator.getSocket( host, port, socketDebugProperties );
  } catch (UtilException utilException) {
	// Could not connect...
	throw exceptions.getException(utilException, "08001" );
  }

  // Construct the connection to the Oracle server
  comm = new OracleNet8Communication( oracleServerSocket, this, exceptions, warnings );

  // Send connect packets until the server accepts, refuses or fails
  while( !connectedIsTrue ) {

  OracleNet8NSPTCNPacket connPktObj = new OracleNet8NSPTCNPacket( comm, connStr.toString() );
  // NTLM authentication needs the ANO flag
  if (authenticationMethod == NTLM_AUTHENTICATION) connPktObj.setANOFlag(1);

  connPktObj.submitRequest( );

	switch( connPktObj.getReplyNSPTPacketType() ) {
		case 2:
			// accept
		OracleNet8NSPTACPacket acceptPktObj = new OracleNet8NSPTACPacket( comm );
		acceptPktObj.receiveReply();

		byteOrder= acceptPktObj.byteOrder;

		// Specify the max pkt size for comm to use in all sends from now on
		comm.setMaxPacketSize( acceptPktObj.maxPacketSize );

		connectedIsTrue= true;
		break;

		case 3:
		connectedIsTrue= true;
		break;

		case 4:
			// refuse: read the reject packet and throw the matching exception
		OracleNet8NSPTRFPacket rejPktObj = new OracleNet8NSPTRFPacket( comm );
		rejPktObj.receiveReply();

		// take the error code from the "ERR=" field of the refusal string, if present
		int errCode=rejPktObj.userReason;
		int errCodeStartIndex=rejPktObj.errorString.indexOf("ERR=")+"ERR=".length();
		int errCodeEndIndex=rejPktObj.errorString.indexOf(')',errCodeStartIndex);
		comm.close();

		if ( (errCodeStartIndex>="ERR=".length())&&(errCodeEndIndex>0)&&(errCodeEndIndex>errCodeStartIndex) ) {
			String jdbcReadableErrCode=rejPktObj.errorString.substring(errCodeStartIndex,errCodeEndIndex);
			errCode= Integer.parseInt(jdbcReadableErrCode);
			}
		String[] args = new String[1];
		switch(errCode) {
		case 12505 :
		args[0]=cdDescriptionsToTry.getConnectData().getSID();
		throw comm.exceptions.getException(7028,args, "08001", errCode );

		case 12514 :
		args[0]=cdDescriptionsToTry.getConnectData().getServiceName();
		throw comm.exceptions.getException(7034, args, "08001", errCode );

      case 12519 :
      case 12515 :
		args[0]=String.valueOf(errCode);
		throw comm.exceptions.getException(7029, args, "08001", errCode );

		default :
		args[0]=rejPktObj.errorString;
		throw comm.exceptions.getException(
			7027, args, "08001", errCode);
		}

		case 5:
		// redirect: build the new descriptor from the redirect string and reconnect
		OracleNet8NSPTRDPacket redirPktObj = new OracleNet8NSPTRDPacket( comm );
		redirPktObj.receiveReply();

		cdDescriptionsToTry = new TnsConnectDescriptor( cdDescriptionsToTry, redirPktObj.conString );
		connStr = cdDescriptionsToTry.getConnectString(cid);
		String newHost = cdDescriptionsToTry.getAddress().getHost();
		int newPort = cdDescriptionsToTry.getAddress().getPort();

		// Close this old socket...
		comm.close();
		try {
			oracleServerSocket = UtilSocketCreator.getSocket( newHost, newPort, socketDebugProperties);
		} catch (java.lang.Exception tcpException) {
			String[] args2 = new String[2];
			args2[0] = newHost;
			args2[1] = String.valueOf(newPort);
			SQLException sqlException = exceptions.getException(7040, args2, "08001");

			sqlException.setNextException(exceptions.getException(tcpException));
			throw sqlException;
		}

		comm = new OracleNet8Communication( oracleServerSocket, this, exceptions, warnings );
		// Keep looping, now pointing at the new Socket
		break;

		case 11:
		// resend the connect packet
		break;

		default:
		comm.close();
		throw exceptions.getException(7002, "08001");
	  }
	 }

}

/**
 * createImplStatement method comment.
 */
protected BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency) throws SQLException {

	return new OracleImplStatement(resultSetType, resultSetConcurrency, comm, this);
}

public short getCursorID() throws SQLException {
	return m_cursorID;
}
/**
 * setSavepoint method comment.
 */
protected void setSavepoint(String name) throws SQLException {
	TTIFUN_OALL8		fun;
	StringBuffer		sb = new StringBuffer();
	String[]			args;

	sb.append("SAVEPOINT ");
	sb.append(savepointIdentifier(name));

	// execute the savepoint
	fun = new TTIFUN_OALL8(this);
	fun.setOptions( 32801 );
	fun.setCommandText( sb.toString( ) );
	fun.setCursorID(m_cursorID);
	
	NSPTDAPacket.appendTTISubPacket(fun);
	NSPTDAPacket.sendRequest();
	NSPTDAPacket.receiveReply();

	processReply( fun );
	// On error, gTTIoer has the error code
	if( gTTIoer.retCode != 0 ){
		args = new String[1];
		args[0] = gTTIoer.errMsg;
		throw comm.exceptions.getException(6001, args, gTTIoer.getSQLState( ), gTTIoer.retCode);
	}

}

protected void releaseSavepoint(String name) throws SQLException {
	//currently do nothing
}

/**
 * Returns the savepoint name as an Oracle identifier: either an unquoted
 * identifier or a double-quoted identifier without embedded double quotes.
 */
private String savepointIdentifier(String name) throws SQLException {
	if (name != null && name.length() > 0) {
		if (name.length() > 2 && name.charAt(0) == '"'
				&& name.indexOf('"', 1) == name.length() - 1) {
			return name;
		}
		boolean valid = Character.isLetter(name.charAt(0));
		for (int i = 1; valid && i < name.length(); i++) {
			char c = name.charAt(i);
			valid = Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
		}
		if (valid) {
			return name;
		}
	}
	throw exceptions.getException(7009, "HY024");
}
/**
 * rollbackTransaction method comment.
 */
protected void rollbackTransaction(String name) throws SQLException {
	TTIFUN_OALL8		fun;
	StringBuffer		sb = new StringBuffer();
	String[]			args;

	sb.append("ROLLBACK TO SAVEPOINT ");
	sb.append(savepointIdentifier(name));

	// execute the rollback
	fun = new TTIFUN_OALL8(this);
	fun.setOptions( 32801 );
	fun.setCommandText( sb.toString( ) );
	fun.setCursorID(m_cursorID);

	NSPTDAPacket.appendTTISubPacket(fun);
	NSPTDAPacket.sendRequest();
	NSPTDAPacket.receiveReply();

	processReply( fun );
	// On error, gTTIoer has the error code
	if( gTTIoer.retCode != 0 ){
		args = new String[1];
		args[0] = gTTIoer.errMsg;
		throw comm.exceptions.getException(6001, args, gTTIoer.getSQLState( ), gTTIoer.retCode);
	}
}

protected void commitTransaction( ) throws SQLException {
	TTIFUN_OCOMMIT		ocf = new TTIFUN_OCOMMIT( );

	NSPTDAPacket.appendTTISubPacket( ocf );
	NSPTDAPacket.sendRequest( );
	NSPTDAPacket.receiveReply( );

	processReply( ocf );
	if (gTTIoer.retCode != 0) {
		String[] args = {gTTIoer.errMsg};
		myException = comm.exceptions.getException(6001, args, gTTIoer.getSQLState( ), gTTIoer.retCode);
		throw myException;
	}
}
//-----------------------------------------------------------------------------

protected void rollbackTransaction( ) throws SQLException {
	TTIFUN_OROLLBACK	ocf = new TTIFUN_OROLLBACK( );

	NSPTDAPacket.appendTTISubPacket( ocf );
	NSPTDAPacket.sendRequest( );
	NSPTDAPacket.receiveReply( );

	processReply( ocf );
	if (gTTIoer.retCode != 0) {
		String[] args = {gTTIoer.errMsg};
		myException = comm.exceptions.getException(6001, args, gTTIoer.getSQLState( ), gTTIoer.retCode);
		throw myException;
	}
}

public boolean requiresUserId()
{
	return false;
}
//-----------------------------------------------------------------------------

/**
 * close method comment.
 */
public void close( ) throws SQLException {

	try {
		// close the connection's internal cursor cache
		for (int i = 0; i < m_cachedCursorLimit; i++)
		{
			if (m_oracleCursorCache[i] != 0)
			{
				freeCursor(m_oracleCursorCache[i]);
			}
		}	
		
		TTIFUN_OLOGOFF		fun = new TTIFUN_OLOGOFF( );
		NSPTDAPacket.appendTTISubPacket( fun );
		NSPTDAPacket.sendRequest( );
		NSPTDAPacket.receiveReply( );

		processReply( fun );
		if (gTTIoer.retCode != 0) {
			String[] args = {gTTIoer.errMsg};
			myException = comm.exceptions.getException(6001, args, gTTIoer.getSQLState( ), gTTIoer.retCode);
			throw myException;
		}

		if (securityContext!=null) {
			try
			{
				securityContext.cleanup();
			}
			catch (UtilException e) 
			{
				throw exceptions.getException( e );
			}
		}

		comm.close( );
	} catch (Exception ex){
		// errors while closing are ignored
		try { comm.close( ); } catch (Exception e) {}
	}
}
//-----------------------------------------------------------------------------

public void reset( ) throws SQLException {
	transliterator.setDefaultCacheSize( );
}
//-----------------------------------------------------------------------------

/**
 * stopManualTransactionMode method comment.
 */
protected void stopManualTransactionMode() throws SQLException {
	commitTransaction();
}
//-----------------------------------------------------------------------------

public int processReply( TTIFUNDataPacket dataPacket ) throws SQLException {
	return processReply( dataPacket, gTTIoer );
}
//-----------------------------------------------------------------------------

public int processReply(TTIFUNDataPacket dataPacket, TTIOERDataPacket errorDataPacket )
	throws SQLException
{
	// Reads TTC codes from the reply. Codes 6, 7, 14, 16 and 21 are returned to the
	// caller; an error packet (4) is read into errorDataPacket and ends the reply
	// with 0; function data (8), IOV (11) and warnings (15) are consumed.
	boolean isDone = false;
	int tType;

	errorDataPacket.retCode = 0;

	while( !isDone ) {
		tType = NSPTDAPacket.getNextTTCCode();
		switch( tType ) {
		case -1:
			isDone = true;
			break;

		case 4:
			NSPTDAPacket.getNextNextTTISubpacket( errorDataPacket );
			isDone = true;
			break;

		case 6:
		case 7:
		case 14:
		case 16:
		case 21:
			return tType;

		case 8:
			NSPTDAPacket.getNextNextTTISubpacket( dataPacket );
			break;

		case 9:
			if (oracleServerVersion >= 1000000000L) {
				try {
					NSPTDAPacket.reader.readB4( );
				} catch (UtilException ex) {
					throw exceptions.getException(7002, "08001");
				}
			}
			isDone = true;
			break;

		case 11:
			// The data types of the inbound columns
			TTIIOVDataPacket packet = new TTIIOVDataPacket();
			NSPTDAPacket.getNextNextTTISubpacket( packet );
			break;

		case 15:
			// warning message from the server
			try {
				short errorNumber = NSPTDAPacket.reader.readB2();
				short errorMsgLength = NSPTDAPacket.reader.readB2();
				NSPTDAPacket.reader.readB2();
				if (errorMsgLength > 0) {
					byte[] message = new byte[errorMsgLength];
					NSPTDAPacket.reader.readBytes(message, 0, errorMsgLength);
										
					String[] args = new String[1];
					args[0] = comm.transliterator.decode(message, 0, errorMsgLength);
					warnings.add(6001, args, "01000", errorNumber);
				}
			} catch (java.lang.Exception e) {
				throw exceptions.getException(e, "08001");
			}
			break;

		default:
			throw exceptions.getException(7002, "08001");
		}
	}
	return 0;
}

/*
 * Returns true if the driver supports ROWIDs.  This method is implemented
 * by the individual implConnections.
 */
protected boolean supportsRowId() {
    return true;
}

protected String[] getAggregateFunctions() {
	return new String[] {"AVG",
						 "COUNT",
						 "FIRST",
						 "LAST",
						 "MAX",
						 "MIN",
						 "SUM"};
}
//-----------------------------------------------------------------------------

// Returns the maximum number of bytes per character for the given Oracle character set.

public int maxBytesPerChar( int oracleConnectionCharSet ) {
int charSetValue = oracleConnectionCharSet;

	// single-byte character sets
	if (charSetValue < 800) return 1;

	switch (charSetValue) {
		case 830:
		case 835:
		case 837:
		case 842:
		case 853:
		case 864:
		case 870:
		case 871:
		case 996:
		case 998:
		case 9996:
		case 9997:
		case 9998:
		case 9999:
			return 3;

		case 854:
		case 860:
		case 861:
		case 863:
		case 872:
		case 873:
		case 1863:
			return 4;

		default:
			return 2;
	}
}

/*
 *	Sets the client identifier on the server for Oracle 9 and later.
 */
protected String setClientApplicationName(String userAgent)
		throws SQLException
{
    // limit to 64 characters
    if (userAgent.length() > 64)
    	userAgent = userAgent.substring(0, 64);

		if (oracleServerVersion >= 900000000)
		{
			// the value goes into a string literal, so single quotes are doubled
			String strSQL =
				"begin dbms_session.set_identifier('" + userAgent.replace("'", "''") + "'); end;";

			OracleImplStatement dummyStmt = (OracleImplStatement)
				this.createImplStatement(1003, 1007);

			// create the query and execute the statement
			BaseSQL sql = new BaseSQL(strSQL, 0, '\'',
					intoIsOptional, null, exceptions);

			dummyStmt.setup(this, warnings);
			dummyStmt.setSQL(sql);
			dummyStmt.execute();
		}

		return userAgent;
}
}
