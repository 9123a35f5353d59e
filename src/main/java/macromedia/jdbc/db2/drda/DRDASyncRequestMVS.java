/*
 * Builds the requests for a multi-phase unit of work and reads the server's sync-log reply. Each
 * request method appends one or two DSS packets to the shared writer. A packet holds a header, a
 * 4181 code point with parameters written as length, code point and value, and then back-patched
 * lengths. None of these methods sends anything, so the caller must flush the writer and pass the
 * reply through processCodePoint. writeLogInfoRequest sets populateServerSyncLog so that the reply
 * fills serverSyncLog, and prepareToCommit writes a DRDASyncLog back in the same member layout
 * through writeSyncLog.
 */
package macromedia.jdbc.db2.drda;

import java.sql.SQLException;

import javax.transaction.xa.XAException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbcx.db2.DB2Xid;
import macromedia.util.UtilException;

public class DRDASyncRequestMVS
    extends DRDARequest
{
    private static String footprint = "$Revision:   3.0.4.0  $";
    
    public DRDASyncLog serverSyncLog;    // server's sync log
    public DRDASyncLog clientSyncLog;    // client's sync log
    /**
     * Set by writeLogInfoRequest and never cleared in this class; while it is true,
     * processCodePoint stores the sync-log members into serverSyncLog instead of skipping them.
     */
    public boolean populateServerSyncLog = false;

    //
    // constructors
    //

    public DRDASyncRequestMVS (   DB2ImplConnection conn,
        DRDACommunication comm,
        DRDAByteOrderedDataReader reader,
        DRDAByteOrderedDataWriter writer)
    {
        // The base class holds the connection, communication object, reader and writer that every
        // request and reply method here uses.
        super (conn, comm, reader, writer);
    }
    
    public void writeLogInfoRequest() throws XAException
    {              
        int dssHdrOffset;
        int paramsHdrOffset;
        try{

            // writePacketHeader returns the header's offset so that writePacketLength can fill in
            // the packet size once the body is written; writeCodePoint returns an offset the same
            // way for its own length.
            dssHdrOffset = writer.writePacketHeader (
                (short) 1,
                (short) 0,
                1 );    

            paramsHdrOffset =
                writer.writeCodePoint ( (short) 4181 );
            
            //
            // Set object space
            //
            writer.writeInt16 ( 5 );
            // The length of 5 before this counts the 2-byte length, this 2-byte code point and the
            // 1-byte value. That trailing byte is what tells the operations in this class apart: 8
            // here, 9 in requestNewUOW, 1 in prepareToCommit, 2 then 5 or 3 in commitUOW, and 4 in
            // rollBackUOW.
            writer.writeInt16 ( 4487 );
            writer.writeInt8 ( 8 );
            
            // Lengths are patched from the inside out: the code point length first, then the
            // packet length that encloses it.
            writer.writeCodePointLength ( paramsHdrOffset );
            writer.writePacketLength ( dssHdrOffset );

            // the reply carries the server's sync log
            populateServerSyncLog = true;
        }
        catch ( Exception e )
        {
            // Any exception, runtime ones included, is rethrown as an XAException built only from
            // the original message; the cause is dropped and no XA error code is set.
            XAException xae =
                new XAException ( e.getMessage() );
            throw xae;
        }
        
    }
    
    /**
     * Writes a single packet with value 9, followed by the connection token, a 6146 byte of 1 and
     * the formatted xid, all inside one 4181 code point.
     */
    public void requestNewUOW (byte[] cntkn, DB2Xid xid) throws XAException
    {
        int dssHdrOffset;
        int paramsHdrOffset;

        try{
            dssHdrOffset = writer.writePacketHeader (
                (short) 1,
                (short) 5,
                1 );          

            paramsHdrOffset =
                writer.writeCodePoint ( (short) 4181 );
            
            //
            // Set object space
            //
            writer.writeInt16 ( 5 );
            writer.writeInt16 ( 4487 );
            writer.writeInt8 ( 9 );

            // 29 is 4 header bytes plus 25, so cntkn must be exactly 25 bytes long; the length is
            // fixed and is not taken from the array.
            writer.writeInt16 ( 29 );
            writer.writeInt16 ( 4522 );
            writer.writeBytes ( cntkn );
            
            //
            // Write the xa_open context
            //
            writer.writeInt16 ( 5 );
            writer.writeInt16 ( 6146 );
            writer.writeInt8 ( 1 );
            
            //
            // Write the xid
            //
            writer.writeInt16 ( xid.formattedLen+4 );
            // The length written just before this is formattedLen plus the 4 header bytes; a
            // 40-byte formatted xid, for example, gives 44.
            writer.writeInt16 ( 6145 );
            writer.writeBytes ( xid.formatted );            
            
            writer.writeCodePointLength ( paramsHdrOffset );
            writer.writePacketLength ( dssHdrOffset );
            
        }
        catch ( Exception e )
        {
            XAException xae =
                new XAException ( e.getMessage() );
            throw xae;
        }
    }
    
    /**
     * Writes a value-1 command packet and then a second DSS (first header argument 3) whose 4207
     * code point wraps the log. Only UtilException is converted here, so a null log surfaces as a
     * NullPointerException.
     */
    public void prepareToCommit ( DRDASyncLog log ) throws XAException
    {              
        int dssHdrOffset;
        int paramsHdrOffset;
        try{

            dssHdrOffset = writer.writePacketHeader (
                (short) 1,
                (short) 80,
                1 );    

            paramsHdrOffset =
                writer.writeCodePoint ( (short) 4181 );
            
            //
            // Set object space
            //
            writer.writeInt16 ( 5 );
            writer.writeInt16 ( 4487 );
            writer.writeInt8 ( 1 );
            
            
            writer.writeCodePointLength ( paramsHdrOffset );
            writer.writePacketLength ( dssHdrOffset );

            //
            // Write the sync log
            //
            
            dssHdrOffset = writer.writePacketHeader (
                (short) 3,
                (short) 0,
                1 );
            
            paramsHdrOffset = writer.writeCodePoint ( (short) 4207 );
            // writeSyncLog writes member code points inside the 4207 group, so the group length
            // can only be patched after all of them are written.
            writeSyncLog ( log );
            
            writer.writeCodePointLength ( paramsHdrOffset );
            writer.writePacketLength ( dssHdrOffset );
        }
        catch ( UtilException e )
        {
            XAException sqlex =
                new XAException ( e.getMessage() );
            throw sqlex;
        }
        
    }
    
    /**
     * Only UtilException from the writer is turned into an XAException; the request is built but
     * not sent.
     */
    public void commitUOW (boolean multiPhase) throws XAException
    {
        int dssHdrOffset;
        int paramsHdrOffset;
        try{
            // With multiPhase the request chains two packets, value 2 and then value 5, and the
            // second header takes 2 as its third argument; otherwise a single packet with value 3
            // is written.
            if (multiPhase)
            {
                // Send the commit
                dssHdrOffset = writer.writePacketHeader (
                    (short) 1,
                    (short) 80,
                    1 );    

                paramsHdrOffset =
                    writer.writeCodePoint ( (short) 4181 );
                
                //
                // Set object space
                //
                writer.writeInt16 ( 5 );
                writer.writeInt16 ( 4487 );
                writer.writeInt8 ( 2 );

                writer.writeCodePointLength ( paramsHdrOffset );
                writer.writePacketLength ( dssHdrOffset );
                
                //send the complete UOW
                dssHdrOffset = writer.writePacketHeader (
                    (short) 1,
                    (short) 0,
                    2 );    

                paramsHdrOffset =
                    writer.writeCodePoint ( (short) 4181 );
                
                //
                // Set object space
                //
                writer.writeInt16 ( 5 );
                writer.writeInt16 ( 4487 );
                writer.writeInt8 ( 5 );

                writer.writeCodePointLength ( paramsHdrOffset );
                writer.writePacketLength ( dssHdrOffset );
            }
            else{
                
                dssHdrOffset = writer.writePacketHeader (
                    (short) 1,
                    (short) 0,
                    1 );    

                paramsHdrOffset =
                    writer.writeCodePoint ( (short) 4181 );
                
                //
                // Set object space
                //
                writer.writeInt16 ( 5 );
                writer.writeInt16 ( 4487 );
                writer.writeInt8 ( 3 );

                writer.writeCodePointLength ( paramsHdrOffset );
                writer.writePacketLength ( dssHdrOffset );
            }
        }
        catch ( UtilException e )
        {
            XAException sqlex =
                new XAException ( e.getMessage() );
            throw sqlex;
        }
    }
    
    /**
     * Uses the same single-packet layout as the one-phase commit, but with 5 as the header's
     * second argument and a value of 4.
     */
    public void rollBackUOW() throws XAException
    {
        int dssHdrOffset;
        int paramsHdrOffset;
        try{
            // Send the rollback
            dssHdrOffset = writer.writePacketHeader (
                (short) 1,
                (short) 5,
                1 );    

            paramsHdrOffset =
                writer.writeCodePoint ( (short) 4181 );
            
            //
            // Set object space
            //
            writer.writeInt16 ( 5 );
            writer.writeInt16 ( 4487 );
            writer.writeInt8 ( 4 );
    
            writer.writeCodePointLength ( paramsHdrOffset );
            writer.writePacketLength ( dssHdrOffset );
            
        }
        catch ( UtilException e )
        {
            XAException sqlex =
                new XAException ( e.getMessage() );
            throw sqlex;
        }
    }
    
    /**
     * Always throws, so recovery cannot go through this class.
     */
    public void recover() throws XAException
    {
        throw new XAException ( "Recover not yet supported" );
    }
    
	/**
	 * Returns true for each code point handled here and hands every other code point to
	 * DRDARequest. Reader failures are mapped through comm.exceptions.
	 */
	public boolean processCodePoint (
		int length,
		int codePoint,
		BaseWarnings warnings ) throws SQLException
	{
        try {
            switch ( codePoint )
            {
                case 4207:
                    // The members of the 4207 group follow as separate code points. So when
                    // populating, this case only creates a fresh log and reads nothing; when not
                    // populating, it skips the whole group length.
                    if ( populateServerSyncLog )
                    {
                        serverSyncLog = new DRDASyncLog( implConn );
                    }
                    else{
                        reader.readAndDiscardBytes( length );
                    }
                    return true;
                case 4208:
                    if ( populateServerSyncLog )
                    {
                        byte[] buff = new byte[length];
                        reader.readBytes( buff, 0, length );
                        // Relies on 4207 having arrived earlier in the same reply, because
                        // serverSyncLog is created only there.
                        serverSyncLog.CNNTKN = buff;
                    }
                    else{
                        reader.readAndDiscardBytes( length );
                    }
                    return true;
                case 4485:
                {
                    if ( populateServerSyncLog )
                    {
                        byte[] buff = new byte[length];
                        reader.readBytes( buff, 0, length );
                        serverSyncLog.LOGTSTMP = buff;
                    }
                    else{
                        reader.readAndDiscardBytes( length );
                    }
                    return true;
                }    
                case 4484:
                {
                    if ( populateServerSyncLog )
                    {
                        byte[] buff = new byte[length];
                        reader.readBytes( buff, 0, length );
                        serverSyncLog.LOGNAME = buff;
                    }
                    else{
                        reader.readAndDiscardBytes( length );
                    }
                    return true;
                }
                case 8464:
                {
                    if ( populateServerSyncLog )
                    {
                        // RDBNAM and TCPHOST are read as strings; the other members are kept as
                        // raw byte arrays of the received length.
                        serverSyncLog.RDBNAM = reader.readString( length );
                    }
                    else{
                        reader.readAndDiscardBytes( length );
                    }
                    return true;
                }
                case 4584:
                {
                    if ( populateServerSyncLog )
                    {
                        byte[] buff = new byte[length];
                        reader.readBytes( buff, 0, length );
                        serverSyncLog.IPADDR = buff;
                    }
                    else{
                        reader.readAndDiscardBytes( length );
                    }
                    return true;
                }    
                case 4573:
                {
                    if ( populateServerSyncLog )
                    {
                        serverSyncLog.TCPHOST = reader.readString( length );
                    }
                    else{
                        reader.readAndDiscardBytes( length );
                    }
                    return true;
                }
                // Accepted without reading any bytes.
                case 4680:
                    return true;
    			
                default:
                    return super.processCodePoint ( length, codePoint, warnings );
            }
        }
        catch (UtilException e) {
            // Reader errors become SQLExceptions through the communication object's mapper, unlike
            // the request methods, which throw XAException.
            throw comm.exceptions.getException(e);
        }
	}
    
	/**
	 * Writes the members in the same code points that processCodePoint reads, so a log read from
	 * the server can be sent back unchanged.
	 */
	public void writeSyncLog ( DRDASyncLog log ) throws UtilException
	{
        // Write the RDBNAM
        writer.writeInt16 ( 22 );
        // Each fixed length includes the 4 header bytes, so RDBNAM, LOGNAME and LOGTSTMP must come
        // to 18 bytes, CNNTKN to 4 and IPADDR to 6; these lengths are not computed from the
        // values.
        writer.writeInt16 ( 8464 );
        writer.writeString ( log.RDBNAM );
        
        //write the logname
        writer.writeInt16 ( 22 );
        writer.writeInt16 ( 4484 );
        writer.writeBytes ( log.LOGNAME );
        
        // Write the log timestamp
        writer.writeInt16 ( 22 );
        writer.writeInt16 ( 4485 );        
        writer.writeBytes ( log.LOGTSTMP );
        
        //write the connection token
        writer.writeInt16 ( 8 );
        writer.writeInt16 ( 4208 );
        writer.writeBytes ( log.CNNTKN );
        
        //write the ip address
        writer.writeInt16 ( 10 );
        writer.writeInt16 ( 4584 );
        writer.writeBytes ( log.IPADDR );
        
        //write the tcp host
        int codePointOffset = writer.writeCodePoint ( (short) 4573 );
        writer.writeString ( log.TCPHOST );
        
        writer.writeCodePointLength ( codePointOffset );        
	}
}
