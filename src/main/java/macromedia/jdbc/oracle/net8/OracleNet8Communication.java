/*
 * One Net8 connection: the socket, its transliterators and the one reader and writer that every
 * packet object of the connection shares. The writer's send buffer is allocated once with 2048
 * bytes, so the packet size the server accepts can only lower the send size.
 */
package macromedia.jdbc.oracle.net8;

import java.io.IOException;
import java.net.Socket;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.util.UtilTransliterator;

public class OracleNet8Communication {

    public Socket socket;
    public UtilTransliterator transliterator;
    public UtilTransliterator transliteratorForNationalCharset;
    public BaseExceptions exceptions;
    public OracleImplConnection connection;

    private BaseWarnings warnings;
    private OracleDataProvider reader;
    private OracleDataConsumer writer;

    // true while a DATA request is being built in the shared writer
    boolean requestStarted;

    public OracleNet8Communication(Socket socket, OracleImplConnection connection, BaseExceptions exceptions,
            BaseWarnings warnings) {
        this.socket = socket;
        this.connection = connection;
        this.exceptions = exceptions;
        this.warnings = warnings;
        reader = new OracleDataProvider(this, false);
        writer = new OracleDataConsumer(this);
    }

    public OracleDataProvider getReader() {
        return reader;
    }

    public OracleDataConsumer getWriter() {
        return writer;
    }

    public void setMaxPacketSize(int size) {
        if (size > 0 && size < writer.maxSendPacketSize) {
            writer.maxSendPacketSize = size;
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            warnings.add(7001);
        }
    }
}
