/*
 * A stand-in for this project's tests: a small server on 127.0.0.1 that speaks TDS 7.1 as the
 * SQL Server driver of this project writes and reads it. It accepts LOGIN7 (checking one user and
 * password), runs each SQL batch on an embedded H2 database in MSSQLServer mode and answers with
 * COLMETADATA, ROW, DONE, ERROR, INFO and ENVCHANGE tokens. The transaction statements the driver
 * sends (SET IMPLICIT_TRANSACTIONS, BEGIN/COMMIT/ROLLBACK/SAVE TRAN with IF @@TRANCOUNT) are
 * carried out on the H2 session. RPCs run statements with parameters (sp_executesql, sp_prepexec,
 * sp_execute, sp_unprepare), server cursors (sp_cursoropen/fetch/close, sp_cursor) and procedures,
 * which are H2 functions; the ODBC catalog procedures the metadata calls (and sp_sproc_columns, with
 * which the driver describes a procedure's parameters) are answered from H2's INFORMATION_SCHEMA.
 * Each request runs in a thread of its own, so that an attention packet can cancel it. Plain: only what the driver's jobs send.
 *
 * Start: java -cp <classes>:h2.jar stubs.sqlserver.SQLServerStandIn PORT [USER PASSWORD]
 */
package stubs.sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.h2.jdbcx.JdbcDataSource;

public class SQLServerStandIn implements Runnable {

    private static final AtomicInteger databases = new AtomicInteger();
    private static final byte[] COLLATION = { 0x09, 0x04, (byte) 0xD0, 0x00, 0x34 };  // LCID 1033, sort id 52
    private static final int PACKET_SIZE = 4096;

    private static final String ODBC_TYPE = "CAST(CASE DATA_TYPE WHEN 'INTEGER' THEN 4 WHEN 'SMALLINT' THEN 5"
        + " WHEN 'TINYINT' THEN -6 WHEN 'BIGINT' THEN -5 WHEN 'NUMERIC' THEN 2 WHEN 'DECIMAL' THEN 3 WHEN 'REAL' THEN 7"
        + " WHEN 'DOUBLE PRECISION' THEN 8 WHEN 'BOOLEAN' THEN -7 WHEN 'CHARACTER' THEN 1 WHEN 'CHARACTER VARYING' THEN 12"
        + " WHEN 'CHARACTER LARGE OBJECT' THEN -1 WHEN 'BINARY' THEN -2 WHEN 'BINARY VARYING' THEN -3"
        + " WHEN 'BINARY LARGE OBJECT' THEN -4 WHEN 'TIMESTAMP' THEN 11 ELSE 1111 END AS SMALLINT)";  // ODBC 2 codes
    private static final String TYPE_NAME = "CASE DATA_TYPE WHEN 'INTEGER' THEN 'int' WHEN 'SMALLINT' THEN 'smallint'"
        + " WHEN 'TINYINT' THEN 'tinyint' WHEN 'BIGINT' THEN 'bigint' WHEN 'NUMERIC' THEN 'numeric' WHEN 'DECIMAL' THEN 'decimal'"
        + " WHEN 'REAL' THEN 'real' WHEN 'DOUBLE PRECISION' THEN 'float' WHEN 'BOOLEAN' THEN 'bit' WHEN 'CHARACTER' THEN 'char'"
        + " WHEN 'CHARACTER VARYING' THEN 'varchar' WHEN 'CHARACTER LARGE OBJECT' THEN 'text' WHEN 'BINARY' THEN 'binary'"
        + " WHEN 'BINARY VARYING' THEN 'varbinary' WHEN 'BINARY LARGE OBJECT' THEN 'image' WHEN 'TIMESTAMP' THEN 'datetime'"
        + " ELSE LOWER(DATA_TYPE) END";
    private static final String SIZES = " CAST(LEAST(COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, DATETIME_PRECISION),"
        + " 2147483647) AS INT) \"PRECISION\", CAST(LEAST(COALESCE(CHARACTER_OCTET_LENGTH, NUMERIC_PRECISION), 2147483647) AS INT) LENGTH,"
        + " CAST(NUMERIC_SCALE AS SMALLINT) SCALE";

    /**
     * The catalog procedures, answered from H2's catalog: the first ? is the database, the others the
     * procedure's arguments in turn, a name, pattern or option, null where not sent ('%' for the first when none is sent).
     * sp_tables with an empty name (sp_tables '', '%', '') lists the owners; sp_databases the session's database.
     */
    private static final Map<String, String> CATALOG = Map.ofEntries(
        Map.entry("SP_SERVER_INFO", "SELECT * FROM (VALUES (1, 'DBMS_NAME', 'Microsoft SQL Server'),"
            + " (2, 'DBMS_VER', 'Microsoft SQL Server  2000 - 8.00.194 (stand-in)')) T(ATTRIBUTE_ID, ATTRIBUTE_NAME, ATTRIBUTE_VALUE)"
            + " WHERE ? IS NOT NULL AND CAST(ATTRIBUTE_ID AS VARCHAR) LIKE ?"),
        Map.entry("SP_TABLES", "WITH A(Q, N) AS (SELECT CAST(? AS VARCHAR(128)), CAST(? AS VARCHAR)) SELECT Q TABLE_QUALIFIER,"
            + " TABLE_SCHEMA TABLE_OWNER, TABLE_NAME, CASE WHEN TABLE_SCHEMA = 'INFORMATION_SCHEMA' THEN 'SYSTEM TABLE'"
            + " WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' ELSE TABLE_TYPE END TABLE_TYPE, CAST(REMARKS AS VARCHAR(254)) REMARKS"
            + " FROM A, INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE N UNION SELECT NULL, TABLE_SCHEMA, NULL, NULL, NULL"
            + " FROM A, INFORMATION_SCHEMA.TABLES WHERE N = '' ORDER BY 4, 2, 3"),
        Map.entry("SP_COLUMNS", "SELECT CAST(? AS VARCHAR(128)) TABLE_QUALIFIER, TABLE_SCHEMA TABLE_OWNER, TABLE_NAME, COLUMN_NAME, "
            + ODBC_TYPE + " DATA_TYPE, " + TYPE_NAME + " TYPE_NAME,"
            + SIZES + ", CAST(NUMERIC_PRECISION_RADIX AS SMALLINT) RADIX, CAST(CASE IS_NULLABLE WHEN 'YES' THEN 1 ELSE 0 END AS SMALLINT) NULLABLE,"
            + " CAST(REMARKS AS VARCHAR(254)) REMARKS, COLUMN_DEFAULT COLUMN_DEF, CAST(NULL AS SMALLINT) SQL_DATA_TYPE,"
            + " CAST(NULL AS SMALLINT) SQL_DATETIME_SUB, CAST(LEAST(CHARACTER_OCTET_LENGTH, 2147483647) AS INT) CHAR_OCTET_LENGTH,"
            + " CAST(ORDINAL_POSITION AS INT) ORDINAL_POSITION, IS_NULLABLE, CAST(0 AS TINYINT) SS_DATA_TYPE"
            + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA' AND TABLE_NAME LIKE ? ORDER BY 2, 3, 17"),
        Map.entry("SP_PKEYS", "SELECT CAST(? AS VARCHAR(128)) TABLE_QUALIFIER, K.TABLE_SCHEMA TABLE_OWNER, K.TABLE_NAME, K.COLUMN_NAME,"
            + " CAST(K.ORDINAL_POSITION AS SMALLINT) KEY_SEQ, K.CONSTRAINT_NAME PK_NAME FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE K"
            + " JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS T ON T.CONSTRAINT_SCHEMA = K.CONSTRAINT_SCHEMA"
            + " AND T.CONSTRAINT_NAME = K.CONSTRAINT_NAME WHERE T.CONSTRAINT_TYPE = 'PRIMARY KEY' AND K.TABLE_NAME = ? ORDER BY 2, 3, 5"),
        Map.entry("SP_STORED_PROCEDURES", "SELECT CAST(? AS VARCHAR(128)) PROCEDURE_QUALIFIER, ROUTINE_SCHEMA PROCEDURE_OWNER,"
            + " ROUTINE_NAME || ';1' PROCEDURE_NAME, -1 NUM_INPUT_PARAMS, -1 NUM_OUTPUT_PARAMS, -1 NUM_RESULT_SETS,"
            + " CAST(REMARKS AS VARCHAR(254)) REMARKS, CAST(2 AS SMALLINT) PROCEDURE_TYPE FROM INFORMATION_SCHEMA.ROUTINES"
            + " WHERE ROUTINE_SCHEMA <> 'INFORMATION_SCHEMA' AND ROUTINE_NAME LIKE ? ORDER BY 2, 3"),
        Map.entry("SP_SPECIAL_COLUMNS", "SELECT CAST(0 AS SMALLINT) SCOPE, C.COLUMN_NAME, " + ODBC_TYPE + " DATA_TYPE, " + TYPE_NAME + " TYPE_NAME," + SIZES
            + ", CAST(1 AS SMALLINT) PSEUDO_COLUMN FROM (SELECT CAST(? AS VARCHAR(128)) DB) D, INFORMATION_SCHEMA.COLUMNS C"
            + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K ON K.TABLE_SCHEMA = C.TABLE_SCHEMA AND K.TABLE_NAME = C.TABLE_NAME"
            + " AND K.COLUMN_NAME = C.COLUMN_NAME JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS T ON T.CONSTRAINT_SCHEMA = K.CONSTRAINT_SCHEMA"
            + " AND T.CONSTRAINT_NAME = K.CONSTRAINT_NAME WHERE T.CONSTRAINT_TYPE = 'PRIMARY KEY' AND C.TABLE_NAME = ?"
            + " AND C.TABLE_SCHEMA = COALESCE(?, C.TABLE_SCHEMA) AND D.DB = COALESCE(?, D.DB) AND ? = 'R' ORDER BY K.ORDINAL_POSITION"),
        Map.entry("SP_STATISTICS", "SELECT * FROM (SELECT D.DB TABLE_QUALIFIER, I.TABLE_SCHEMA TABLE_OWNER, I.TABLE_NAME,"
            + " CAST(CASE WHEN C.IS_UNIQUE THEN 0 ELSE 1 END AS SMALLINT) NON_UNIQUE, I.TABLE_NAME INDEX_QUALIFIER, I.INDEX_NAME,"
            + " CAST(3 AS SMALLINT) TYPE, CAST(C.ORDINAL_POSITION AS SMALLINT) SEQ_IN_INDEX, C.COLUMN_NAME,"
            + " CAST(CASE C.ORDERING_SPECIFICATION WHEN 'DESC' THEN 'D' ELSE 'A' END AS CHAR(1)) COLLATION, CAST(NULL AS INT) CARDINALITY,"
            + " CAST(NULL AS INT) PAGES, CAST(NULL AS VARCHAR(128)) FILTER_CONDITION FROM (SELECT CAST(? AS VARCHAR(128)) DB) D,"
            + " INFORMATION_SCHEMA.INDEXES I JOIN INFORMATION_SCHEMA.INDEX_COLUMNS C ON C.INDEX_SCHEMA = I.INDEX_SCHEMA"
            + " AND C.INDEX_NAME = I.INDEX_NAME) S WHERE TABLE_NAME = ? AND TABLE_OWNER = COALESCE(?, TABLE_OWNER)"
            + " AND TABLE_QUALIFIER = COALESCE(?, TABLE_QUALIFIER) AND INDEX_NAME LIKE ? AND (NON_UNIQUE = 0 OR ? = 'N') ORDER BY 4, 7, 6, 8"),
        Map.entry("SP_FKEYS", "SELECT * FROM (SELECT D.DB PKTABLE_QUALIFIER, P.TABLE_SCHEMA PKTABLE_OWNER, P.TABLE_NAME PKTABLE_NAME,"
            + " P.COLUMN_NAME PKCOLUMN_NAME, D.DB FKTABLE_QUALIFIER, F.TABLE_SCHEMA FKTABLE_OWNER, F.TABLE_NAME FKTABLE_NAME,"
            + " F.COLUMN_NAME FKCOLUMN_NAME, CAST(F.ORDINAL_POSITION AS SMALLINT) KEY_SEQ,"
            + " CAST(CASE R.UPDATE_RULE WHEN 'CASCADE' THEN 0 ELSE 1 END AS SMALLINT) UPDATE_RULE,"
            + " CAST(CASE R.DELETE_RULE WHEN 'CASCADE' THEN 0 ELSE 1 END AS SMALLINT) DELETE_RULE, R.CONSTRAINT_NAME FK_NAME,"
            + " R.UNIQUE_CONSTRAINT_NAME PK_NAME, CAST(7 AS SMALLINT) DEFERRABILITY FROM (SELECT CAST(? AS VARCHAR(128)) DB) D,"
            + " INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE F"
            + " ON F.CONSTRAINT_SCHEMA = R.CONSTRAINT_SCHEMA AND F.CONSTRAINT_NAME = R.CONSTRAINT_NAME"
            + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE P ON P.CONSTRAINT_SCHEMA = R.UNIQUE_CONSTRAINT_SCHEMA"
            + " AND P.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME AND P.ORDINAL_POSITION = F.POSITION_IN_UNIQUE_CONSTRAINT) K"
            + " WHERE PKTABLE_NAME = COALESCE(?, PKTABLE_NAME) AND PKTABLE_OWNER = COALESCE(?, PKTABLE_OWNER)"
            + " AND PKTABLE_QUALIFIER = COALESCE(?, PKTABLE_QUALIFIER) AND FKTABLE_NAME = COALESCE(?, FKTABLE_NAME)"
            + " AND FKTABLE_OWNER = COALESCE(?, FKTABLE_OWNER) AND FKTABLE_QUALIFIER = COALESCE(?, FKTABLE_QUALIFIER) ORDER BY 5, 6, 7, 9"),
        Map.entry("SP_SPROC_COLUMNS", "SELECT CAST(? AS VARCHAR(128)) PROCEDURE_QUALIFIER, PROCEDURE_OWNER, PROCEDURE_NAME,"
            + " '@' || PARAMETER_NAME COLUMN_NAME, CAST(CASE WHEN ORDINAL_POSITION = 0 THEN 5 WHEN PARAMETER_MODE = 'IN' THEN 1"
            + " ELSE 2 END AS SMALLINT) COLUMN_TYPE, " + ODBC_TYPE + " DATA_TYPE, " + TYPE_NAME + " TYPE_NAME," + SIZES + ", CAST(NUMERIC_PRECISION_RADIX AS SMALLINT) RADIX"
            + ", CAST(1 AS SMALLINT) NULLABLE, CAST(NULL AS VARCHAR(254)) REMARKS"
            + " FROM (SELECT R.ROUTINE_SCHEMA PROCEDURE_OWNER, R.ROUTINE_NAME || ';1' PROCEDURE_NAME, P.* FROM INFORMATION_SCHEMA.ROUTINES R"
            + " JOIN (SELECT SPECIFIC_SCHEMA, SPECIFIC_NAME, ORDINAL_POSITION, PARAMETER_NAME, PARAMETER_MODE, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH,"
            + " CHARACTER_OCTET_LENGTH, NUMERIC_PRECISION, NUMERIC_PRECISION_RADIX, NUMERIC_SCALE, DATETIME_PRECISION FROM INFORMATION_SCHEMA.PARAMETERS"
            + " UNION ALL SELECT SPECIFIC_SCHEMA, SPECIFIC_NAME, 0, 'RETURN_VALUE', 'OUT', 'INTEGER', NULL, NULL, NULL, NULL, NULL, NULL"
            + " FROM INFORMATION_SCHEMA.ROUTINES) P ON P.SPECIFIC_SCHEMA = R.SPECIFIC_SCHEMA AND P.SPECIFIC_NAME = R.SPECIFIC_NAME"
            + " WHERE R.ROUTINE_NAME LIKE UPPER(?)) T ORDER BY 2, 3, ORDINAL_POSITION"),
        Map.entry("SP_COLUMN_PRIVILEGES", "SELECT CAST(? AS VARCHAR(128)) TABLE_QUALIFIER, TABLE_SCHEMA TABLE_OWNER, TABLE_NAME, COLUMN_NAME,"
            + " GRANTOR, GRANTEE, PRIVILEGE_TYPE PRIVILEGE, IS_GRANTABLE FROM INFORMATION_SCHEMA.COLUMN_PRIVILEGES"
            + " WHERE TABLE_NAME = ? ORDER BY 2, 3, 4, 7"),
        Map.entry("SP_TABLE_PRIVILEGES", "SELECT CAST(? AS VARCHAR(128)) TABLE_QUALIFIER, TABLE_SCHEMA TABLE_OWNER, TABLE_NAME,"
            + " GRANTOR, GRANTEE, PRIVILEGE_TYPE PRIVILEGE, IS_GRANTABLE FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES"
            + " WHERE TABLE_NAME LIKE ? ORDER BY 2, 3, 6"),
        Map.entry("SP_DATABASES", "SELECT CAST(? AS VARCHAR(128)) DATABASE_NAME, CAST(NULL AS INT) DATABASE_SIZE,"
            + " CAST(NULL AS VARCHAR(254)) REMARKS WHERE ? IS NOT NULL"));

    private final ServerSocket listener;
    private final String user;
    private final String password;
    private final String h2Url;

    public SQLServerStandIn(int port, String user, String password) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.user = user;
        this.password = password;
        h2Url = "jdbc:h2:mem:sqlserver" + databases.incrementAndGet() + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    }

    /** Starts a stand-in on a free port (0) or the given one, in a daemon thread. */
    public static SQLServerStandIn start(int port, String user, String password) throws IOException {
        SQLServerStandIn server = new SQLServerStandIn(port, user, password);
        Thread thread = new Thread(server, "sqlserver-standin");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public void close() throws IOException {
        listener.close();
    }

    public void run() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Thread session = new Thread(() -> new Session(socket).run(), "sqlserver-standin-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        SQLServerStandIn server = new SQLServerStandIn(Integer.parseInt(args[0]),
            args.length > 1 ? args[1] : "sa", args.length > 2 ? args[2] : "");
        System.out.println("SQL Server stand-in on 127.0.0.1:" + server.getPort());
        server.run();
    }

    /** The H2 XA connection of each branch, by its packed xid; made when the branch is first named. */
    private final Map<String, Branch> branches = new ConcurrentHashMap<>();

    static final class Branch {
        XAConnection xa;
        Connection connection;
        Xid xid;
    }

    private JdbcDataSource xaSource() {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL(h2Url);
        ds.setUser("sa");
        return ds;
    }

    private Branch branch(byte[] packed) throws SQLException {
        String key = new String(packed, StandardCharsets.ISO_8859_1);
        Branch branch = branches.get(key);
        if (branch == null) {
            branch = new Branch();
            branch.xa = xaSource().getXAConnection();
            branch.connection = branch.xa.getConnection();
            branch.xid = xid(packed);
            branches.put(key, branch);
        }
        return branch;
    }

    /** The driver's packed xid: format id (4 bytes, little-endian), gtrid length, bqual length, gtrid, bqual. */
    static Xid xid(byte[] b) {
        ByteBuffer in = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        int formatId = in.getInt();
        byte[] gtrid = new byte[in.get()];
        byte[] bqual = new byte[in.get()];
        in.get(gtrid).get(bqual);
        return new Xid() {
            public int getFormatId() { return formatId; }
            public byte[] getGlobalTransactionId() { return gtrid; }
            public byte[] getBranchQualifier() { return bqual; }
        };
    }

    static byte[] packed(Xid x) {
        byte[] gtrid = x.getGlobalTransactionId();
        byte[] bqual = x.getBranchQualifier();
        return ByteBuffer.allocate(6 + gtrid.length + bqual.length).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(x.getFormatId()).put((byte) gtrid.length).put((byte) bqual.length).put(gtrid).put(bqual).array();
    }

    /** Little-endian token writer. */
    static final class Reply {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Reply b(int v) { out.write(v); return this; }
        Reply s(int v) { return b(v).b(v >> 8); }
        Reply i(int v) { return s(v).s(v >> 16); }
        Reply l(long v) { return i((int) v).i((int) (v >> 32)); }
        Reply bytes(byte[] v) { out.write(v, 0, v.length); return this; }
        Reply ucs2(String v) { return bytes(v.getBytes(StandardCharsets.UTF_16LE)); }
        Reply bVarchar(String v) { return b(v.length()).ucs2(v); }
        Reply usVarchar(String v) { return s(v.length()).ucs2(v); }

        Reply done(int token, int status, long count) {
            return b(token).s(status).s(0).i((int) count);
        }

        Reply message(int token, int number, int severity, String text) {
            // Every message here carries state 1, the server name standin, an empty procedure name
            // and line number 1, whereas SQL Server fills in its own server name, the procedure
            // and the line where the message arose.
            Reply body = new Reply().i(number).b(1).b(severity).usVarchar(text).bVarchar("standin").bVarchar("").s(1);
            return b(token).s(body.out.size()).bytes(body.out.toByteArray());
        }

        Reply envChange(int type, String newValue, String oldValue) {
            Reply body = new Reply().b(type).bVarchar(newValue).bVarchar(oldValue);
            return b(0xE3).s(body.out.size()).bytes(body.out.toByteArray());
        }
    }

    interface Work {
        Reply run();
    }

    /** A parameter of an RPC: its TYPE_INFO, whether it is OUTPUT, and its value. */
    static final class Param {
        int type;
        int maxLength;
        int precision;
        int scale;
        byte[] collation;
        String name;
        boolean output;
        Object value;
    }

    /** A server cursor: its query, which a static cursor keeps open and the others run again at each fetch. */
    static final class Cursor {
        String sql;
        List<Object> values = new ArrayList<>();
        ResultSet rows;
        int position;
        int scroll;
    }

    final class Session {
        private final Socket socket;
        private DataInputStream in;
        private OutputStream out;
        private Connection h2;
        private boolean implicitTransactions;
        private int tranCount;
        private int rowCount;
        private final Map<String, Savepoint> savepoints = new HashMap<>();
        private int doneToken = 0xFD;
        private String database;
        private Thread worker;
        private boolean busy;
        private boolean attention;
        private volatile Statement running;
        private int handles;
        private final Map<Integer, String> prepared = new HashMap<>();
        private final Map<Integer, Cursor> cursors = new HashMap<>();

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                in = new DataInputStream(s.getInputStream());
                out = s.getOutputStream();
                while (true) {
                    int[] type = new int[1];
                    byte[] message = readMessage(type);
                    if (message == null)
                        return;
                    if (type[0] == 0x10) {
                        if (!login(message))
                            return;
                    } else if (type[0] == 0x01) {
                        work(() -> batch(new String(message, StandardCharsets.UTF_16LE)));
                    } else if (type[0] == 0x03) {
                        work(() -> rpc(message));
                    } else if (type[0] == 0x06) {
                        attention();
                    } else if (type[0] == 0x0E) {
                        work(() -> dtc(message));
                    } else {
                        // Other request types, bulk load among them, get error 50000 here, where
                        // SQL Server carries them out.
                        send(new Reply().message(0xAA, 50000, 16, "Request type " + type[0] + " is not supported.")
                            .done(0xFD, 0x02, 0));
                    }
                }
            } catch (IOException | SQLException | InterruptedException e) {
                // the client went away
            } finally {
                try {
                    if (h2 != null)
                        h2.close();
                } catch (SQLException e) {
                }
            }
        }

        private byte[] readMessage(int[] type) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            byte[] header = new byte[8];
            while (true) {
                try {
                    in.readFully(header);
                } catch (IOException e) {
                    return null;
                }
                type[0] = header[0] & 0xff;
                byte[] body = new byte[(((header[2] & 0xff) << 8) | (header[3] & 0xff)) - 8];
                in.readFully(body);
                message.write(body, 0, body.length);
                if ((header[1] & 0x01) != 0)
                    return message.toByteArray();
            }
        }

        private void send(Reply reply) throws IOException {
            byte[] data = reply.out.toByteArray();
            int pos = 0;
            int packetId = 1;
            do {
                int n = Math.min(PACKET_SIZE - 8, data.length - pos);
                boolean last = pos + n == data.length;
                // The SPID bytes and the window byte of each header are always 0 here, while SQL
                // Server writes the session's process id into the SPID.
                out.write(new byte[] { 0x04, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0,
                    (byte) packetId++, 0 });
                out.write(data, pos, n);
                pos += n;
            } while (pos < data.length);
            out.flush();
        }

        private String loginString(byte[] m, int pairOffset, boolean password) {
            int offset = (m[pairOffset] & 0xff) | ((m[pairOffset + 1] & 0xff) << 8);
            int chars = (m[pairOffset + 2] & 0xff) | ((m[pairOffset + 3] & 0xff) << 8);
            byte[] b = new byte[chars * 2];
            for (int i = 0; i < b.length; i++) {
                int v = m[offset + i] & 0xff;
                if (password) {
                    v ^= 0xA5;
                    v = ((v & 0x0F) << 4) | ((v & 0xF0) >> 4);
                }
                b[i] = (byte) v;
            }
            return new String(b, StandardCharsets.UTF_16LE);
        }

        private boolean login(byte[] m) throws IOException, SQLException {
            String loginUser = loginString(m, 40, false);
            String loginPassword = loginString(m, 44, true);
            String database = loginString(m, 68, false);
            // Only user and password are checked; the TDS version, the packet size the client asks
            // for and the other LOGIN7 fields are not read, so the reply always reports 4096 as
            // the packet size, while SQL Server agrees on the size the client requests.
            if (!loginUser.equals(user) || !loginPassword.equals(password)) {
                send(new Reply().message(0xAA, 18456, 14, "Login failed for user '" + loginUser + "'.")
                    .done(0xFD, 0x02, 0));
                return false;
            }
            h2 = DriverManager.getConnection(h2Url, "sa", "");
            // Any database name is accepted and only changes what is reported; all SQL still runs
            // in the one H2 database, whereas SQL Server refuses a login to a database that does
            // not exist.
            if (database.isEmpty())
                database = "master";
            this.database = database;
            Reply reply = new Reply().envChange(1, database, "master")
                .message(0xAB, 5701, 0, "Changed database context to '" + database + "'.");
            Reply collation = new Reply().b(7).b(5).bytes(COLLATION).b(0);
            reply.b(0xE3).s(collation.out.size()).bytes(collation.out.toByteArray());
            reply.envChange(4, String.valueOf(PACKET_SIZE), String.valueOf(PACKET_SIZE));
            Reply ack = new Reply().b(1).b(0x07).b(0x01).b(0).b(0).bVarchar("SQL Server Stand-in")
                .b(8).b(0).b(0).b(194);
            reply.b(0xAD).s(ack.out.size()).bytes(ack.out.toByteArray());
            send(reply.done(0xFD, 0, 0));
            return true;
        }

        //------------------------------------------------------------ SQL batches

        private Reply batch(String sql) {
            Reply reply = new Reply();
            List<String> statements = split(sql);
            for (String statement : statements) {
                try {
                    execute(statement.trim(), null, reply);
                } catch (SQLException e) {
                    error(e, reply);
                }
            }
            finish(reply);
            return reply;
        }

        private void error(SQLException e, Reply reply) {
            // Every error here has severity 16 and a number mapped from H2's code, 50000 where no
            // mapping is known; SQL Server sends its own number and a severity that depends on the
            // error.
            reply.message(0xAA, nativeError(e), 16, e.getMessage()).done(doneToken, 0x03, 0);
        }

        /** Runs a request in a thread of its own, so that an attention can arrive meanwhile. */
        private void work(Work work) throws InterruptedException {
            if (worker != null)
                worker.join();
            synchronized (this) {
                busy = true;
            }
            worker = new Thread(() -> {
                Reply reply;
                try {
                    reply = work.run();
                } catch (RuntimeException e) {
                    reply = new Reply().message(0xAA, 50000, 16, String.valueOf(e)).done(0xFD, 0x02, 0);
                }
                synchronized (Session.this) {
                    if (attention)
                        reply = new Reply().done(0xFD, 0x20, 0);
                    attention = false;
                    busy = false;
                    try {
                        send(reply);
                    } catch (IOException e) {
                    }
                }
            }, "sqlserver-standin-request");
            worker.setDaemon(true);
            worker.start();
        }

        /** An attention cancels the running statement; its reply becomes a DONE with the attention bit. */
        private synchronized void attention() throws IOException, SQLException {
            if (!busy) {
                send(new Reply().done(0xFD, 0x20, 0));
                return;
            }
            attention = true;
            if (running != null)
                running.cancel();
        }

        private synchronized void started(Statement statement) throws SQLException {
            if (attention)
                throw new SQLException("The query was cancelled.", "HY008", 3617);
            running = statement;
        }

        /** Clears the MORE bit of the last DONE, or adds a final DONE. */
        private void finish(Reply reply) {
            byte[] data = reply.out.toByteArray();
            int last = data.length - 9;
            if (last >= 0 && (data[last] & 0xff) == 0xFD)
                data[last + 1] &= ~0x01;
            else {
                reply.done(0xFD, 0, 0);
                return;
            }
            reply.out.reset();
            reply.bytes(data);
        }

        /** Splits at semicolons outside quotes, and the FMTONLY and SCOPE_IDENTITY forms the driver sends. */
        private List<String> split(String sql) {
            List<String> parts = new ArrayList<>();
            StringBuilder part = new StringBuilder();
            char quote = 0;
            for (char c : sql.toCharArray()) {
                if (quote != 0 && c == quote)
                    quote = 0;
                else if (quote == 0 && (c == '\'' || c == '"'))
                    quote = c;
                else if (quote == 0 && c == ';') {
                    parts.add(part.toString());
                    part.setLength(0);
                    continue;
                }
                part.append(c);
            }
            parts.add(part.toString());
            List<String> result = new ArrayList<>();
            for (String p : parts) {
                String upper = p.trim().toUpperCase();
                if (upper.isEmpty())
                    continue;
                int identity = upper.lastIndexOf(" SELECT SCOPE_IDENTITY()");
                if (identity > 0 && upper.endsWith("SCOPE_IDENTITY()")) {
                    result.add(p.trim().substring(0, identity));
                    result.add("SELECT SCOPE_IDENTITY()");
                } else
                    result.add(p);
            }
            return result;
        }

        private void execute(String sql, List<Object> values, Reply reply) throws SQLException {
            String upper = sql.toUpperCase();
            if (upper.startsWith("SET FMTONLY ON ") && upper.endsWith(" SET FMTONLY OFF")) {
                String select = sql.substring(15, sql.length() - 16);
                ResultSetMetaData md = h2.prepareStatement(translate(select)).getMetaData();
                columnMetadata(md, reply);
                reply.done(doneToken, 0x01, 0);
                return;
            }
            if (control(sql.split("\\s+"), reply))
                return;
            if (upper.startsWith("USE ")) {
                // USE accepts any name without checking and leaves the H2 database as it is; SQL
                // Server raises an error for a database that does not exist.
                database = sql.substring(4).trim();
                reply.envChange(1, database, "master")
                    .message(0xAB, 5701, 0, "Changed database context to '" + database + "'.").done(doneToken, 0x01, 0);
                return;
            }
            // Options other than IMPLICIT_TRANSACTIONS, ROWCOUNT and TRANSACTION ISOLATION LEVEL
            // are accepted and ignored here. SET NOCOUNT ON, for one, still leaves the row count
            // in each DONE, where SQL Server drops it.
            if (upper.startsWith("SET ")) {
                set(upper.substring(4).trim());
                reply.done(doneToken, 0x01, 0);
                return;
            }
            // A catalog procedure is recognized only when its name is the first word, with no EXEC
            // in front. Only quoted strings and null count as its arguments, taken in order, so
            // numbers and @name= arguments are skipped, although SQL Server accepts them.
            String catalog = CATALOG.get(upper.split("\\s+")[0]);
            if (catalog != null) {
                Matcher argument = Pattern.compile("'((?:[^']|'')*)'|null").matcher(sql);
                values = new ArrayList<>(List.of(database));
                while (argument.find())
                    values.add(argument.group(1) == null ? null : argument.group(1).replace("''", "'"));
                if (values.size() == 1)
                    values.add("%");
                int count = catalog.length() - catalog.replace("?", "").length();
                while (values.size() < count)
                    values.add(null);
                values = values.subList(0, count);
                // sp_server_info answers only attributes 1 and 2, and sp_databases only the
                // session's database with a null size, where SQL Server lists every attribute and
                // every database.
                sql = catalog;
            }
            if (implicitTransactions && tranCount == 0)
                tranCount = 1;
            String h2Sql = translate(sql);
            try (Statement statement = values == null ? h2.createStatement() : h2.prepareStatement(h2Sql)) {
                for (int i = 0; values != null && i < values.size(); i++)
                    ((PreparedStatement) statement).setObject(i + 1, values.get(i));
                // SET ROWCOUNT acts only as the maximum number of rows a result returns; SQL
                // Server also stops UPDATE and DELETE after that many rows.
                statement.setMaxRows(rowCount);
                started(statement);
                if (values == null ? statement.execute(h2Sql) : ((PreparedStatement) statement).execute()) {
                    try (ResultSet rs = statement.getResultSet()) {
                        rows(rs, reply);
                    }
                } else if (upper.matches("^(INSERT|UPDATE|DELETE|MERGE)\\b.*"))
                    reply.done(doneToken, 0x11, statement.getUpdateCount());
                else
                    reply.done(doneToken, 0x01, 0);
            } finally {
                running = null;
            }
        }

        private String translate(String sql) {
            return sql.replaceAll("(?i)@@MAX_PRECISION", "CAST(38 AS TINYINT)")
                .replaceAll("(?i)@@TRANCOUNT", String.valueOf(tranCount));
        }

        private void set(String option) throws SQLException {
            if (option.startsWith("IMPLICIT_TRANSACTIONS ")) {
                implicitTransactions = option.endsWith("ON");
                h2.setAutoCommit(!implicitTransactions && tranCount == 0);
            } else if (option.startsWith("ROWCOUNT "))
                rowCount = Integer.parseInt(option.substring(9).trim());
            else if (option.startsWith("TRANSACTION ISOLATION LEVEL ")) {
                String level = option.substring(28).trim();
                h2.setTransactionIsolation(level.equals("READ UNCOMMITTED") ? Connection.TRANSACTION_READ_UNCOMMITTED
                    : level.equals("READ COMMITTED") ? Connection.TRANSACTION_READ_COMMITTED
                    : level.equals("REPEATABLE READ") ? Connection.TRANSACTION_REPEATABLE_READ
                    : level.equals("SERIALIZABLE") ? Connection.TRANSACTION_SERIALIZABLE
                    : failIsolation(level));
            }
        }

        private int failIsolation(String level) throws SQLException {
            throw new SQLException("Invalid isolation level " + level + ".", "42000", 50000);
        }

        /**
         * Carries out a statement made only of transaction words (IF @@TRANCOUNT op 0, BEGIN TRAN,
         * COMMIT TRAN, ROLLBACK TRAN [name], SAVE TRAN name, BEGIN ... END, SET IMPLICIT_TRANSACTIONS);
         * false if the statement is something else.
         */
        private boolean control(String[] words, Reply reply) throws SQLException {
            List<String> w = new ArrayList<>();
            for (String word : words)
                if (!word.isEmpty())
                    w.add(word);
            if (w.isEmpty() || !w.get(0).toUpperCase().matches("IF|BEGIN|COMMIT|ROLLBACK|SAVE"))
                return false;
            if (w.get(0).equalsIgnoreCase("BEGIN") && !isTran(w, 1))
                return false;
            int[] pos = { 0 };
            while (pos[0] < w.size())
                command(w, pos, true);
            reply.done(doneToken, 0x01, 0);
            return true;
        }

        private boolean isTran(List<String> w, int i) {
            return i < w.size() && w.get(i).toUpperCase().matches("TRAN|TRANSACTION");
        }

        private void command(List<String> w, int[] pos, boolean run) throws SQLException {
            String word = w.get(pos[0]++).toUpperCase();
            switch (word) {
            case "IF":
                int count = tranCount;
                String op = w.get(pos[0] + 1);
                int value = Integer.parseInt(w.get(pos[0] + 2));
                pos[0] += 3;
                command(w, pos, run && (op.equals(">") ? count > value : op.equals("=") ? count == value : count != value));
                return;
            case "BEGIN":
                // A name after BEGIN TRAN is not taken: the next word is read as a command and
                // fails with error 102, while SQL Server accepts a transaction name there.
                if (isTran(w, pos[0])) {
                    pos[0]++;
                    if (run) {
                        tranCount = implicitTransactions && tranCount == 0 ? 2 : tranCount + 1;
                        h2.setAutoCommit(false);
                    }
                    return;
                }
                while (!w.get(pos[0]).equalsIgnoreCase("END"))
                    command(w, pos, run);
                pos[0]++;
                return;
            case "COMMIT":
                if (isTran(w, pos[0]))
                    pos[0]++;
                if (run) {
                    if (tranCount == 0)
                        throw new SQLException("The COMMIT TRANSACTION request has no corresponding BEGIN TRANSACTION.",
                            "25000", 3902);
                    if (--tranCount == 0) {
                        h2.commit();
                        savepoints.clear();
                        h2.setAutoCommit(!implicitTransactions);
                    }
                }
                return;
            case "ROLLBACK":
                String name = null;
                if (isTran(w, pos[0])) {
                    pos[0]++;
                    if (pos[0] < w.size() && !w.get(pos[0]).toUpperCase().matches("IF|BEGIN|COMMIT|ROLLBACK|SAVE|SET"))
                        name = w.get(pos[0]++);
                }
                if (run) {
                    if (name != null) {
                        Savepoint savepoint = savepoints.get(name);
                        if (savepoint == null)
                            throw new SQLException("Cannot roll back " + name + ". No transaction or savepoint of that name was found.",
                                "25000", 6401);
                        h2.rollback(savepoint);
                    } else {
                        h2.rollback();
                        tranCount = 0;
                        savepoints.clear();
                        h2.setAutoCommit(!implicitTransactions);
                    }
                }
                return;
            case "SAVE":
                pos[0]++;
                String savepointName = w.get(pos[0]++);
                if (run) {
                    if (tranCount == 0)
                        throw new SQLException("Cannot use SAVE TRANSACTION outside a transaction.", "25000", 628);
                    savepoints.put(savepointName, h2.setSavepoint(savepointName));
                }
                return;
            case "SET":
                String option = w.get(pos[0]++).toUpperCase() + " " + w.get(pos[0]++).toUpperCase();
                if (run)
                    set(option);
                return;
            default:
                throw new SQLException("Incorrect syntax near '" + word + "'.", "42000", 102);
            }
        }

        private int nativeError(SQLException e) {
            if (e.getErrorCode() > 0 && e.getErrorCode() < 20000)
                return e.getErrorCode();
            switch (e.getErrorCode()) {
            case 42101: case 42102: case 42103: case 42104: return 208;
            case 42122: return 207;
            case 23505: return 2627;
            case 23502: return 515;
            case 23503: case 23506: return 547;
            case 42000: case 42001: return 102;
            case 22012: return 8134;
            case 22018: return 245;
            case 22001: return 8152;
            default: return 50000;
            }
        }

        //------------------------------------------------------------ remote procedure calls

        /**
         * One or more RPCs (separated by 0x80): sp_executesql (10), sp_prepexec (13), sp_execute
         * (12), sp_unprepare (15) and the cursor procedures sp_cursoropen (2), sp_cursorfetch (7,
         * next or absolute, rows as asked), sp_cursor (1) and sp_cursorclose (9) by id; any other name calls the H2 function of that name with
         * all parameters. The function answers with an array: the return status, then the values
         * of the OUTPUT parameters in order.
         */
        private Reply rpc(byte[] message) {
            Reply reply = new Reply();
            ByteBuffer in = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
            while (in.hasRemaining()) {
                int nameLength = in.getShort() & 0xffff;
                String name = nameLength == 0xFFFF ? "#" + (in.getShort() & 0xffff) : text(in, 2 * nameLength, true);
                in.getShort();
                List<Param> params = new ArrayList<>();
                while (in.hasRemaining() && (in.get(in.position()) & 0xff) != 0x80)
                    params.add(param(in));
                if (in.hasRemaining())
                    in.get();
                doneToken = 0xFF;
                try {
                    int status = procedure(name, params, reply);
                    reply.b(0x79).i(status).done(0xFE, 0, 0);
                } catch (SQLException e) {
                    error(e, reply);
                    reply.done(0xFE, 0x02, 0);
                } finally {
                    doneToken = 0xFD;
                }
            }
            return reply;
        }

        private int procedure(String name, List<Param> params, Reply reply) throws SQLException {
            switch (name) {
            case "#10":
                run((String) params.get(0).value, params.subList(2, params.size()), reply);
                return 0;
            case "#13":
                prepared.put(++handles, (String) params.get(2).value);
                run((String) params.get(2).value, params.subList(3, params.size()), reply);
                returnValue(reply, params.get(0), handles);
                return 0;
            case "#12":
                String sql = prepared.get(((Number) params.get(0).value).intValue());
                if (sql == null)
                    throw new SQLException("Could not find prepared statement with handle " + params.get(0).value + ".",
                        "HY000", 8179);
                run(sql, params.subList(1, params.size()), reply);
                return 0;
            case "#15":
                prepared.remove(((Number) params.get(0).value).intValue());
                return 0;
            case "#2":
                Cursor cursor = new Cursor();
                cursor.sql = markers((String) params.get(1).value, params.subList(Math.min(6, params.size()), params.size()),
                    cursor.values);
                cursor.scroll = ((Number) params.get(2).value).intValue();
                ResultSet rs = query(cursor, ResultSet.CONCUR_READ_ONLY);
                columnMetadata(rs.getMetaData(), reply);
                reply.done(0xFF, 0x01, 0);
                int rowCount = -1;
                // Only a static cursor (scroll bit 0x08) keeps its rows; any other cursor runs its
                // query again at each fetch and reports -1 rows. A keyset cursor here therefore
                // sees rows inserted after it opened, which SQL Server's keyset cursor does not.
                if ((((Number) params.get(2).value).intValue() & 0x08) != 0) {
                    cursor.rows = rs;
                    rs.last();
                    rowCount = rs.getRow();
                } else
                    rs.getStatement().close();
                cursors.put(++handles, cursor);
                returnValue(reply, params.get(0), handles);
                returnValue(reply, params.get(2), params.get(2).value);
                returnValue(reply, params.get(3), params.get(3).value);
                returnValue(reply, params.get(4), rowCount);
                return 0;
            case "#7":
                cursor = cursors.get(((Number) params.get(0).value).intValue());
                int fetchType = ((Number) params.get(1).value).intValue();
                if ((cursor.scroll & 0x04) != 0 && fetchType != 0x02)
                    throw new SQLException("The fetch type can not be used with forward only cursors.", "HY000", 16911);
                // Only next (0x02) is handled as such; every other fetch type, first, previous,
                // last and relative among them, is read as absolute at the row number in the third
                // parameter, where SQL Server moves as the fetch type says.
                int row = fetchType == 0x02 ? cursor.position + 1 : ((Number) params.get(2).value).intValue();
                rs = cursor.rows != null ? cursor.rows : query(cursor, ResultSet.CONCUR_READ_ONLY);
                int found = 0;
                while (found < ((Number) params.get(3).value).intValue() && rs.absolute(row + found)) {
                    cursor.position = row + found++;
                    reply.b(0xD1);
                    for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
                        value(rs, rs.getMetaData(), c, reply);
                }
                reply.done(0xFF, 0x11, found);
                if (cursor.rows == null)
                    rs.getStatement().close();
                return 0;
            case "#1":
                // The row number argument is not read: the row last fetched is the one changed.
                // Any operation other than delete (2) and insert (4), refresh or lock among them,
                // is carried out as an update, while SQL Server picks the row by its number in the
                // last fetch and honours each operation.
                cursor = cursors.get(((Number) params.get(0).value).intValue());
                int operation = ((Number) params.get(1).value).intValue();
                rs = query(cursor, ResultSet.CONCUR_UPDATABLE);
                try {
                    if (operation == 4)
                        rs.moveToInsertRow();
                    else if (!rs.absolute(cursor.position))
                        throw new SQLException("The cursor has no current row.", "24000", 16931);
                    if (operation == 2)
                        rs.deleteRow();
                    else {
                        for (Param p : params.subList(4, params.size()))
                            rs.updateObject(p.name, p.value);
                        if (operation == 4)
                            rs.insertRow();
                        else
                            rs.updateRow();
                    }
                } finally {
                    rs.getStatement().close();
                }
                reply.done(0xFF, 0x11, 1);
                return 0;
            case "#9":
                cursor = cursors.remove(((Number) params.get(0).value).intValue());
                if (cursor != null && cursor.rows != null)
                    cursor.rows.getStatement().close();
                return 0;
            default:
                if (name.toLowerCase().startsWith("master..xp_jdbc_"))
                    return xaProcedure(name.substring(16).toLowerCase(), params, reply);
                // The H2 function gets every parameter in order, OUTPUT ones included, and only
                // its single value or array comes back; a SQL Server procedure can also send
                // result sets and row counts, which never happens here.
                StringBuilder call = new StringBuilder("SELECT ").append(name).append('(');
                List<Object> values = new ArrayList<>();
                for (Param p : params) {
                    call.append(values.isEmpty() ? "?" : ", ?");
                    values.add(p.value);
                }
                Object result;
                try (PreparedStatement statement = h2.prepareStatement(call.append(')').toString())) {
                    for (int i = 0; i < values.size(); i++)
                        statement.setObject(i + 1, values.get(i));
                    try (ResultSet answer = statement.executeQuery()) {
                        answer.next();
                        result = answer.getObject(1);
                        if (result instanceof java.sql.Array)
                            result = ((java.sql.Array) result).getArray();
                    }
                }
                Object[] answer = result instanceof Object[] ? (Object[]) result : new Object[] { 0 };
                int out = 1;
                for (Param p : params)
                    if (p.output)
                        returnValue(reply, p, out < answer.length ? answer[out++] : null);
                return answer[0] == null ? 0 : ((Number) answer[0]).intValue();
            }
        }

        //------------------------------------------------------------ XA: DTC enlistment and xp_jdbc_*2

        /** The H2 connection of the session while it is enlisted in a branch, and that branch. */
        private Connection unenlisted;
        private byte[] enlisted;

        /**
         * TM_PROPAGATE_XACT: a cookie (the packed xid that xp_jdbc_start2 handed out) enlists the
         * session in that branch, which then runs its SQL on the branch's H2 XA connection; an empty
         * cookie ends the branch and gives the session its own connection back.
         */
        private Reply dtc(byte[] message) {
            ByteBuffer in = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
            in.getShort();
            byte[] cookie = bytes(in, in.getShort() & 0xffff);
            try {
                if (cookie.length > 0) {
                    Branch branch = branch(cookie);
                    branch.xa.getXAResource().start(branch.xid, XAResource.TMNOFLAGS);
                    unenlisted = h2;
                    h2 = branch.connection;
                    enlisted = cookie;
                } else if (enlisted != null) {
                    branch(enlisted).xa.getXAResource().end(branch(enlisted).xid, XAResource.TMSUCCESS);
                    h2 = unenlisted;
                    enlisted = null;
                }
                return new Reply().done(0xFD, 0, 0);
            } catch (SQLException | XAException e) {
                return new Reply().message(0xAA, 50000, 16, e.toString()).done(0xFD, 0x02, 0);
            }
        }

        /** master..xp_jdbc_<op>2 on the driver's XA connection; a failure says "returns <XA code>". */
        private int xaProcedure(String op, List<Param> params, Reply reply) throws SQLException {
            byte[] packed = null;
            int flags = 0;
            Param out = null;
            for (Param p : params)
                if (p.output && out == null)
                    out = p;
                else if (!p.output && p.value instanceof byte[] && packed == null)
                    packed = (byte[]) p.value;
                else if (!p.output && p.value instanceof Integer && flags == 0)
                    flags = (Integer) p.value;
            try {
                switch (op) {
                case "start2":
                    returnValue(reply, out, packed);
                    return 0;
                case "prepare2":
                    return branch(packed).xa.getXAResource().prepare(branch(packed).xid);
                case "commit2":
                    branch(packed).xa.getXAResource().commit(branch(packed).xid, (flags & XAResource.TMONEPHASE) != 0);
                    branches.remove(new String(packed, StandardCharsets.ISO_8859_1)).xa.close();
                    return 0;
                case "rollback2":
                    branch(packed).xa.getXAResource().rollback(branch(packed).xid);
                    branches.remove(new String(packed, StandardCharsets.ISO_8859_1)).xa.close();
                    return 0;
                case "forget2":
                    branch(packed).xa.getXAResource().forget(branch(packed).xid);
                    return 0;
                case "recover2":
                    XAConnection scan = xaSource().getXAConnection();
                    Xid[] found = scan.getXAResource().recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
                    scan.close();
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    for (Xid x : found)
                        all.write(packed(x), 0, packed(x).length);
                    returnValue(reply, out, all.toByteArray());
                    return found.length;
                default:
                    return 0;
                }
            } catch (XAException e) {
                throw new SQLException("xp_jdbc_" + op + " returns " + e.errorCode, "HY000", 50000);
            }
        }

        /** Runs statement text whose parameters are named @P1, @P2, ... */
        private void run(String text, List<Param> params, Reply reply) throws SQLException {
            for (String statement : split(text)) {
                List<Object> values = new ArrayList<>();
                execute(markers(statement.trim(), params, values), values, reply);
            }
        }

        /** The statement with ? for each @Pn (and its OUTPUT), whose values are added to values. */
        private String markers(String statement, List<Param> params, List<Object> values) {
            Matcher marker = Pattern.compile("(?i)@P(\\d+)(\\s+OUTPUT\\b)?").matcher(statement);
            StringBuffer sql = new StringBuffer();
            while (marker.find()) {
                values.add(params.get(Integer.parseInt(marker.group(1)) - 1).value);
                marker.appendReplacement(sql, "?");
            }
            marker.appendTail(sql);
            return sql.toString();
        }

        private ResultSet query(Cursor cursor, int concurrency) throws SQLException {
            PreparedStatement statement = h2.prepareStatement(translate(cursor.sql), ResultSet.TYPE_SCROLL_INSENSITIVE,
                concurrency);
            for (int i = 0; i < cursor.values.size(); i++)
                statement.setObject(i + 1, cursor.values.get(i));
            return statement.executeQuery();
        }

        private String text(ByteBuffer in, int length, boolean unicode) {
            byte[] bytes = new byte[length];
            in.get(bytes);
            // Non-Unicode text is always read as windows-1252, whatever collation came with it;
            // SQL Server uses the code page of that collation.
            return new String(bytes, unicode ? StandardCharsets.UTF_16LE : Charset.forName("windows-1252"));
        }

        private Param param(ByteBuffer in) {
            Param p = new Param();
            p.name = text(in, 2 * (in.get() & 0xff), true).replaceFirst("^@", "");
            p.output = (in.get() & 0x01) != 0;
            p.type = in.get() & 0xff;
            switch (p.type) {
            case 0x26: case 0x68: case 0x6D: case 0x6F:
                p.maxLength = in.get() & 0xff;
                int length = in.get() & 0xff;
                if (length == 0)
                    break;
                if (p.type == 0x68)
                    p.value = in.get() != 0;
                else if (p.type == 0x6D)
                    p.value = length == 4 ? (double) in.getFloat() : in.getDouble();
                else if (p.type == 0x6F) {
                    int days = in.getInt();
                    long ticks = in.getInt() & 0xFFFFFFFFL;
                    p.value = Timestamp.valueOf(LocalDateTime.of(1900, 1, 1, 0, 0).plusDays(days)
                        .plusNanos((ticks * 10 + 1) / 3 * 1000000L));
                } else
                    p.value = length == 1 ? (long) (in.get() & 0xff) : length == 2 ? (long) in.getShort()
                        : length == 4 ? (long) in.getInt() : in.getLong();
                if (p.value instanceof Long && length <= 4)
                    p.value = ((Long) p.value).intValue();
                break;
            case 0x6A: case 0x6C:
                p.maxLength = in.get() & 0xff;
                p.precision = in.get() & 0xff;
                p.scale = in.get() & 0xff;
                length = in.get() & 0xff;
                if (length == 0)
                    break;
                boolean positive = in.get() == 1;
                byte[] magnitude = new byte[length];
                for (int i = 0; i < length - 1; i++)
                    magnitude[length - 1 - i] = in.get();
                BigDecimal d = new BigDecimal(new java.math.BigInteger(magnitude), p.scale);
                p.value = positive ? d : d.negate();
                break;
            case 0xA5: case 0xA7: case 0xE7:
                p.maxLength = in.getShort() & 0xffff;
                if (p.type != 0xA5)
                    in.get(p.collation = new byte[5]);
                length = in.getShort() & 0xffff;
                if (length != 0xFFFF)
                    p.value = p.type == 0xA5 ? bytes(in, length) : text(in, length, p.type == 0xE7);
                break;
            case 0x22: case 0x23: case 0x63:
                p.maxLength = in.getInt();
                if (p.type != 0x22)
                    in.get(p.collation = new byte[5]);
                length = in.getInt();
                if (length != -1)
                    p.value = p.type == 0x22 ? bytes(in, length) : text(in, length, p.type == 0x63);
                break;
            // Other TYPE_INFOs, uniqueidentifier and money among them, end the request with a
            // runtime error here, where SQL Server takes them.
            default:
                throw new IllegalArgumentException("parameter type " + p.type);
            }
            return p;
        }

        private byte[] bytes(ByteBuffer in, int length) {
            byte[] bytes = new byte[length];
            in.get(bytes);
            return bytes;
        }

        /** A RETURNVALUE token in the parameter's own TYPE_INFO. */
        private void returnValue(Reply reply, Param p, Object v) throws SQLException {
            // The ordinal is always 0 and the name empty here; SQL Server sends the parameter's
            // ordinal and name.
            reply.b(0xAC).s(0).bVarchar("").b(1).s(0).s(0x01).b(p.type);
            switch (p.type) {
            case 0x26:
                reply.b(p.maxLength).b(v == null ? 0 : p.maxLength);
                if (v != null && p.maxLength == 8)
                    reply.l(((Number) v).longValue());
                else if (v != null)
                    reply.i(((Number) v).intValue());
                break;
            case 0x68:
                reply.b(1).b(v == null ? 0 : 1);
                if (v != null)
                    reply.b(Boolean.TRUE.equals(v) || (v instanceof Number && ((Number) v).intValue() != 0) ? 1 : 0);
                break;
            case 0x6D:
                reply.b(8).b(v == null ? 0 : 8);
                if (v != null)
                    reply.l(Double.doubleToLongBits(((Number) v).doubleValue()));
                break;
            case 0x6F:
                reply.b(8).b(v == null ? 0 : 8);
                if (v != null)
                    datetime(reply, (Timestamp) v);
                break;
            case 0x6A: case 0x6C:
                reply.b(17).b(p.precision).b(p.scale);
                decimal(reply, v == null ? null : new BigDecimal(v.toString()).setScale(p.scale, BigDecimal.ROUND_HALF_UP));
                break;
            case 0xA5:
                reply.s(p.maxLength);
                byte[] bytes = (byte[]) v;
                if (bytes == null)
                    reply.s(0xFFFF);
                else
                    reply.s(bytes.length).bytes(bytes);
                break;
            default:
                reply.s(p.maxLength).bytes(p.collation);
                bytes = v == null ? null
                    : v.toString().getBytes(p.type == 0xE7 ? StandardCharsets.UTF_16LE : Charset.forName("windows-1252"));
                if (bytes == null)
                    reply.s(0xFFFF);
                else
                    reply.s(bytes.length).bytes(bytes);
            }
        }

        //------------------------------------------------------------ results

        private int tdsType(ResultSetMetaData md, int column) throws SQLException {
            switch (md.getColumnType(column)) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: return 0x26;
            case Types.BIT: case Types.BOOLEAN: return 0x68;
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return 0x6D;
            case Types.DECIMAL: case Types.NUMERIC: return 0x6A;
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return 0x6F;
            case Types.BINARY: case Types.VARBINARY:
                return md.getPrecision(column) <= 8000 ? 0xA5 : 0x22;
            case Types.LONGVARBINARY: case Types.BLOB: return 0x22;
            case Types.CLOB: case Types.NCLOB: case Types.LONGVARCHAR: case Types.LONGNVARCHAR: return 0x63;
            default:
                // Character columns always go out as nvarchar, or ntext above 4000 characters,
                // with the fixed collation, even when they are varchar or char; SQL Server sends
                // such columns in their own single-byte types.
                return md.getPrecision(column) <= 4000 ? 0xE7 : 0x63;
            }
        }

        private int intLength(ResultSetMetaData md, int column) throws SQLException {
            switch (md.getColumnType(column)) {
            case Types.TINYINT: return 1;
            case Types.SMALLINT: return 2;
            case Types.INTEGER: return 4;
            case Types.REAL: return 4;
            default: return 8;
            }
        }

        private void columnMetadata(ResultSetMetaData md, Reply reply) throws SQLException {
            reply.b(0x81).s(md.getColumnCount());
            for (int c = 1; c <= md.getColumnCount(); c++) {
                int flags = (md.isNullable(c) == ResultSetMetaData.columnNoNulls ? 0 : 0x01) | 0x04
                    | (md.isAutoIncrement(c) ? 0x10 : 0);
                int type = tdsType(md, c);
                reply.s(0).s(flags).b(type);
                switch (type) {
                case 0x26: case 0x6D: reply.b(intLength(md, c)); break;
                case 0x68: reply.b(1); break;
                case 0x6F: reply.b(8); break;
                // Decimal metadata and values always use the largest length, 17, here; SQL Server
                // picks 5, 9, 13 or 17 bytes by precision.
                case 0x6A: reply.b(17).b(Math.min(38, Math.max(1, md.getPrecision(c)))).b(Math.max(0, md.getScale(c))); break;
                case 0xA5: reply.s(Math.max(1, md.getPrecision(c))); break;
                case 0xE7: reply.s(2 * Math.max(1, md.getPrecision(c))).bytes(COLLATION); break;
                case 0x63: reply.i(0x7FFFFFFF).bytes(COLLATION).usVarchar(""); break;
                default: reply.i(0x7FFFFFFF).usVarchar("");
                }
                reply.bVarchar(md.getColumnLabel(c));
            }
        }

        private void rows(ResultSet rs, Reply reply) throws SQLException {
            ResultSetMetaData md = rs.getMetaData();
            columnMetadata(md, reply);
            int count = 0;
            while (rs.next()) {
                count++;
                reply.b(0xD1);
                for (int c = 1; c <= md.getColumnCount(); c++)
                    value(rs, md, c, reply);
            }
            reply.done(doneToken, 0x11, count);
        }

        private void decimal(Reply reply, BigDecimal d) {
            if (d == null) {
                reply.b(0);
                return;
            }
            byte[] magnitude = d.unscaledValue().abs().toByteArray();
            reply.b(17).b(d.signum() < 0 ? 0 : 1);
            for (int i = 0; i < 16; i++)
                reply.b(i < magnitude.length ? magnitude[magnitude.length - 1 - i] : 0);
        }

        private void datetime(Reply reply, Timestamp t) {
            Duration since = Duration.between(LocalDateTime.of(1900, 1, 1, 0, 0), t.toLocalDateTime());
            long days = since.toDays();
            if (since.minusDays(days).isNegative())
                days--;
            reply.i((int) days).i((int) ((since.minusDays(days).toMillis() * 3 + 5) / 10));
        }

        private void value(ResultSet rs, ResultSetMetaData md, int c, Reply reply) throws SQLException {
            int type = tdsType(md, c);
            Object o = rs.getObject(c);
            boolean isNull = o == null;
            switch (type) {
            case 0x26:
                int length = intLength(md, c);
                reply.b(isNull ? 0 : length);
                if (!isNull) {
                    long v = rs.getLong(c);
                    if (length == 1) reply.b((int) v);
                    else if (length == 2) reply.s((int) v);
                    else if (length == 4) reply.i((int) v);
                    else reply.l(v);
                }
                break;
            case 0x68:
                reply.b(isNull ? 0 : 1);
                if (!isNull)
                    reply.b(rs.getBoolean(c) ? 1 : 0);
                break;
            case 0x6D:
                length = intLength(md, c);
                reply.b(isNull ? 0 : length);
                if (!isNull && length == 4)
                    reply.i(Float.floatToIntBits(rs.getFloat(c)));
                else if (!isNull)
                    reply.l(Double.doubleToLongBits(rs.getDouble(c)));
                break;
            case 0x6A:
                if (isNull) {
                    reply.b(0);
                    break;
                }
                decimal(reply, rs.getBigDecimal(c).setScale(Math.max(0, md.getScale(c)), BigDecimal.ROUND_HALF_UP));
                break;
            case 0x6F:
                reply.b(isNull ? 0 : 8);
                if (!isNull)
                    datetime(reply, rs.getTimestamp(c));
                break;
            case 0xA5:
                byte[] bytes = rs.getBytes(c);
                if (bytes == null)
                    reply.s(0xFFFF);
                else
                    reply.s(bytes.length).bytes(bytes);
                break;
            case 0xE7:
                String s = rs.getString(c);
                if (s == null)
                    reply.s(0xFFFF);
                else
                    reply.s(2 * s.length()).ucs2(s);
                break;
            default:
                byte[] data = isNull ? null
                    : type == 0x63 ? rs.getString(c).getBytes(StandardCharsets.UTF_16LE) : rs.getBytes(c);
                if (data == null)
                    reply.b(0);
                else
                    reply.b(16).bytes(new byte[16]).bytes(new byte[8]).i(data.length).bytes(data);
            }
        }
    }
}
