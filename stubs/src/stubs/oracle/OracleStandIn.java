/*
 * A stand-in Oracle server for this project's tests: it speaks the Net8/TTI subset the driver in
 * macromedia.jdbc.oracle sends (layouts at the top of the driver's net8 classes) and hands the
 * SQL to an embedded H2 database in Oracle mode. Handled: CONNECT (SID or SERVICE_NAME must
 * match), PRO, DTY, OVERSION, OAUTHENTICATE (the login cipher of macromedia.jdbc.oracle.sec.OraclePasswordCipher),
 * OOPEN, OCLOSE, OCANCEL, OALL7, OALL8 (parse, bind, execute, fetch, commit), ODNY, OCOMMIT,
 * OROLLBACK, OLOGOFF, OLOBOPS (length, read, write, trim, temporary LOBs) on the LOB values the
 * stand-in keeps by locator (BLOB and CLOB columns hold these 86-byte locators, so a write or trim
 * through a fetched locator changes the row), XA start, end, prepare, commit, rollback and forget
 * on H2's XA, and a BREAK marker, also while a call runs.
 * PL/SQL: only blocks of one call, BEGIN [:r :=] name(args); END; where name is
 * dbms_utility.name_resolve, dbms_lob.instr, a procedure or function made by CREATE ... LANGUAGE
 * JAVA NAME (OUT arguments are arrays of one element; its arguments are listed in
 * SYS.ALL_ARGUMENTS), or an H2 function (DBMS_LOCK.SLEEP). TO_NUMBER of a text is an alias. ROWID
 * is H2's _ROWID_. TIMESTAMP WITH LOCAL TIME ZONE is the domain SYS.LOCAL_TIMESTAMP, a TIMESTAMP(6)
 * WITH TIME ZONE (a precision given is dropped), sent in the database zone, +00:00. The dictionary
 * views ALL_OBJECTS, ALL_SYNONYMS, ALL_TAB_COLUMNS, ALL_CONSTRAINTS, ALL_CONS_COLUMNS, ALL_USERS,
 * ALL_TABLES, ALL_INDEXES, ALL_IND_COLUMNS, ALL_TAB_PRIVS, ALL_COL_PRIVS and ALL_TRIGGER_COLS are
 * views over H2's INFORMATION_SCHEMA in schema SYS. Not handled: O3LOG, NTLM, BFILEs.
 * Usage: java stubs.oracle.OracleStandIn PORT [SID [USER/PASSWORD ...]]  (defaults ORCL, SCOTT/TIGER)
 */
package stubs.oracle;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.h2.jdbcx.JdbcDataSource;

public class OracleStandIn implements Runnable {

    static final int CHARSET = 873, NCHARSET = 2000;
    static final String BANNER = "H2 stand-in Release 10.2.0.1.0 - Net8/TTI test server";

    private final ServerSocket server;
    private final String sid;
    private final Map<String, String> users = new HashMap<>();
    private final String h2Url;
    /** LOB values (byte[] or String) by the id in their locator: of BLOB and CLOB columns and temporary ones */
    private final Map<Integer, Object> lobs = new ConcurrentHashMap<>();
    private int nextLob = 1;

    public OracleStandIn(int port, String sid, String... userPasswords) throws IOException, SQLException {
        this.sid = sid;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        h2Url = "jdbc:h2:mem:oracle" + server.getLocalPort() + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
        try (Connection c = DriverManager.getConnection(h2Url, "SA", "")) {
            for (String up : userPasswords) {
                String u = up.substring(0, up.indexOf('/')).toUpperCase();
                users.put(u, up.substring(up.indexOf('/') + 1));
                try (Statement s = c.createStatement()) {
                    // Each user is made an H2 administrator, so every session can read and change
                    // every schema, and the ALL_ views below list all objects; an Oracle user sees
                    // only the objects it owns or has been granted.
                    s.execute("CREATE USER IF NOT EXISTS \"" + u + "\" PASSWORD 'x' ADMIN");
                    s.execute("CREATE SCHEMA IF NOT EXISTS \"" + u + "\" AUTHORIZATION \"" + u + "\"");
                }
            }
            try (Statement s = c.createStatement()) {
                s.execute("CREATE SCHEMA IF NOT EXISTS SYS");
                s.execute("CREATE TABLE IF NOT EXISTS SYS.ALL_ARGUMENTS (OWNER VARCHAR(128), OBJECT_NAME VARCHAR(128),"
                        + " PACKAGE_NAME VARCHAR(128), OBJECT_ID INT, OVERLOAD VARCHAR(40), ARGUMENT_NAME VARCHAR(128),"
                        + " POSITION INT, SEQUENCE INT, DATA_LEVEL INT, DATA_TYPE VARCHAR(30), IN_OUT VARCHAR(9), DATA_LENGTH INT,"
                        + " DATA_PRECISION INT, DATA_SCALE INT)");
                // the dictionary views the driver's metadata SQL reads
                String type = "CASE c.DATA_TYPE WHEN 'CHARACTER VARYING' THEN 'VARCHAR2' WHEN 'CHARACTER' THEN 'CHAR'"
                        + " WHEN 'NUMERIC' THEN 'NUMBER' WHEN 'DECIMAL' THEN 'NUMBER' WHEN 'INTEGER' THEN 'NUMBER'"
                        + " WHEN 'BIGINT' THEN 'NUMBER' WHEN 'SMALLINT' THEN 'NUMBER' WHEN 'TIMESTAMP' THEN 'DATE'"
                        + " WHEN 'BINARY VARYING' THEN 'RAW' WHEN 'BINARY LARGE OBJECT' THEN 'BLOB'"
                        + " WHEN 'CHARACTER LARGE OBJECT' THEN 'CLOB' WHEN 'REAL' THEN 'BINARY_FLOAT'"
                        + " WHEN 'DOUBLE PRECISION' THEN 'BINARY_DOUBLE' ELSE c.DATA_TYPE END";
                // Tables and views get a null OBJECT_ID and every row is VALID, and only tables,
                // views and Java call specs are listed; Oracle gives each object a number and also
                // lists indexes, sequences, packages and other object types.
                s.execute("CREATE OR REPLACE VIEW SYS.ALL_OBJECTS AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME OBJECT_NAME,"
                        + " CASE TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END OBJECT_TYPE, 'VALID' STATUS, CAST(NULL AS INT) OBJECT_ID"
                        + " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'"
                        + " UNION SELECT DISTINCT OWNER, OBJECT_NAME, CASE WHEN EXISTS (SELECT 1 FROM SYS.ALL_ARGUMENTS r"
                        + " WHERE r.OBJECT_ID = a.OBJECT_ID AND r.POSITION = 0) THEN 'FUNCTION' ELSE 'PROCEDURE' END, 'VALID', OBJECT_ID"
                        + " FROM SYS.ALL_ARGUMENTS a");
                s.execute("CREATE OR REPLACE VIEW SYS.ALL_SYNONYMS AS SELECT SYNONYM_SCHEMA OWNER, SYNONYM_NAME,"
                        + " SYNONYM_FOR_SCHEMA TABLE_OWNER, SYNONYM_FOR TABLE_NAME, CAST(NULL AS VARCHAR) DB_LINK"
                        + " FROM INFORMATION_SCHEMA.SYNONYMS");
                // Every column without a character length gets DATA_LENGTH 22, a DATE column too,
                // which Oracle reports as 7. Every H2 TIMESTAMP column shows as DATE, even one
                // declared TIMESTAMP, which Oracle shows as TIMESTAMP(n).
                s.execute("CREATE OR REPLACE VIEW SYS.ALL_TAB_COLUMNS AS SELECT c.TABLE_SCHEMA OWNER, c.TABLE_NAME,"
                        + " c.COLUMN_NAME, " + type + " DATA_TYPE, COALESCE(c.CHARACTER_MAXIMUM_LENGTH, 22) DATA_LENGTH,"
                        + " c.NUMERIC_PRECISION DATA_PRECISION, c.NUMERIC_SCALE DATA_SCALE,"
                        + " CASE c.IS_NULLABLE WHEN 'NO' THEN 'N' ELSE 'Y' END NULLABLE, c.ORDINAL_POSITION COLUMN_ID,"
                        + " c.COLUMN_DEFAULT DATA_DEFAULT FROM INFORMATION_SCHEMA.COLUMNS c");
                s.execute("CREATE OR REPLACE VIEW SYS.ALL_CONSTRAINTS AS SELECT c.CONSTRAINT_SCHEMA OWNER, c.CONSTRAINT_NAME,"
                        + " CASE CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'R'"
                        + " ELSE 'C' END CONSTRAINT_TYPE, TABLE_NAME, r.UNIQUE_CONSTRAINT_SCHEMA R_OWNER,"
                        + " r.UNIQUE_CONSTRAINT_NAME R_CONSTRAINT_NAME, r.DELETE_RULE,"
                        + " CASE INITIALLY_DEFERRED WHEN 'YES' THEN 'DEFERRED' ELSE 'IMMEDIATE' END DEFERRED"
                        + " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c LEFT JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS r"
                        + " ON r.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA AND r.CONSTRAINT_NAME = c.CONSTRAINT_NAME");
                s.execute("CREATE OR REPLACE VIEW SYS.ALL_CONS_COLUMNS AS SELECT CONSTRAINT_SCHEMA OWNER, CONSTRAINT_NAME,"
                        + " TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION POSITION FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE");
                // Every H2 schema is listed as a user, including the ones made here for SYS and
                // DBMS_LOCK. Only USERNAME is given, while Oracle's ALL_USERS also has USER_ID and
                // CREATED.
                s.execute("CREATE OR REPLACE VIEW SYS.ALL_USERS AS SELECT SCHEMA_NAME USERNAME FROM INFORMATION_SCHEMA.SCHEMATA");
                s.execute("CREATE OR REPLACE VIEW SYS.ALL_TABLES AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME,"
                        + " ROW_COUNT_ESTIMATE NUM_ROWS, CAST(NULL AS INT) BLOCKS FROM INFORMATION_SCHEMA.TABLES"
                        + " WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_SCHEMA <> 'INFORMATION_SCHEMA'");
                // the index H2 makes for a foreign key is left out: Oracle makes none
                s.execute("CREATE OR REPLACE VIEW SYS.ALL_INDEXES AS SELECT INDEX_SCHEMA OWNER, INDEX_NAME,"
                        + " TABLE_SCHEMA TABLE_OWNER, TABLE_NAME, CASE WHEN INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX')"
                        + " THEN 'UNIQUE' ELSE 'NONUNIQUE' END UNIQUENESS, CAST(NULL AS INT) DISTINCT_KEYS,"
                        + " CAST(NULL AS INT) LEAF_BLOCKS FROM INFORMATION_SCHEMA.INDEXES"
                        + " WHERE NOT (IS_GENERATED AND INDEX_TYPE_NAME = 'INDEX')");
                s.execute("CREATE OR REPLACE VIEW SYS.ALL_IND_COLUMNS AS SELECT INDEX_SCHEMA INDEX_OWNER, INDEX_NAME,"
                        + " TABLE_SCHEMA TABLE_OWNER, TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION COLUMN_POSITION"
                        + " FROM INFORMATION_SCHEMA.INDEX_COLUMNS");
                s.execute("CREATE OR REPLACE VIEW SYS.ALL_TAB_PRIVS AS SELECT GRANTOR, GRANTEE, TABLE_SCHEMA, TABLE_NAME,"
                        + " PRIVILEGE_TYPE PRIVILEGE, IS_GRANTABLE GRANTABLE FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES");
                s.execute("CREATE OR REPLACE VIEW SYS.ALL_COL_PRIVS AS SELECT GRANTOR, GRANTEE, TABLE_SCHEMA, TABLE_NAME,"
                        + " COLUMN_NAME, PRIVILEGE_TYPE PRIVILEGE, IS_GRANTABLE GRANTABLE FROM INFORMATION_SCHEMA.COLUMN_PRIVILEGES");
                // an H2 trigger is handed the whole row
                s.execute("CREATE OR REPLACE VIEW SYS.ALL_TRIGGER_COLS AS SELECT c.TABLE_SCHEMA TABLE_OWNER, c.TABLE_NAME,"
                        + " c.COLUMN_NAME FROM INFORMATION_SCHEMA.TRIGGERS t JOIN INFORMATION_SCHEMA.COLUMNS c"
                        + " ON c.TABLE_SCHEMA = t.EVENT_OBJECT_SCHEMA AND c.TABLE_NAME = t.EVENT_OBJECT_TABLE");
                s.execute("CREATE DOMAIN IF NOT EXISTS SYS.LOCAL_TIMESTAMP AS TIMESTAMP WITH TIME ZONE");
                s.execute("CREATE SCHEMA IF NOT EXISTS DBMS_LOCK");
                s.execute("CREATE ALIAS IF NOT EXISTS DBMS_LOCK.SLEEP FOR '" + OracleStandIn.class.getName() + ".sleep'");
                // Only the one-argument form exists here; Oracle's TO_NUMBER also takes a format
                // model and NLS parameters.
                s.execute("CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR '" + OracleStandIn.class.getName() + ".toNumber'");
            }
        }
    }

    /** DBMS_LOCK.SLEEP; a cancel interrupts the session's thread. */
    public static void sleep(BigDecimal seconds) throws SQLException {
        try {
            Thread.sleep(seconds.multiply(BigDecimal.valueOf(1000)).longValue());
        } catch (InterruptedException e) {
            throw new SQLException("cancelled", "57014", 57014);
        }
    }

    /** TO_NUMBER of a text, which H2 lacks. */
    public static BigDecimal toNumber(String text) {
        return text == null ? null : new BigDecimal(text.trim());
    }

    /** A procedure or function of a Java call spec. */
    static final class Procedure {
        int objectId;
        String owner, name;
        Method method;
        boolean function;
        boolean[] out;
    }

    /**
     * Call specs are kept once for the whole server under their bare name, whatever the owner, so
     * one user's CREATE replaces another's entry of the same name; Oracle keeps a procedure per
     * schema.
     */
    private final Map<String, Procedure> procedures = new ConcurrentHashMap<>();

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

    // ---------------------------------------------------------------- XA branches

    /** The H2 XA connection of each branch, by format id, gtrid and bqual; made when a branch is started. */
    private final Map<String, Branch> branches = new java.util.concurrent.ConcurrentHashMap<>();

    static final class Branch {
        String key;
        XAConnection xa;
        Connection connection;
        Xid xid;
    }

    /** The branch of the xid; a new one only when create is set, else null for an unknown xid. */
    private Branch branch(String user, int formatId, byte[] gtrid, byte[] bqual, boolean create) throws SQLException {
        String key = formatId + ":" + java.util.Arrays.toString(gtrid) + ":" + java.util.Arrays.toString(bqual);
        Branch b = branches.get(key);
        if (b == null && create) {
            JdbcDataSource ds = new JdbcDataSource();
            ds.setURL(h2Url);
            ds.setUser(user);
            ds.setPassword("x");
            b = new Branch();
            b.key = key;
            b.xa = ds.getXAConnection();
            b.connection = b.xa.getConnection();
            try (Statement s = b.connection.createStatement()) {
                s.execute("SET SCHEMA \"" + user + "\"");
                s.execute("SET SCHEMA_SEARCH_PATH \"" + user + "\", SYS, PUBLIC");
            }
            b.xid = new Xid() {
                public int getFormatId() { return formatId; }
                public byte[] getGlobalTransactionId() { return gtrid; }
                public byte[] getBranchQualifier() { return bqual; }
            };
            branches.put(key, b);
        }
        return b;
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
        String sql, text;
        PreparedStatement ps;
        ResultSet rs;
        Column[] columns;
        Bind[] binds = new Bind[0];
        int fetched;
        String rowId;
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
                sessionThread = Thread.currentThread();
                Thread w = new Thread(this::watch, "oracle-stand-in-watch");
                w.setDaemon(true);
                w.start();
                for (byte[] msg; (msg = readMessage()) != null;) {
                    if (msg.length == 0)
                        continue;
                    Out reply = new Out();
                    boolean logoff = handle(new In(msg), reply);
                    if (breakSeen) {
                        // the call was cancelled: its reply gives way to the break exchange
                        Thread.interrupted();
                        breakSeen = false;
                        byte[] p = readPacket();
                        if (header[0] == 12 && p.length >= 3 && p[2] == 1)
                            breakReceived();
                        continue;
                    }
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
        private byte[] readMessage() throws Exception {
            ByteArrayOutputStream m = new ByteArrayOutputStream();
            while (true) {
                byte[] p;
                try {
                    p = readPacket();
                } catch (java.io.EOFException e) {
                    return null;
                }
                if (header[0] == 12) {
                    if (p.length >= 3 && p[2] == 1)
                        breakReceived();
                    return new byte[0];
                }
                int flags = ((p[0] & 0xFF) << 8) | (p[1] & 0xFF);
                m.write(p, 2, p.length - 2);
                if ((flags & 0x20) == 0)
                    return m.toByteArray();
            }
        }

        /**
         * Break: answer break, wait for the client's reset, answer reset, report the cancel. A request
         * sent before the reset (the client had not yet seen the break) is answered after it instead.
         */
        private void breakReceived() throws Exception {
            sendPacket(12, new byte[] { 1, 0, 1 }, 0, 3, 0);
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            for (byte[] p = readPacket(); header[0] != 12 || p[2] != 2; p = readPacket())
                if (header[0] == 6)
                    request.write(p, 2, p.length - 2);
            sendPacket(12, new byte[] { 1, 0, 2 }, 0, 3, 0);
            Out o = new Out();
            if (request.size() > 0)
                handle(new In(request.toByteArray()), o);
            else
                oer(o, 1013, 0, 0, "ORA-01013: user requested cancel of current operation");
            sendData(o.toByteArray());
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
            // Any H2 error without an entry above is reported as ORA-20000, the first code of
            // Oracle's range for user-defined application errors, where Oracle would raise the
            // specific error.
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
            case 103: // OJTASTARTEND
            case 104: // OJTATRAN
                xa(fun, r, o);
                return false;
            case 96: // OLOBOPS
                lob(r, o);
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

        /** The session's own H2 connection while it works in an XA branch. */
        private Connection outsideBranch;

        /**
         * XA on H2's own XA: start (1) puts the session's SQL on the branch's H2 XA connection and
         * end (2) gives its own back; prepare (3), commit (1), rollback (2) and forget (5) go to the
         * branch. The XA result is 0 or, on a failure, the Oracle error the driver maps to an XA code:
         * 24756 for an unknown xid, 2091 for a branch rolled back, else 24763.
         */
        private void xa(int fun, In r, Out o) throws Exception {
            int op = r.u1();
            int flags = r.b4();
            r.b4();
            int formatId = r.b4();
            byte[] gtrid = r.vcs();
            byte[] bqual = r.vcs();
            if (fun == 104)
                r.vcs();
            Branch b = branch(user, formatId, gtrid, bqual, fun == 103 && op == 1 && flags != 4);
            XAResource x = b == null ? null : b.xa.getXAResource();
            int ret = 0;
            try {
                if (b == null)
                    throw new XAException(XAException.XAER_NOTA);
                if (fun == 103 && op == 1) {
                    x.start(b.xid, flags == 4 ? XAResource.TMRESUME : XAResource.TMNOFLAGS);
                    outsideBranch = db;
                    db = b.connection;
                } else if (fun == 103) {
                    x.end(b.xid, flags == 4 ? XAResource.TMSUSPEND : XAResource.TMSUCCESS);
                    db = outsideBranch;
                } else if (op == 3)
                    x.prepare(b.xid);
                else if (op == 5)
                    x.forget(b.xid);
                else {
                    if (op == 1)
                        x.commit(b.xid, flags == 4);
                    else
                        x.rollback(b.xid);
                    branches.remove(b.key).xa.close();
                }
            } catch (XAException e) {
                ret = e.errorCode == XAException.XAER_NOTA ? 24756
                        : e.errorCode >= XAException.XA_RBBASE && e.errorCode <= XAException.XA_RBEND ? 2091 : 24763;
            }
            o.u1(8).num(ret);
            if (fun == 103)
                o.vcs(null);
            oer(o, ret, 0, 0, ret == 0 ? null : String.format("ORA-%05d: XA error", ret));
        }

        /** A locator of 86 bytes for the value, kept under a new id. */
        private byte[] locator(Object v) {
            byte[] loc = new byte[86];
            int id;
            synchronized (lobs) {
                id = nextLob++;
            }
            loc[10] = (byte) (id >> 24);
            loc[11] = (byte) (id >> 16);
            loc[12] = (byte) (id >> 8);
            loc[13] = (byte) id;
            lobs.put(id, v);
            return loc;
        }

        private int lobId(byte[] loc) {
            return ((loc[10] & 0xFF) << 24) | ((loc[11] & 0xFF) << 16) | ((loc[12] & 0xFF) << 8) | (loc[13] & 0xFF);
        }

        /** A BLOB's bytes as the chars of a string, one for one, so that both kinds take string operations. */
        private String chars(Object v) {
            return v instanceof byte[] ? new String((byte[]) v, StandardCharsets.ISO_8859_1) : (String) v;
        }

        /**
         * OLOBOPS on a locator this session handed out: length (1), read (2), trim (0x20), write (64;
         * the data follows as TTC 14), create (0x110, of the type in the destination offset) and free
         * (0x111) a temporary LOB. Offsets and amounts count bytes of a BLOB, characters of a CLOB.
         */
        private void lob(In r, Out o) {
            int op = r.b4();
            byte[] loc = r.b4() > 0 ? r.clr() : null;
            long offset = r.num();
            long type = r.num();
            r.num();
            boolean amount = r.u1() != 0;
            long amt = amount ? r.num() : 0;
            boolean ifNull = r.u1() != 0;
            r.num();
            byte[] data = op == 64 && r.u1() == 14 ? r.clr() : null;
            if (op == 0x110)
                loc = locator(type == 113 ? new byte[0] : "");
            Object v = loc == null ? null : lobs.get(lobId(loc));
            if (v == null || (op != 1 && op != 2 && op != 0x20 && op != 64 && op != 0x110 && op != 0x111)) {
                // Any operation other than these six is answered with ORA-22275 even when the
                // locator is valid, whereas Oracle also offers LOB operations such as erase, copy
                // and append.
                oer(o, 22275, 0, 0, "ORA-22275: invalid LOB locator specified");
                return;
            }
            boolean blob = v instanceof byte[];
            String s = chars(v);
            long length = s.length();
            if (op == 2) {
                int from = (int) Math.min(Math.max(offset - 1, 0), length);
                int to = (int) Math.min(length, from + amt);
                String part = s.substring(from, to);
                o.u1(14).clr(blob ? part.getBytes(StandardCharsets.ISO_8859_1) : text(part));
                length = to - from;
            } else if (op == 0x20) {
                s = s.substring(0, (int) Math.min(amt, length));
                length = s.length();
            } else if (op == 64) {
                String d = data == null ? "" : blob ? chars(data) : text(data);
                StringBuilder sb = new StringBuilder(s);
                // Writing past the end fills the gap with NUL characters for both kinds; Oracle
                // fills a BLOB with zero bytes and a CLOB with spaces.
                sb.setLength(Math.max(sb.length(), (int) offset - 1));
                s = sb.replace((int) offset - 1, (int) offset - 1 + d.length(), d).toString();
                length = d.length();
            } else if (op == 0x111)
                lobs.remove(lobId(loc));
            if (op == 0x20 || op == 64)
                lobs.put(lobId(loc), blob ? s.getBytes(StandardCharsets.ISO_8859_1) : s);
            o.u1(8).vcs(loc);
            if (amount || op == 1)
                o.num(length);
            if (ifNull)
                o.u1(0);
            oer(o, 0, 0, 0, null);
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
                s.execute("SET SCHEMA_SEARCH_PATH \"" + user + "\", SYS, PUBLIC");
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
                c.text = text(sqlText);
                c.sql = rewrite(c.text);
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
            if (!plsql(c.text))
                rpa(o, oall8, id);
            o.raw(reply.toByteArray());
            o.u1(4).num(0).num(count).num(id).vcs(c.rowId == null ? null : text(c.rowId)).vcs(null);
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
            case 112:
            case 113:
                return lobs.get(lobId(v));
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
            s = s.replaceAll("(?i)\\bROWID\\b", "_ROWID_").replaceAll("(?i)^(\\s*SELECT\\s+)UNIQUE\\b", "$1DISTINCT");
            // H2 wants the fraction that the format names
            s = s.replaceAll("(?i)(TO_TIMESTAMP\\s*\\(\\s*'[^'.]*)('\\s*,\\s*'[^']*\\.FF')", "$1.0$2");
            s = s.replaceAll("(?i)TZ_OFFSET\\s*\\(\\s*DBTIMEZONE\\s*\\)", "'+00:00'");
            s = s.replaceAll("(?i)TIMESTAMP\\s*(?:\\(\\s*\\d\\s*\\))?\\s+WITH\\s+LOCAL\\s+TIME\\s+ZONE", "SYS.LOCAL_TIMESTAMP");
            return s.replaceAll("(?i)TZ_OFFSET\\s*\\(\\s*SESSIONTIMEZONE\\s*\\)", "'" + sessionTimeZone + "'");
        }

        private boolean sessionStatement(String sql) throws SQLException {
            String u = sql.trim().toUpperCase().replaceAll("\\s+", " ");
            if (!u.startsWith("ALTER SESSION SET "))
                return false;
            // Any other ALTER SESSION SET, for example one of the NLS settings, is accepted and
            // has no effect, where Oracle applies it. TIME_ZONE takes only an hours:minutes offset
            // here, while Oracle also accepts a region name, LOCAL or DBTIMEZONE.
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
            c.rowId = null;
            if (sessionStatement(c.sql) || createJava(c.text))
                return 0;
            if (plsql(c.text)) {
                // A PL/SQL block sent with several bind rows runs only once, with the first row;
                // Oracle runs the block once for each row of an array execute.
                call(c, rows.isEmpty() ? new Object[c.binds.length] : rows.get(0), reply);
                return 1;
            }
            if (c.ps != null && c.ps.getConnection() != db)    // an XA start or end changed the session's connection
                c.ps.close();
            if (c.ps == null || c.ps.isClosed())
                c.ps = db.prepareStatement(c.sql);
            if (rows.size() > 1) {
                for (Object[] row : rows) {
                    bind(c.ps, row);
                    c.ps.addBatch();
                }
                int n = 0;
                for (int k : c.ps.executeBatch())
                    n += Math.max(k, 0);
                return n;
            }
            if (!rows.isEmpty())
                bind(c.ps, rows.get(0));
            if (watched(c.ps)) {
                c.rs = c.ps.getResultSet();
                c.fetched = 0;
                c.columns = columns(c.rs.getMetaData());
                dcb(reply, c.columns);
                return 0;
            }
            int n = Math.max(c.ps.getUpdateCount(), 0);
            Matcher m = Pattern.compile("(?is)\\s*INSERT\\s+INTO\\s+([\\w$.\"]+).*").matcher(c.sql);
            if (n == 1 && m.matches())
                try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery("SELECT MAX(_ROWID_) FROM " + m.group(1))) {
                    rs.next();
                    c.rowId = rs.getString(1);
                }
            return n;
        }

        /** Binds a row; a BLOB or CLOB column takes the locator of a copy of its value. */
        private void bind(PreparedStatement ps, Object[] row) throws SQLException {
            ps.clearParameters();
            ParameterMetaData md = ps.getParameterMetaData();
            for (int i = 0; i < row.length; i++) {
                int t = row[i] == null ? 0 : md.getParameterType(i + 1);
                Object loc = t == Types.BLOB || t == Types.CLOB ? locator(row[i]) : null;
                ps.setObject(i + 1, loc == null ? row[i] : t == Types.CLOB ? chars(loc) : loc);
            }
        }

        private volatile Statement running;
        private volatile boolean breakSeen;
        private Thread sessionThread;

        /** Runs a statement while a watcher looks for a BREAK marker; on one it cancels the statement. */
        private boolean watched(PreparedStatement ps) throws SQLException {
            running = ps;
            try {
                return ps.execute();
            } finally {
                running = null;
            }
        }

        private void watch() {
            while (!socket.isClosed()) {
                try {
                    Thread.sleep(20);
                    Statement st = running;
                    // Any bytes waiting on the socket while a statement runs count as a break, and
                    // they are not read to check that they form a BREAK marker; an Oracle server
                    // cancels the call only on such a marker.
                    if (st != null && !breakSeen && in.available() > 0) {
                        breakSeen = true;
                        st.cancel();
                        sessionThread.interrupt();
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }

        private boolean plsql(String text) {
            String u = text == null ? "" : text.trim().toUpperCase();
            return u.startsWith("BEGIN") || u.startsWith("DECLARE");
        }

        private final Pattern CREATE_JAVA = Pattern.compile(
                "(?is)\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?(PROCEDURE|FUNCTION)\\s+([\\w$]+)\\s*(?:\\((.*?)\\))?"
                        + "\\s*(?:RETURN\\s+(\\w+)\\s+)?(?:AS|IS)\\s+LANGUAGE\\s+JAVA\\s+NAME\\s+'([\\w$.]+)\\.([\\w$]+)\\s*\\(.*");

        /** CREATE PROCEDURE / FUNCTION name (arg [IN|OUT|IN OUT] type, ...) [RETURN type] AS LANGUAGE JAVA NAME '...' */
        private boolean createJava(String text) throws SQLException {
            Matcher m = CREATE_JAVA.matcher(text);
            if (!m.matches())
                return false;
            Procedure p = new Procedure();
            p.owner = user;
            p.name = m.group(2).toUpperCase();
            p.function = m.group(1).equalsIgnoreCase("FUNCTION");
            try {
                // Of the class's public static methods with that name, the last one that
                // getMethods lists is taken, and the Java parameter list in the NAME string is not
                // read; Oracle binds to the method with exactly that signature.
                for (Method x : Class.forName(m.group(5), true, Thread.currentThread().getContextClassLoader())
                        .getMethods())
                    if (x.getName().equals(m.group(6)) && Modifier.isStatic(x.getModifiers()))
                        p.method = x;
                if (p.method != null)
                    p.method.setAccessible(true);
            } catch (ClassNotFoundException e) {
                throw new SQLException(e.getMessage(), "42000", 42001);
            }
            if (p.method == null)
                throw new SQLException("no method " + m.group(6), "42000", 42001);
            String[] args = m.group(3) == null || m.group(3).trim().isEmpty() ? new String[0] : m.group(3).split(",");
            p.out = new boolean[args.length];
            p.objectId = 1000 + procedures.size();
            procedures.put(p.name, p);
            try (PreparedStatement ps = db.prepareStatement("INSERT INTO SYS.ALL_ARGUMENTS (OWNER, OBJECT_NAME, OBJECT_ID,"
                    + " ARGUMENT_NAME, POSITION, SEQUENCE, DATA_LEVEL, DATA_TYPE, IN_OUT) VALUES (?, ?, ?, ?, ?, ?, 0, ?, ?)")) {
                ps.setString(1, p.owner);
                ps.setString(2, p.name);
                ps.setInt(3, p.objectId);
                for (int i = p.function ? 0 : 1; i <= args.length; i++) {
                    String[] w = i == 0 ? new String[] { null, "OUT", m.group(4) } : args[i - 1].trim().split("\\s+");
                    String dir = w.length > 3 ? "IN/OUT" : w.length > 2 ? w[1].toUpperCase() : "IN";
                    if (i > 0)
                        p.out[i - 1] = dir.contains("OUT");
                    ps.setString(4, w[0] == null ? null : w[0].toUpperCase());
                    ps.setInt(5, i);
                    ps.setInt(6, i + 1);
                    ps.setString(7, w[w.length - 1].toUpperCase());
                    ps.setString(8, dir);
                    ps.executeUpdate();
                }
            }
            db.commit();
            return true;
        }

        private final Pattern CALL = Pattern.compile(
                "(?is)\\s*BEGIN\\s+(?::(\\w+)\\s*:=\\s*)?([\\w$.\"]+)\\s*(?:\\((.*)\\))?\\s*;\\s*END\\s*;\\s*");

        /** A block of one call; the values of its OUT binds follow as TTC 7, in bind order. */
        private void call(Cursor c, Object[] row, Out reply) throws SQLException {
            Matcher m = CALL.matcher(c.text);
            if (!m.matches())
                throw new SQLException("PL/SQL: only one call is handled", "42000", 42000);
            List<String> names = new ArrayList<>();
            Matcher b = Pattern.compile(":(\\w+)").matcher(c.text);
            while (b.find())
                names.add(b.group(1).toUpperCase());
            String[] args = m.group(3) == null || m.group(3).trim().isEmpty() ? new String[0] : m.group(3).split(",");
            Object[] out = new Object[row.length];
            boolean[] isOut = new boolean[row.length];
            String name = m.group(2).replace("\"", "").toUpperCase();
            Procedure p = procedures.get(name.substring(name.lastIndexOf('.') + 1));
            if (name.equals("DBMS_UTILITY.NAME_RESOLVE")) {
                // The context argument, row[1], is not read, and the name is looked up only among
                // the Java call specs; Oracle uses the context to choose what kind of name to
                // resolve, and it also resolves tables, packages and other objects.
                String n = String.valueOf(row[0]).replace("\"", "").toUpperCase();
                p = procedures.get(n.substring(n.lastIndexOf('.') + 1));
                if (p == null)
                    throw new SQLException("identifier '" + n + "' must be declared", "42000", 6550);
                Object[] r = { p.owner, null, p.name, null, "0", String.valueOf(p.objectId) };
                for (int i = 2; i < 8; i++) {
                    isOut[i] = true;
                    out[i] = r[i - 2];
                }
            } else if (name.equals("DBMS_LOB.INSTR")) {
                // :rslt, then the LOB, the pattern, the offset and the occurrence
                String s = chars(row[1]), pattern = chars(row[2]);
                int at = ((BigDecimal) row[3]).intValue() - 2;
                for (int n = ((BigDecimal) row[4]).intValue(); n-- > 0 && (at = s.indexOf(pattern, at + 1)) >= 0;)
                    ;
                isOut[0] = true;
                out[0] = BigDecimal.valueOf(at + 1);
            } else if (p != null) {
                Class<?>[] types = p.method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String a = i < args.length ? args[i].trim() : "null";
                    int k = a.startsWith(":") ? names.indexOf(a.substring(1).toUpperCase()) : -1;
                    Object v = k >= 0 ? row[k] : a.startsWith("'") ? a.substring(1, a.length() - 1)
                            : a.equalsIgnoreCase("null") ? null : new BigDecimal(a);
                    if (p.out[i]) {
                        values[i] = Array.newInstance(types[i].getComponentType(), 1);
                        Array.set(values[i], 0, convert(v, types[i].getComponentType()));
                    } else {
                        values[i] = convert(v, types[i]);
                    }
                }
                Object result;
                try {
                    result = p.method.invoke(null, values);
                } catch (Exception e) {
                    Throwable t = e.getCause() == null ? e : e.getCause();
                    throw new SQLException("ORA-06512: " + t, "HY000", 6512);
                }
                if (m.group(1) != null) {
                    int k = names.indexOf(m.group(1).toUpperCase());
                    isOut[k] = true;
                    out[k] = result;
                }
                for (int i = 0; i < types.length && i < args.length; i++) {
                    String a = args[i].trim();
                    if (p.out[i] && a.startsWith(":")) {
                        int k = names.indexOf(a.substring(1).toUpperCase());
                        isOut[k] = true;
                        out[k] = Array.get(values[i], 0);
                    }
                }
            } else {
                StringBuilder sb = new StringBuilder("CALL ").append(m.group(2)).append('(');
                for (int i = 0; i < args.length; i++)
                    sb.append(i > 0 ? ", " : "").append(args[i].trim().startsWith(":") ? "?" : args[i]);
                try (PreparedStatement ps = db.prepareStatement(sb.append(')').toString())) {
                    int n = 0;
                    for (String a : args)
                        if (a.trim().startsWith(":"))
                            ps.setObject(++n, row[names.indexOf(a.trim().substring(1).toUpperCase())]);
                    watched(ps);
                }
                return;
            }
            reply.u1(7);
            for (int i = 0; i < row.length; i++)
                if (isOut[i]) {
                    byte[] v = out[i] == null ? null : outValue(c.binds[i].type, out[i]);
                    if (c.binds[i].type == 112 || c.binds[i].type == 113)
                        reply.num(v == null ? 0 : v.length);
                    if (v != null)
                        reply.clr(v);
                    else if (c.binds[i].type != 112 && c.binds[i].type != 113)
                        reply.u1(0);
                    reply.num(v == null ? -1 : 0);
                }
        }

        private Object convert(Object v, Class<?> t) {
            if (v == null || t.isInstance(v))
                return v;
            if (t == String.class)
                return v instanceof byte[] ? text((byte[]) v) : v.toString();
            BigDecimal d = v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
            if (t == BigDecimal.class)
                return d;
            if (t == int.class || t == Integer.class)
                return d.intValue();
            if (t == long.class || t == Long.class)
                return d.longValue();
            if (t == double.class || t == Double.class)
                return d.doubleValue();
            return v;
        }

        private byte[] outValue(int type, Object v) {
            switch (type) {
            case 2:
            case 6:
                return number(v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString()));
            case 12:
            case 180:
                return date((Timestamp) v, type == 180);
            case 23:
                return (byte[]) v;
            case 100:
                return ieee(Float.floatToIntBits(((Number) v).floatValue()) & 0xFFFFFFFFL, 4);
            case 101:
                return ieee(Double.doubleToLongBits(((Number) v).doubleValue()), 8);
            default:
                return text(v.toString());
            }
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
            case 100:
            case 101: {
                double d = rs.getDouble(i);
                return rs.wasNull() ? null : outValue(type, d);
            }
            case 12:
            case 180: {
                Timestamp t = rs.getTimestamp(i);
                return t == null ? null : date(t, type == 180);
            }
            case 181:
            case 231: {
                // the time in UTC, then for 181 the zone's hours + 20 and minutes + 60
                OffsetDateTime t = rs.getObject(i, OffsetDateTime.class);
                if (t == null)
                    return null;
                byte[] d = java.util.Arrays.copyOf(date(Timestamp.valueOf(t.withOffsetSameInstant(ZoneOffset.UTC)
                        .toLocalDateTime()), true), 11);
                int z = t.getOffset().getTotalSeconds() / 60;
                return type == 231 ? d : new Out().raw(d).u1(z / 60 + 20).u1(z % 60 + 60).toByteArray();
            }
            case 23:
            case 113:
                return rs.getBytes(i);
            case 112: {
                String s = rs.getString(i);
                return s == null ? null : s.getBytes(StandardCharsets.ISO_8859_1);
            }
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
                case Types.TIMESTAMP: c.type = 180; c.scale = 6; break;
                case Types.TIMESTAMP_WITH_TIMEZONE: c.type = localTimestamp(md, i + 1) ? 231 : 181; c.scale = s; break;
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY: c.type = 23; c.maxLen = Math.min(p, 2000); break;
                case Types.BLOB: c.type = 113; c.maxLen = 86; break;
                case Types.CLOB:
                case Types.NCLOB: c.type = 112; c.maxLen = 86; break;
                case Types.CHAR: c.type = 96; c.maxLen = Math.min(p, 2000); break;
                default: c.type = 1; c.maxLen = Math.min(p, 4000); break;
                }
                if (c.type == 2)
                    c.maxLen = 22;
                if (c.name.equalsIgnoreCase("_ROWID_")) {
                    c.name = "ROWID";
                    c.type = 104;
                    c.maxLen = 18;
                }
                cols[i] = c;
            }
            return cols;
        }

        /** Whether the column is one of a table, of the domain that stands for TIMESTAMP WITH LOCAL TIME ZONE. */
        private boolean localTimestamp(ResultSetMetaData md, int i) throws SQLException {
            try (PreparedStatement ps = db.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE"
                    + " TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ? AND DOMAIN_NAME = 'LOCAL_TIMESTAMP'")) {
                ps.setString(1, md.getSchemaName(i));
                ps.setString(2, md.getTableName(i));
                ps.setString(3, md.getColumnName(i));
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() && rs.getInt(1) > 0;
                }
            }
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
                    if (c != null && c.columns == null && c.sql != null && !plsql(c.text)) {
                        // parsed, not run: H2 describes the statement
                        if (c.ps == null)
                            c.ps = db.prepareStatement(c.sql);
                        ResultSetMetaData md = c.ps.getMetaData();
                        c.columns = md == null ? null : columns(md);
                    }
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
