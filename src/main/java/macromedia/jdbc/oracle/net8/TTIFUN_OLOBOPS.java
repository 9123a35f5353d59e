/*
 * LOB operations (function 96).
 * Request: B4 operation, VCS source locator, B4 SourceOffset, B4 DestinationOffset,
 * B4 DestinationLength, B1 brequestLobamt, B4 LobAmt (only when requested), B1 brequestIfnull,
 * B2 CharSet. A write is followed by the data as TTC 14.
 * Return parameters: VCS locator, B4 amount (when requested, and always for a length), B1 null
 * flag (when requested).
 * Operations: 1 length, 2 read (data comes as TTC 14 first), 0x20 trim, 64 write,
 * 0x110 create temporary (DestinationOffset = 112 CLOB or 113 BLOB, SourceOffset = character set
 * form), 0x111 free temporary, 256 open and 0x200 close a BFILE. Offsets and amounts count bytes
 * for BLOBs and characters for CLOBs.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.util.UtilException;

public class TTIFUN_OLOBOPS extends TTIFUNDataPacket {

    public byte[] SourceLobLocator;
    public int SourceOffset;
    public int DestinationOffset;
    public int DestinationLength;
    public boolean brequestLobamt;
    public long LobAmt;
    public boolean brequestIfnull;
    public boolean isNull;
    public short CharSet;

    private int operation;

    public TTIFUN_OLOBOPS(int operation, OracleImplConnection connection) {
        this.TTCCode = 3;
        this.FUNCode = 96;
        this.operation = operation;
    }

    public TTIFUN_OLOBOPS(int operation, byte[] locator, OracleImplConnection connection) {
        this(operation, connection);
        this.SourceLobLocator = locator;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
        dc.writeB4(operation);
        TTIFUN_OJTASTARTEND.writeVCS(dc, SourceLobLocator);
        dc.writeB4(SourceOffset);
        dc.writeB4(DestinationOffset);
        dc.writeB4(DestinationLength);
        dc.writeBoolean(brequestLobamt);
        if (brequestLobamt) {
            dc.writeB4(LobAmt);
        }
        dc.writeBoolean(brequestIfnull);
        dc.writeB2(CharSet);
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        byte[] b = dp.readVCS();
        if (b.length > 0) {
            SourceLobLocator = b;
        }
        if (brequestLobamt || operation == 1) {
            LobAmt = dp.readB4() & 0xFFFFFFFFL;
        }
        if (brequestIfnull) {
            isNull = dp.readByte() != 0;
        }
    }
}
