package macromedia.jdbc.sqlserver.tds;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.jdbc.sqlserver.SQLServerConnection;
import macromedia.jdbc.sqlserver.SQLServerImplStatement;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;
import macromedia.util.UtilSecurityContext;
import macromedia.util.UtilSecurityContextCreator;
import macromedia.util.UtilSocketCreator;
import macromedia.util.UtilTransliterator;
import macromedia.util.UtilTransliteratorForUCS2;
import macromedia.util.UtilTransliteratorPool;
import macromedia.util.UtilVectorUnsynced;

/**
 * This class is used by the driver for the physical connection to the sever.  It is
 * used for creating readers and writers for communicating with the server over a TCP
 * socket connection. 
 *
 * Corresponds to a single physical TDS connection.
 */
public final class TDSConnection 
{

    private static String footprint = "$Revision:   3.45.1.2  $";

    //Connection to server and readers/writers 
    public Socket socket; 
    public SQLServerByteOrderedDataWriter writer;

    //Basic information about the server which can be useful for the driver to know
    BaseExceptions exceptions;
    BaseWarnings warnings;
    byte[] sqlCollation;                        // Collation byt returned from the server. 
    int tdsVersion;                             // TDS Version as indicated by the server.
    int databaseMajorVersion;
    public static final int SQL_SERVER_7 = 7;
    public static final int SQL_SERVER_2000 = 8;
    public static final int SQL_SERVER_2005 = 9;
    int databaseMinorVersion;

    //Unicode and non-Unicode transliterator to be used on the connection. 
    public UtilTransliteratorForUCS2 unicodeTransliterator;
    public UtilTransliterator nonUnicodeTransliterator;  
    public UtilTransliteratorPool transliteratorPool; 

    //Current catalog and username associated with this connection object
    private String catalog;
    private String username;

    //Valid TDS version values. (As reported from the server)
    public static final int TDS_UNDEFINED = 0;
    public static final int TDS_07000000 = 1;  // SQL Server 7
    public static final int TDS_07010000 = 2;  // SQL 2000 and above

    
    //Reference to the SQLServerByteOrderedDataReader currently reading data. 
    public SQLServerByteOrderedDataReader currentlyRegisteredReader;

    //Reply (Read) buffer size
    int replyBufferSize;

    //Max Memory per long data object. 
    public int maxMemoryPerLongDataCache;

    //Used to override the mapping between TDS collation and code page. 
    String codePageOverride;

    //Used for kerberos/NTLM authentication
    UtilSecurityContext securityContext;
    
    // Pool of read buffers reclaimed from readers.
    UtilVectorUnsynced readerBufferPool;

    //Packet size for writing messages to the server
    public int packetSize;
    public boolean hasZeroPacketSize;
    
    /**
     * Constructor for the TDSConnection class.
     */
    public TDSConnection(String serverName,
                         String portNumber,
                         String username,
                         String authentication,
                         int replyBufferSize,
                         int packetSize,
                         int maxMemoryPerLongDataCache,
                         String codePageOverride,
                         Properties conProps,
                         BaseWarnings warnings,
                         BaseExceptions exceptions,
                         SQLServerConnection connection) throws SQLException 
    {
        // Set up from parameters
        this.connection = connection;
        this.maxMemoryPerLongDataCache = maxMemoryPerLongDataCache;
        this.codePageOverride = codePageOverride;
        this.transliteratorPool = new UtilTransliteratorPool(10);

        //Initialize the trancoder
        unicodeTransliterator = null;
        nonUnicodeTransliterator = null;

        // Store exceptions and warnings objects.
        this.exceptions = exceptions;
        this.warnings = warnings;

        //Hold onto the host and port for spn 
        String desHost = serverName;     
        String desPort = portNumber;

        //Set username 
        this.username = username;

        if(packetSize == 0){
            this.hasZeroPacketSize = true;
            this.packetSize = 4096;
        }
        else{
            this.hasZeroPacketSize = false;
            this.packetSize = packetSize;
        }

        //Open the Connection to the server 
        try {
            int atPos = desHost.indexOf('\\');
            if (atPos != -1) {
                String hostOnly = desHost.substring(0, atPos);
                String instanceName = desHost.substring(atPos + 1);
                desPort = mapInstanceNameToPort(hostOnly, instanceName);
                desHost = hostOnly;
            }
            socket = UtilSocketCreator.getSocket(desHost, Integer.parseInt(desPort), conProps);
            socket.setReceiveBufferSize(64 * 1024);
        } catch (Exception e) { 
            throw exceptions.getException(6001, new String[] { e.getMessage() }, "08001"); 
        }

        //Setup security context for NTLM/Kerberos Authentication
        try {
            this.securityContext = createSecurityContext(authentication, "MSSQLSvc/" + desHost + ":" + desPort);

            //Create a little-endian transliterator for Unicode conversions
            unicodeTransliterator = (UtilTransliteratorForUCS2)getTransliteratorForCodePage("UCS2");
            unicodeTransliterator.setToLittleEndian();
        } catch(UtilException ue){
            closeSocketQuietly();
            throw exceptions.getException(ue);
        } catch(SQLException se){
            closeSocketQuietly();
            throw se;
        }

        //Setup writer. 
        this.writer = new SQLServerByteOrderedDataWriter(socket, unicodeTransliterator, (conProps != null));

        //Initialize connection level variables.
        this.tdsVersion = TDS_UNDEFINED;
        this.databaseMajorVersion = 0;
        this.databaseMinorVersion = 0;
        this.catalog = null;
        this.currentlyRegisteredReader = null;

        //Setup readers. 
        this.replyBufferSize = replyBufferSize;
        this.readerBufferPool = new UtilVectorUnsynced();
    }

    //Closes the socket after a failed setup, keeping the original failure.
    private void closeSocketQuietly() {
        try {
            socket.close();
        } catch (Exception e) {
            // Ignored; the original failure is reported.
        }
    }

    private SQLServerImplStatement cancelPendingStatement = null;

    synchronized public SQLServerImplStatement getCancelPendingStatement() {
		return cancelPendingStatement;
	}

	synchronized public void setCancelPendingStatement(SQLServerImplStatement statementToCancel) {
		this.cancelPendingStatement = statementToCancel;
	}

	//Used to parse out the tcp port from the result provided by the 'ssrp' service
    private String mapInstanceNameToPort(String serverName,
                                        String instanceName) throws SQLException{
        DatagramSocket dataSocket = null;
        byte[] packetText = null;
        byte[] ssrpRequest = null;
        byte[] temp = new byte[1024];

        // Open the datagram connection.
        try {
            dataSocket = new DatagramSocket();
            
            // Prep the SSRP request. 
            InetAddress hostName = InetAddress.getByName(serverName);
            String instanceNameRequest = "x" + instanceName;
            ssrpRequest = instanceNameRequest.getBytes();
            ssrpRequest[0] = 0x04;                                // Change the SSRP request identifer.
            DatagramPacket ssrpRequestPacket = new DatagramPacket(ssrpRequest,
                                                                  ssrpRequest.length,
                                                                  hostName,
                                                                  1434);

            // Send off the SSRP request.
            dataSocket.send(ssrpRequestPacket);

            // Wait up to 1 second for the reply.
            dataSocket.setSoTimeout(1000);
            DatagramPacket ssrpResponsePacket = new DatagramPacket(temp, temp.length);
            dataSocket.receive(ssrpResponsePacket);

            // Retrieve the packet text.
            packetText = ssrpResponsePacket.getData();

        } catch (Exception e) { 
            throw exceptions.getException(7014, "08001"); 
        } finally {
            // Ensure that resources are released.
            if (dataSocket != null)
                       dataSocket.close();
        }

        // Parse the response for the port information.
        String reportedInstance = new String(packetText, 3, packetText.length - 3);

        // Step through the tokens.
        int index = 0;
        for (int i = 0; i < 8; ++i) {
            index = reportedInstance.indexOf(';', index);
            ++index;
        }

        // Get to the TCP key.
        int startTcpIndex = reportedInstance.indexOf("tcp;", index);
        if (startTcpIndex == -1) {
            // TCP protocol isn't active for this instance.
            throw exceptions.getException(7014);
        }

        // Skip past the keyword, now we have the port!
        int startPortIndex = startTcpIndex + "tcp;".length();
        int endPortIndex = reportedInstance.indexOf(';', startPortIndex);
        return reportedInstance.substring(startPortIndex, endPortIndex);
    }


    /**
     * Create a reader and return a handle to it. 
     *
     * return A SQLServerByteOrderedReader
     */
    public SQLServerByteOrderedDataReader createReader()
    {
        return new SQLServerByteOrderedDataReader(this, socket, replyBufferSize, unicodeTransliterator);
    }


    /**
     * Closes teh writer and socket connection. 
     */
    public void close() throws SQLException{
        writer.close();
        try{
            socket.close();
            if (this.securityContext != null) {
                securityContext.cleanup();
            }
        }catch(Exception e){
            throw exceptions.getException(e);
        }
    }

    /**
     * Return a reference the current writer. 
     * 
     */
    public SQLServerByteOrderedDataWriter getWriter() 
    {
        return writer;
    }

    /**
     * Sets the message type to be used for writing immediate data.
     */ 
    public void setMessageType(int msgType)
    {
        writer.messageType = msgType;
    }


    /**
     * Set the packet size to be used for the next message. 
     */ 
    public void setPacketSize(int packetSize)
    {
        writer.setPacketSize(packetSize);
        this.packetSize = packetSize;
    }

    /**
     * Map and unmap TDS constants
     */ 

    /**
     * Maps a TDS Collation to the codepage name for character conversions
     *
     * @param bCollation the collation bytes returned by the server
     * @return the code page name, or the code page override if one is set
     */

    String mapCollationToCodePage(byte[] bCollation) throws SQLException {
        String strCodePage = null;

        if (codePageOverride.length() > 0) {
            //override what the server is doing
            return codePageOverride;
        }

        if (bCollation[4] != 0) {   // If sort id is set
            strCodePage = mapSortIdToCodePage(bCollation[4] & 0x0FF);
        } else { //If sort id is blank then use locale id
            strCodePage = mapLCIDToCodePage(((bCollation[2] & 0x0F) << 16) | ((bCollation[1] & 0x0FF) << 8) | (bCollation[0] & 0x0FF));
        }

        return strCodePage;
    }

    /**
     * Maps a SQL Server Collation sort id to a codepage
     *
     * @param sortId is the collation sort id
     * @return the code page name
     */

    String mapSortIdToCodePage(int sortId) throws SQLException {
        String strCharSet = null;

        switch (sortId) {
            case 30:    // Dictionary order, case-insensitive, for use with 437 Character Set
            case 31:    // Dictionary order, case-sensitive, for use with 437 Character Set
            case 32:    // Dictionary order, case-insensitive, accent-sensitive, for use with 437 Character Set
            case 33:    // Dictionary order, case-sensitive, accent-sensitive, for use with 437 Character Set
            case 34:    // Dictionary order, case-insensitive, for use with 437 Character Set
                strCharSet = "437";
                break;
            case 40:    // Dictionary order, case-insensitive, for use with 850 Character Set
            case 41:    // Dictionary order, case-sensitive, for use with 850 Character Set
            case 42:    // Dictionary order, case-insensitive, accent-sensitive, for use with 850 Character Set
            case 43:    // Dictionary order, case-sensitive, accent-sensitive, for use with 850 Character Set
            case 44:    // Dictionary order, case-insensitive, for use with 850 Character Set
            case 49:    // Beta version of sort id 52
            case 55:    // Dictionary order, case-sensitive, for use with 850 Character Set
            case 56:    // Dictionary order, case-insensitive, for use with 850 Character Set
            case 57:    // Dictionary order, case-sensitive, accent-sensitive, use with 850 Character Set
            case 58:    // Dictionary order, case-insensitive, accent-sensitive, use with 850 Character Set
            case 59:    // Unpublished sort order for compatibility with 1xx sort orders
            case 60:    // Dictionary order, case-insensitive, for use with 850 Character Set
            case 61:    // Dictionary order, case-sensitive, for use with 850 Character Set
                strCharSet = "850";
                break;
            case 50:    // Dictionary order, case-insensitive, for use with 1252 Character Set
            case 51:    // Dictionary order, case-sensitive, for use with 1252 Character Set
            case 52:    // Dictionary order, case-insensitive, accent-sensitive, for use with 1252 Character Set
            case 53:    // Dictionary order, case-sensitive, accent-sensitive, for use with 1252 Character Set
            case 54:    // Beta version of sort id 52
            case 71:    // Binary order, case-insensitive, for use with 1252 Character Set
            case 72:    // Binary order, case-sensitive, for use with 1252 Character Set
            case 73:    // Dictionary order, case-insensitive, accent-sensitive, for use with 1252 Character Set
            case 74:    // Dictionary order, case-sensitive, accent-sensitive, for use with 1252 Character Set
            case 75:    // Binary order, byte-for-byte, for use with 1252 Character Set
            case 183:   // Width insensitive, Unicode data without supplementary character support.
            case 184:   // Accent insensitive, Unicode data without supplementary character support.
            case 185:   // UCA version 5.0 Unicode data sorted according to the specified locale LCID without supplementary character 
                        // support.
            case 186:   // UCA version 5.0 Unicode data sorted according to the specified locale LCID without supplementary character 
                        // support. Unicode data is compressed and limited to the Basic Multilingual 
                        // Plane (BMP) and Little Endian. Sorted according to the
                        // specified locale LCID. Locale LCID is represented bits 12-18 of flags
            case 210:   // Case-insensitive, accent-sensitive Unicode data with supplementary character support
            case 211:   // Accent-insensitive, case-sensitive Unicode data with supplementary character support, 140 locales
            case 212:   // Accent-sensitive, case-sensitive Unicode data with supplementary character support, 140 locales
            case 213:   // Accent-insensitive, case-sensitive, width-insensitive with Unicode data supplementary support, 140 locales
            case 214:   // Accent-sensitive, case-sensitive, width-insensitive with Unicode data supplementary support, 140 locales
            case 215:   // Accent-insensitive, case-sensitive Unicode data with supplementary character support
            case 216:   // Accent-sensitive, case-sensitive Unicode data with supplementary character support
            case 217:   // Accent-insensitive, kanatype-insensitive, case-sensitive, width-insensitive Japanese Unicode data with supplementary character support
                strCharSet = "1252";
                break;
            case 80:    // Dictionary order, case-insensitive, for use with 1250 Character Set
            case 81:    // Dictionary order, case-sensitive, for use with 1250 Character Set
            case 82:    // Dictionary order, case-insensitive, accent-sensitive, for use with 1250 Character Set
            case 83:    // Dictionary order, case-sensitive, accent-sensitive, for use with 1250 Character Set
            case 84:    // Dictionary order, case-insensitive, for use with 1250 Character Set
            case 85:    // Dictionary order, case-sensitive, for use with 1250 Character Set
            case 86:    // Croatian cp 1250 sorting data
            case 87:    // Croatian cp 1250 sorting data
            case 88:    // Croatian cp 1250 sorting data
            case 89:    // Croatian cp 1250 sorting data
            case 90:    // Polish cp 1250 sorting data
            case 91:    // Polish cp 1250 sorting data
            case 92:    // Polish cp 1250 sorting data
            case 93:    // Polish cp 1250 sorting data
            case 94:    // Hungarian cp 1250 sorting data
            case 95:    // Hungarian cp 1250 sorting data
            case 96:    // Hungarian cp 1250 sorting data
            case 97:    // Hungarian cp 1250 sorting data
            case 98:    // Binary order, byte-for-byte, for use with 1250 Character Set
                strCharSet = "1250";
                break;
            case 104:   // Dictionary order, case-insensitive, for use with 1251 CharacterSet
            case 105:   // Dictionary order, case-sensitive, for use with 1251 CharacterSet
            case 106:   // Dictionary order, case-insensitive, accent-sensitive, for use with 1251 CharacterSet
            case 107:   // Dictionary order, case-sensitive, accent-sensitive, for use with 1251 CharacterSet
            case 108:   // Binary order, byte-for-byte, for use with 1251 Character Set
                strCharSet = "1251";
                break;
            case 112:   // Dictionary order, case-insensitive, for use with 1253 Character Set
            case 113:   // Dictionary order, case-sensitive, for use with 1253 Character Set
            case 114:   // Dictionary order, case-insensitive, accent- sensitive, for use with 1253 Character Set
            case 120:   // Dictionary order, case-insensitive, for use with 1253 Character Set
            case 121:   // Dictionary order, case-sensitive, for use with 1253 Character Set
            case 124:   // Binary order, byte-for-byte, for use with 1253 Character Set
                strCharSet = "1253";
                break;
            case 128:   // Dictionary order, case-insensitive, for use with 1254 Character Set
            case 129:   // Dictionary order, case-sensitive, for use with 1254 Character Set
            case 130:   // Binary order, byte-for-byte, for use with 1254 Character Set
                strCharSet = "1254";
                break;
            case 136:   // Dictionary order, case-insensitive, for use with 1255 Character Set
            case 137:   // Dictionary order, case-sensitive, for use with 1255 Character Set
            case 138:   // Binary order, byte-for-byte, for use with 1255 Character Set
                strCharSet = "1255";
                break;
            case 144:   // Dictionary order, case-insensitive, for use with 1256 Character Set
            case 145:   // Dictionary order, case-sensitive, for use with 1256 Character Set
            case 146:   // Binary order, byte-for-byte, for use with 1256 Character Set
                strCharSet = "1256";
                break;
            case 152:   // Dictionary order, case-insensitive, for use with 1257 Character Set
            case 153:   // Dictionary order, case-sensitive, for use with 1257 Character Set
            case 154:   // Dictionary order, case-insensitive, accent-sensitive, for use with 1257 Character Set
            case 155:   // Dictionary order, case-sensitive, accent-sensitive, for use with 1257 Character Set
            case 156:   // Estonian cp 1257 sorting data
            case 157:   // Estonian cp 1257 sorting data
            case 158:   // Estonian cp 1257 sorting data
            case 159:   // Estonian cp 1257 sorting data
            case 160:   // Binary order, byte-for-byte, for use with 1257 Character Set
                strCharSet = "1257";
                break;
            case 192:   // Japanese, case insensitive, accent-insensitive, kanatype-sensitive, width-sensitive
            case 193:   // Japanese, case-sensitive, accent-insensitive, kanatype-insensitive, width- insensitive
            case 200:   // Japanese, case-sensitive, accent-sensitive, kanatype-insensitive, width-insensitive
                strCharSet = "VMMS932";
                break;
            case 194:   // Korean, case insensitive, accent-insensitive, kanatype-sensitive, width-sensitive
            case 195:   // Korean, case-sensitive, accent-insensitive, kanatype-insensitive, width- insensitive
            case 201:   // Korean, case-sensitive, accent-sensitive, kanatype-insensitive, width-insensitive
                strCharSet = "949";
                break;
            case 196:   // Chinese Traditional binary code
            case 197:   // Chinese-Traditional dictionary order, case-insensitive
            case 202:   // Chinese-Traditional dictionary order, case-sensitive, accent-sensitive
                strCharSet = "950";
                break;
            case 198:   // Chinese-PRC, case-insensitive, accent-sensitive, kanatype-insensitive, width- sensitive
            case 199:   // Chinese-PRC, case-sensitive, accent-insensitive, kanatype-insensitive, width- insensitive
            case 203:   // Chinese-PRC, case-sensitive, accent-sensitive, kanatype-insensitive, width- insensitive
                strCharSet = "936";
                break;
            case 204:   // Thai, Multiple Languages, case-sensitive, accent-sensitive
            case 205:   // Thai, Thai, case-sensitive, accent-sensitive, kanatype-sensitive, width- sensitive
            case 206:   // Thai, Thai, case-insensitive, accent-insensitive, kanatype-insensitive, width-insensitive
                strCharSet = "874";
                break;
            default:
                throw exceptions.getException(7015, new String[] { String.valueOf(sortId) });
        }

        return strCharSet;
    }

    /**
     * Maps a LCID to codepage for character conversions
     *
     * @param lcid a int value indicating the LCID
     * @return the code page name
     */ 

    String mapLCIDToCodePage(int lcid) throws SQLException {
        String strCharSet = null;

        switch (lcid) {
            case 1054:      // Thai (Thai)
                strCharSet = "874";
                break;

            case 1041:      // Japanese (Japanese)
            case 66577:     // Japanese (Unicode)
                strCharSet = "VMMS932";
                break;

            case 2052:      // Chinese (PRC)
            case 4100:      // Chinese (Singapore)
            case 133124:    // Chinese (Unicode)
                strCharSet = "936";
                break;

            case 1028:      // Chinese (Taiwan)
            case 197636:    // Chinese (Unicode)
                strCharSet = "950";
                break;

            case 1042:      // Korean (Extended Wansung)
            case 66578:     // Korean (Johab)
                strCharSet = "949";
                break;

            case 1026:      // Bulgarian
            case 1049:      // Russian
            case 1058:      // Ukrainian
            case 1059:      // Belarusian
            case 1071:      // FYROM
            case 2074:      // Serbian (Latin)
            case 3098:      // Serbian (Cyrillic)
                strCharSet = "1251";
                break;

            case 1032:      // Greek
                strCharSet = "1253";
                break;

            case 1055:      // Turkish
                strCharSet = "1254";
                break;

            case 1037:      // Hebrew
                strCharSet = "1255";
                break;

            case 1025:      // Arabic
            case 1056:      // Urdu
            case 1065:      // Farsi
            case 2049:      // Arabic (Iraq)
            case 3073:      // Arabic (Egypt)
            case 4097:      // Arabic (Libya)
            case 5121:      // Arabic (Algeria)
            case 6145:      // Arabic (Morocco)
            case 7169:      // Arabic (Tunisia)
            case 8193:      // Arabic (Oman)
            case 9217:      // Arabic (Yemen)
            case 10241:     // Arabic (Syria)
            case 11265:     // Arabic (Jordan)
            case 12289:     // Arabic (Lebanon)
            case 13313:     // Arabic (Kuwait)
            case 14337:     // Arabic (U.A.E.)
            case 15361:     // Arabic (Bahrain)
            case 16385:     // Arabic (Qatar)
                strCharSet = "1256";
                break;

            case 1061:      // Estonian
            case 1062:      // Latvian
            case 1063:      // Lithuanian
            case 2087:      // Lithuanian (Classic)
                strCharSet = "1257";
                break;

            case 1066:      // Vietnamese
                strCharSet = "1258";
                break;

            case 1027:      // Catalan
            case 1030:      // Danish
            case 1031:      // German (Germany)
            case 1033:      // English (United States)
            case 1034:      // Spanish (Traditional Sort)
            case 1035:      // Finnish
            case 1036:      // French (France)
            case 1039:      // Icelandic
            case 1040:      // Italian (Italy)
            case 1043:      // Dutch (Netherlands)
            case 1044:      // Norwegian (Bokmal)
            case 1046:      // Portuguese (Brazil)
            case 1053:      // Swedish
            case 1057:      // Indonesian
            case 1069:      // Basque
            case 1080:      // Faroese
            case 2055:      // German (Switzerland)
            case 2057:      // English (United Kingdom)
            case 2058:      // Spanish (Mexico)
            case 2060:      // French (Belgium)
            case 2064:      // Italian (Switzerland)
            case 2067:      // Dutch (Belgium)
            case 2068:      // Norwegian (Nynorsk)
            case 2070:      // Portuguese (Portugal)
            case 3079:      // German (Austria)
            case 3081:      // English (Australia)
            case 3082:      // Spanish (Spain)
            case 3084:      // French (Canada)
            case 4103:      // German (Luxembourg)
            case 4105:      // English (Canada)
            case 4106:      // Spanish (Guatemala)
            case 4108:      // French (Switzerland)
            case 5127:      // German (Liechtenstein)
            case 5129:      // English (New Zealand)
            case 5130:      // Spanish (Costa Rica)
            case 5132:      // French (Luxembourg)
            case 6153:      // English (Ireland)
            case 6154:      // Spanish (Panama)
            case 7178:      // Spanish (Dominican Republic)
            case 7717:      // Bosnian (Bosnia/Herzegovina)
            case 8201:      // English (Jamaica)
            case 8202:      // Spanish (Venezuela)
            case 9225:      // English (Caribbean)
            case 9226:      // Spanish (Columbia)
            case 10250:     // Spanish (Peru)
            case 11274:     // Spanish (Argentina)
            case 12298:     // Spanish (Ecuador)
            case 13322:     // Spanish (Chile)
            case 14346:     // Spanish (Uruguay)
            case 15370:     // Spanish (Paraguay)
            case 16394:     // Spanish (Bolivia)
            case 66567:     // Afrikaans
            case 66615:     // Swahili
                strCharSet = "1252";
                break;

            case 1029:      // Czech
            case 1038:      // Hungarian
            case 1045:      // Polish
            case 1048:      // Romanian
            case 1050:      // Croatian
            case 1051:      // Slovak
            case 1052:      // Albanian
            case 1060:      // Slovenian
            case 66574:     // FYROM
                strCharSet = "1250";
                break;

            default:
                throw exceptions.getException(7010, new String[] { String.valueOf(lcid) });
        }

        return strCharSet;
    }

    /**
     * Returns to a specific transliterator for the given codepage.
     *
     * @param charSetName a String specifying the Java charset name
     * @return a UtilTransliterator for the specified Java charset
     */ 
    public UtilTransliterator getTransliteratorForCodePage(String charSetName) throws UtilException {
        return transliteratorPool.getTransliteratorForCodePage(charSetName);
    }

    /**
     * Clears the pool of transliterators.
     */
    public void resetTransliteratorPool() {
        transliteratorPool.reset();
    }

    /**
     * Return the 5 byte SQL collation for this connection.
     */
    public byte[] getSQLCollation()
    {
        return sqlCollation;
    }

    public void setSQLCollation(byte[] col)
    {
        sqlCollation = col;
    }

    /**
     * Sets the non-Unicode transliterator to be used.
     */
    public void setNonUnicodeTransliterator(byte[] col) throws SQLException
    {
        setNonUnicodeTransliterator(mapCollationToCodePage(col));
    }

    /**
     * Sets the non-Unicode transliterator to be used.
     */
    public void setNonUnicodeTransliterator(String charSetName) throws SQLException
    {
        String tempCodePage = charSetName;     // Allow the parameter to set the code page.

        // If there is a codepage override, use that.
        if (codePageOverride.length() > 0)
            tempCodePage = codePageOverride;
      
        try {
            nonUnicodeTransliterator = getTransliteratorForCodePage(tempCodePage);
        }
        catch (UtilException ue) {
            throw exceptions.getException(ue);
        }
    }

    /**
     * Retrieve the TDS version.
     */
    public int getTDSVersion()
    {
        return tdsVersion;
    }

    /**
     * Sets the TDS Version.
     */
    public void setTDSVersion(int tdsVersion)
    {
        if (tdsVersion == 0x07000000) {
           this.tdsVersion = TDS_07000000; 
        }
        else if (tdsVersion == 0x07010000) {
            this.tdsVersion = TDS_07010000; 
        }
        else
            UtilDebug.assert_("The server is using an unknown TDS version.", false);
    }

    /**
     * Retrieves the database's major version.
     */
    public int getDatabaseMajorVersion()
    {
        return databaseMajorVersion;
    }

    /**
     * Sets the major version of the SQL Server.
     */
    public void setDatabaseMajorVersion(byte majorVersion)
    {
        this.databaseMajorVersion = majorVersion & 0x0FF;
    }

    /**
     * Retrieves the database's minor version.
     */
    public int getDatabaseMinorVersion()
    {
        return databaseMinorVersion;
    }

    /**
     * Sets the version of the SQL Server.
     */
    public void setDatabaseMinorVersion(byte minorVersion)
    {
        this.databaseMinorVersion = minorVersion & 0x0FF;
    }

    /**
     * Sets the name of the current catalog for this connection.
     */
    public void setCatalog(String catalog)
    {
        this.catalog = catalog;
    }

    /**
     * Retrieves the name of the current catalog for this connection.
     */
    public String getCatalog()
    {
        return catalog;
    }

    /**
     * Returns the login username. 
     */
    public String getUsername(){
        return this.username;
    }

    /**
     * Return the hostname that the driver is currently connecting from. 
     */
    public String getLocalHostname(){
        String str="";
        if(socket != null)
        {
            str = socket.getLocalAddress().toString();
            str = str.substring(str.indexOf('/')+1);
        }
        return str;
    }

    /**
     * Return the hostname of the sql server that the driver is currently connected to. 
     */
    public String getServerHostname(){
        String str="";
        if(socket != null)
        {
            str = socket.getInetAddress().toString();
            str = str.substring(str.indexOf('/')+1);
        }
        return str;
    }
    
    /**
     * Retrieves the security token from the security context. 
     */
    public byte[] getSecurityToken(byte[] challenge) throws SQLException {
        try {
            return securityContext.getSecurityToken(challenge);
        }
        catch (UtilException ue) {
            throw exceptions.getException(ue);
        }
    }

    /**
     * Used by the reader to register their read buffers. 
     */
    public void putReaderBuffer(byte[] readerBuffer) {
        readerBufferPool.addElement(readerBuffer);
    }

    /**
     * Used by the reader to get a buffer
     */
    public byte[] getReaderBuffer(int bufferSize) {
        int currentLength = readerBufferPool.size();
        if(currentLength > 0) {
            return (byte[]) readerBufferPool.remove(currentLength - 1);
        }
        else
            return (new byte[bufferSize]);
    }

    //Security related methods
    private UtilSecurityContext createSecurityContext(String authentication, String spn) throws UtilException, SQLException {
        if(authentication.equalsIgnoreCase("ntlm")){
             this.username = "";
             return UtilSecurityContextCreator.createType2SecurityContext(spn, connection.getLoadLibraryPath());
        }
        else if(authentication.equalsIgnoreCase("kerberos")){
             this.username = "";
             return UtilSecurityContextCreator.createType4SecurityContext(spn);
        }
        else if(username != null && username.length() > 0){
             return null;
        }
        else if(authentication.equalsIgnoreCase("type2")){
             return UtilSecurityContextCreator.createType2SecurityContext(spn, connection.getLoadLibraryPath());
        }
        else if(authentication.equalsIgnoreCase("type4")){
             return UtilSecurityContextCreator.createType4SecurityContext(spn);
        }
        else if(authentication.equalsIgnoreCase("none") || authentication.equalsIgnoreCase("UserIdPassword")){
             throw exceptions.getException(7022);
        }
        else if(System.getProperty("os.name").startsWith("Windows")){
            try {
                return UtilSecurityContextCreator.createType2SecurityContext(spn, connection.getLoadLibraryPath());
            }
            catch (UtilException e) {
                // Retry, falling back to Type 4 security.
            }
        }
        return UtilSecurityContextCreator.createType4SecurityContext(spn);
    }

    //Reference to the SQL server connection object, used to retrieve things like the load library path  
    public SQLServerConnection connection;

    //Class used to associate a collation with it's transliterator.
    private class TransliteratorForLCID
    {
        String codePage;
        UtilTransliterator transliterator;
    }

}
