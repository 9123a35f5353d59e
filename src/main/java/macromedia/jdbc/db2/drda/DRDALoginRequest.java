/*
 * Builds and sends the login exchange for a DRDA connection and parses the server's replies to it.
 * submitRequest writes writeEXCSAT's request, an ACCSEC request, then SECCHK and ACCRDB, numbering
 * their packet headers 1 to 4 in the last argument. For the encrypted mechanisms and 11, ACCSEC
 * goes out on its own and its reply is processed first, because SECCHK needs the server's token
 * and key or a Kerberos security context. processCodePoint handles each reply code point and
 * stores server attributes, CCSIDs, manager levels and cancel details on the communication and
 * connection objects. The mechanism chosen by setSecurityMechanism decides which credentials
 * SECCHK sends and how.
 */
package macromedia.jdbc.db2.drda;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.StringTokenizer;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbc.db2.DB2LocalMessages;
import macromedia.util.UtilException;
import macromedia.util.UtilSecurityContext;
import macromedia.util.UtilSecurityContextCreator;

public class DRDALoginRequest extends DRDARequest
{
    private static String footprint = "$Revision:   3.31.1.1  $";
    /**
     * When true, writeEXCSAT sends level 6 instead of 7 for manager code point 9223.
     */
    public boolean workAroundv8Bug = false;
    /**
     * When true, writeEXCSAT offers the single 7169 manager pair in place of the 5312 and 5313
     * pairs.
     */
    public boolean useTXNMGR = false;
    /**
     * Mechanism number sent in both ACCSEC and SECCHK; processCodePoint rejects a reply whose 4514
     * value differs from it.
     */
    private short securityMechanism;
    /**
     * Sent in clear for mechanism 5 and encrypted for mechanism 10; other mechanisms ignore it.
     */
    private String newPassword;
    /**
     * Raw bytes of the last 4572 code point in a reply; writeSECCHK uses them as the DES init
     * vector for mechanisms 9 and 10.
     */
    private byte[] serverSecToken;
    /**
     * Kerberos token sent in the extra packet at the end of writeSECCHK.
     */
    private byte[] secToken;
    /**
     * Created in submitRequest for Kerberos connections before writeSECCHK asks it for a token.
     */
    UtilSecurityContext securityContext;
    /**
     * Principal name the server sent under code point 7170; used only when the connection has no
     * service principal name.
     */
    private String kerberosSecurityPrincipal;
    /**
     * Assigned only in submitRequest's branch that sends ACCSEC alone, which is why the 4572 reply
     * case checks it for null.
     */
    private DRDACrypto drdaCrypto;

    
    public DRDALoginRequest(DB2ImplConnection connection, DRDACommunication communication, 
                     DRDAByteOrderedDataReader reader, DRDAByteOrderedDataWriter writer) 
        throws SQLException
    { 
        super(connection, communication, reader, writer); 
    }

    /**
     * Maps a mechanism name, compared without case, onto the number used on the wire: null,
     * ClearText and None give 3, EncryptedPassword 7, EncryptedUIDPassword 9, NewPassword 5 and
     * Client 4. Any other name gives 11 on a Kerberos connection and 3 otherwise.
     */
    public void setSecurityMechanism(String mechanism)
    {
        if(mechanism == null ||
           mechanism.equalsIgnoreCase("ClearText") ||
           mechanism.equalsIgnoreCase("None"))
        {
            securityMechanism = 3;
        } 
        else if(mechanism.equalsIgnoreCase("EncryptedPassword"))
        {
            securityMechanism = 7;
        }
        else if(mechanism.equalsIgnoreCase("EncryptedUIDPassword"))
        {
            securityMechanism = 9;
        }
        else if(mechanism.equalsIgnoreCase("NewPassword"))
        {
            securityMechanism = 5;
        }
        else if (mechanism.equalsIgnoreCase("Client"))
        {
            securityMechanism = 4;
            // With mechanism 4 writeSECCHK sends a user ID but no password, so the user becomes
            // the account name the JVM reports.
            implConn.user = System.getProperty("user.name");        
        }
        else 
        { 
            if( implConn.isKerberosConnection )
                securityMechanism = 11; 
            else
                securityMechanism = 3; 
        } 
    }

    public void setNewPassword(String newPassword)
    {
        this.newPassword = newPassword;
    }

    /**
     * Runs the whole login: bytes left in the reader are dropped, the requests are written and
     * sent, and the final reply is received into the reader. A UtilException is not thrown but
     * stored in the exception field, with reason 1002 mapped to message 7113; SQLExceptions raised
     * while handling the ACCSEC reply propagate.
     */
    public void submitRequest() throws SQLException
    {
        //receive until RDB is attached or error occurs        
        try
        {
            reader.empty();
            writeEXCSAT();
            // These mechanisms need the server's answer to ACCSEC before SECCHK can be built, so
            // ACCSEC is written unchained and sent in the same send as the buffered EXCSAT; the
            // default case chains it with the rest.
            switch(securityMechanism)
            {
                case 7: 
                case 9: 
                case 10:
                case 11:
                    drdaCrypto = new DRDACrypto(comm);
                    writeACCSEC(false);     
                    writer.send();
                    reader.receive();
                    // SECCHK depends on what processCodePoint stores from this reply: code point
                    // 4572 for the server token and public key, and 7170 for the Kerberos
                    // principal.
                    processReply(implConn.warnings);
                    try
                    {
                        // A service principal name on the connection wins; if it is null or empty
                        // the one the server sent is copied onto the connection, and error 7120 is
                        // raised when the server sent none.
                        if( implConn.isKerberosConnection )
                        {
                            //Change to use the service principal.
                            if( (implConn.servicePrincipalName == null) ||
                                (implConn.servicePrincipalName.equalsIgnoreCase("")) )
                            {
                                //service principal name is not given on connection string or in the datasource
                                //see if server has sent a service principal name.
                                if( kerberosSecurityPrincipal == null )
                                    throw comm.exceptions.getException(7120);
                                else
                                    implConn.servicePrincipalName = kerberosSecurityPrincipal;
                            }
                            // The context made here supplies the token that writeSECCHK sends in
                            // its last packet.
                            securityContext = UtilSecurityContextCreator.createType4SecurityContext(implConn.servicePrincipalName);
                        }
                    }
                    catch( UtilException ue )
                    {
                        throw implConn.exceptions.getException(ue);
                    }
                    break;
                default:
                    // Chained, so this ACCSEC travels in the same send as SECCHK and ACCRDB.
                    writeACCSEC(true);
            }

            // SECCHK and ACCRDB go out in one send; ACCRDB's header carries 0 where the earlier
            // chained requests carry 64.
            writeSECCHK();
            writeACCRDB();
			writer.send();
            reader.receive();
        } 
        catch (UtilException e)
        { 
            if( e.getReason() == 1002 )
                exception = comm.exceptions.getException(7113);
            else
                exception = comm.exceptions.getException(e); 
        }
    }

    /**
     * Writes request 1 as one packet holding a single outer code point 4161 that nests the agent
     * ID, the manager level list, the class name, the program name and the release level. Each
     * writeCodePoint returns a position that writeCodePointLength fills once the contents are
     * written, so the outer length, closed last, covers every nested item.
     */
    protected void writeEXCSAT() throws UtilException
    { 
        int lenPos = writer.writePacketHeader((short) 1, (short) 64, 1);
        int exclCodePtLen = writer.writeCodePoint((short) 4161);
        //constant client agent ID for commands codept 
        String agentID = "JDBC4DB2";
        int managerCodePtLen = writer.writeCodePoint((short) 4446);   
        writer.writeString(agentID); 
        writer.writeCodePointLength(managerCodePtLen); 

        //    manager levels: code point and level pairs
        int levelsCodePointLength = writer.writeCodePoint((short) 5124);
        // Manager code point and level pairs; processCodePoint reads the server's answer in the
        // same pair format under code point 5124 and stores each level on comm, e.g. 9223 as
        // SQLAMLevel.
        writer.writeInt16(5123);
        writer.writeInt16(7);
        writer.writeInt16(5236);
        writer.writeInt16(5);
        writer.writeInt16(9223);
        if(workAroundv8Bug)
        	writer.writeInt16(6);
        else
        	writer.writeInt16(7);
        writer.writeInt16(9231);
        writer.writeInt16(7);
        writer.writeInt16(5184);
        writer.writeInt16(7);
        if (useTXNMGR)
        {
        	writer.writeInt16(7169);
        	writer.writeInt16(7);
        }
        else
        {
        	writer.writeInt16(5312);
        	writer.writeInt16(7);
        	writer.writeInt16(5313);
        	writer.writeInt16(5);
        }
        writer.writeCodePointLength(levelsCodePointLength); 
        
        // Constant Code pt for class name codept 
        String clientClassName = "DDT " + System.getProperty( "os.name" );
        int classNameCPtLen = writer.writeCodePoint((short) 4423);   
        writer.writeString(clientClassName);
        writer.writeCodePointLength(classNameCPtLen); 
        
        //    Constant code pt for client pgm name codept
        String clientPgmName = "JDBC4DB2 from " + System.getProperty("os.arch");
        int pgmNameCPtLen = writer.writeCodePoint((short) 4461);  
        writer.writeString(clientPgmName);   
        writer.writeCodePointLength(pgmNameCPtLen); 
        String releaseLevel = null;
        // A serverReleaseLevel connection property, when set, is sent instead of the default
        // release level.
        String serverReleaseLevel = implConn.connectProps.get("serverReleaseLevel");
        if ( serverReleaseLevel == null)
        	releaseLevel = "DDT00001";
        else
        	releaseLevel = serverReleaseLevel;
        int releaseLevelCPtLen = writer.writeCodePoint((short) 4442);   
        writer.writeString(releaseLevel);
        writer.writeCodePointLength(releaseLevelCPtLen); 
        
        writer.writeCodePointLength(exclCodePtLen);	
        // Fills in the packet length reserved by writePacketHeader, now that all contents are
        // written.
        writer.writePacketLength(lenPos);
    }

	/**
	 * Writes request 2: the mechanism, the database name and, for mechanisms 7, 9 and 10, the
	 * client's public key from drdaCrypto, which must already exist for those. The header's second
	 * argument is 64 when chained and 0 when this packet is sent alone.
	 */
	private void writeACCSEC(boolean chained) throws UtilException
	{
		int accsecCodePtLen;
		int seclmCodePtLen;
		int dtaLen = 0;
		int lenPos;

		// a chained request is sent together with the following requests
		if (chained == true)
		{
			lenPos = writer.writePacketHeader((short) 1, (short) 64, 2);
		}
		else
		{
			lenPos = writer.writePacketHeader((short) 1, (short) 0, 2);
		}
		accsecCodePtLen = writer.writeCodePoint((short) 4205);

		// security mechanism
		writer.writeInt16(6);
		writer.writeInt16(4514);
		writer.writeInt16(securityMechanism);

		// database name
		writer.writeInt16(22);
		writer.writeInt16(8464);
		writer.writeFixedLengthEncodedString(implConn.databaseName, comm.defaultCCSIDTransliterator,
				18, (byte) 0x40);
		
		switch (securityMechanism)
		{
			case 7: 
			case 9: 
			case 10: 
				// client public key for the encrypted mechanisms
				seclmCodePtLen = writer.writeCodePoint((short) 4572);
				writer.writeBytes(drdaCrypto.getConnectionKey());
				writer.writeCodePointLength(seclmCodePtLen);
				break;
			// Mechanism 11 sends no key here; its credential is the Kerberos token written after
			// SECCHK.
			case 11:
				break;								
		}

		writer.writeCodePointLength(accsecCodePtLen);
		writer.writePacketLength(lenPos);
	}

    /**
     * Writes request 3, whose contents depend on the mechanism: 3 sends user and password in
     * clear, 4 only the user, 5 user, password and new password, 7 the clear user with an
     * encrypted password, 9 encrypted user and password, 10 all three encrypted. On Kerberos
     * connections a second packet carrying the token follows, also numbered 3.
     */
    private void writeSECCHK() throws UtilException, SQLException
    {
        int seccekCodePtLen;
        int secchkCodePtLen;
        int lenPos;

        // On Kerberos connections another packet follows this one, and the headers are written
        // with other values (80 here, then 3 and 64 for the token packet).
        if( implConn.isKerberosConnection)
            lenPos = writer.writePacketHeader((short) 1, (short) 80, 3);
        else 
            lenPos = writer.writePacketHeader((short) 1, (short) 64, 3);

        secchkCodePtLen = writer.writeCodePoint((short) 4206);

        writer.writeInt16(22);  // length of code point plus data
        writer.writeInt16(8464);	

        writer.writeFixedLengthEncodedString(implConn.databaseName, comm.defaultCCSIDTransliterator,
                18, (byte) 0x40);

        writer.writeInt16(6);   // length of code point plus data
        writer.writeInt16(4514);
        writer.writeInt16(securityMechanism);

        // user id in clear text
        if(securityMechanism == 5 || securityMechanism == 4 || securityMechanism == 7 || securityMechanism == 3)
        {
            seccekCodePtLen = writer.writeCodePoint((short) 4512);						
            // Unless the server is UDB compatible the user name is upper-cased on the connection
            // itself, so later uses see the upper-cased value, including the init vector derived
            // below for mechanism 7.
            if (!comm.isUDBCompatible()) 
                implConn.user = implConn.user.toUpperCase();
            writer.writeSensitiveString(implConn.user);
            writer.writeCodePointLength(seccekCodePtLen);
        }

        if(securityMechanism == 5 || securityMechanism == 3)
		{
            seccekCodePtLen = writer.writeCodePoint((short) 4513);					
            writer.writeSensitiveString(implConn.password);
            writer.writeCodePointLength(seccekCodePtLen);
            
            if(securityMechanism == 5) {
                seccekCodePtLen = writer.writeCodePoint((short) 4574);					
                writer.writeSensitiveString(newPassword);
                writer.writeCodePointLength(seccekCodePtLen);
            }
        }

        if((securityMechanism == 10) ||
           (securityMechanism == 9) ||
           (securityMechanism == 7))
        {
            // Get keys and initialize
            drdaCrypto.deriveDESKey(drdaCrypto.getSharedSessionKey());
            // Mechanism 7 derives the init vector from the user name encoded in the default CCSID;
            // 9 and 10 use the token the server returned.
            if(securityMechanism == 7)
            { 
                byte[] usrBytes = comm.defaultCCSIDTransliterator.encode(implConn.user);
                drdaCrypto.deriveDESInitVector(usrBytes);
            } 
            else 
            {
                drdaCrypto.deriveDESInitVector(serverSecToken);
            }
            
            // Encrypt Userid unless only the password is encrypted
            if(securityMechanism != 7)
            {
                // Each encrypted value goes in its own item under code point 4572, in the order
                // user, password, new password.
                seccekCodePtLen = writer.writeCodePoint((short) 4572);					
                byte[] userID = drdaCrypto.DES_Encrypt(implConn.user, comm.defaultCCSIDTransliterator);
                writer.writeBytes(userID);
                writer.writeCodePointLength(seccekCodePtLen);					
            }

            // Encrypt Password for all cases
            seccekCodePtLen = writer.writeCodePoint((short) 4572);					
            byte[] Password = drdaCrypto.DES_Encrypt(implConn.password, comm.defaultCCSIDTransliterator);
            writer.writeBytes(Password);
            writer.writeCodePointLength(seccekCodePtLen);

            // Encrypt New Password if all three fields are required
            if(securityMechanism == 10)
            {
                seccekCodePtLen = writer.writeCodePoint((short) 4572);					
                byte[] NewPassword = drdaCrypto.DES_Encrypt(newPassword, comm.defaultCCSIDTransliterator);
                writer.writeBytes(NewPassword);
                writer.writeCodePointLength(seccekCodePtLen);
            }
        }

        writer.writeCodePointLength(secchkCodePtLen);
        writer.writePacketLength(lenPos);

        if( implConn.isKerberosConnection )
        {
            // The Kerberos token travels in its own packet after SECCHK, built from the
            // securityContext that submitRequest created.
            lenPos = writer.writePacketHeader( (short) 3, (short) 64, 3 );
            seccekCodePtLen = writer.writeCodePoint((short) 4572);					
            secToken = securityContext.getSecurityToken(null);
            writer.writeBytes(secToken);
            writer.writeCodePointLength(seccekCodePtLen);
            writer.writePacketLength( lenPos );
        }
    }

    /**
     * Writes request 4, the end of the chain with header value 0: fixed items, the correlation
     * token, the database name, the product ID, the type definition name, the client CCSID
     * overrides and three more fixed items. Each item starts with its total length, counting the
     * 2-byte length and the 2-byte code point.
     */
    private void writeACCRDB() throws UtilException
	{
		int lenPos = writer.writePacketHeader((short) 1, (short) 0, 4);

		// create ACCRDB CP
		int accrdbCodePtLen = writer.writeCodePoint((short) 8193);

		writer.writeInt16(6);
		writer.writeInt16(8463);
		writer.writeInt16(9223);

		// correlation token
		writer.writeInt16(23);
		writer.writeInt16(8501);

		writeCorrelationToken();

		// database name
		writer.writeInt16(22);
		writer.writeInt16(8464);

		writer.writeFixedLengthEncodedString(implConn.databaseName, comm.defaultCCSIDTransliterator,
				18, (byte) 0x40);

		// product id
		writer.writeInt16(12);
		writer.writeInt16(4398);
		writer.writeString("JDBC4DB2");
		
		// data representation type definition name
		writer.writeInt16(13);
		writer.writeInt16(47);
		writer.writeString("QTDSQLASC");
		
		// type definition overrides: client CCSIDs
		writer.writeInt16(22);
		writer.writeInt16(53);
		
		writer.writeInt16(6);
		writer.writeInt16(4508);
		writer.writeInt16(comm.clientSBCS);
		writer.writeInt16(6);
		writer.writeInt16(4509);
		writer.writeInt16(comm.clientDBCS);
		writer.writeInt16(6);
		writer.writeInt16(4510);
		writer.writeInt16(comm.clientMBCS);

		// 5 = 4 + one data byte.
		writer.writeInt16(5);
		writer.writeInt16(8474);
		writer.writeInt8(0xf1);
		
		writer.writeInt16(6);
		writer.writeInt16(8481);
		writer.writeInt16(9276);

		writer.writeInt16(6);
		writer.writeInt16(8480);
		writer.writeInt16(9254);

		//write out the length of the cp. put it at the beginning
		writer.writeCodePointLength(accrdbCodePtLen);
		writer.writePacketLength(lenPos);
	}

    /**
     * Handles one code point of a login reply, where length is the size of its data; most cases
     * read or discard exactly that many bytes. Returns false only when a security check code comes
     * with a nonzero severity other than 4; unknown code points go to the superclass, and a
     * UtilException is rethrown as an SQLException.
     */
    public boolean processCodePoint(int length, int codePoint, BaseWarnings warnings) throws SQLException
    {
        boolean result = true;

        try {
            switch( codePoint )
            {   
                case 47:
                    comm.ServerTypDefname = reader.readString(length);
                    break;

                case 53:
                {
                    // server CCSIDs
                    int end = reader.readPosition + length;
                    do
                    {
                        reader.readAndDiscardBytes(2);
                        short ccsidCodePoint = reader.readInt16();
                        short ccsid = reader.readInt16();
                        switch (ccsidCodePoint)
                        {
                            case 4508:
                                comm.sbcs = ccsid;
                                break;
                            case 4509:
                                comm.dbcs = ccsid;
                                break;
                            case 4510:
                                comm.mbcs = ccsid;
                                break;
                            default:
                                break;
                        }
                    } while (reader.readPosition < end && reader.readPosition != 0);
                    // Called once after all entries are read, so it sees every CCSID the server
                    // sent.
                    comm.setServerSideTransliteration();
                    break;
                }

                case 4398:
                {
                    // product id: the major version is at positions 3-4, the minor version at 6
                    comm.ServerProductID = reader.readString(length);
                    // Example: if characters 3, 4 and 6 are '1', '0' and '2', major is 10 and
                    // minor 2; with '0', '9' and '1' the leading zero is dropped, giving 9 and 1.
                    // Character 5 is never used, the patch version is everything from index 7 when
                    // the ID has at least 8 characters, and an empty part becomes 0.
                    StringBuffer majorVersion = new StringBuffer();
                    StringBuffer minorVersion = new StringBuffer();
                    int productIdLength = comm.ServerProductID.length();
                    if (productIdLength > 3 && comm.ServerProductID.charAt(3) != '0')
                        majorVersion.append(comm.ServerProductID.charAt(3));
                    if (productIdLength > 4 && (majorVersion.length() > 0 || comm.ServerProductID.charAt(4) != '0'))
                        majorVersion.append(comm.ServerProductID.charAt(4));
                    if (productIdLength > 6 && comm.ServerProductID.charAt(6) != '0')
                        minorVersion.append(comm.ServerProductID.charAt(6));
                    if (comm.ServerProductID.length() >= 8)
                        comm.databasePatchVersion = comm.ServerProductID.substring(7);
                    if (minorVersion.length() == 0)
                        minorVersion.append('0');
                    if (majorVersion.length() == 0)
                        majorVersion.append('0');
                    comm.serverMajorVersion = Integer.valueOf(majorVersion.toString());
                    comm.serverMinorVersion = Integer.valueOf(minorVersion.toString());
                    break;
                }

                // 4423, 4442, 4446 and 4461 are the code points writeEXCSAT sends for class name,
                // release level, agent ID and program name; here the server's values are kept on
                // comm.
                case 4423:
                    comm.ServerClassName = reader.readString(length);
                    break;

                case 4442:
                    comm.ServerReleaseLevel = reader.readString(length);
                    break;

                case 4446:
                    comm.ServerExternalName = reader.readString(length);
                    break;

                case 4461:
                    comm.ServerName = reader.readString(length);
                    break;

                // Skipped whole so the reader stays aligned with the next code point.
                case 4512:
                case 8485:
                case 8501:
                case 9294:
                    reader.readAndDiscardBytes( length );
                    break; 

                case 4514:
                    // The server must accept the exact mechanism asked for; any other value fails
                    // the login with SQLState 08000.
                    if (securityMechanism != reader.readInt16())
                        throw comm.exceptions.getException(7108, "08000");
                    break;

                case 4516:
                {
                    // security check code
                    byte checkCode = reader.getByte();
                    if (checkCode != 0)
                    {
                        // The rest of the item is skipped; args[0] is the upper-cased database
                        // name and args[1] the text for the code, left null for codes 12, 13, 17
                        // and any code above 20.
                        reader.readAndDiscardBytes(length - 1);
                        String[] args = new String[2];
                        args[0] = implConn.databaseName.toUpperCase();
                        int messageId = 0;
                        switch (checkCode)
                        {
                            case 1:
                                messageId = 7016;
                                break;
                            case 2:
                                messageId = 7017;
                                break;
                            case 3:
                                messageId = 7018;
                                break;
                            case 4:
                                messageId = 7019;
                                break;
                            case 5:
                                messageId = 7020;
                                break;
                            case 6:
                                messageId = 7021;
                                break;
                            case 7:
                                messageId = 7022;
                                break;
                            case 8:
                                messageId = 7023;
                                break;
                            case 9:
                                messageId = 7024;
                                break;
                            case 10:
                                messageId = 7025;
                                break;
                            case 11:
                                messageId = 7026;
                                break;
                            case 14:
                                messageId = 7027;
                                break;
                            case 15:
                                messageId = 7028;
                                break;
                            case 16:
                                messageId = 7029;
                                break;
                            case 18:
                                messageId = 7030;
                                break;
                            case 19:
                                messageId = 7031;
                                break;
                            case 20:
                                messageId = 7032;
                                break;
                            default:
                                break;
                        }
                        if (messageId != 0)
                            args[1] = ((DB2LocalMessages) comm.exceptions.getMessages()
                                    .getImplLocalMessages()).getString(messageId, null);
                        // The inherited severityCode decides the outcome: 4 only adds warning
                        // 7037, any other nonzero value records exception 7037 with SQLState 08004
                        // and makes the method return false, and 0 does neither.
                        if (severityCode == 4)
                        {
                            warnings.add(7037, args);
                            break;
                        }
                        if (severityCode != 0)
                        {
                            exception = comm.exceptions.getException(7037, args, "08004", -1403);
                            result = false;
                        }
                    }
                    break;
                }

                case 4572:
                    // server security token
                    serverSecToken = new byte[length];
                    reader.readBytes(serverSecToken, 0, length);
                    if (drdaCrypto != null)
                        drdaCrypto.serverPubKeyBytes = serverSecToken;
                    break;

                case 4584:
                {
                    // cancel address: 4 address bytes followed by a 2 byte port
                    if (length < 6)
                    {
                        reader.readAndDiscardBytes(length);
                        break;
                    }
                    byte[] address = new byte[length];
                    reader.readBytes(address, 0, length);
                    StringBuffer host = new StringBuffer();
                    for (int ii = 0; ii < 4; ii++)
                    {
                        host.append(address[ii] & 0xff);
                        if (ii + 1 < 4)
                            host.append(".");
                    }
                    comm.implConn.cancelHost = host.toString();
                    comm.implConn.cancelPort = Integer.toString(((address[4] & 0xff) << 8) + (address[5] & 0xff));
                    break;
                }

                case 4585:
                    reader.readAndDiscardBytes(length);
                    // The item's data is skipped and only warning 7112 is left on the connection.
                    comm.implConn.warnings.add(7112);
                    break;

                // Accepted without reading any of their data here.
                case 4633:
                case 5187:
                case 5292:
                case 8705:
                    break;

                case 5124:
                {
                    // manager levels supported by the server
                    int end = reader.readPosition + length;
                    do
                    {
                        short managerCodePoint = reader.readInt16();
                        short level = reader.readInt16();
                        switch (managerCodePoint)
                        {
                            case 5123:
                                comm.DDMAgentLevel = level;
                                break;
                            case 5184:
                                comm.SECMGRLevel = level;
                                break;
                            case 5236:
                                comm.CMNTCPIPLevel = level;
                                break;
                            case 5312:
                                comm.SYNCPTMGRLevel = level;
                                break;
                            case 5313:
                                comm.RSYNCMGRLevel = level;
                                break;
                            case 7169:
                                comm.XAMGRLevel = level;
                                // An XA connection cannot go on when the server reports level 0
                                // for 7169.
                                if (implConn.isXAImplConn && level == 0)
                                    throw comm.exceptions.getException(7115);
                                break;
                            case 9223:
                                comm.SQLAMLevel = level;
                                break;
                            case 9231:
                                comm.RDBLevel = level;
                                break;
                            default:
                                break;
                        }
                    } while (reader.readPosition < end && reader.readPosition != 0);
                    break;
                }

                case 6418:
                {
                    // cancel port followed by the cancel host name
                    if (length < 6)
                    {
                        reader.readAndDiscardBytes(length);
                        break;
                    }
                    byte[] portBytes = new byte[2];
                    byte[] hostBytes = new byte[length - 2];
                    reader.readBytes(portBytes, 0, 2);
                    comm.implConn.cancelPort = Integer.toString(((portBytes[0] & 0xff) << 8) + (portBytes[1] & 0xff));
                    int hostLength = reader.readInt16() - 4;
                    reader.readAndDiscardBytes(2);
                    if (hostLength < 0 || hostLength > length - 6)
                    {
                        reader.readAndDiscardBytes(length - 6);
                        break;
                    }
                    comm.implConn.cancelHost = reader.readString(hostLength);
                    break;
                }

                case 7170:
                    kerberosSecurityPrincipal = reader.readString(length);
                    break;

                case 8451:
                    // Kept raw on the connection, sized from the item length.
                    implConn.cancelToken = new byte[length];
                    reader.readBytes(implConn.cancelToken, 0, length);
                    break;

                default:
                    result = super.processCodePoint( length, codePoint, warnings );
                    break;
                }
            } catch (UtilException e) { 
                throw comm.exceptions.getException(e); 
            }
            return result;
    
    }

    /**
     * Writes the 13-character address.port text and the 6 time bytes that fill the 23-byte
     * correlation token item in writeACCRDB.
     */
    private void writeCorrelationToken() throws UtilException
    {
        String corToken = "";
        String address;
        int length;
         
        //convert ip address to string value in order to then build the corToken
        address = String.valueOf(comm.getSocket().getLocalAddress());

        //Trim off everything from address up to the last '/', if '/' exists. 
        length = address.lastIndexOf("/"); 
        if (length >= 0) {
            address = address.substring(length+1);
        }

        // Dots are removed by joining the parts; an IPv6 literal has none, so it is only cut to 8
        // characters below.
        StringTokenizer tokenizer = new StringTokenizer(address, ".");
        while(tokenizer.hasMoreTokens())
        {
           corToken = corToken + tokenizer.nextToken();
        }
        // Make sure stripped address is no longer than 8 bytes
        if(corToken.length() > 8 ){
            corToken = corToken.substring(0,8);
        } else {
            /* If corToken length is less than 8 chars, pad with 0's up to 8 */
            if(corToken.length() < 8 ){
                int len = 8-corToken.length();
                for(int ii=0; ii < len; ii++){
                    corToken = corToken + 0;
                }
            }
        }

        corToken = corToken + ".";

        // The local port is forced to 4 characters the same way: 80 becomes 8000 and 50000 becomes
        // 5000.
        String portNumberString = Integer.toString(comm.getSocket().getLocalPort());

        // If port length is less than 4 chars, pad 0's.
        if(portNumberString.length() < 4){
            int portLen = 4-portNumberString.length();
            for(int ii=0; ii < portLen; ii++){
                portNumberString = portNumberString + 0;
            }
        } else {
            // Make sure stripped port is no longer than 4 chars.
            if(portNumberString.length() > 4){
                portNumberString = portNumberString.substring(0,4);
            }
        }

        //port number
        corToken = corToken + portNumberString;
        
        writer.writeEncodedString( corToken, comm.defaultCCSIDTransliterator );   
        
        // current time values 
        Calendar calendar = Calendar.getInstance();
        short hour, minute, second; 
        byte[] timeOfDay = new byte[6];

        hour = (short)calendar.get(Calendar.HOUR_OF_DAY); 
        minute = (short)calendar.get(Calendar.MINUTE); 
        second = (short)calendar.get(Calendar.SECOND); 
        
        timeOfDay[0] = (byte)((hour >>> 8) & 0xff);
        timeOfDay[1] = (byte)((hour >>> 0) & 0xff);
        timeOfDay[2] = (byte)((minute >>> 8) & 0xff);
        timeOfDay[3] = (byte)((minute >>> 0) & 0xff);
        timeOfDay[4] = (byte)((second >>> 8) & 0xff);
        timeOfDay[5] = (byte)((second >>> 0) & 0xff);
        
		writer.writeBytes(timeOfDay);
    }

}
