/*
 * Strips the 8-byte TDS header from each packet read through the wrapped provider, recording the
 * packet's type, status and length so the base class knows where the packet ends. A set low status
 * bit marks the last packet, after which no further unbuffered data is reported.
 */
package macromedia.jdbc.sybase;

import macromedia.util.UtilBufferedDataProvider;
import macromedia.util.UtilDataProvider;
import macromedia.util.UtilDepacketizingDataProvider;
import macromedia.util.UtilException;

/**
 * Decorator for DataProviders which depacketizes packetized TDS input.
 * It does not guarantee more bytes are available than are
 * remaining in the current packet.
 */
public class SybaseDepacketizingDataProvider extends UtilDepacketizingDataProvider {
 private static String footprint =
        "$Revision:   3.1.5.0  $";

    private int messageType;
    private int statusField;

    private byte[] header = new byte[8];

    
    public SybaseDepacketizingDataProvider(UtilDataProvider dp) {
        super(dp);
    }

    /**
     * Reads the 8 byte TDS packet header.
     */
    protected void signalStartOfPacket()
        throws UtilException {
            int  bytesReq = 8;
            int bytesMoved = 0;
            // The wrapped provider may return fewer bytes than asked for, so reads repeat until
            // all 8 header bytes are in.
            while (bytesReq > 0) {

               bytesMoved = dataProvider.getArrayOfBytes(header, 8 - bytesReq, bytesReq);
               bytesReq -= bytesMoved;
            }

            messageType = header[0];
            statusField = header[1];
            // Bytes 2 and 3 form a big-endian length, masked against sign extension: 0x02 and 0x00
            // give 512. The header counts as already read, so this length includes it.
            setPacketSize((((int)header[2]&0xff)<<8) + ((int)header[3]&0xff));

            numBytesReadFromCurrentPacket = 8;
    }

    /**
     * Marks the input as finished once the last packet has been read.
     */
    protected void signalEndOfPacket()
        throws UtilException {
            super.signalEndOfPacket();
            // bit 1 of the status field flags the last packet
            if ((statusField & 1) != 0) 
                noMoreDataToRead = true;
    }
    
    public boolean moreUnbufferedDataToReturn() {
        if (noMoreDataToRead) {
            return false;
        }
        
        // In the last packet, if every unread byte is already in the wrapped provider's buffer,
        // nothing unbuffered remains; the cast requires the wrapped provider to be a
        // UtilBufferedDataProvider.
        if ((statusField & 1) != 0) {
            if (packetSize - numBytesReadFromCurrentPacket <=
                ((UtilBufferedDataProvider)dataProvider).getNumRemainingBytesInBuffer())
                return false;
        }
        
        return true;
    }
}
