package macromedia.jdbcx.db2;

import javax.transaction.xa.Xid;

import macromedia.jdbcx.base.BaseXid;

//-----------------------------------------------------------------------------   
// The DB2Xid class is an implementation of the interface javax.transaction.xa.Xid.
//
//-----------------------------------------------------------------------------  

public class DB2Xid extends BaseXid {

    /**
     * CVS-Version Specifier
     */
    private static String footprint = "$Revision:   3.1.5.0  $";

    /**
     * The XID data must be transmitted on the wire.  Since 
     * the XID is composed of two variable sized byte arrays, 
     * each array could be sent as a LLVAR.  The problem is that
     * the receiver cannot tell which is which without a length preceding
     * each arrays LLVARs.  Instead of two length indicators followed
     * by two LLVARs, we chose to construct a fixed size 128 byte array.  
     * XIDs using this implementation can send a fixed length 128 byte array.  
     * The receiver can reconstruct it without reading length indicators.
     *
     */
    private byte[] data;

    public byte[] formatted;
    public int formattedLen;

    private final static int XidDATASIZE = 128;
    public final static int MAXGTRIDSIZE = 64;
    public final static int MAXBQUALSIZE = 64;

    //-----------------------------------------------------------------------------
    // Default constructor.  Set formatid to -1 specifying a NULL xid.
    //
    //----------------------------------------------------------------------------- 
    public DB2Xid() {
        super(-1, null, null);
        data = new byte[XidDATASIZE];
    }

    //-----------------------------------------------------------------------------
    // Constructor given the three Xid parts formatId, gtrid, and bqual.  This constructor
    // creates the Xid "data" by appending the gtrid and bqual arrays.
    //
    //----------------------------------------------------------------------------- 	
    public DB2Xid(int formatId, byte[] gtrid, byte[] bqual) { 
        super(formatId, gtrid, bqual);
        data = new byte[XidDATASIZE];
        // Copy the gtrid and bqual arrays to the single data array.
        System.arraycopy(gtrid, 0, data, 0, gtrid.length);
        System.arraycopy(bqual, 0, data, gtrid.length, bqual.length);
        formatted = getFormatted();
        formattedLen = formatted.length;
    }

    //-----------------------------------------------------------------------------
    // Constructor given an existing Xid object.  This creates a DB2Xid from
    // the values in the Xid.
    //
    //----------------------------------------------------------------------------- 
    public DB2Xid(Xid inXid) { 
        super(inXid.getFormatId(), inXid.getGlobalTransactionId(), inXid.getBranchQualifier());

        // Special case in the DB2Xid case is that the data is already in the private internal
        // XID format.  We simply get it.  Otherwise, it must be derived from the gtrid and bqual.
        if (inXid instanceof DB2Xid) {
            this.data = ((DB2Xid)inXid).getData();
        } else {
            this.data = new byte[XidDATASIZE];
            System.arraycopy(gtrid, 0, data, 0, gtrid.length);
            System.arraycopy(bqual, 0, data, gtrid.length, bqual.length);
        }
        formatted = getFormatted();
        formattedLen = formatted.length;
    }

    //-----------------------------------------------------------------------------
    // getData() returns private DB2Xid data in the internal format.
    //
    //----------------------------------------------------------------------------- 
    public byte[] getData() {
        return data;
    }

    public byte[] getFormatted() { 

        // Return a formatId-length-length-data stream.
        // Where the lengths are each 4 bytes
        // Data is the gtrid bytes followed by the bqual bytes
        int dataSize = gtrid.length + bqual.length;
        int gtridLength = gtrid.length;
        int bqualLength = bqual.length;
        byte rawdata[] = new byte[dataSize + 12];
        rawdata[0] = (byte)(formatId >>> 24 & 0xFF);
        rawdata[1] = (byte)(formatId >>> 16 & 0xFF);
        rawdata[2] = (byte)(formatId >>>  8 & 0xFF);
        rawdata[3] = (byte)(formatId >>>  0 & 0xFF);
        rawdata[4] = (byte)(gtridLength >>> 24 & 0xFF);
        rawdata[5] = (byte)(gtridLength >>> 16 & 0xFF);
        rawdata[6] = (byte)(gtridLength >>>  8 & 0xFF);
        rawdata[7] = (byte)(gtridLength >>>  0 & 0xFF);
        rawdata[8] = (byte)(bqualLength >>> 24 & 0xFF);
        rawdata[9] = (byte)(bqualLength >>> 16 & 0xFF);
        rawdata[10] = (byte)(bqualLength >>>  8 & 0xFF);
        rawdata[11] = (byte)(bqualLength >>>  0 & 0xFF);
        System.arraycopy(data, 0, rawdata, 12, dataSize);
        return rawdata;
    }

}
