/*
 * Runs a statement through a server-side procedure whose name is S followed by a shared counter
 * that starts at 1000. prepare sends a create proc message wrapping the SQL, execute calls that
 * procedure with the parameters' formats and data, and close sends a message naming it. Each
 * writes one token, 98 with a 4-byte length when comm.supportsWideTables or -25 with a 2-byte
 * length, then an operation byte (1, 2 or 4), a status byte, the name and a length-prefixed body.
 * The message is written and sent while holding comm.cancelInfo, and reader.receive runs after
 * that lock is released.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;
import macromedia.util.UtilVectorUnsynced;

/**
 * A TDS request that runs its statement through a server procedure named "S" plus a number.
 */
public class SybaseTDSPreparedRequest extends SybaseTDSRequest
{
    private static String footprint = "$Revision:   3.7.2.0  $";

    /** This request's sql. */
    String sql;

    /** InstanceID generator. */
    static int statementIDGenerator = 1000;

    /** Name of the procedure created for this statement. */
    String stmtProcName = "S" + String.valueOf(statementIDGenerator++);

    /** Parameters descriptions. */
    public UtilVectorUnsynced paramDescriptions;

    /**
     * SybaseTDSPreparedRequest constructor.
     */
    public SybaseTDSPreparedRequest(SybaseTDSCommunication comm,
                                    UtilByteOrderedDataReader reader,
                                    UtilByteOrderedDataWriter writer, String sql)
    {
        super(comm, reader, writer, 15 );
        this.sql = sql;
    }

    /** Remove this proc execution resources. */
    public void close(BaseWarnings warnings) throws SQLException
    {
        try
        {
            clearReplyChannel();
            exception = null;

            synchronized (comm.cancelInfo)
            {
                super.submitRequest();

                comm.setMessageType(messageType);

                // netLength counts the bytes after the length field: operation, status and
                // name-length bytes, the name, and a 2-byte body length. With the name S1000 that
                // is 1+1+1+5+2 = 10, or 12 in the wide form, where the body length takes 4 bytes.
                int netLength = 4 + stmtProcName.length() + 1;
                int nullcount_bitmap = 0;

                if (comm.supportsWideTables) {
                    writer.writeInt8(98);
                    netLength += 2;
                    writer.writeInt32(netLength);
                } else {
                    writer.writeInt8(-25);
                    writer.writeInt16(netLength);
                }
                writer.writeInt8(4);
                writer.writeInt8(nullcount_bitmap);
                writer.writeStringWithLength8(stmtProcName);
                if (comm.supportsWideTables)
                    writer.writeInt32(0);
                else
                    writer.writeInt16(0);

                writer.send();
            }

            // close only receives the reply; unlike prepare, it does not call processReply.
            reader.receive();
        }
        catch(UtilException e)
        {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Prepare this request: creates the procedure for this statement and processes the reply.
     */
    public void prepare(BaseWarnings warnings) throws SQLException
    {
        try
        {
            clearReplyChannel();

            synchronized (comm.cancelInfo)
            {
                super.submitRequest();
                comm.setMessageType(messageType);

                // Send the SQL statement to the server
                String cmdSql = "create proc "+stmtProcName+" as "+sql;
                int[] outlen = new int[1]; // receives the length of the encoded SQL
                // The SQL is encoded with the writer's current transliterator, and outlen[0]
                // rather than the array's size gives the byte count used both in netLength and in
                // the write.
                byte[] sqlArray = writer.getTransliterator().encode(cmdSql, outlen);
                int sqlLength = outlen[0];
                // Here the body is the SQL itself: operation, status and name-length bytes, the
                // name, a 2-byte SQL length and the SQL bytes; the wide form adds 2 for a 4-byte
                // SQL length.
                int netLength = 5 + stmtProcName.length() + sqlLength;

                if (comm.supportsWideTables) {
                    writer.writeInt8(98);
                    netLength += 2;
                    writer.writeInt32(netLength);
                } else {
                    writer.writeInt8(-25);
                    writer.writeInt16(netLength);
                }
                writer.writeInt8(1);
                writer.writeInt8(0);
                writer.writeStringWithLength8(stmtProcName);
                if (comm.supportsWideTables) {
                    writer.writeInt32(sqlLength);
                    writer.writeBytes(sqlArray, 0, sqlLength);
                } else {
                    writer.writeInt16(sqlLength);
                    writer.writeBytes(sqlArray, 0, sqlLength);
                }

                writer.send();
            }

            reader.receive();

            processReply(warnings);
        }
        catch(UtilException e)
        {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Execute this statement. Will execute the associate stored proc.
     */
    public void execute(BaseWarnings warnings) throws SQLException
    {
        try
        {
            clearReplyChannel();
            exception = null;

            synchronized (comm.cancelInfo)
            {
                super.submitRequest();
                comm.setMessageType(messageType);

                int netLength = 4 + stmtProcName.length() + 1;
                // The status byte is 1 when the statement has parameters; their formats and data
                // follow the empty body and are not counted in netLength.
                int nullcount_bitmap = (hasParameters()?1:0);

                if (comm.supportsWideTables) {
                    writer.writeInt8(98);
                    netLength += 2;
                    writer.writeInt32(netLength);
                } else {
                    writer.writeInt8(-25);
                    writer.writeInt16(netLength);
                }
                writer.writeInt8(2);
                writer.writeInt8(nullcount_bitmap);
                writer.writeStringWithLength8(stmtProcName);
                if (comm.supportsWideTables)
                    writer.writeInt32(0);
                else
                    writer.writeInt16(0);

                if (hasParameters())
                {
                    writeParamFormats();
                    writeParamData();
                }

                writer.send();
            }

            reader.receive();
        }
        catch(UtilException e)
        {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Process reply tokens
     */
    public boolean processReplyToken(byte token, BaseWarnings warnings) throws SQLException
    {
        try
        {
            // Tokens -25 and 98 are read in the same layout this class writes: a 2- or 4-byte
            // length, operation and status bytes, then the name, all discarded.
            switch (token)
            {
                case -25 :
                case 98 :
                    // skip the token length, type, status and statement id
                    if (token == -25)
                        reader.readInt16();
                    else
                        reader.readInt32();
                    reader.readInt8();
                    reader.readInt8();
                    byte idLength = reader.readInt8();
                    reader.readString(idLength);
                    break;
                // Tokens -20 and 32 carry parameter descriptions: after a 2- or 4-byte length, a
                // 2-byte count is followed by that many entries, each read by readMetaData with
                // the token; the new vector replaces any earlier one.
                case -20 :
                case 32 :
                    if (token == -20)
                        reader.readInt16();
                    else
                        reader.readInt32();
                    int parmCount = reader.readInt16();
                    paramDescriptions = new UtilVectorUnsynced(parmCount);
                    for (int i = 0; i < parmCount; i++)
                        paramDescriptions.addElement(readMetaData(token));
                    break;
                default :
                    // Every other token goes to the base class; the tokens handled above return
                    // true.
                    return super.processReplyToken(token, warnings);
            }

        }
        catch(UtilException e)
        {
            throw comm.exceptions.getException(e);
        }
        return true;
    }
}
