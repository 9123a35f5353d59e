/*
 * Builds requests and reads replies as NS DATA packets (type 6) through the connection's shared
 * reader and writer, so a request sent through one object may be read through another.
 * A message is one or more DATA packets; each starts with two data-flag bytes, 0x0020 on every
 * packet but the last. A request is TTC messages in a row: the TTC code (1 byte), for a function
 * call (code 3) the function code (1 byte), then the message body; there is no sequence number.
 * MARKER packets (type 12) carry 01 00 k, k = 1 break, 2 reset; a break is written straight to
 * the socket, because it is sent while another thread waits for a reply. A marker received in
 * place of a reply is answered with a reset; the data reply that follows the server's reset is
 * then read. Code 19 asks the server to go on; it is sent alone.
 */
package macromedia.jdbc.oracle.net8;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import macromedia.util.UtilException;

public class OracleNet8NSPTDAPacket {

    private OracleNet8Communication comm;
    public OracleDataProvider reader;
    public OracleDataConsumer writer;

    private static final byte[] BREAK_MARKER = { 0, 11, 0, 0, 12, 0, 0, 0, 1, 0, 1 };

    public OracleNet8NSPTDAPacket(OracleNet8Communication comm) {
        this.comm = comm;
        reader = comm.getReader();
        writer = comm.getWriter();
    }

    public OracleNet8NSPTDAPacket(OracleNet8Communication comm, boolean buffered) {
        this(comm);
    }

    /** Starts a request; the reply to a cancel still pending is read first. */
    private void startRequest() throws UtilException, SQLException {
        if (!comm.requestStarted) {
            if (comm.connection.cancelPending)
                comm.connection.socketActivityPostCancel();
            writer.setNSPTPacketType(6);
            writer.writeZeros(2);
            comm.requestStarted = true;
        }
    }

    public void appendTTISubPacket(TTIDataPacket packet) throws SQLException {
        try {
            startRequest();
            writer.writeByte((byte) packet.TTCCode);
            if (packet instanceof TTIFUNDataPacket) {
                writer.writeByte((byte) ((TTIFUNDataPacket) packet).FUNCode);
            }
            packet.streamOut(writer);
        } catch (UtilException e) {
            dropRequest();
            throw comm.exceptions.getException(e);
        }
    }

    /** Drops the request being built; a break tells the server to drop what of it went out. */
    private void dropRequest() throws SQLException {
        writer.signalStartOfPacket(true);
        comm.requestStarted = false;
        try {
            SendBreakMarkerPacket();
        } catch (UtilException e) {
            throw comm.exceptions.getException(e, "08S01");
        }
        receiveReply();
    }

    public void sendRequest() throws SQLException {
        try {
            startRequest();
            writer.send();
            comm.requestStarted = false;
        } catch (UtilException e) {
            comm.requestStarted = false;
            throw comm.exceptions.getException(e, "08S01");
        }
    }

    public void sendRequestNoReply() throws SQLException {
        sendRequest();
    }

    public void receiveReply() throws SQLException {
        try {
            reader.receive();
            if (reader.getNSPacketType() == 12) {
                CheckAndProcessMarkerPacket(writer);
                reader.receive();
            }
            if (reader.getNSPacketType() != 6) {
                throw comm.exceptions.getException(7002, "08S01");
            }
            reader.readByte();
            reader.readByte();
        } catch (UtilException e) {
            throw comm.exceptions.getException(e, "08S01");
        }
    }

    public int getNextTTCCode() throws SQLException {
        try {
            return reader.readByte();
        } catch (UtilException e) {
            throw comm.exceptions.getException(e, "08S01");
        }
    }

    public void getNextNextTTISubpacket(TTIDataPacket packet) throws SQLException {
        try {
            packet.streamIn(reader);
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    public void SendBreakMarkerPacket() throws UtilException {
        try {
            OutputStream out = comm.socket.getOutputStream();
            synchronized (comm) {
                out.write(BREAK_MARKER);
                out.flush();
            }
        } catch (IOException e) {
            throw new UtilException(1018, e.getMessage());
        }
    }

    /**
     * Answers the marker just received with a reset and reads on to the server's reset.
     */
    public void CheckAndProcessMarkerPacket(OracleDataConsumer dc) throws UtilException, SQLException {
        if (reader.getNSPacketType() != 12) {
            return;
        }
        dc.setNSPTPacketType(12);
        dc.writeByte((byte) 1);
        dc.writeByte((byte) 0);
        dc.writeByte((byte) 2);
        dc.send();
        do {
            reader.receive();
        } while (reader.getNSPacketType() != 12 || reader.m_packetBuffer[reader.m_numBytesProcessed + 2] != 2);
    }

    public void SendFOBPacket() throws SQLException {
        try {
            startRequest();
            writer.writeByte((byte) 19);
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }
}
