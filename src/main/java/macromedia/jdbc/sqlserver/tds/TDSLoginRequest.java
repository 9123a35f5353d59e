/*
 * LOGIN7 (packet type 0x10) for TDS 7.1, then the server's reply: LOGINACK sets the TDS and
 * server versions, ENVCHANGE tokens the catalog, packet size and collation. With a security
 * context the login carries its token, and each SSPI challenge of the server is answered with a
 * type 0x11 packet. A refused login ends in the server's ERROR.
 */
package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.jdbc.sqlserver.SQLServerImplStatement;
import macromedia.util.UtilException;

public class TDSLoginRequest extends TDSRequest
{
    private String[] names;         // host, user, password, application, server, library, language, database
    private String hostProcess;
    private String netAddress;
    private byte[] securityToken;

    public TDSLoginRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader,
                           SQLServerByteOrderedDataWriter writer, BaseWarnings warnings,
                           String user, String password, String database, String programName,
                           String hostProcess, String netAddress, String wsid)
    {
        super(conn, reader, writer);
        messageType = 0x10;
        this.warnings = warnings;
        this.hostProcess = hostProcess;
        this.netAddress = netAddress;
        names = new String[] { (wsid == null || wsid.length() == 0) ? conn.getLocalHostname() : wsid,
            user, password, programName, conn.getServerHostname(), "", "", database };
        for (int i = 0; i < names.length; i++)
            if (names[i] == null)
                names[i] = "";
    }

    protected void writeRequest() throws UtilException
    {
        if (messageType == 0x11) {
            writer.writeBytes(securityToken);
            return;
        }
        int variableLength = securityToken == null ? 0 : securityToken.length;
        for (int i = 0; i < names.length; i++)
            variableLength += 2 * names[i].length();
        writer.writeInt(86 + variableLength);
        writer.writeInt(0x71000000);                  // TDS 7.1
        writer.writeInt(conn.hasZeroPacketSize ? 0 : conn.packetSize);   // 0: the server's own size
        writer.writeInt(0);                           // client program version
        int pid = 0;
        try {
            pid = Integer.parseInt(hostProcess);
        } catch (Exception e) {
        }
        writer.writeInt(pid);
        writer.writeInt(0);                           // connection id
        writer.writeByte(0xE0);                       // USE DB, INIT DB FATAL, SET LANG
        writer.writeByte(securityToken == null ? 0x03 : 0x83);   // INIT LANG FATAL, ODBC[, integrated security]
        writer.writeByte(0);
        writer.writeByte(0);
        writer.writeInt(0);                           // time zone
        writer.writeInt(0x0409);                      // LCID
        int offset = 86;
        for (int i = 0; i < names.length; i++) {
            if (i == 5) {                             // unused offset/length pair
                writer.writeShort(offset);
                writer.writeShort(0);
            }
            writer.writeShort(offset);
            writer.writeShort(names[i].length());
            offset += 2 * names[i].length();
        }
        byte[] clientId = new byte[6];
        for (int i = 0; netAddress != null && i < 6 && 2 * i + 2 <= netAddress.length(); i++) {
            try {
                clientId[i] = (byte) Integer.parseInt(netAddress.substring(2 * i, 2 * i + 2), 16);
            } catch (NumberFormatException e) {
            }
        }
        writer.writeBytes(clientId);
        writer.writeShort(offset);
        writer.writeShort(securityToken == null ? 0 : securityToken.length);
        writer.writeShort(offset);                    // attach DB file
        writer.writeShort(0);
        for (int i = 0; i < names.length; i++) {
            if (i != 2) {
                writer.writeUnicodeString(names[i]);
                continue;
            }
            // the password: nibbles swapped, then XOR 0xA5
            byte[] password = conn.unicodeTransliterator.encode(names[i]);
            for (int j = 0; j < password.length; j++)
                password[j] = (byte) ((((password[j] & 0x0F) << 4) | ((password[j] & 0xF0) >> 4)) ^ 0xA5);
            writer.writeBytes(password);
        }
        if (securityToken != null)
            writer.writeBytes(securityToken);
    }

    public void submitRequest(SQLServerImplStatement statement) throws SQLException
    {
        if (conn.securityContext != null)
            securityToken = conn.getSecurityToken(null);
        super.submitRequest(statement);
        try {
            // answer the server's SSPI challenges
            while (conn.securityContext != null && peekToken() == 0xED) {
                nextToken();
                byte[] challenge = reader.readBytes(reader.readUnsignedShort());
                securityToken = conn.getSecurityToken(challenge);
                messageType = 0x11;
                super.submitRequest(statement);
            }
        } catch (UtilException e) {
            throw reader.getException(e);
        }
        processReply(3, warnings);
        discardReplyBytes();
    }
}
