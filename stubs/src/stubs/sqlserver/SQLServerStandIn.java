/*
 * A stand-in for this project's tests: a small server on 127.0.0.1 that speaks TDS 7.1 as the
 * SQL Server driver of this project writes and reads it. It accepts LOGIN7 (checking one user and
 * password), runs each SQL batch on an embedded H2 database in MSSQLServer mode and answers with
 * COLMETADATA, ROW, DONE, ERROR, INFO and ENVCHANGE tokens. The transaction statements the driver
 * sends (SET IMPLICIT_TRANSACTIONS, BEGIN/COMMIT/ROLLBACK/SAVE TRAN with IF @@TRANCOUNT) are
 * carried out on the H2 session. Plain: only what the driver's jobs send.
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
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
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
import java.util.concurrent.atomic.AtomicInteger;

public class SQLServerStandIn implements Runnable {

    private static final AtomicInteger databases = new AtomicInteger();
    private static final byte[] COLLATION = { 0x09, 0x04, (byte) 0xD0, 0x00, 0x34 };  // LCID 1033, sort id 52
    private static final int PACKET_SIZE = 4096;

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
            Reply body = new Reply().i(number).b(1).b(severity).usVarchar(text).bVarchar("standin").bVarchar("").s(1);
            return b(token).s(body.out.size()).bytes(body.out.toByteArray());
        }

        Reply envChange(int type, String newValue, String oldValue) {
            Reply body = new Reply().b(type).bVarchar(newValue).bVarchar(oldValue);
            return b(0xE3).s(body.out.size()).bytes(body.out.toByteArray());
        }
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
                        batch(new String(message, StandardCharsets.UTF_16LE));
                    } else if (type[0] == 0x06) {
                        send(new Reply().done(0xFD, 0x20, 0));
                    } else {
                        send(new Reply().message(0xAA, 50000, 16, "Request type " + type[0] + " is not supported.")
                            .done(0xFD, 0x02, 0));
                    }
                }
            } catch (IOException | SQLException e) {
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
            if (!loginUser.equals(user) || !loginPassword.equals(password)) {
                send(new Reply().message(0xAA, 18456, 14, "Login failed for user '" + loginUser + "'.")
                    .done(0xFD, 0x02, 0));
                return false;
            }
            h2 = DriverManager.getConnection(h2Url, "sa", "");
            if (database.isEmpty())
                database = "master";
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

        private void batch(String sql) throws IOException {
            Reply reply = new Reply();
            List<String> statements = split(sql);
            for (String statement : statements) {
                try {
                    execute(statement.trim(), reply);
                } catch (SQLException e) {
                    reply.message(0xAA, nativeError(e), 16, e.getMessage()).done(0xFD, 0x03, 0);
                }
            }
            finish(reply);
            send(reply);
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

        private void execute(String sql, Reply reply) throws SQLException {
            String upper = sql.toUpperCase();
            if (upper.startsWith("SET FMTONLY ON ") && upper.endsWith(" SET FMTONLY OFF")) {
                String select = sql.substring(15, sql.length() - 16);
                ResultSetMetaData md = h2.prepareStatement(translate(select)).getMetaData();
                columnMetadata(md, reply);
                reply.done(0xFD, 0x01, 0);
                return;
            }
            if (control(sql.split("\\s+"), reply))
                return;
            if (upper.startsWith("USE ")) {
                String database = sql.substring(4).trim();
                reply.envChange(1, database, "master")
                    .message(0xAB, 5701, 0, "Changed database context to '" + database + "'.").done(0xFD, 0x01, 0);
                return;
            }
            if (upper.startsWith("SET ")) {
                set(upper.substring(4).trim());
                reply.done(0xFD, 0x01, 0);
                return;
            }
            if (implicitTransactions && tranCount == 0)
                tranCount = 1;
            try (Statement statement = h2.createStatement()) {
                statement.setMaxRows(rowCount);
                if (statement.execute(translate(sql))) {
                    try (ResultSet rs = statement.getResultSet()) {
                        rows(rs, reply);
                    }
                } else if (upper.matches("^(INSERT|UPDATE|DELETE|MERGE)\\b.*"))
                    reply.done(0xFD, 0x11, statement.getUpdateCount());
                else
                    reply.done(0xFD, 0x01, 0);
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
            reply.done(0xFD, 0x01, 0);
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
            reply.done(0xFD, 0x11, count);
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
                BigDecimal d = rs.getBigDecimal(c).setScale(Math.max(0, md.getScale(c)), BigDecimal.ROUND_HALF_UP);
                byte[] magnitude = d.unscaledValue().abs().toByteArray();
                reply.b(17).b(d.signum() < 0 ? 0 : 1);
                for (int i = 0; i < 16; i++)
                    reply.b(i < magnitude.length ? magnitude[magnitude.length - 1 - i] : 0);
                break;
            case 0x6F:
                reply.b(isNull ? 0 : 8);
                if (!isNull) {
                    Timestamp t = rs.getTimestamp(c);
                    Duration since = Duration.between(LocalDateTime.of(1900, 1, 1, 0, 0), t.toLocalDateTime());
                    long days = since.toDays();
                    reply.i((int) days).i((int) ((since.minusDays(days).toMillis() * 3 + 5) / 10));
                }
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
