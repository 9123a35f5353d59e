/*
 * A stand-in for this project's tests: a small server on 127.0.0.1 that speaks SQLI as the
 * Informix driver of this project writes and reads it (layouts in macromedia.jdbc.informix.sqli:
 * InformixSQLIDefine, InformixSQLILoginRequest, InformixSQLICursorRequest). It checks one user and
 * password at login, opens an embedded H2 database per database name (with an
 * informix.systables row ' GL_COLLATE' for the code set), and answers COMMAND, PREPARE, ID,
 * CURNAME, NDESCRIBE, EXECUTE, OPEN, NFETCH, CLOSE, RELEASE, BEGIN/COMMIT/ROLLBACK WORK and
 * "set isolation to" with DESCRIBE, TUPLE, DONE, ERR and EOT. Plain: only what the driver's
 * jobs send.
 *
 * Start: java -cp <test-classes>:h2.jar stubs.informix.InformixStandIn PORT [USER PASSWORD]
 */
package stubs.informix;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class InformixStandIn implements Runnable {

    private static final AtomicInteger instances = new AtomicInteger();
    private static final int LOGIN = 127;

    private final ServerSocket listener;
    private final String user;
    private final String password;
    private final String h2Prefix;

    public InformixStandIn(int port, String user, String password) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.user = user;
        this.password = password;
        h2Prefix = "jdbc:h2:mem:informix" + instances.incrementAndGet() + "_";
    }

    /** Starts a stand-in on a free port (0) or the given one, in a daemon thread. */
    public static InformixStandIn start(int port, String user, String password) throws IOException {
        InformixStandIn server = new InformixStandIn(port, user, password);
        Thread thread = new Thread(server, "informix-standin");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        InformixStandIn server = new InformixStandIn(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "informix", args.length > 2 ? args[2] : "informix");
        System.out.println("Informix stand-in listening on 127.0.0.1:" + server.getPort());
        server.run();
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
                Thread session = new Thread(() -> new Session(socket).run(), "informix-standin-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Opens a session on the H2 database of that name, creating its informix catalog once. */
    private synchronized Connection openDatabase(String name) throws SQLException {
        Connection c = DriverManager.getConnection(h2Prefix + name + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
        try (Statement s = c.createStatement()) {
            s.execute("create schema if not exists informix");
            s.execute("create table if not exists informix.systables (tabid integer, tabname varchar(128), site varchar(18))");
            s.execute("merge into informix.systables key (tabname) values (90, ' GL_COLLATE', 'en_US.819')");
        }
        return c;
    }

    /** A prepared statement: its Informix statement type, H2 statement and open rows. */
    private static final class Stmt {
        int id;
        int type;
        String sql;
        PreparedStatement ps;
        ResultSet rs;
        int[] codes;
        int[] quals;
        byte[] pending;
        int fetched;
    }

    private final class Session {
        private final Socket socket;
        private DataInputStream in;
        private final ByteArrayOutputStream reply = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(reply);
        private final Map<Integer, Stmt> stmts = new HashMap<>();
        private Connection db;
        private Stmt current;
        private int nextId = 1;
        private SQLException error;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                if (!login())
                    return;
                while (true) {
                    int tag = in.readShort();
                    if (tag == 56)
                        return;
                    try {
                        if (!message(tag))
                            return;
                    } catch (SQLException e) {
                        if (error == null)
                            error = e;
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                try {
                    if (db != null)
                        db.close();
                } catch (SQLException e) {
                }
            }
        }

        private boolean login() throws IOException {
            if (in.readShort() != LOGIN)
                return false;
            String u = readString(), p = readString();
            readString();
            String database = readString();
            in.readShort();
            for (int n = in.readShort() * 2; n > 0; n--)
                readString();
            in.readShort();
            if (!user.equals(u))
                error(-951, "Incorrect password or user " + u + " is not known on the database server.");
            else if (!password.equals(p))
                error(-952, "User (" + u + ")'s password is not correct for the database server.");
            else {
                try {
                    if (database.length() > 0)
                        db = openDatabase(database);
                } catch (SQLException e) {
                    error(-329, "Database not found or no system permission.");
                }
            }
            boolean ok = reply.size() == 0;
            if (ok) {
                out.writeShort(LOGIN);
                writeString("Informix stand-in");
                writeString("11.50.0");
                out.writeShort(1);
            }
            flush();
            return ok;
        }

        /** Reads the payload of one message and carries it out unless the request failed already. */
        private boolean message(int tag) throws IOException, SQLException {
            switch (tag) {
                case 1: in.readShort(); prepare(readString()); break;
                case 2: in.readShort(); prepare(readString()); break;
                case 3: readString(); break;
                case 4: current = stmts.get((int) in.readShort()); break;
                case 6: if (ok()) open(); break;
                case 7: if (ok()) execute(); break;
                case 9: int size = in.readUnsignedShort(); in.readShort(); if (ok()) fetch(size); break;
                case 10: if (ok()) closeRows(current); break;
                case 11: if (ok()) release(); break;
                case 12: endOfRequest(); break;
                case 19: if (ok()) { db().commit(); db.setAutoCommit(true); } break;
                case 20: in.readShort(); if (ok()) { db().rollback(); db.setAutoCommit(true); } break;
                case 22: if (ok()) describe(); break;
                case 35: if (ok()) db().setAutoCommit(false); break;
                case 49: case 84: break;
                default: return false;
            }
            return true;
        }

        private boolean ok() {
            return error == null;
        }

        private Connection db() throws SQLException {
            if (db == null)
                throw new SQLException("Database not selected yet.", "IX000", -349);
            return db;
        }

        private void prepare(String sql) throws SQLException {
            if (!ok())
                return;
            Stmt st = new Stmt();
            st.sql = sql.trim();
            String verb = st.sql.split("\\s+")[0].toLowerCase();
            st.type = verb.equals("select") ? 2 : verb.equals("update") ? 4 : verb.equals("delete") ? 5
                    : verb.equals("insert") ? 6 : 0;
            if (!isolation(st.sql, false))
                st.ps = db().prepareStatement(st.sql);
            st.id = nextId++;
            stmts.put(st.id, st);
            current = st;
        }

        /** "set isolation to <level>": checks it, and sets it on the session when apply is true. */
        private boolean isolation(String sql, boolean apply) throws SQLException {
            String s = sql.toLowerCase().replaceAll("\\s+", " ");
            if (!s.startsWith("set isolation to"))
                return false;
            String level = s.substring("set isolation to".length()).trim();
            int jdbc = level.equals("dirty read") ? Connection.TRANSACTION_READ_UNCOMMITTED
                    : level.equals("committed read") || level.equals("cursor stability") ? Connection.TRANSACTION_READ_COMMITTED
                    : level.equals("repeatable read") ? Connection.TRANSACTION_SERIALIZABLE : -1;
            if (jdbc == -1)
                throw new SQLException("A syntax error has occurred.", "42000", -201);
            if (apply)
                db().setTransactionIsolation(jdbc);
            return true;
        }

        private void describe() throws IOException, SQLException {
            Stmt st = current;
            ResultSetMetaData md = st.type == 2 ? st.ps.getMetaData() : null;
            int n = md == null ? 0 : md.getColumnCount();
            st.codes = new int[n];
            st.quals = new int[n];
            ByteArrayOutputStream names = new ByteArrayOutputStream();
            ByteArrayOutputStream cols = new ByteArrayOutputStream();
            DataOutputStream c = new DataOutputStream(cols);
            int estimate = 0;
            for (int i = 0; i < n; i++) {
                mapType(md, i + 1, st);
                estimate += size(st.codes[i], st.quals[i]);
                c.writeInt(names.size());
                names.writeBytes(md.getColumnLabel(i + 1).getBytes(StandardCharsets.ISO_8859_1));
                names.write(0);
                c.writeShort(st.codes[i] | (md.isNullable(i + 1) == ResultSetMetaData.columnNoNulls ? 0x100 : 0));
                c.writeInt(0);
                c.writeShort(0);
                c.writeShort(0);
                c.writeInt(st.quals[i]);
            }
            out.writeShort(8);
            out.writeShort(st.type);
            out.writeShort(st.id);
            out.writeInt(0);
            out.writeShort(Math.min(estimate, 32767));
            out.writeShort(n);
            out.writeShort(names.size());
            cols.writeTo(out);
            names.writeTo(out);
            if (names.size() % 2 == 1)
                out.write(0);
        }

        private void mapType(ResultSetMetaData md, int col, Stmt st) throws SQLException {
            int p = md.getPrecision(col), s = md.getScale(col), code, qual = 0;
            switch (md.getColumnType(col)) {
                case Types.CHAR: code = 0; qual = Math.min(p, 32767); break;
                case Types.VARCHAR: if (p <= 255) { code = 13; qual = p; } else { code = 43; qual = 32739; } break;
                case Types.TINYINT: case Types.SMALLINT: code = 1; break;
                case Types.INTEGER: code = 2; break;
                case Types.BIGINT: code = 17; break;
                case Types.REAL: code = 4; break;
                case Types.FLOAT: case Types.DOUBLE: code = 3; break;
                case Types.DECIMAL: case Types.NUMERIC: code = 5; qual = p <= 32 && s <= p ? (p << 8) | s : (32 << 8) | 255; break;
                case Types.DATE: code = 7; break;
                case Types.TIME: code = 10; qual = (6 << 8) | 0x6A; break;
                case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: code = 10; qual = (19 << 8) | 0x0F; break;
                case Types.BOOLEAN: code = 45; break;
                default: code = 43; qual = 32739; break;
            }
            st.codes[col - 1] = code;
            st.quals[col - 1] = qual;
        }

        private int size(int code, int qual) {
            switch (code) {
                case 0: return qual;
                case 13: return qual + 1;
                case 1: return 2;
                case 2: case 4: case 7: return 4;
                case 3: return 8;
                case 17: return 10;
                case 5: return decimalBytes(qual);
                case 10: return 1 + ((qual >> 8) + 1) / 2;
                case 45: return 6;
                default: return 64;
            }
        }

        private int decimalBytes(int qual) {
            int p = qual >> 8, s = qual & 0xFF;
            return s % 2 == 1 ? (p + 4) / 2 : (p + 3) / 2;
        }

        private void execute() throws IOException, SQLException {
            Stmt st = current;
            int count = 0;
            if (st.ps == null)
                isolation(st.sql, true);
            else if (st.ps.execute())
                st.ps.getResultSet().close();
            else
                count = Math.max(st.ps.getUpdateCount(), 0);
            done(count);
        }

        private void open() throws SQLException {
            closeRows(current);
            current.rs = current.ps.executeQuery();
            current.fetched = 0;
        }

        /** Sends rows up to the requested number of bytes (at least one), and DONE at the end. */
        private void fetch(int size) throws IOException, SQLException {
            Stmt st = current;
            int sent = 0;
            if (st.rs == null)
                done(st.fetched);
            while (st.rs != null) {
                if (st.pending == null) {
                    if (!st.rs.next()) {
                        closeRows(st);
                        done(st.fetched);
                        break;
                    }
                    st.pending = row(st);
                }
                if (sent > 0 && sent + st.pending.length > size)
                    break;
                out.writeShort(14);
                out.writeShort(st.pending.length);
                out.writeInt(st.pending.length);
                out.write(st.pending);
                if (st.pending.length % 2 == 1)
                    out.write(0);
                sent += st.pending.length;
                st.fetched++;
                st.pending = null;
            }
        }

        private byte[] row(Stmt st) throws IOException, SQLException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(bytes);
            ResultSet rs = st.rs;
            for (int i = 0; i < st.codes.length; i++) {
                int col = i + 1, q = st.quals[i];
                switch (st.codes[i]) {
                    case 0: {
                        String v = rs.getString(col);
                        byte[] b = new byte[q];
                        if (v != null) {
                            java.util.Arrays.fill(b, (byte) ' ');
                            byte[] s = v.getBytes(StandardCharsets.ISO_8859_1);
                            System.arraycopy(s, 0, b, 0, Math.min(s.length, q));
                        }
                        d.write(b);
                        break;
                    }
                    case 13: {
                        String v = rs.getString(col);
                        byte[] s = v == null ? new byte[1] : v.getBytes(StandardCharsets.ISO_8859_1);
                        int n = Math.min(s.length, q);
                        d.write(n);
                        d.write(s, 0, n);
                        d.write(new byte[q - n]);
                        break;
                    }
                    case 1: { short v = rs.getShort(col); d.writeShort(rs.wasNull() ? Short.MIN_VALUE : v); break; }
                    case 2: { int v = rs.getInt(col); d.writeInt(rs.wasNull() ? Integer.MIN_VALUE : v); break; }
                    case 17: {
                        long v = rs.getLong(col);
                        boolean isNull = rs.wasNull();
                        long abs = Math.abs(v);
                        d.writeShort(isNull ? 0 : v < 0 ? -1 : 1);
                        d.writeInt((int) abs);
                        d.writeInt((int) (abs >>> 32));
                        break;
                    }
                    case 3: { double v = rs.getDouble(col); d.writeLong(rs.wasNull() ? -1L : Double.doubleToLongBits(v)); break; }
                    case 4: { float v = rs.getFloat(col); d.writeInt(rs.wasNull() ? -1 : Float.floatToIntBits(v)); break; }
                    case 5: d.write(decimal(rs.getBigDecimal(col), q)); break;
                    case 7: {
                        LocalDate v = rs.getObject(col, LocalDate.class);
                        d.writeInt(v == null ? Integer.MIN_VALUE : (int) v.toEpochDay() + 25568);
                        break;
                    }
                    case 10: {
                        byte[] b = new byte[size(10, q)];
                        if ((q & 0xFF) == 0x6A) {
                            LocalTime t = rs.getObject(col, LocalTime.class);
                            if (t != null)
                                b = new byte[] {(byte) 195, (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond()};
                        } else {
                            LocalDateTime t = rs.getObject(col, LocalDateTime.class);
                            if (t != null) {
                                int nano = t.getNano();
                                b = new byte[] {(byte) 199, (byte) (t.getYear() / 100), (byte) (t.getYear() % 100),
                                        (byte) t.getMonthValue(), (byte) t.getDayOfMonth(), (byte) t.getHour(),
                                        (byte) t.getMinute(), (byte) t.getSecond(), (byte) (nano / 10000000),
                                        (byte) (nano / 100000 % 100), (byte) (nano / 1000 % 100)};
                            }
                        }
                        d.write(b);
                        break;
                    }
                    case 45: {
                        boolean v = rs.getBoolean(col);
                        if (rs.wasNull()) {
                            d.write(1);
                            d.writeInt(0);
                        } else {
                            d.write(0);
                            d.writeInt(1);
                            d.write(v ? 'T' : 'F');
                        }
                        break;
                    }
                    default: {
                        String v = rs.getString(col);
                        byte[] s = v == null ? new byte[0] : v.getBytes(StandardCharsets.ISO_8859_1);
                        d.write(v == null ? 1 : 0);
                        d.writeInt(s.length);
                        d.write(s);
                        break;
                    }
                }
            }
            return bytes.toByteArray();
        }

        /**
         * DECIMAL: an exponent byte (bit 7 set when positive, excess-64 base-100 exponent,
         * complemented when negative) and base-100 digits (100's complement when negative).
         */
        private byte[] decimal(BigDecimal v, int qual) {
            byte[] b = new byte[decimalBytes(qual)];
            if (v == null)
                return b;
            int k = b.length - 1;
            BigDecimal abs = v.abs();
            int e = 0;
            if (abs.signum() != 0) {
                while (abs.compareTo(BigDecimal.ONE.scaleByPowerOfTen(2 * e)) >= 0)
                    e++;
                while (abs.compareTo(BigDecimal.ONE.scaleByPowerOfTen(2 * (e - 1))) < 0)
                    e--;
            }
            BigInteger m = abs.scaleByPowerOfTen(2 * (k - e)).setScale(0, RoundingMode.DOWN).toBigInteger();
            boolean negative = v.signum() < 0;
            if (negative)
                m = BigInteger.valueOf(100).pow(k).subtract(m);
            b[0] = (byte) (negative ? (e + 64) ^ 0x7F : 0x80 | (e + 64));
            for (int i = k; i >= 1; i--) {
                BigInteger[] qr = m.divideAndRemainder(BigInteger.valueOf(100));
                b[i] = (byte) qr[1].intValue();
                m = qr[0];
            }
            return b;
        }

        private void closeRows(Stmt st) throws SQLException {
            if (st != null && st.rs != null) {
                st.rs.close();
                st.rs = null;
                st.pending = null;
            }
        }

        private void release() throws SQLException {
            if (current == null)
                return;
            closeRows(current);
            if (current.ps != null)
                current.ps.close();
            stmts.remove(current.id);
            current = null;
        }

        private void done(int count) throws IOException {
            out.writeShort(15);
            out.writeShort(0);
            out.writeInt(count);
            out.writeInt(0);
            out.writeInt(0);
        }

        private void endOfRequest() throws IOException {
            if (error != null) {
                SQLException e = error;
                error = null;
                reply.reset();
                error(informixCode(e), e.getMessage().split("\n")[0].replace("; SQL statement:", ""));
            }
            flush();
        }

        private int informixCode(SQLException e) {
            if (e.getErrorCode() < 0)
                return e.getErrorCode();
            switch (e.getErrorCode()) {
                case 42102: case 42103: case 42104: return -206;
                case 42122: return -217;
                case 42101: return -310;
                case 23505: return -239;
                case 23502: return -391;
                case 21002: return -236;
                case 22018: return -1213;
                default: return "42".equals(e.getSQLState() == null ? "" : e.getSQLState().substring(0, 2)) ? -201 : -999;
            }
        }

        private void error(int code, String message) throws IOException {
            byte[] m = message.getBytes(StandardCharsets.ISO_8859_1);
            out.writeShort(13);
            out.writeShort(code);
            out.writeShort(0);
            out.writeShort(m.length);
            writeString(message);
        }

        private void flush() throws IOException {
            out.writeShort(12);
            socket.getOutputStream().write(reply.toByteArray());
            socket.getOutputStream().flush();
            reply.reset();
        }

        private String readString() throws IOException {
            int n = in.readUnsignedShort();
            byte[] b = new byte[n];
            in.readFully(b);
            if (n % 2 == 1)
                in.readByte();
            return new String(b, StandardCharsets.ISO_8859_1);
        }

        private void writeString(String s) throws IOException {
            byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
            out.writeShort(b.length);
            out.write(b);
            if (b.length % 2 == 1)
                out.write(0);
        }
    }
}
