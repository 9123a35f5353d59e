/*
 * A stand-in Oracle server for this project's tests: it speaks the Net8/TTI subset the driver in
 * macromedia.jdbc.oracle sends (layouts at the top of the driver's net8 classes) and hands the
 * SQL to an embedded H2 database in Oracle mode. Handled: CONNECT (SID or SERVICE_NAME must
 * match), PRO, DTY, OVERSION, OAUTHENTICATE (the login cipher of macromedia.jdbc.oracle.sec.C1),
 * OOPEN, OCLOSE, OCANCEL, OALL7, OALL8 (parse, bind, execute, fetch, commit), ODNY, OCOMMIT,
 * OROLLBACK, OLOGOFF and a BREAK marker. Not handled: PL/SQL, LOBs, XA, O3LOG, NTLM.
 * Usage: java stubs.oracle.OracleStandIn PORT [SID [USER/PASSWORD ...]]  (defaults ORCL, SCOTT/TIGER)
 */
package stubs.oracle;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OracleStandIn implements Runnable {

    static final int CHARSET = 873, NCHARSET = 2000;
    static final String BANNER = "H2 stand-in Release 10.2.0.1.0 - Net8/TTI test server";

    private final ServerSocket server;
    private final String sid;
    private final Map<String, String> users = new HashMap<>();
    private final String h2Url;

    public OracleStandIn(int port, String sid, String... userPasswords) throws IOException, SQLException {
        this.sid = sid;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        h2Url = "jdbc:h2:mem:oracle" + server.getLocalPort() + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
        try (Connection c = DriverManager.getConnection(h2Url, "SA", "")) {
            for (String up : userPasswords) {
                String u = up.substring(0, up.indexOf('/')).toUpperCase();
                users.put(u, up.substring(up.indexOf('/') + 1));
                try (Statement s = c.createStatement()) {
                    s.execute("CREATE USER IF NOT EXISTS \"" + u + "\" PASSWORD 'x' ADMIN");
                    s.execute("CREATE SCHEMA IF NOT EXISTS \"" + u + "\" AUTHORIZATION \"" + u + "\"");
                }
            }
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void start() {
        Thread t = new Thread(this, "oracle-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> new Session(s).serve(), "oracle-stand-in-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String sid = args.length > 1 ? args[1] : "ORCL";
        String[] ups = args.length > 2 ? java.util.Arrays.copyOfRange(args, 2, args.length)
                : new String[] { "SCOTT/TIGER" };
        OracleStandIn s = new OracleStandIn(port, sid, ups);
        System.out.println("Oracle stand-in listening on 127.0.0.1:" + s.getPort() + ", SID " + sid);
        s.run();
    }

    // ---------------------------------------------------------------- the wire primitives

    static final class In {
        final byte[] b;
        int pos;

        In(byte[] b) {
            this.b = b;
        }

        boolean more() {
            return pos < b.length;
        }

        int u1() {
            return b[pos++] & 0xFF;
        }

        long num() {
            int n = u1();
            boolean neg = (n & 0x80) != 0;
            long v = 0;
            for (int i = 0; i < (n & 0x7F); i++)
                v = (v << 8) | u1();
            return neg ? -v : v;
        }

        int b4() {
            return (int) num();
        }

        byte[] raw(int n) {
            byte[] r = java.util.Arrays.copyOfRange(b, pos, pos + n);
            pos += n;
            return r;
        }

        /** null for an empty or null value */
        byte[] clr() {
            int n = u1();
            if (n == 0 || n == 253 || n == 255)
                return null;
            if (n != 254)
                return raw(n);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            for (int k; (k = u1()) != 0;)
                o.write(b, (pos += k) - k, k);
            return o.toByteArray();
        }

        byte[] vcs() {
            return b4() == 0 ? null : clr();
        }
    }

    static final class Out extends ByteArrayOutputStream {
        Out u1(int v) {
            write(v);
            return this;
        }

        Out num(long v) {
            long m = Math.abs(v);
            int n = 0;
            for (long t = m; t != 0; t >>>= 8)
                n++;
            write(v < 0 ? 0x80 | n : n);
            for (int i = n - 1; i >= 0; i--)
                write((int) (m >>> (8 * i)));
            return this;
        }

        Out raw(byte[] r) {
            write(r, 0, r.length);
            return this;
        }

        Out clr(byte[] v) {
            if (v == null || v.length == 0)
                return u1(0);
            if (v.length <= 252)
                return u1(v.length).raw(v);
            u1(254);
            for (int off = 0; off < v.length; off += 252) {
                int k = Math.min(252, v.length - off);
                u1(k);
                write(v, off, k);
            }
            return u1(0);
        }

        Out vcs(byte[] v) {
            if (v == null || v.length == 0)
                return num(0);
            return num(v.length).clr(v);
        }
    }

    // ---------------------------------------------------------------- the data formats

    static byte[] number(BigDecimal v) {
        if (v.signum() == 0)
            return new byte[] { (byte) 0x80 };
        boolean neg = v.signum() < 0;
        BigDecimal a = v.abs().round(new java.math.MathContext(38)).stripTrailingZeros();
        // scale so that the value is an integer with an even count of digits after the point
        int scale = a.scale() + (a.scale() & 1);
        String digits = a.setScale(scale).unscaledValue().toString();
        if ((digits.length() & 1) != 0)
            digits = "0" + digits;
        int pairs = digits.length() / 2;
        int exp = pairs - 1 - scale / 2;
        while (digits.endsWith("00")) {
            digits = digits.substring(0, digits.length() - 2);
            pairs--;
        }
        Out o = new Out();
        o.u1(neg ? 62 - exp : 193 + exp);
        for (int i = 0; i < pairs; i++) {
            int d = Integer.parseInt(digits.substring(2 * i, 2 * i + 2));
            o.u1(neg ? 101 - d : d + 1);
        }
        if (neg && pairs < 20)
            o.u1(102);
        return o.toByteArray();
    }

    static BigDecimal number(byte[] b, int off) {
        int e0 = b[off] & 0xFF;
        if (b.length - off == 1 && e0 == 0x80)
            return BigDecimal.ZERO;
        boolean neg = e0 < 0x80;
        int exp = neg ? 62 - e0 : e0 - 193;
        BigInteger m = BigInteger.ZERO;
        int pairs = 0;
        for (int i = off + 1; i < b.length; i++) {
            int v = b[i] & 0xFF;
            if (neg && v == 102)
                break;
            m = m.multiply(BigInteger.valueOf(100)).add(BigInteger.valueOf(neg ? 101 - v : v - 1));
            pairs++;
        }
        BigDecimal r = new BigDecimal(m, 2 * (pairs - 1 - exp));
        return neg ? r.negate() : r;
    }

    static byte[] date(Timestamp t, boolean withNanos) {
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        int y = c.get(Calendar.YEAR);
        Out o = new Out();
        o.u1(y / 100 + 100).u1(y % 100 + 100).u1(c.get(Calendar.MONTH) + 1).u1(c.get(Calendar.DAY_OF_MONTH))
                .u1(c.get(Calendar.HOUR_OF_DAY) + 1).u1(c.get(Calendar.MINUTE) + 1).u1(c.get(Calendar.SECOND) + 1);
        int n = t.getNanos();
        if (withNanos && n != 0)
            o.u1(n >>> 24).u1(n >>> 16).u1(n >>> 8).u1(n);
        return o.toByteArray();
    }

    static Timestamp date(byte[] b) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(((b[0] & 0xFF) - 100) * 100 + (b[1] & 0xFF) - 100, b[2] - 1, b[3], b[4] - 1, b[5] - 1, b[6] - 1);
        Timestamp t = new Timestamp(c.getTimeInMillis());
        if (b.length >= 11)
            t.setNanos(((b[7] & 0xFF) << 24) | ((b[8] & 0xFF) << 16) | ((b[9] & 0xFF) << 8) | (b[10] & 0xFF));
        return t;
    }

    /** IEEE bits made sortable: a non-negative value gets its sign bit set, a negative one is inverted. */
    static byte[] ieee(long bits, int n) {
        long sign = 1L << (8 * n - 1);
        bits = ((bits & sign) == 0) ? bits | sign : ~bits;
        byte[] r = new byte[n];
        for (int i = 0; i < n; i++)
            r[i] = (byte) (bits >>> (8 * (n - 1 - i)));
        return r;
    }

    static long ieee(byte[] b) {
        long bits = 0;
        for (byte x : b)
            bits = (bits << 8) | (x & 0xFF);
        long sign = 1L << (8 * b.length - 1);
        return ((bits & sign) != 0) ? bits & ~sign : ~bits & ((sign << 1) - 1);
    }

    static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(new byte[8]));
        return c.doFinal(data);
    }

    // ---------------------------------------------------------------- one client

    static final class Bind {
        int type, form;
    }

    static final class Column {
        int type, maxLen, precision, scale, nullable;
        String name;
    }

    static final class Cursor {
        String sql;
        PreparedStatement ps;
        ResultSet rs;
        Column[] columns;
        Bind[] binds = new Bind[0];
        int fetched;
    }

    final class Session {
        private final Socket socket;
        private DataInputStream in;
        private OutputStream out;
        private Connection db;
        private String user;
        private byte[] sessionKey;
        private boolean clrText;
        private String sessionTimeZone = "+00:00";
        private final Map<Integer, Cursor> cursors = new HashMap<>();
        private int nextCursor = 1;

        Session(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try (Socket s = socket) {
                in = new DataInputStream(s.getInputStream());
                out = s.getOutputStream();
                if (!connect())
                    return;
                for (byte[] msg; (msg = readMessage()) != null;) {
                    if (msg.length == 0)
                        continue;
                    Out reply = new Out();
                    boolean logoff = handle(new In(msg), reply);
                    sendData(reply.toByteArray());
                    if (logoff)
                        return;
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                try {
                    if (db != null)
                        db.close();
                } catch (SQLException e) {
                }
            }
        }

        private int[] header = new int[2];

        private byte[] readPacket() throws IOException {
            int len = in.readUnsignedShort();
            in.readUnsignedShort();
            header[0] = in.readUnsignedByte();
            in.readUnsignedByte();
            in.readUnsignedShort();
            byte[] body = new byte[len - 8];
            in.readFully(body);
            return body;
        }

        private void sendPacket(int type, byte[] body, int off, int len, int flags) throws IOException {
            boolean data = type == 6;
            int total = 8 + (data ? 2 : 0) + len;
            byte[] p = new byte[total];
            p[0] = (byte) (total >> 8);
            p[1] = (byte) total;
            p[4] = (byte) type;
            if (data) {
                p[8] = (byte) (flags >> 8);
                p[9] = (byte) flags;
            }
            System.arraycopy(body, off, p, total - len, len);
            out.write(p);
            out.flush();
        }

        private void sendData(byte[] msg) throws IOException {
            int off = 0;
            do {
                int k = Math.min(8182, msg.length - off);
                sendPacket(6, msg, off, k, off + k < msg.length ? 0x20 : 0);
                off += k;
            } while (off < msg.length);
        }

        /** One request: the DATA packets up to the one without the 0x0020 flag; empty after a marker. */
        private byte[] readMessage() throws IOException {
            ByteArrayOutputStream m = new ByteArrayOutputStream();
            while (true) {
                byte[] p;
                try {
                    p = readPacket();
                } catch (java.io.EOFException e) {
                    return null;
                }
                if (header[0] == 12) {
                    if (p.length >= 3 && p[2] == 1) {
                        // break: answer break, wait for the client's reset, answer reset, report the cancel
                        sendPacket(12, new byte[] { 1, 0, 1 }, 0, 3, 0);
                        do {
                            p = readPacket();
                        } while (header[0] != 12 || p[2] != 2);
                        sendPacket(12, new byte[] { 1, 0, 2 }, 0, 3, 0);
                        Out o = new Out();
                        oer(o, 1013, 0, 0, "ORA-01013: user requested cancel of current operation");
                        sendData(o.toByteArray());
                    }
                    return new byte[0];
                }
                int flags = ((p[0] & 0xFF) << 8) | (p[1] & 0xFF);
                m.write(p, 2, p.length - 2);
                if ((flags & 0x20) == 0)
                    return m.toByteArray();
            }
        }

        private boolean connect() throws IOException {
            while (true) {
                byte[] p = readPacket();
                if (header[0] != 1)
                    return false;
                int len = ((p[5] & 0xFF) << 8) | (p[6] & 0xFF);
                String cs = new String(p, 7, len, StandardCharsets.ISO_8859_1).toUpperCase();
                String wanted = value(cs, "SID=");
                int err = 12505;
                if (wanted == null) {
                    wanted = value(cs, "SERVICE_NAME=");
                    err = 12514;
                }
                if (sid.equalsIgnoreCase(wanted)) {
                    sendPacket(2, new byte[] { 0, 1, 0x20, 0, 0, 0 }, 0, 6, 0);
                    return true;
                }
                byte[] text = ("(DESCRIPTION=(ERR=" + err + ")(VSNNUM=0)(ERROR_STACK=(ERROR=(CODE=" + err
                        + ")(EMFI=4))))").getBytes(StandardCharsets.ISO_8859_1);
                Out o = new Out();
                o.u1(4).u1(4).u1(text.length >> 8).u1(text.length).raw(text);
                byte[] b = o.toByteArray();
                sendPacket(4, b, 0, b.length, 0);
                return false;
            }
        }

        private String value(String s, String key) {
            int i = s.indexOf(key);
            if (i < 0)
                return null;
            int j = s.indexOf(')', i);
            return s.substring(i + key.length(), j).trim();
        }

        private byte[] text(String s) {
            return s.getBytes(StandardCharsets.UTF_8);
        }

        private String text(byte[] b) {
            return b == null ? "" : new String(b, StandardCharsets.UTF_8);
        }

        private void oer(Out o, int code, int rows, int cursor, String msg) {
            o.u1(4).num(code).num(rows).num(cursor).vcs(null).vcs(msg == null ? null : text(msg));
        }

        private void oer(Out o, SQLException e, int cursor) {
            int code;
            switch (e.getErrorCode()) {
            case 42101: code = 955; break;
            case 42102: case 42103: case 42104: code = 942; break;
            case 42122: code = 904; break;
            case 23505: code = 1; break;
            case 23502: code = 1400; break;
            case 23506: code = 2291; break;
            case 23503: code = 2292; break;
            case 22018: code = 1722; break;
            case 22003: code = 1438; break;
            case 22001: code = 12899; break;
            case 42000: case 42001: code = 900; break;
            default: code = 20000;
            }
            String m = e.getMessage();
            int end = m.indexOf("; SQL statement:");
            oer(o, code, 0, cursor, String.format("ORA-%05d: %s", code, end > 0 ? m.substring(0, end) : m));
        }

        /** Handles the TTC messages of one request; true after a logoff. */
        private boolean handle(In r, Out o) throws Exception {
            while (r.more()) {
                int ttc = r.u1();
                switch (ttc) {
                case 1: // PRO
                    r.u1();
                    while (r.u1() != 0) {
                    }
                    o.u1(1).u1(6).u1(0).raw(text("H2 stand-in")).u1(0).num(CHARSET).u1(0).num(NCHARSET);
                    break;
                case 2: // DTY
                    r.num();
                    r.num();
                    clrText = r.u1() == 2;
                    o.u1(2).u1(0);
                    break;
                case 19: // go on
                    oer(o, 0, 0, 0, null);
                    break;
                case 3:
                    if (function(r.u1(), r, o))
                        return true;
                    break;
                default:
                    oer(o, 3115, 0, 0, "ORA-03115: unsupported network datatype or representation");
                    return false;
                }
            }
            return false;
        }

        private byte[] field(In r) {
            int n = r.b4();
            return clrText ? r.clr() : r.raw(n);
        }

        private boolean function(int fun, In r, Out o) throws Exception {
            switch (fun) {
            case 59: { // OVERSION
                byte[] b = text(BANNER);
                o.u1(8);
                if (clrText)
                    o.vcs(b);
                else
                    o.num(b.length).raw(b);
                o.num(1002000100);
                oer(o, 0, 0, 0, null);
                return false;
            }
            case 115: // OAUTHENTICATE
                authenticate(r, o);
                return false;
            case 2: { // OOPEN
                int id = nextCursor++;
                cursors.put(id, new Cursor());
                o.u1(8).num(id);
                oer(o, 0, 0, id, null);
                return false;
            }
            case 8: // OCLOSE
            case 20: { // OCANCEL
                int id = r.b4();
                Cursor c = cursors.get(id);
                if (c != null) {
                    closeResult(c);
                    if (fun == 8) {
                        if (c.ps != null)
                            c.ps.close();
                        cursors.remove(id);
                    }
                }
                oer(o, 0, 0, id, null);
                return false;
            }
            case 14:
            case 15:
                try {
                    if (fun == 14)
                        db.commit();
                    else
                        db.rollback();
                    oer(o, 0, 0, 0, null);
                } catch (SQLException e) {
                    oer(o, e, 0);
                }
                return false;
            case 9: // OLOGOFF
                if (db != null)
                    db.rollback();
                oer(o, 0, 0, 0, null);
                return true;
            case 98: // ODNY
                describe(r, o);
                return false;
            case 71:
            case 94:
                all(fun == 94, r, o);
                return false;
            default:
                oer(o, 3115, 0, 0, "ORA-03115: unsupported network datatype or representation");
                r.pos = r.b.length;
                return false;
            }
        }

        private byte[] verifier(String u, String p) throws Exception {
            byte[] h = MessageDigest.getInstance("SHA-1").digest((u + p).toUpperCase().getBytes(StandardCharsets.UTF_8));
            return java.util.Arrays.copyOf(h, 8);
        }

        private void authenticate(In r, Out o) throws Exception {
            int phase = r.b4();
            String u = text(field(r)).toUpperCase();
            if (u.startsWith("\"") && u.endsWith("\"") && u.length() > 1)
                u = u.substring(1, u.length() - 1);
            r.b4();
            if (phase == 1) {
                user = u;
                sessionKey = new byte[8];
                new SecureRandom().nextBytes(sessionKey);
                String p = users.containsKey(u) ? users.get(u) : "";
                byte[] key = des(Cipher.ENCRYPT_MODE, verifier(u, p), sessionKey);
                o.u1(8).num(key.length).raw(key);
                oer(o, 0, 0, 0, null);
                return;
            }
            String hex = new String(r.vcs(), StandardCharsets.ISO_8859_1);
            for (int i = 0; i < 4; i++)
                r.vcs();
            byte[] enc = new byte[(hex.length() - 1) / 2];
            for (int i = 0; i < enc.length; i++)
                enc[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            byte[] plain = des(Cipher.DECRYPT_MODE, sessionKey, enc);
            int pad = Character.digit(hex.charAt(hex.length() - 1), 16);
            String password = new String(plain, 0, plain.length - pad, StandardCharsets.UTF_8);
            if (!users.containsKey(user) || !users.get(user).equalsIgnoreCase(password)) {
                oer(o, 1017, 0, 0, "ORA-01017: invalid username/password; logon denied");
                return;
            }
            db = DriverManager.getConnection(h2Url, user, "x");
            db.setAutoCommit(false);
            try (Statement s = db.createStatement()) {
                s.execute("SET SCHEMA \"" + user + "\"");
            }
            o.u1(8).num(0);
            oer(o, 0, 0, 0, null);
        }

        private void closeResult(Cursor c) throws SQLException {
            if (c.rs != null)
                c.rs.close();
            c.rs = null;
        }

        private Cursor cursor(int id) {
            Cursor c = cursors.get(id);
            if (c == null) {
                c = new Cursor();
                cursors.put(id, c);
            }
            return c;
        }

        /** OALL7 / OALL8 with the bind rows that follow it in the same request. */
        private void all(boolean oall8, In r, Out o) throws Exception {
            int options = r.b4();
            int id = oall8 ? r.b4() : (int) r.num();
            r.u1();
            int textLen = r.b4();
            int arraySize;
            int defines = 0;
            int nBinds;
            if (oall8) {
                r.u1();
                r.b4();
                r.pos += 4;
                r.b4();
                r.u1();
                nBinds = r.b4();
                r.pos += 7;
            } else {
                r.pos += 2;
                r.u1();
                r.b4();
                r.u1();
                r.b4();
                r.u1();
                r.u1();
                defines = r.b4();
                r.u1();
                nBinds = r.b4();
            }
            byte[] sqlText = null;
            if (!clrText)
                sqlText = r.raw(textLen);
            else if (textLen > 0)
                sqlText = r.clr();
            int[] inVector = new int[oall8 ? 13 : 7];
            for (int i = 0; i < inVector.length; i++)
                inVector[i] = r.b4();
            arraySize = inVector[1];
            if ((options & 0x10) != 0 && !oall8) {
                for (int i = 0; i < defines; i++) {
                    int type = r.u1();
                    r.pos += 3;
                    r.b4();
                    r.pos += 2;
                    if (type == 109) {
                        r.b4();
                        r.clr();
                        r.num();
                        r.num();
                        r.u1();
                    } else {
                        r.pos += 2;
                        r.num();
                        r.u1();
                    }
                    r.u1();
                }
            }
            if (id == 0)
                id = nextCursor++;
            Cursor c = cursor(id);
            if (nBinds > 0) {
                c.binds = new Bind[nBinds];
                for (int i = 0; i < nBinds; i++) {
                    Bind b = new Bind();
                    b.type = r.u1();
                    r.pos += 3;
                    r.b4();
                    r.pos += 4;
                    r.num();
                    b.form = r.u1();
                    r.u1();
                    c.binds[i] = b;
                }
            }
            List<Object[]> rows = new ArrayList<>();
            while (r.more() && (r.b[r.pos] & 0xFF) == 7) {
                r.pos++;
                Object[] row = new Object[c.binds.length];
                for (int i = 0; i < row.length; i++)
                    row[i] = bindValue(c.binds[i], r);
                rows.add(row);
            }
            if ((options & 0x01) != 0) {
                closeResult(c);
                if (c.ps != null)
                    c.ps.close();
                c.ps = null;
                c.columns = null;
                c.sql = rewrite(text(sqlText));
            }
            Out reply = new Out();
            int count = 0;
            try {
                if ((options & 0x20) != 0) {
                    count = execute(c, rows, reply);
                    if ((options & 0x100) != 0)
                        db.commit();
                }
                if ((options & 0x40) != 0) {
                    rpa(o, oall8, id);
                    fetch(c, id, arraySize, o, reply);
                    return;
                }
            } catch (SQLException e) {
                oer(o, e, id);
                return;
            }
            rpa(o, oall8, id);
            o.raw(reply.toByteArray());
            oer(o, 0, count, id, null);
        }

        private void rpa(Out o, boolean oall8, int id) {
            if (oall8)
                o.u1(8).num(3).num(0).num(0).num(id).num(0).num(0);
            else
                o.u1(8).num(2).num(0).num(0);
        }

        private Object bindValue(Bind b, In r) {
            byte[] v;
            if (b.type == 112 || b.type == 113)
                v = r.b4() == 0 ? null : r.clr();
            else
                v = r.clr();
            if (v == null)
                return null;
            switch (b.type) {
            case 1:
            case 8:
            case 96:
                return new String(v, b.form == 2 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
            case 6:
                return number(v, 1);
            case 2:
                return number(v, 0);
            case 12:
            case 180:
            case 181:
            case 231:
                return date(v);
            case 100:
                return Float.intBitsToFloat((int) ieee(v));
            case 101:
                return Double.longBitsToDouble(ieee(v));
            default:
                return v;
            }
        }

        /** Oracle bind names become '?'; the session statements H2 lacks are answered here. */
        private String rewrite(String sql) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < sql.length(); i++) {
                char ch = sql.charAt(i);
                if (ch == '\'' || ch == '"') {
                    int j = sql.indexOf(ch, i + 1);
                    j = j < 0 ? sql.length() - 1 : j;
                    sb.append(sql, i, j + 1);
                    i = j;
                } else if (ch == ':' && i + 1 < sql.length() && Character.isLetterOrDigit(sql.charAt(i + 1))) {
                    sb.append('?');
                    while (i + 1 < sql.length() && (Character.isLetterOrDigit(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_'))
                        i++;
                } else {
                    sb.append(ch);
                }
            }
            String s = sb.toString();
            s = s.replaceAll("(?i)TZ_OFFSET\\s*\\(\\s*DBTIMEZONE\\s*\\)", "'+00:00'");
            return s.replaceAll("(?i)TZ_OFFSET\\s*\\(\\s*SESSIONTIMEZONE\\s*\\)", "'" + sessionTimeZone + "'");
        }

        private boolean sessionStatement(String sql) throws SQLException {
            String u = sql.trim().toUpperCase().replaceAll("\\s+", " ");
            if (!u.startsWith("ALTER SESSION SET "))
                return false;
            if (u.startsWith("ALTER SESSION SET TIME_ZONE")) {
                String[] hm = u.substring(u.indexOf('\'') + 1, u.lastIndexOf('\'')).split(":");
                int h = Integer.parseInt(hm[0].trim());
                int m = Integer.parseInt(hm[1].trim());
                sessionTimeZone = String.format("%s%02d:%02d", hm[0].trim().startsWith("-") ? "-" : "+", Math.abs(h), m);
            } else if (u.startsWith("ALTER SESSION SET ISOLATION_LEVEL")) {
                db.setTransactionIsolation(u.endsWith("SERIALIZABLE") ? Connection.TRANSACTION_SERIALIZABLE
                        : Connection.TRANSACTION_READ_COMMITTED);
            }
            return true;
        }

        private int execute(Cursor c, List<Object[]> rows, Out reply) throws SQLException {
            closeResult(c);
            if (sessionStatement(c.sql))
                return 0;
            if (c.ps == null)
                c.ps = db.prepareStatement(c.sql);
            if (rows.size() > 1) {
                for (Object[] row : rows) {
                    for (int i = 0; i < row.length; i++)
                        c.ps.setObject(i + 1, row[i]);
                    c.ps.addBatch();
                }
                int n = 0;
                for (int k : c.ps.executeBatch())
                    n += Math.max(k, 0);
                return n;
            }
            if (!rows.isEmpty())
                for (int i = 0; i < rows.get(0).length; i++)
                    c.ps.setObject(i + 1, rows.get(0)[i]);
            if (c.ps.execute()) {
                c.rs = c.ps.getResultSet();
                c.fetched = 0;
                c.columns = columns(c.rs.getMetaData());
                dcb(reply, c.columns);
                return 0;
            }
            return Math.max(c.ps.getUpdateCount(), 0);
        }

        private void fetch(Cursor c, int id, int arraySize, Out o, Out reply) throws SQLException {
            Out rows = new Out();
            int n = 0;
            boolean end = c.rs == null;
            while (!end && n < Math.max(arraySize, 1)) {
                if (!c.rs.next()) {
                    end = true;
                    break;
                }
                rows.u1(7);
                for (int i = 0; i < c.columns.length; i++)
                    rows.clr(value(c.rs, i + 1, c.columns[i].type));
                n++;
            }
            c.fetched += n;
            if (end)
                closeResult(c);
            o.raw(reply.toByteArray());
            if (n > 0) {
                o.u1(6).u1(0).num(n).num(0);
                o.raw(rows.toByteArray());
            }
            oer(o, end ? 1403 : 0, c.fetched, id, end ? "ORA-01403: no data found" : null);
        }

        private byte[] value(ResultSet rs, int i, int type) throws SQLException {
            switch (type) {
            case 2: {
                BigDecimal d = rs.getBigDecimal(i);
                return d == null ? null : number(d);
            }
            case 100: {
                float f = rs.getFloat(i);
                return rs.wasNull() ? null : ieee(Float.floatToIntBits(f) & 0xFFFFFFFFL, 4);
            }
            case 101: {
                double d = rs.getDouble(i);
                return rs.wasNull() ? null : ieee(Double.doubleToLongBits(d), 8);
            }
            case 12:
            case 180: {
                Timestamp t = rs.getTimestamp(i);
                return t == null ? null : date(t, type == 180);
            }
            case 23:
                return rs.getBytes(i);
            default: {
                String s = rs.getString(i);
                return s == null ? null : text(s);
            }
            }
        }

        private Column[] columns(ResultSetMetaData md) throws SQLException {
            Column[] cols = new Column[md.getColumnCount()];
            for (int i = 0; i < cols.length; i++) {
                Column c = new Column();
                c.name = md.getColumnLabel(i + 1);
                c.nullable = md.isNullable(i + 1) == ResultSetMetaData.columnNoNulls ? 0 : 1;
                int p = md.getPrecision(i + 1), s = md.getScale(i + 1);
                switch (md.getColumnType(i + 1)) {
                case Types.TINYINT: c.type = 2; c.precision = 3; break;
                case Types.SMALLINT: c.type = 2; c.precision = 5; break;
                case Types.INTEGER: c.type = 2; c.precision = 10; break;
                case Types.BIGINT: c.type = 2; c.precision = 19; break;
                case Types.BOOLEAN: c.type = 2; c.precision = 1; break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    c.type = 2;
                    c.precision = p > 38 ? 0 : p;
                    c.scale = p > 38 ? -127 : s;
                    break;
                case Types.REAL: c.type = 100; break;
                case Types.FLOAT:
                case Types.DOUBLE: c.type = 101; break;
                case Types.DATE: c.type = 12; break;
                case Types.TIMESTAMP:
                case Types.TIMESTAMP_WITH_TIMEZONE: c.type = 180; c.scale = 6; break;
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                case Types.BLOB: c.type = 23; c.maxLen = Math.min(p, 2000); break;
                case Types.CHAR: c.type = 96; c.maxLen = Math.min(p, 2000); break;
                default: c.type = 1; c.maxLen = Math.min(p, 4000); break;
                }
                if (c.type == 2)
                    c.maxLen = 22;
                cols[i] = c;
            }
            return cols;
        }

        /** The column list of a DCB and of an ODNY reply. */
        private void columnList(Out o, Column[] cols) {
            o.num(cols.length).u1(0);
            for (Column c : cols) {
                boolean chars = c.type == 1 || c.type == 96;
                o.u1(c.type).num(c.maxLen).num(c.precision).num(c.scale).num(Math.max(c.maxLen, 1))
                        .u1(c.nullable).num(chars ? CHARSET : 0).u1(chars ? 1 : 0).vcs(text(c.name));
            }
            o.num(0).num(0).num(0);
        }

        private void dcb(Out o, Column[] cols) {
            o.u1(16).u1(0).num(0);
            columnList(o, cols);
        }

        private void describe(In r, Out o) throws SQLException {
            int mode = r.u1();
            Column[] cols;
            int id = 0;
            try {
                if (mode == 1) {
                    id = r.b4();
                    Cursor c = cursors.get(id);
                    cols = (c == null || c.columns == null) ? new Column[0] : c.columns;
                } else {
                    byte[] b = r.vcs();
                    try (PreparedStatement ps = db.prepareStatement(rewrite(text(b)))) {
                        ResultSetMetaData md = ps.getMetaData();
                        cols = md == null ? new Column[0] : columns(md);
                    }
                }
            } catch (SQLException e) {
                oer(o, e, id);
                return;
            }
            o.u1(8);
            columnList(o, cols);
            oer(o, 0, 0, id, null);
        }
    }
}
