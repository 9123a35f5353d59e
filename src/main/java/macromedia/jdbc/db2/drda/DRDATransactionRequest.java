package macromedia.jdbc.db2.drda;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.util.UtilException;

//-------------------------- DRDATransactionRequest -------------------------------
//
// DRDATransactionRequest represents a DRDA request to control transactions,
// such as commit and rollback 
// 
//
//-----------------------------------------------------------------------------------

public class DRDATransactionRequest extends DRDARequest
{
    private static String footprint = "$Revision:   3.8.1.0  $";

    //-------------------------- constructors ---------------------------
    
    public DRDATransactionRequest (DB2ImplConnection conn, DRDACommunication comm,
        DRDAByteOrderedDataReader reader, DRDAByteOrderedDataWriter writer)
    {
        super (conn, comm, reader, writer);
    }


    //------------------------- new methods -----------------------------
    
  	//
    // Function: Request commitment or rollback.
    // 
    // Usage hints: Flows a commit or rollback command to the server and reads
    //				the reply. 
    //
	public void submitRequest (int syncType)
		throws SQLException
	{
		try {
			
			// Flow a commit or rollback request
			
			// This releases the current receive buffer
			reader.empty();
			
			// Write the appropriate command code point.
            int requestHdrOffset =
                writer.writePacketHeader ((short) 1,
                    (short) 0, 1);
			int codePointHdrOffset = 0;
			if (syncType == 1)
			{
				codePointHdrOffset = writer.writeCodePoint ((short) 8206);
			}
			else
			{
				codePointHdrOffset = writer.writeCodePoint ((short) 8207);
			}
			writer.writeCodePointLength (codePointHdrOffset);
			writer.writePacketLength (requestHdrOffset);
			
			// Send the request to the server.
			writer.send ();

            // Read the server reply.
            reader.receive ();
        }
        catch (Exception e)
        {
            try { writer.empty (); } catch (UtilException eq) {}
            if (e instanceof UtilException)
            {
                throw comm.exceptions.getException ((UtilException) e);
            }
            throw (SQLException) e;
        }
    }

	public void commitXA ()
		throws SQLException
	{
		try {
			
			// Flow a commit request
			
			// Write the command to commit the trans and associate the flags with it
			int requestHdrOffset =
				writer.writePacketHeader ((short) 1,
										  (short) 0,
										  1);
			int codePointHdrOffset = writer.writeCodePoint ((short) 4181);

			// Write the command
			writer.writeInt16 (5);
			writer.writeInt16 (4487);
			writer.writeInt8 (3);
			
			writer.writeInt16 (8);
			writer.writeInt16 (6145);
			writer.writeInt32 (-1);
			
			writer.writeInt16 (8);
			writer.writeInt16 (6403);
			writer.writeInt32 (268435456);
			
			writer.writeCodePointLength (codePointHdrOffset);
			writer.writePacketLength (requestHdrOffset);

		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException (e);
		}
	}
	
	public void rollBackXA ()
		throws SQLException
	{
		try {
			
			// Flow a rollback request
			
			// Write the command to rollback the trans and associate the flags with it
			int requestHdrOffset = writer.writePacketHeader ((short) 1,
				(short) 0,
				1);
			int codePointHdrOffset = writer.writeCodePoint ((short) 4181);

			// Write command to rollback
			writer.writeInt16 (5);
			writer.writeInt16 (4487);
			writer.writeInt8 (4);
			
			writer.writeInt16 (8);
			writer.writeInt16 (6145);
			writer.writeInt32 (-1);
			
			writer.writeInt16 (8);
			writer.writeInt16 (6403);
			writer.writeInt32 (268435456);
			
			writer.writeCodePointLength (codePointHdrOffset);
			writer.writePacketLength (requestHdrOffset);
			
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException (e);
		}
	}
	
    //------------------code points that need special handling--------------------

	public boolean processCodePoint (
		int length,
		int codePoint,
		BaseWarnings warnings ) throws SQLException
	{
        try {
            switch (codePoint)
            {
                // Nothing to do for this code point
                case ENDUOWRM:
                    return true;
					
				case 8469:
					implConn.endUnitOfWork (reader.getByte ());
					return true;
					
				default:
					return super.processCodePoint ( length, codePoint, warnings );
			}
		}
		catch (UtilException e) {
			throw comm.exceptions.getException ( e );
		}
	}
}
