/*
 * A stand-in for a Sybase server for this project's tests: a small server on 127.0.0.1 that
 * speaks TDS 5.0 as the Sybase driver of this project writes and reads it, and hands each SQL
 * text to an embedded H2 database (MSSQLServer mode). It takes the login (one user and password),
 * LANGUAGE requests with parameters, DBRPC, DYNAMIC prepare/execute/deallocate, the cursor
 * tokens, OPTIONCMD, attention and LOGOUT, and answers with LOGINACK, CAPABILITY, ENVCHANGE,
 * ROWFMT, ROW, PARAMFMT, PARAMS, RETURNSTATUS, EED, CURINFO and DONE tokens. The transaction
 * statements, sp_server_info, the catalog procedures the metadata calls and one test procedure
 * (square_of) are carried out in Java on the H2 session. Plain: only what the driver's jobs send.
 *
 * Start: java -cp <classes>:h2.jar stubs.sybase.SybaseStandIn PORT [USER PASSWORD]
 */
package stubs.sybase;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Imitates an ASE server only as far as the driver's tests need it: the SQL runs on H2 rather than
 * ASE, only the procedures named in the procedure switch exist, and several server values are
 * fixed, as the comments below say.
 */
public class SybaseStandIn implements Runnable {

    private static final AtomicInteger databases = new AtomicInteger();
    private static final long DAY_1900 = LocalDate.of(1900, 1, 1).toEpochDay();
    /**
     * Every reply packet is cut at 2048 bytes, whatever packet size the login asks for, whereas
     * ASE answers with the packet size it negotiated for the connection.
     */
    private static final int PACKET_SIZE = 2048;

    private final ServerSocket listener;
    private final String user;
    private final String password;
    private final String h2Url;

    public SybaseStandIn(int port, String user, String password) throws IOException, SQLException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.user = user;
        this.password = password;
        h2Url = "jdbc:h2:mem:sybase" + databases.incrementAndGet()
            + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";
        try (Connection c = DriverManager.getConnection(h2Url); Statement s = c.createStatement()) {
            s.execute("create schema if not exists dbo");
        }
    }

    /** Starts a stand-in on a free port (0) or the given one, in a daemon thread. */
    public static SybaseStandIn start(int port, String user, String password) throws IOException, SQLException {
        SybaseStandIn server = new SybaseStandIn(port, user, password);
        Thread thread = new Thread(server, "sybase-standin");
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
                Thread session = new Thread(new Session(socket), "sybase-standin-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        SybaseStandIn server = new SybaseStandIn(Integer.parseInt(args[0]),
            args.length > 1 ? args[1] : "sa", args.length > 2 ? args[2] : "sybase");
        System.out.println("Sybase stand-in on 127.0.0.1:" + server.getPort());
        server.run();
    }

    /** Big-endian token writer. */
    static final class Reply {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Reply b(int v) { out.write(v); return this; }
        Reply s(int v) { return b(v >> 8).b(v); }
        Reply i(int v) { return s(v >> 16).s(v); }
        Reply l(long v) { return i((int) (v >> 32)).i((int) v); }
        Reply bytes(byte[] v) { out.write(v, 0, v.length); return this; }
        Reply str8(String v) { byte[] b = utf8(v); return b(b.length).bytes(b); }
        Reply add(Reply r) { return bytes(r.out.toByteArray()); }
        int size() { return out.size(); }

        Reply done(int token, int status, int count) {
            return b(token).s(status).s(0).i(count);
        }

        Reply eed(int number, int severity, String sqlState, String text) {
            byte[] msg = utf8(text);
            Reply body = new Reply().i(number).b(1).b(severity).str8(sqlState).b(0).s(0)
                .s(msg.length).bytes(msg).str8("standin").str8("").s(1);
            return b(0xE5).s(body.size()).add(body);
        }

        Reply envChange(int type, String newValue, String oldValue) {
            Reply body = new Reply().b(type).str8(newValue).str8(oldValue);
            return b(0xE3).s(body.size()).add(body);
        }

        Reply curInfo(int id, int status) {
            return b(0x83).s(7).i(id).b(3).s(status);
        }
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Format of a column or parameter: TDS type, user type, length, precision and scale. */
    static final class Fmt {
        String name = "";
        int status;
        int userType;
        int type;
        int maxLength;
        int precision;
        int scale;
        int blobType;

        static Fmt of(String name, int jdbcType, int precision, int scale, boolean nullable) {
            Fmt f = new Fmt();
            f.name = name;
            f.status = nullable ? 0x20 : 0;
            switch (jdbcType) {
            case Types.TINYINT: f.type = 0x26; f.maxLength = 1; break;
            case Types.SMALLINT: f.type = 0x26; f.maxLength = 2; break;
            case Types.INTEGER: f.type = 0x26; f.maxLength = 4; break;
            case Types.BIGINT: f.type = 0x26; f.maxLength = 8; break;
            case Types.BOOLEAN: case Types.BIT: f.type = 0x32; break;
            case Types.DECIMAL: case Types.NUMERIC:
                f.type = 0x6A; f.maxLength = 17;
                f.precision = Math.min(Math.max(precision, 1), 38);
                f.scale = Math.min(Math.max(scale, 0), f.precision);
                break;
            case Types.REAL: f.type = 0x6D; f.maxLength = 4; break;
            case Types.FLOAT: case Types.DOUBLE: f.type = 0x6D; f.maxLength = 8; break;
            case Types.CLOB: case Types.NCLOB: case Types.LONGVARCHAR: f.type = 0x23; f.maxLength = Integer.MAX_VALUE; break;
            case Types.BLOB: case Types.LONGVARBINARY: f.type = 0x22; f.maxLength = Integer.MAX_VALUE; break;
            case Types.BINARY: case Types.VARBINARY:
                f.userType = jdbcType == Types.BINARY ? 3 : 4;
                f.type = precision > 0 && precision <= 255 ? 0x25 : 0xE1;
                f.maxLength = precision > 0 && precision <= 255 ? precision : Integer.MAX_VALUE;
                break;
            case Types.DATE: f.type = 0x7B; f.maxLength = 4; break;
            case Types.TIME: f.type = 0x93; f.maxLength = 4; break;
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: f.type = 0x6F; f.maxLength = 8; break;
            default:
                f.userType = jdbcType == Types.CHAR ? 1 : 2;
                f.type = precision > 0 && precision <= 255 ? 0x27 : 0xAF;
                f.maxLength = precision > 0 && precision <= 255 ? precision : 32768;
            }
            return f;
        }

        void write(Reply r, boolean param) {
            if (param)
                r.str8(name);
            r.b(status).i(userType).b(type);
            switch (type) {
            case 0x26: case 0x6D: case 0x7B: case 0x93: case 0x6F: case 0x27: case 0x25: r.b(maxLength); break;
            case 0xAF: case 0xE1: r.i(maxLength); break;
            case 0x6A: r.b(maxLength).b(precision).b(scale); break;
            case 0x22: case 0x23: r.i(maxLength).s(0); break;
            default: break;
            }
            r.b(0);
        }
    }

    static void formats(Reply r, int token, List<Fmt> fmts, boolean param) {
        Reply body = new Reply().s(fmts.size());
        for (Fmt f : fmts) {
            if (!param)
                body.str8(f.name);
            f.write(body, param);
        }
        r.b(token).s(body.size()).add(body);
    }

    static void value(Reply r, Fmt f, Object v) {
        if (v instanceof java.sql.Clob) {
            try {
                java.sql.Clob c = (java.sql.Clob) v;
                v = c.getSubString(1, (int) c.length());
            } catch (SQLException e) {
                v = null;
            }
        } else if (v instanceof java.sql.Blob) {
            try {
                java.sql.Blob b = (java.sql.Blob) v;
                v = b.getBytes(1, (int) b.length());
            } catch (SQLException e) {
                v = null;
            }
        }
        switch (f.type) {
        case 0x26:
            if (v == null) { r.b(0); break; }
            long n = ((Number) (v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v)).longValue();
            r.b(f.maxLength);
            if (f.maxLength == 1) r.b((int) n);
            else if (f.maxLength == 2) r.s((int) n);
            else if (f.maxLength == 4) r.i((int) n);
            else r.l(n);
            break;
        case 0x32:
            r.b(v != null && (v instanceof Boolean ? (Boolean) v : ((Number) v).intValue() != 0) ? 1 : 0);
            break;
        case 0x6A: {
            if (v == null) { r.b(0); break; }
            BigDecimal d = (v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString()))
                .setScale(f.scale, RoundingMode.HALF_UP);
            byte[] mag = d.unscaledValue().abs().toByteArray();
            int off = mag.length > 1 && mag[0] == 0 ? 1 : 0;
            r.b(mag.length - off + 1).b(d.signum() < 0 ? 1 : 0).out.write(mag, off, mag.length - off);
            break;
        }
        case 0x6D:
            if (v == null) { r.b(0); break; }
            if (f.maxLength == 4) r.b(4).i(Float.floatToIntBits(((Number) v).floatValue()));
            else r.b(8).l(Double.doubleToLongBits(((Number) v).doubleValue()));
            break;
        case 0x27: case 0xAF: {
            if (v == null) { if (f.type == 0x27) r.b(0); else r.i(0); break; }
            String s = v.toString();
            byte[] b = utf8(s.isEmpty() ? " " : s);
            if (f.type == 0x27) r.b(b.length).bytes(b); else r.i(b.length).bytes(b);
            break;
        }
        case 0x25: case 0xE1: {
            if (v == null) { if (f.type == 0x25) r.b(0); else r.i(0); break; }
            byte[] b = (byte[]) v;
            if (f.type == 0x25) r.b(b.length).bytes(b); else r.i(b.length).bytes(b);
            break;
        }
        case 0x22: case 0x23: {
            if (v == null) { r.b(0); break; }
            byte[] b = v instanceof byte[] ? (byte[]) v : utf8(v.toString());
            // The text pointer and the text timestamp are sent as zero bytes, whereas ASE sends
            // real ones that a client can use later to update the text or image value in place.
            r.b(16).bytes(new byte[16]).bytes(new byte[8]).i(b.length).bytes(b);
            break;
        }
        case 0x7B:
            if (v == null) { r.b(0); break; }
            r.b(4).i((int) (toLocalDate(v).toEpochDay() - DAY_1900));
            break;
        case 0x93:
            if (v == null) { r.b(0); break; }
            r.b(4).i(ticks(toLocalTime(v)));
            break;
        case 0x6F: {
            if (v == null) { r.b(0); break; }
            LocalDateTime t = v instanceof java.sql.Timestamp ? ((java.sql.Timestamp) v).toLocalDateTime()
                : v instanceof java.sql.Date ? ((java.sql.Date) v).toLocalDate().atStartOfDay() : LocalDateTime.parse(v.toString().replace(' ', 'T'));
            r.b(8).i((int) (t.toLocalDate().toEpochDay() - DAY_1900)).i(ticks(t.toLocalTime()));
            break;
        }
        default:
            throw new IllegalStateException("type " + f.type);
        }
    }

    static LocalDate toLocalDate(Object v) {
        if (v instanceof java.sql.Date) return ((java.sql.Date) v).toLocalDate();
        if (v instanceof java.sql.Timestamp) return ((java.sql.Timestamp) v).toLocalDateTime().toLocalDate();
        return LocalDate.parse(v.toString().substring(0, 10));
    }

    static LocalTime toLocalTime(Object v) {
        if (v instanceof java.sql.Time) return ((java.sql.Time) v).toLocalTime();
        if (v instanceof java.sql.Timestamp) return ((java.sql.Timestamp) v).toLocalDateTime().toLocalTime();
        return LocalTime.parse(v.toString());
    }

    static int ticks(LocalTime t) {
        return (int) (t.toSecondOfDay() * 300L + (t.getNano() * 300L + 500000000L) / 1000000000L);
    }

    static LocalTime fromTicks(int ticks) {
        return LocalTime.ofNanoOfDay((ticks / 300) * 1000000000L + (ticks % 300) * 10000000L / 3);
    }

    /** Reads PARAMFMT(2) formats from the request. */
    static List<Fmt> readFormats(ByteBuffer in, boolean wide) {
        if (wide) in.getInt(); else in.getShort();
        int count = in.getShort();
        List<Fmt> fmts = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            Fmt f = new Fmt();
            f.name = str(in, in.get() & 0xff);
            f.status = wide ? in.getInt() : in.get() & 0xff;
            f.userType = in.getInt();
            f.type = in.get() & 0xff;
            switch (f.type) {
            case 0xAF: case 0xE1: f.maxLength = in.getInt(); break;
            case 0x24: f.blobType = in.get(); skip(in, in.getShort()); break;
            case 0x6A: case 0x6C: f.maxLength = in.get() & 0xff; f.precision = in.get() & 0xff; f.scale = in.get() & 0xff; break;
            case 0x32: break;
            default: f.maxLength = in.get() & 0xff; break;
            }
            skip(in, in.get() & 0xff);
            fmts.add(f);
        }
        return fmts;
    }

    /** Reads the PARAMS values for the given formats. */
    static List<Object> readValues(ByteBuffer in, List<Fmt> fmts) {
        List<Object> values = new ArrayList<>();
        for (Fmt f : fmts) {
            int len;
            switch (f.type) {
            case 0x32: values.add(in.get() != 0); break;
            case 0x27: case 0x2F: len = in.get() & 0xff; values.add(len == 0 ? null : str(in, len)); break;
            case 0xAF: len = in.getInt(); values.add(len == 0 ? null : str(in, len)); break;
            case 0x25: case 0x2D: len = in.get() & 0xff; values.add(len == 0 ? null : bytes(in, len)); break;
            case 0xE1: len = in.getInt(); values.add(len == 0 ? null : bytes(in, len)); break;
            case 0x24: {
                in.get();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                int chunk;
                do {
                    chunk = in.getInt();
                    data.write(bytes(in, chunk & 0x7fffffff), 0, chunk & 0x7fffffff);
                } while ((chunk & 0x80000000) != 0);
                values.add(f.blobType == 3 ? new String(data.toByteArray(), StandardCharsets.UTF_8) : data.toByteArray());
                break;
            }
            case 0x26:
                len = in.get();
                values.add(len == 0 ? null : len == 1 ? (Object) (in.get() & 0xff) : len == 2 ? (Object) (int) in.getShort()
                    : len == 4 ? (Object) in.getInt() : (Object) in.getLong());
                break;
            case 0x6A: case 0x6C:
                len = in.get() & 0xff;
                if (len == 0) { values.add(null); break; }
                int sign = in.get();
                BigInteger mag = new BigInteger(1, bytes(in, len - 1));
                values.add(new BigDecimal(sign == 1 ? mag.negate() : mag, f.scale));
                break;
            case 0x6D:
                len = in.get();
                values.add(len == 0 ? null : len == 4 ? (Object) in.getFloat() : (Object) in.getDouble());
                break;
            case 0x6F:
                len = in.get();
                if (len == 0) { values.add(null); break; }
                int days = in.getInt();
                values.add(java.sql.Timestamp.valueOf(LocalDate.ofEpochDay(DAY_1900 + days).atTime(fromTicks(in.getInt()))));
                break;
            case 0x7B:
                len = in.get();
                values.add(len == 0 ? null : java.sql.Date.valueOf(LocalDate.ofEpochDay(DAY_1900 + in.getInt())));
                break;
            case 0x93:
                len = in.get();
                values.add(len == 0 ? null : java.sql.Time.valueOf(fromTicks(in.getInt())));
                break;
            default:
                throw new IllegalStateException("parameter type " + f.type);
            }
        }
        return values;
    }

    static void skip(ByteBuffer in, int len) {
        in.position(in.position() + len);
    }

    static String str(ByteBuffer in, int len) {
        return new String(bytes(in, len), StandardCharsets.UTF_8);
    }

    static byte[] bytes(ByteBuffer in, int len) {
        byte[] b = new byte[len];
        in.get(b);
        return b;
    }

    /** A server cursor: its statement, rows per fetch and open result. */
    static final class Cursor {
        String sql;
        int rows = 1;
        PreparedStatement statement;
        ResultSet resultSet;
        List<Fmt> fmts;
    }

    /** The H2 XA connection of each branch, by the xid string the driver sends; made when a branch is first named. */
    private final Map<String, Branch> branches = new java.util.concurrent.ConcurrentHashMap<>();

    static final class Branch {
        XAConnection xa;
        Connection connection;
        Xid xid;
        /** The status the branch was last detached with: 3 suspended, 101 failed, else ended or new. */
        int state;
    }

    /** The xid string is format id (hex), gtrid and bqual separated by "_"; H2 gets its parts as they are. */
    private Branch branch(String xidString) throws SQLException {
        Branch b = branches.get(xidString);
        if (b == null) {
            String[] part = xidString.split("_", 3);
            int formatId = (int) Long.parseLong(part[0], 16);
            byte[] gtrid = part[1].getBytes(StandardCharsets.US_ASCII);
            byte[] bqual = part[2].getBytes(StandardCharsets.US_ASCII);
            JdbcDataSource ds = new JdbcDataSource();
            ds.setURL(h2Url);
            b = new Branch();
            b.xa = ds.getXAConnection();
            b.connection = b.xa.getConnection();
            b.connection.createStatement().execute("set schema dbo");
            b.xid = new Xid() {
                public int getFormatId() { return formatId; }
                public byte[] getGlobalTransactionId() { return gtrid; }
                public byte[] getBranchQualifier() { return bqual; }
            };
            branches.put(xidString, b);
        }
        return b;
    }

    /** Thrown to answer with an EED carrying an ASE message number. */
    static final class ServerError extends SQLException {
        ServerError(int number, String sqlState, String text) {
            super(text, sqlState, number);
        }
    }

    final class Session implements Runnable {
        private final Socket socket;
        private DataInputStream in;
        private OutputStream out;
        private Connection h2;
        private String database = "master";
        private boolean chained;
        private int tranCount;
        private boolean fmtOnly;
        private final Map<String, Savepoint> savepoints = new HashMap<>();
        private final Map<String, String> dynamics = new HashMap<>();
        private final Map<Integer, Cursor> cursors = new HashMap<>();
        private final Map<String, Integer> cursorIds = new HashMap<>();
        private int lastCursorId;
        private final LinkedBlockingQueue<Object[]> requests = new LinkedBlockingQueue<>();
        private boolean busy;
        private volatile boolean attention;
        private volatile Statement running;

        Session(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                Object[] login = readMessage();
                if (login == null || !login(login))
                    return;
                Thread reader = new Thread(this::readRequests, "sybase-standin-reader");
                reader.setDaemon(true);
                reader.start();
                while (true) {
                    Object[] m = requests.take();
                    if (m.length == 0)
                        return;
                    synchronized (this) {
                        busy = true;
                    }
                    Reply reply = new Reply();
                    boolean logout = request(ByteBuffer.wrap((byte[]) m[1]), reply);
                    synchronized (this) {
                        // A cancelled request ends with the acknowledgement, and one more follows on
                        // its own: the driver matches it when it stopped reading before the end.
                        send(attention ? new Reply().done(0xFD, 0x20, 0) : reply);
                        if (attention)
                            send(new Reply().done(0xFD, 0x20, 0));
                        busy = false;
                        attention = false;
                    }
                    if (logout)
                        return;
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                try {
                    if (h2 != null)
                        h2.close();
                    socket.close();
                } catch (Exception e) {
                    // closing anyway
                }
            }
        }

        private void readRequests() {
            try {
                while (true) {
                    Object[] m = readMessage();
                    if (m == null)
                        break;
                    if ((Integer) m[0] == 6) {
                        synchronized (this) {
                            if (busy) {
                                attention = true;
                                Statement s = running;
                                if (s != null)
                                    s.cancel();
                            } else {
                                send(new Reply().done(0xFD, 0x20, 0));
                            }
                        }
                    } else {
                        requests.put(m);
                    }
                }
            } catch (Exception e) {
                // the client went away
            }
            requests.add(new Object[0]);
        }

        private Object[] readMessage() throws IOException {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] header = new byte[8];
            int type;
            while (true) {
                try {
                    in.readFully(header);
                } catch (IOException e) {
                    return null;
                }
                type = header[0];
                int len = ((header[2] & 0xff) << 8 | (header[3] & 0xff)) - 8;
                byte[] body = new byte[len];
                in.readFully(body);
                data.write(body, 0, len);
                if ((header[1] & 1) != 0)
                    return new Object[] {type, data.toByteArray()};
            }
        }

        private void send(Reply reply) throws IOException {
            byte[] data = reply.out.toByteArray();
            ByteArrayOutputStream packets = new ByteArrayOutputStream();
            int pos = 0;
            int number = 0;
            do {
                int len = Math.min(PACKET_SIZE - 8, data.length - pos);
                packets.write(4);
                packets.write(pos + len == data.length ? 1 : 0);
                packets.write((len + 8) >> 8);
                packets.write(len + 8);
                packets.write(0);
                packets.write(0);
                packets.write(++number);
                packets.write(0);
                packets.write(data, pos, len);
                pos += len;
            } while (pos < data.length);
            out.write(packets.toByteArray());
            out.flush();
        }

        private boolean login(Object[] m) throws IOException, SQLException {
            byte[] b = (byte[]) m[1];
            String name = new String(b, 31, b[61], StandardCharsets.ISO_8859_1);
            String pass = new String(b, 62, b[92], StandardCharsets.ISO_8859_1);
            Reply reply = new Reply();
            Reply ack = new Reply().bytes(new byte[] {5, 0, 0, 0}).str8("sql server").bytes(new byte[] {15, 0, 0, 0});
            if (!name.equals(user) || !pass.equals(password)) {
                reply.b(0xAD).s(ack.size() + 1).b(6).add(ack);
                reply.eed(4002, 14, "08001", "Login failed.");
                reply.done(0xFD, 0x02, 0);
                send(reply);
                return false;
            }
            h2 = DriverManager.getConnection(h2Url);
            h2.createStatement().execute("set schema dbo");
            byte[] caps = new byte[11];
            System.arraycopy(b, b.length - 11, caps, 0, 11);
            caps[10 - 59 / 8] &= ~(1 << (59 % 8));             // no wide tables
            reply.b(0xAD).s(ack.size() + 1).b(5).add(ack);
            reply.b(0xE2).s(13).b(1).b(11).bytes(caps);
            reply.envChange(1, database, database);
            reply.done(0xFD, 0, 0);
            send(reply);
            return true;
        }

        /** Carries out the tokens of one request message; true after a logout. */
        private boolean request(ByteBuffer in, Reply reply) {
            try {
                while (in.hasRemaining()) {
                    int token = in.get() & 0xff;
                    switch (token) {
                    case 0x21: {                                            // LANGUAGE
                        int len = in.getInt();
                        int status = in.get();
                        String sql = str(in, len - 1);
                        List<Object> values = new ArrayList<>();
                        if ((status & 1) != 0)
                            values = params(in, null);
                        language(sql, values, reply);
                        break;
                    }
                    case 0xE6: {                                            // DBRPC
                        in.getShort();
                        String name = str(in, in.get() & 0xff);
                        int options = in.getShort();
                        List<Fmt> fmts = new ArrayList<>();
                        List<Object> values = new ArrayList<>();
                        if ((options & 2) != 0)
                            values = params(in, fmts);
                        procedure(name, values, fmts, reply, true);
                        break;
                    }
                    case 0xE7: case 0x62:                                   // DYNAMIC
                        dynamic(in, token == 0x62, reply);
                        break;
                    case 0xA6:                                              // OPTIONCMD
                        // The option command is skipped and answered with a plain DONE, so no
                        // option is set or reported, whereas ASE applies the option and answers
                        // option queries with their values.
                        skip(in, in.getShort());
                        reply.done(0xFD, 0, 0);
                        break;
                    case 0x86: case 0x83: case 0x84: case 0x82: case 0x80:  // cursors
                        cursor(token, in, reply);
                        break;
                    case 0x71:                                              // LOGOUT
                        reply.done(0xFD, 0, 0);
                        return true;
                    default:
                        throw new ServerError(7000, "HY000", "token " + token + " not handled by the stand-in");
                    }
                }
            } catch (SQLException e) {
                error(e, reply);
            }
            if (reply.size() == 0)
                reply.done(0xFD, 0, 0);
            return false;
        }

        private List<Object> params(ByteBuffer in, List<Fmt> fmtsOut) {
            int token = in.get() & 0xff;
            List<Fmt> fmts = readFormats(in, token == 0x20);
            in.get();                                                       // PARAMS
            if (fmtsOut != null)
                fmtsOut.addAll(fmts);
            return readValues(in, fmts);
        }

        private void error(SQLException e, Reply reply) {
            int number = e instanceof ServerError ? e.getErrorCode() : nativeError(e);
            String state = e.getSQLState() != null ? e.getSQLState() : "ZZZZZ";
            // Severity is always 16, and an H2 error code with no mapping in nativeError is passed
            // through as the message number, whereas ASE gives each message its own severity and
            // number.
            reply.eed(number, 16, state, e.getMessage());
            reply.done(0xFD, 0x02, 0);
        }

        private int nativeError(SQLException e) {
            switch (e.getErrorCode()) {
            case 42101: return 2714;
            case 42102: case 42104: return 208;
            case 42122: return 207;
            case 23505: return 2601;
            case 42000: case 42001: return 102;
            case 22018: return 257;
            default: return e.getErrorCode();
            }
        }

        // ---------------------------------------------------------------- SQL batches

        private void language(String sql, List<Object> values, Reply reply) throws SQLException {
            List<String> statements = split(sql);
            int[] next = {0};
            for (int k = 0; k < statements.size(); k++)
                statement(statements.get(k), values, next, reply, k == statements.size() - 1);
            if (statements.isEmpty())
                reply.done(0xFD, 0, 0);
        }

        private static final String STARTERS = " select insert update delete create drop alter begin commit rollback save"
            + " set use exec execute waitfor truncate declare grant revoke ";

        /** Splits a T-SQL batch at semicolons and at the words that start a statement. */
        private List<String> split(String sql) {
            List<String> out = new ArrayList<>();
            Matcher m = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|\\[[^\\]]*\\]|[A-Za-z_@#][A-Za-z0-9_@#$]*|\\S").matcher(sql);
            int start = 0;
            int depth = 0;
            String first = null;
            String prev = "";
            boolean sawValues = false;
            while (m.find()) {
                String t = m.group().toLowerCase();
                if (t.equals("(")) depth++;
                if (t.equals(")")) depth--;
                if (t.equals(";") && depth == 0) {
                    add(out, sql.substring(start, m.start()));
                    start = m.end();
                    first = null;
                    continue;
                }
                if (depth == 0 && STARTERS.contains(" " + t + " ") && first != null) {
                    boolean split = true;
                    if (t.equals("select") && (prev.equals("union") || prev.equals("all") || prev.equals("except")
                        || prev.equals("intersect") || first.equals("insert") && !sawValues || prev.equals("as") && first.equals("create")))
                        split = false;
                    if (t.equals("update") && prev.equals("for"))
                        split = false;
                    if (t.equals("set") && first.equals("update"))
                        split = false;
                    if (t.equals("begin") && first.equals("commit") && prev.equals("commit"))
                        split = false;
                    if ((t.equals("transaction") || t.equals("tran")))
                        split = false;
                    if ((first.equals("grant") || first.equals("revoke")) && (prev.equals(first) || prev.equals(",")))
                        split = false;
                    if (split) {
                        add(out, sql.substring(start, m.start()));
                        start = m.start();
                        first = null;
                    }
                }
                if (first == null) {
                    first = t;
                    sawValues = false;
                }
                if (t.equals("values"))
                    sawValues = true;
                prev = t;
            }
            add(out, sql.substring(start));
            return out;
        }

        private void add(List<String> out, String s) {
            if (!s.trim().isEmpty())
                out.add(s.trim());
        }

        private void statement(String sql, List<Object> values, int[] next, Reply reply, boolean last) throws SQLException {
            String[] w = sql.trim().split("\\s+");
            String verb = w[0].toLowerCase();
            int more = last ? 0 : 1;
            switch (verb) {
            case "begin":
                h2.setAutoCommit(false);
                tranCount++;
                reply.done(0xFD, more, 0);
                return;
            case "commit": case "rollback": {
                String name = w.length > 2 ? w[2] : null;
                if (verb.equals("rollback") && name != null && savepoints.containsKey(name)) {
                    h2.rollback(savepoints.get(name));
                } else {
                    // The first commit or rollback ends the whole transaction and sets tranCount
                    // to 0, whereas in ASE a commit inside nested begin tran only lowers
                    // @@trancount by one and commits only at the outermost level.
                    if (!h2.getAutoCommit()) {
                        if (verb.equals("commit")) h2.commit(); else h2.rollback();
                    }
                    savepoints.clear();
                    tranCount = 0;
                    if (!chained)
                        h2.setAutoCommit(true);
                }
                reply.done(0xFD, more, 0);
                return;
            }
            case "save":
                h2.setAutoCommit(false);
                savepoints.put(w[2], h2.setSavepoint(w[2]));
                reply.done(0xFD, more, 0);
                return;
            case "set":
                set(w);
                reply.done(0xFD, more, 0);
                return;
            case "use": {
                String old = database;
                // Any database name is accepted without a check and only changes the name that
                // db_name() and the catalog results report, whereas ASE refuses a database that
                // does not exist.
                database = w[1];
                reply.envChange(1, database, old);
                reply.done(0xFD, more, 0);
                return;
            }
            case "waitfor":
                waitFor(sql);
                reply.done(0xFD, more, 0);
                return;
            case "exec": case "execute":
                execute(sql.trim().substring(verb.length()).trim(), values, next, reply);
                reply.done(0xFD, more, 0);
                return;
            default:
                break;
            }
            if (!STARTERS.contains(" " + verb + " ")) {
                execute(sql.trim(), values, next, reply);
                reply.done(0xFD, more, 0);
                return;
            }
            List<Object> bound = new ArrayList<>();
            String h2Sql = translate(sql, values, next, bound);
            PreparedStatement ps = h2.prepareStatement(h2Sql);
            try {
                bind(ps, bound);
                if (fmtOnly) {
                    formats(reply, 0xEE, describe(ps.getMetaData()), false);
                    reply.done(0xFD, more, 0);
                    return;
                }
                running = ps;
                boolean isResult = ps.execute();
                if (isResult) {
                    int n = rows(ps.getResultSet(), reply);
                    reply.done(0xFD, 0x10 | more, n);
                } else if (verb.equals("insert") || verb.equals("update") || verb.equals("delete")) {
                    reply.done(0xFD, 0x10 | more, ps.getUpdateCount());
                } else {
                    reply.done(0xFD, more, 0);
                }
            } finally {
                running = null;
                ps.close();
            }
        }

        private void set(String[] w) throws SQLException {
            // Only chained, fmtonly and the transaction isolation level take effect, and any other
            // option, such as rowcount or textsize, is accepted and ignored. Set chained inside an
            // open transaction is only held back until tranCount is 0, whereas ASE raises an error
            // there.
            String option = w[1].toLowerCase();
            boolean on = w.length > 2 && w[2].equalsIgnoreCase("on");
            if (option.equals("chained")) {
                chained = on;
                if (tranCount == 0)
                    h2.setAutoCommit(!on);
            } else if (option.equals("fmtonly")) {
                fmtOnly = on;
            } else if (option.equals("transaction")) {
                String level = String.join(" ", java.util.Arrays.copyOfRange(w, 4, w.length)).toLowerCase();
                h2.setTransactionIsolation(level.startsWith("read uncommitted") ? Connection.TRANSACTION_READ_UNCOMMITTED
                    : level.startsWith("repeatable") ? Connection.TRANSACTION_REPEATABLE_READ
                    : level.startsWith("serializable") ? Connection.TRANSACTION_SERIALIZABLE : Connection.TRANSACTION_READ_COMMITTED);
            }
        }

        private void waitFor(String sql) throws SQLException {
            // Any quoted hh:mm:ss is taken as a delay, so "waitfor time" also waits that long from
            // now, whereas ASE waits until that time of day.
            Matcher m = Pattern.compile("'(\\d+):(\\d+):(\\d+)'").matcher(sql);
            if (!m.find())
                throw new ServerError(102, "42000", "Incorrect syntax near 'waitfor'.");
            long end = System.currentTimeMillis()
                + 1000L * (Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3)));
            while (System.currentTimeMillis() < end && !attention) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /** Rewrites the T-SQL forms H2 does not take and turns @pN markers, the login and the database into ? bound in order. */
        private String translate(String sql, List<Object> values, int[] next, List<Object> bound) {
            if (sql.contains("master.dbo.syscharsets"))
                return "select 'utf8' as DEFAULT_CHARSET";
            if (sql.contains("master.dbo.sysdatabases")) {
                bound.add(database);
                // Only master and the current database are listed, whereas ASE lists every
                // database on the server, such as model and tempdb.
                return "select name from (values ('master'), (cast(? as varchar(255)))) as d(name)";
            }
            StringBuilder out = new StringBuilder();
            Matcher m = Pattern.compile("'(?:[^']|'')*'|@@\\w+|@p\\d+|\\?|\\b(?:user_name|suser_name|db_name)\\s*\\(\\s*\\)", Pattern.CASE_INSENSITIVE).matcher(sql);
            int pos = 0;
            while (m.find()) {
                out.append(sql, pos, m.start());
                String t = m.group().toLowerCase();
                if (t.startsWith("'"))
                    out.append(m.group());
                else if (t.equals("@@identity"))
                    out.append("cast(scope_identity() as numeric(38,0))");
                else if (t.equals("@@maxpagesize"))
                    out.append("2048");
                else if (t.equals("@@version"))
                    out.append("'Adaptive Server Enterprise/15.0 stand-in on H2'");
                else if (t.startsWith("@@"))
                    out.append("0");
                else if (t.startsWith("user_name"))
                    out.append("'dbo'");
                else if (t.startsWith("suser_name") || t.startsWith("db_name")) {
                    out.append("cast(? as varchar(255))");
                    bound.add(t.startsWith("db_name") ? database : user);
                } else {
                    out.append('?');
                    bound.add(values.get(next[0]++));
                }
                pos = m.end();
            }
            return out.append(sql.substring(pos)).toString();
        }

        private void bind(PreparedStatement ps, List<Object> values) throws SQLException {
            for (int k = 0; k < values.size(); k++)
                ps.setObject(k + 1, values.get(k));
        }

        private List<Fmt> describe(ResultSetMetaData md) throws SQLException {
            List<Fmt> fmts = new ArrayList<>();
            for (int c = 1; c <= md.getColumnCount(); c++) {
                int type = md.getColumnType(c);
                // H2 keeps a text column as an unbounded varchar
                if (type == Types.VARCHAR && md.getPrecision(c) >= 1000000000 && !md.getTableName(c).isEmpty()
                    && !md.getSchemaName(c).equalsIgnoreCase("INFORMATION_SCHEMA"))
                    type = Types.LONGVARCHAR;
                fmts.add(Fmt.of(md.getColumnLabel(c), type, md.getPrecision(c), md.getScale(c),
                    md.isNullable(c) != ResultSetMetaData.columnNoNulls));
            }
            return fmts;
        }

        /** ROWFMT and the rows; returns the number of rows. */
        private int rows(ResultSet rs, Reply reply) throws SQLException {
            List<Fmt> fmts = describe(rs.getMetaData());
            formats(reply, 0xEE, fmts, false);
            return rows(rs, fmts, reply, Integer.MAX_VALUE);
        }

        private int rows(ResultSet rs, List<Fmt> fmts, Reply reply, int max) throws SQLException {
            int n = 0;
            while (n < max && rs.next()) {
                reply.b(0xD1);
                for (int c = 0; c < fmts.size(); c++)
                    value(reply, fmts.get(c), rs.getObject(c + 1));
                n++;
            }
            return n;
        }

        // ---------------------------------------------------------------- procedures

        /** exec [@r =] name args: arguments are literals, null or @pN [output]. */
        private void execute(String call, List<Object> values, int[] next, Reply reply) throws SQLException {
            Matcher m = Pattern.compile("^(?:@\\w+\\s*=\\s*)?([\\w.$#]+)\\s*(.*)$", Pattern.DOTALL).matcher(call);
            if (!m.find())
                throw new ServerError(102, "42000", "Incorrect syntax near 'exec'.");
            List<Object> args = new ArrayList<>();
            List<Fmt> fmts = new ArrayList<>();
            Matcher a = Pattern.compile("'((?:[^']|'')*)'|(@p\\d+)(\\s+output|\\s+out)?|(null)|([-+]?[\\d.]+)|(@\\w+\\s*=)",
                Pattern.CASE_INSENSITIVE).matcher(m.group(2));
            while (a.find()) {
                Fmt f = new Fmt();
                if (a.group(6) != null)
                    continue;
                if (a.group(1) != null)
                    args.add(a.group(1).replace("''", "'"));
                else if (a.group(2) != null) {
                    args.add(values.get(next[0]++));
                    f.status = a.group(3) != null ? 1 : 0;
                } else if (a.group(4) != null)
                    args.add(null);
                else
                    args.add(new BigDecimal(a.group(5)));
                fmts.add(f);
            }
            procedure(m.group(1), args, fmts, reply, false);
        }

        private void procedure(String qualified, List<Object> args, List<Fmt> fmts, Reply reply, boolean rpc) throws SQLException {
            String name = qualified.substring(qualified.lastIndexOf('.') + 1).toLowerCase();
            while (args.size() < 5)
                args.add(null);
            int status = 0;
            List<Object> outputs = new ArrayList<>();
            switch (name) {
            case "sp_server_info":
                // Ten fixed attributes are returned with fixed values, whereas ASE's
                // sp_server_info returns more attributes with the server's real settings.
                catalog("select * from (values (1, 'DBMS_NAME', 'SQL Server'), (2, 'DBMS_VER', 'Adaptive Server Enterprise/15.0 stand-in'),"
                    + " (10, 'OWNER_TERM', 'owner'), (20, 'MULTI_RESULT_SETS', 'Y'), (22, 'ACCESSIBLE_TABLES', 'Y'),"
                    + " (101, 'QUALIFIER_TERM', 'database'), (104, 'ACCESSIBLE_SPROC', 'Y'), (105, 'MAX_INDEX_COLS', '31'),"
                    + " (108, 'DROP_COLUMN', 'Y'), (110, 'DDL_IN_TRANSACTION', 'N'))"
                    + " as s(attribute_id, attribute_name, attribute_value)", reply);
                break;
            case "sp_tables": {
                if ("".equals(args.get(0)) && "%".equals(args.get(1)) && "".equals(args.get(2))) {  // the list of owners
                    catalog("select distinct cast(null as varchar(30)) as table_qualifier, table_schema as table_owner,"
                        + " cast(null as varchar(128)) as table_name, cast(null as varchar(32)) as table_type, cast(null as varchar(254)) as remarks"
                        + " from INFORMATION_SCHEMA.TABLES where table_schema <> 'INFORMATION_SCHEMA' order by table_owner", reply);
                    break;
                }
                String types = (String) args.get(3);
                String typeFilter = types == null ? "" : " and (" + (types.toUpperCase().contains("'TABLE'") ? "table_type = 'BASE TABLE' or " : "")
                    + (types.toUpperCase().contains("'VIEW'") ? "table_type = 'VIEW' or " : "") + "1=0)";
                catalog("select cast(? as varchar(30)) as table_qualifier, table_schema as table_owner, table_name,"
                    + " case table_type when 'BASE TABLE' then 'TABLE' else table_type end as table_type, cast(null as varchar(254)) as remarks"
                    + " from INFORMATION_SCHEMA.TABLES where table_schema <> 'INFORMATION_SCHEMA'"
                    + " and table_name like ? and table_schema like ?" + typeFilter + " order by table_type, table_owner, table_name",
                    reply, database, like(args.get(0)), like(args.get(1)));
                break;
            }
            case "sp_columns":
                catalog("select cast(? as varchar(30)) as table_qualifier, table_schema as table_owner, table_name, column_name,"
                    + " cast(" + JDBC_TYPE + " as smallint) as data_type, " + TYPE_NAME + " as type_name,"
                    + PRECISION_LENGTH + ","
                    + " cast(numeric_scale as smallint) as scale, cast(case when numeric_precision is null then null else 10 end as smallint) as radix,"
                    + " cast(case is_nullable when 'YES' then 1 else 0 end as smallint) as nullable, cast(null as varchar(254)) as remarks,"
                    + " cast(0 as tinyint) as ss_data_type, cast(ordinal_position as tinyint) as colid, column_default as column_def,"
                    + " cast(" + JDBC_TYPE + " as smallint) as sql_data_type, cast(null as smallint) as sql_datetime_sub,"
                    + " cast(character_octet_length as int) as char_octet_length, cast(ordinal_position as int) as ordinal_position,"
                    + " cast(case is_nullable when 'YES' then 'YES' else 'NO' end as varchar(3)) as is_nullable"
                    + " from INFORMATION_SCHEMA.COLUMNS where table_name like ? and table_schema like ? and column_name like ?"
                    + " order by table_owner, table_name, ordinal_position",
                    reply, database, like(args.get(0)), like(args.get(1)), like(args.get(3)));
                break;
            case "sp_pkeys":
                catalog("select cast(? as varchar(30)) as table_qualifier, k.table_schema as table_owner, k.table_name, k.column_name,"
                    + " cast(k.ordinal_position as smallint) as key_seq" + PRIMARY_KEYS
                    + " order by table_owner, table_name, key_seq",
                    reply, database, like(args.get(0)), like(args.get(1)));
                break;
            case "sp_fkeys":                                        // pk table, owner, qualifier, fk table, owner, qualifier
                catalog("select cast(? as varchar(30)) as pktable_qualifier, p.table_schema as pktable_owner, p.table_name as pktable_name,"
                    + " p.column_name as pkcolumn_name, cast(? as varchar(30)) as fktable_qualifier, f.table_schema as fktable_owner,"
                    + " f.table_name as fktable_name, f.column_name as fkcolumn_name, cast(f.ordinal_position as smallint) as key_seq,"
                    + " " + rule("update_rule") + ", " + rule("delete_rule")
                    + " from INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS r join INFORMATION_SCHEMA.KEY_COLUMN_USAGE f"
                    + " on f.constraint_schema = r.constraint_schema and f.constraint_name = r.constraint_name"
                    + " join INFORMATION_SCHEMA.KEY_COLUMN_USAGE p on p.constraint_schema = r.unique_constraint_schema"
                    + " and p.constraint_name = r.unique_constraint_name and p.ordinal_position = f.position_in_unique_constraint"
                    + " where p.table_name like ? and p.table_schema like ? and f.table_name like ? and f.table_schema like ?"
                    + " order by fktable_owner, fktable_name, key_seq",
                    reply, database, database, like(args.get(0)), like(args.get(1)), like(args.get(3)), like(args.get(4)));
                break;
            case "sp_statistics":                                   // table, owner, qualifier, index name, 'Y' for unique only
                catalog("select cast(? as varchar(30)) as table_qualifier, i.table_schema as table_owner, i.table_name,"
                    + " cast(case when c.is_unique then 0 else 1 end as smallint) as non_unique, i.table_name as index_qualifier,"
                    + " i.index_name, cast(case i.index_type_name when 'PRIMARY KEY' then 1 else 3 end as smallint) as type,"
                    + " cast(c.ordinal_position as smallint) as seq_in_index, c.column_name, cast(left(c.ordering_specification, 1) as char(1)) as collation,"
                    + " cast(null as int) as cardinality, cast(null as int) as pages"
                    + " from INFORMATION_SCHEMA.INDEXES i join INFORMATION_SCHEMA.INDEX_COLUMNS c"
                    + " on c.index_schema = i.index_schema and c.index_name = i.index_name"
                    // H2's own index for a foreign key is no index of the table's
                    + " where not (i.is_generated and i.index_type_name = 'INDEX') and i.table_name like ? and i.table_schema like ?"
                    + " and i.index_name like ? and (? = 'N' or c.is_unique) order by non_unique, type, index_name, seq_in_index",
                    reply, database, like(args.get(0)), like(args.get(1)), like(args.get(3)), args.get(4));
                break;
            case "sp_special_columns":                              // table, owner, qualifier, 'R' best row or 'V' version columns
                // the primary key is the best row; H2 has no row version columns
                catalog("select cast(2 as smallint) as scope, k.column_name, cast(" + JDBC_TYPE + " as smallint) as data_type,"
                    + " " + TYPE_NAME + " as type_name, " + PRECISION_LENGTH + ", cast(numeric_scale as smallint) as scale,"
                    + " cast(1 as smallint) as pseudo_column" + PRIMARY_KEYS + " and ? = 'R' order by k.ordinal_position",
                    reply, like(args.get(0)), like(args.get(1)), args.get(3));
                break;
            case "sp_column_privileges":                            // table, owner, qualifier, column
                catalog("select cast(? as varchar(30)) as table_qualifier, table_schema as table_owner, table_name, column_name,"
                    + " grantor, grantee, privilege_type as privilege, is_grantable from INFORMATION_SCHEMA.COLUMN_PRIVILEGES"
                    + " where table_name like ? and table_schema like ? and column_name like ? order by column_name, privilege",
                    reply, database, like(args.get(0)), like(args.get(1)), like(args.get(3)));
                break;
            case "sp_table_privileges":                             // table, owner, qualifier
                catalog("select cast(? as varchar(30)) as table_qualifier, table_schema as table_owner, table_name,"
                    + " grantor, grantee, privilege_type as privilege, is_grantable from INFORMATION_SCHEMA.TABLE_PRIVILEGES"
                    + " where table_name like ? and table_schema like ? order by table_owner, table_name, privilege",
                    reply, database, like(args.get(0)), like(args.get(1)));
                break;
            case "sp_stored_procedures":
                // Only square_of is listed, whereas ASE lists every procedure in the database,
                // system procedures included.
                catalog("select cast(? as varchar(30)) as procedure_qualifier, 'dbo' as procedure_owner, procedure_name,"
                    + " -1 as num_input_params, -1 as num_output_params, -1 as num_result_sets, cast(null as varchar(254)) as remarks,"
                    + " cast(1 as smallint) as procedure_type"
                    + " from (values ('square_of;1')) as p(procedure_name) where procedure_name like ?",
                    reply, database, like(args.get(0) == null ? null : args.get(0) + "%"));
                break;
            case "sp_sproc_columns":                                // procedure, owner, qualifier, column: square_of's @n and its output
                catalog("select cast(? as varchar(30)) as procedure_qualifier, 'dbo' as procedure_owner, procedure_name, column_name,"
                    + " cast(column_type as smallint) as column_type, cast(4 as smallint) as data_type, 'int' as type_name, 10 as \"precision\","
                    + " 4 as length, cast(0 as smallint) as scale, cast(10 as smallint) as radix, cast(1 as smallint) as nullable,"
                    + " cast(null as varchar(254)) as remarks, cast(0 as tinyint) as ss_data_type, cast(colid as tinyint) as colid,"
                    + " cast(null as varchar(254)) as column_def, cast(4 as smallint) as sql_data_type"
                    + " from (values ('square_of;1', '@n', 1, 1), ('square_of;1', '@square', 4, 2)) as p(procedure_name, column_name, column_type, colid)"
                    + " where procedure_name like ? and column_name like ? order by colid",
                    reply, database, like(args.get(0) == null ? null : args.get(0) + "%"), like(args.get(3)));
                break;
            case "$beginsybdtmxact": case "$attachsybdtmxact": case "$detachsybdtmxact": case "$preparesybdtmxact":
            case "$commitsybdtmxact": case "$rollbacksybdtmxact": case "$forgetsybdtmxact":
                status = xa(name, (String) args.get(0), ((Number) args.get(1)).intValue(), ((Number) args.get(2)).intValue());
                break;
            case "sp_transactions":
                // Whatever argument is passed, the answer is only the xactname list of prepared
                // branches, whereas ASE's sp_transactions reports the server's transactions in
                // more columns.
                xaRecover(reply);
                break;
            case "square_of": {
                Object n = args.get(0);
                long v = n == null ? 0 : ((Number) n).longValue();
                Reply rows = new Reply();
                Fmt col = Fmt.of("n", Types.INTEGER, 10, 0, false);
                formats(rows, 0xEE, List.of(col), false);
                rows.b(0xD1);
                value(rows, col, (int) v);
                rows.done(0xFF, 0x11, 1);
                reply.add(rows);
                status = (int) v + 1;
                outputs.add((int) (v * v));
                break;
            }
            default:
                // The name is never looked up in H2, so a procedure created in a batch still gets
                // this error, whereas ASE would run it.
                throw new ServerError(2812, "42000", "Stored procedure '" + name + "' not found.");
            }
            reply.b(0x79).i(status);
            List<Fmt> outFmts = new ArrayList<>();
            for (int k = 0, o = 0; k < fmts.size(); k++) {
                if ((fmts.get(k).status & 1) != 0 && o < outputs.size()) {
                    Fmt f = Fmt.of("", Types.INTEGER, 10, 0, true);
                    f.status = 1;
                    outFmts.add(f);
                    o++;
                }
            }
            if (!outFmts.isEmpty()) {
                formats(reply, 0xEC, outFmts, true);
                reply.b(0xD7);
                for (int k = 0; k < outFmts.size(); k++)
                    value(reply, outFmts.get(k), outputs.get(k));
            }
            if (rpc)
                reply.done(0xFE, 0, 0);
            else
                reply.done(0xFE, 0x01, 0);
        }

        private static final String JDBC_TYPE = "case data_type when 'INTEGER' then 4 when 'SMALLINT' then 5 when 'TINYINT' then -6"
            + " when 'BIGINT' then -5 when 'NUMERIC' then 2 when 'DECIMAL' then 3 when 'REAL' then 7 when 'DOUBLE PRECISION' then 8"
            + " when 'CHARACTER' then 1 when 'CHARACTER VARYING' then 12 when 'CHARACTER LARGE OBJECT' then -1"
            + " when 'BINARY LARGE OBJECT' then -4 when 'BINARY' then -2 when 'BINARY VARYING' then -3 when 'DATE' then 9"
            + " when 'TIME' then 92 when 'TIMESTAMP' then 93 when 'BOOLEAN' then -7 else 12 end";

        private static final String TYPE_NAME = "case data_type when 'INTEGER' then 'int' when 'SMALLINT' then 'smallint'"
            + " when 'TINYINT' then 'tinyint' when 'BIGINT' then 'bigint' when 'NUMERIC' then 'numeric' when 'DECIMAL' then 'decimal'"
            + " when 'REAL' then 'real' when 'DOUBLE PRECISION' then 'float' when 'CHARACTER' then 'char'"
            + " when 'CHARACTER VARYING' then 'varchar' when 'CHARACTER LARGE OBJECT' then 'text' when 'BINARY LARGE OBJECT' then 'image'"
            + " when 'BINARY' then 'binary' when 'BINARY VARYING' then 'varbinary' when 'DATE' then 'date' when 'TIME' then 'time'"
            + " when 'TIMESTAMP' then 'datetime' when 'BOOLEAN' then 'bit' else lower(data_type) end";

        private static final String PRECISION_LENGTH = "cast(case data_type when 'INTEGER' then 10 when 'SMALLINT' then 5"
            + " when 'TINYINT' then 3 when 'BIGINT' then 19 else coalesce(numeric_precision, character_maximum_length, 23) end as int)"
            + " as \"precision\", cast(coalesce(character_octet_length, numeric_precision, 8) as int) as length";

        /** The primary key columns (k) of the tables named by the first two LIKE parameters, with their columns' types. */
        private static final String PRIMARY_KEYS = " from INFORMATION_SCHEMA.KEY_COLUMN_USAGE k join INFORMATION_SCHEMA.TABLE_CONSTRAINTS c"
            + " on c.constraint_name = k.constraint_name and c.constraint_schema = k.constraint_schema join INFORMATION_SCHEMA.COLUMNS t"
            + " on t.table_schema = k.table_schema and t.table_name = k.table_name and t.column_name = k.column_name"
            + " where c.constraint_type = 'PRIMARY KEY' and k.table_name like ? and k.table_schema like ?";

        /** A referential action of H2 as its JDBC importedKey number. */
        private static String rule(String column) {
            return "cast(case r." + column + " when 'CASCADE' then 0 when 'SET NULL' then 2 when 'NO ACTION' then 3"
                + " when 'SET DEFAULT' then 4 else 1 end as smallint) as " + column;
        }

        /** A catalog pattern: null means all; [x] escapes become plain characters for LIKE with \ as escape. */
        private String like(Object pattern) {
            return pattern == null ? "%" : pattern.toString().replaceAll("\\[(.)\\]", "$1");
        }

        /** One result of a catalog procedure: its rows end with DONEINPROC. */
        private void catalog(String sql, Reply reply, Object... args) throws SQLException {
            try (PreparedStatement ps = h2.prepareStatement(sql)) {
                for (int k = 0; k < args.length; k++)
                    ps.setObject(k + 1, args[k]);
                try (ResultSet rs = ps.executeQuery()) {
                    int n = rows(rs, reply);
                    reply.done(0xFF, 0x11, n);
                }
            }
        }

        // ---------------------------------------------------------------- XA (the DTM procedures)

        /** The session's own H2 connection while it works in a branch. */
        private Connection outsideBranch;

        /**
         * $begin/$attach put the session's SQL on the branch's H2 XA connection, $detach gives its
         * own back, suspending or failing the branch as its status says; $attach answers the status
         * the branch was detached with. $prepare, $commit, $rollback and $forget go to the branch.
         * A failure returns -1.
         */
        private int xa(String name, String xidString, int status, int flag) throws SQLException {
            Branch b = branch(xidString);
            XAResource x = b.xa.getXAResource();
            try {
                switch (name) {
                case "$beginsybdtmxact": case "$attachsybdtmxact":
                    x.start(b.xid, name.startsWith("$begin") ? XAResource.TMNOFLAGS : XAResource.TMRESUME);
                    outsideBranch = h2;
                    h2 = b.connection;
                    return b.state;
                case "$detachsybdtmxact":
                    x.end(b.xid, status == 3 ? XAResource.TMSUSPEND : status == 101 ? XAResource.TMFAIL : XAResource.TMSUCCESS);
                    b.state = status;
                    h2 = outsideBranch;
                    break;
                case "$preparesybdtmxact":
                    x.prepare(b.xid);
                    break;
                case "$forgetsybdtmxact":
                    x.forget(b.xid);
                    break;
                default:
                    if (name.startsWith("$commit"))
                        x.commit(b.xid, (flag & 0x20) != 0);
                    else
                        x.rollback(b.xid);
                    branches.remove(xidString).xa.close();
                }
                return 0;
            } catch (XAException e) {
                return -1;
            }
        }

        /** sp_transactions 'xa_recover': the xid strings of the prepared branches, in column xactname. */
        private void xaRecover(Reply reply) throws SQLException {
            JdbcDataSource ds = new JdbcDataSource();
            ds.setURL(h2Url);
            XAConnection scan = ds.getXAConnection();
            List<Object> names = new ArrayList<>();
            try {
                for (Xid x : scan.getXAResource().recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN))
                    for (Map.Entry<String, Branch> e : branches.entrySet())
                        if (java.util.Arrays.equals(x.getGlobalTransactionId(), e.getValue().xid.getGlobalTransactionId())
                                && java.util.Arrays.equals(x.getBranchQualifier(), e.getValue().xid.getBranchQualifier()))
                            names.add(e.getKey());
            } catch (XAException e) {
                throw new SQLException("xa_recover failed: " + e.errorCode);
            } finally {
                scan.close();
            }
            StringBuilder sql = new StringBuilder("select cast(null as varchar(255)) as xactname where 1 = 0");
            for (int i = 0; i < names.size(); i++)
                sql.append(" union all select cast(? as varchar(255))");
            catalog(sql.toString(), reply, names.toArray());
        }

        // ---------------------------------------------------------------- dynamic SQL and cursors

        private void dynamic(ByteBuffer in, boolean wide, Reply reply) throws SQLException {
            if (wide) in.getInt(); else in.getShort();
            int type = in.get();
            int status = in.get();
            String id = str(in, in.get() & 0xff);
            String stmt = str(in, wide ? in.getInt() : in.getShort());
            Reply ack = new Reply().b(0x20).b(0).str8(id);
            switch (type) {
            case 1: {                                                       // prepare
                Matcher m = Pattern.compile("^create\\s+proc\\s+(\\S+)\\s+as\\s+(.*)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(stmt);
                if (!m.find())
                    throw new ServerError(102, "42000", "Incorrect syntax near 'create'.");
                if (id.isEmpty())
                    id = m.group(1);
                String sql = m.group(2);
                List<Object> dummies = new ArrayList<>();
                for (int k = 0; k < 1000; k++)
                    dummies.add(null);
                List<Object> bound = new ArrayList<>();
                String h2Sql = translate(sql, dummies, new int[1], bound);
                List<Fmt> fmts = new ArrayList<>();
                try (PreparedStatement ps = h2.prepareStatement(h2Sql)) {
                    ParameterMetaData pm = ps.getParameterMetaData();
                    for (int k = 1; k <= pm.getParameterCount(); k++)
                        if (bound.get(k - 1) == null)           // a marker, not a name the stand-in binds
                            fmts.add(Fmt.of("", pm.getParameterType(k), pm.getPrecision(k), pm.getScale(k), true));
                }
                dynamics.put(id, sql);
                reply.b(0xE7).s(ack.size()).add(ack);
                if (!fmts.isEmpty())
                    formats(reply, 0xEC, fmts, true);
                reply.done(0xFD, 0, 0);
                break;
            }
            case 2: {                                                       // execute
                List<Object> values = (status & 1) != 0 ? params(in, null) : new ArrayList<>();
                String sql = dynamics.get(id);
                if (sql == null)
                    throw new ServerError(2762, "HY000", "Dynamic statement " + id + " not found.");
                reply.b(0xE7).s(ack.size()).add(ack);
                language(sql, values, reply);
                break;
            }
            default:                                                        // deallocate
                dynamics.remove(id);
                reply.b(0xE7).s(ack.size()).add(ack);
                reply.done(0xFD, 0, 0);
                break;
            }
        }

        private Cursor cursorOf(ByteBuffer in) {
            in.getShort();
            int id = in.getInt();
            if (id == 0)
                id = cursorIds.getOrDefault(str(in, in.get() & 0xff), 0);
            return cursors.get(id);
        }

        private void cursor(int token, ByteBuffer in, Reply reply) throws SQLException {
            switch (token) {
            case 0x86: {                                                    // CURDECLARE
                in.getShort();
                String name = str(in, in.get() & 0xff);
                in.get();
                in.get();
                Cursor c = new Cursor();
                c.sql = str(in, in.getShort());
                in.position(in.position() + 1);
                if (!c.sql.trim().toLowerCase().startsWith("select"))
                    throw new ServerError(3804, "HY000", "This statement cannot be run as a cursor.");
                int id = ++lastCursorId;
                cursors.put(id, c);
                cursorIds.put(name, id);
                reply.curInfo(id, 0x08);
                break;
            }
            case 0x83: {                                                    // CURINFO set rows
                Cursor c = cursorOf(in);
                in.get();
                int status = in.getShort();
                if ((status & 0x20) != 0)
                    c.rows = in.getInt();
                break;
            }
            case 0x84: {                                                    // CUROPEN
                Cursor c = cursorOf(in);
                int status = in.get();
                List<Object> values = (status & 1) != 0 ? params(in, null) : new ArrayList<>();
                List<Object> bound = new ArrayList<>();
                c.statement = h2.prepareStatement(translate(c.sql, values, new int[1], bound));
                bind(c.statement, bound);
                c.resultSet = c.statement.executeQuery();
                c.fmts = describe(c.resultSet.getMetaData());
                reply.curInfo(idOf(c), 0x01);
                formats(reply, 0xEE, c.fmts, false);
                reply.done(0xFD, 0, 0);
                break;
            }
            case 0x82: {                                                    // CURFETCH
                Cursor c = cursorOf(in);
                in.get();
                int n = rows(c.resultSet, c.fmts, reply, c.rows);
                reply.done(0xFD, 0x10, n);
                break;
            }
            default: {                                                      // CURCLOSE
                Cursor c = cursorOf(in);
                in.get();
                if (c != null && c.statement != null)
                    c.statement.close();
                int id = idOf(c);
                cursors.remove(id);
                cursorIds.values().remove(id);
                reply.done(0xFD, 0, 0);
                break;
            }
            }
        }

        private int idOf(Cursor c) {
            for (Map.Entry<Integer, Cursor> e : cursors.entrySet())
                if (e.getValue() == c)
                    return e.getKey();
            return 0;
        }
    }
}
