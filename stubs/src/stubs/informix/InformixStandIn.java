/*
 * A stand-in for this project's tests: a small server on 127.0.0.1 that speaks SQLI as the
 * Informix driver of this project writes and reads it (layouts in macromedia.jdbc.informix.sqli:
 * InformixSQLIDefine, InformixSQLILoginRequest, InformixSQLICursorRequest, InformixSQLISmartLob,
 * and the parameter, fast-path and TEXT/BYTE layouts in InformixParameter, InformixImplStatement
 * and InformixLongInputStream). It checks one user and password at login, opens an embedded H2
 * database per database name, and answers COMMAND, PREPARE, ID, CURNAME, BIND (with its TEXT/BYTE
 * section), NDESCRIBE, EXECUTE, OPEN, NFETCH, CLOSE, RELEASE, BEGIN/COMMIT/ROLLBACK WORK, the
 * smart large object operations, TEXT/BYTE fetches and the fast path with DESCRIBE, TUPLE, DONE,
 * ERR and EOT. The Informix catalog tables the driver reads (systables, syscolumns, sysconstraints,
 * sysreferences, sysindexes, sysprocedures, sysproccolumns, systabauth, syscolauth) are views over H2's information schema or plain tables in schema
 * informix. TEXT and BYTE are H2 domains of VARCHAR and VARBINARY of length 999999999, by which the
 * stand-in tells them from other strings; BLOB and CLOB columns hold 72-byte locators of a store
 * kept by the stand-in, so a write through a locator changes the row. A routine is made with
 *   create function|procedure NAME([out] name type, ...) [returning type]
 *       external name 'CLASS.METHOD' language java
 * (an OUT parameter is an array of one element in Java) and runs through the fast path. SQL is
 * handed to H2 after a few rewrites: rowid, today, DATETIME types and literals, dbinfo(...) and
 * quoted dates in the session's DBDATE form.
 * Plain: only what the driver's jobs send.
 *
 * Start: java -cp <test-classes>:h2.jar stubs.informix.InformixStandIn PORT [USER PASSWORD]
 */
package stubs.informix;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.h2.jdbcx.JdbcDataSource;

public class InformixStandIn implements Runnable {

    private static final AtomicInteger instances = new AtomicInteger();
    private static final int LOGIN = 127;

    private final ServerSocket listener;
    private final String user;
    private final String password;
    private final String h2Prefix;
    /** Smart large objects and fetched TEXT/BYTE values by id (the id is in the locator or descriptor). */
    private final Map<Integer, byte[]> lobs = new HashMap<>();
    /** Routines by database and name. */
    private final Map<String, Routine> routines = new HashMap<>();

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

    /** The H2 XA connection of each branch, by database, format id, gtrid and bqual. */
    private final Map<String, Branch> branches = new java.util.concurrent.ConcurrentHashMap<>();

    static final class Branch {
        String key;
        XAConnection xa;
        Connection connection;
        Xid xid;
    }

    private JdbcDataSource xaSource(String database) {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL(h2Prefix + database + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=PRIMARY");
        return ds;
    }

    /** The branch of the xid; a new start makes it, the other verbs on an unknown xid answer XAER_NOTA. */
    private Branch branch(String database, int formatId, byte[] gtrid, byte[] bqual, boolean start) throws SQLException, XAException {
        String key = database + ":" + formatId + ":" + java.util.Arrays.toString(gtrid) + ":" + java.util.Arrays.toString(bqual);
        Branch b = branches.get(key);
        if (b == null && !start)
            throw new XAException(XAException.XAER_NOTA);
        if (b == null) {
            b = new Branch();
            b.key = key;
            b.xa = xaSource(database).getXAConnection();
            b.connection = b.xa.getConnection();
            b.xid = new Xid() {
                public int getFormatId() { return formatId; }
                public byte[] getGlobalTransactionId() { return gtrid; }
                public byte[] getBranchQualifier() { return bqual; }
            };
            branches.put(key, b);
        }
        return b;
    }

    /** Opens a session on the H2 database of that name, creating its informix catalog once. */
    private synchronized Connection openDatabase(String name) throws SQLException {
        Connection c = DriverManager.getConnection(h2Prefix + name + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=PRIMARY");
        StringBuilder parts = new StringBuilder();
        for (int i = 1; i <= 16; i++)
            parts.append(", coalesce(max(case when u.ordinal_position = ").append(i)
                    .append(" then c.ordinal_position end), 0) part").append(i);
        String[] catalog = {
            "create schema if not exists informix",
            "create domain if not exists text as varchar(999999999)",
            "create domain if not exists byte as varbinary(999999999)",
            "create table if not exists informix.sysprocedures (procid integer, procname varchar(128), owner varchar(32), isproc char(1))",
            "create or replace view informix.tabids as select cast(99 + row_number() over (order by table_name) as integer) tabid,"
                + " table_name tabname, table_type from information_schema.tables where table_schema = 'public'",
            "create or replace view informix.systables as select tabid, tabname, cast('informix' as varchar(32)) owner,"
                + " cast(case when table_type = 'VIEW' then 'V' else 'T' end as char(1)) tabtype, cast(null as varchar(18)) site"
                + " from informix.tabids union all select 90, ' GL_COLLATE', 'informix', 'T', 'en_US.819'",
            "create or replace view informix.syscolumns as select t.tabid, c.column_name colname,"
                + " cast(c.ordinal_position as smallint) colno, cast(case when c.domain_name = 'text' then 12"
                + " when c.domain_name = 'byte' then 11 else case lower(c.data_type) when 'character' then 0"
                + " when 'character varying' then case when c.character_maximum_length <= 255 then 13 else 43 end"
                + " when 'smallint' then 1 when 'tinyint' then 1 when 'integer' then case when c.is_identity = 'YES' then 6 else 2 end"
                + " when 'bigint' then case when c.is_identity = 'YES' then 18 else 17 end when 'double precision' then 3"
                + " when 'real' then 4 when 'numeric' then 5 when 'decimal' then 5 when 'date' then 7 when 'timestamp' then 10"
                + " when 'time' then 10 when 'boolean' then 45 when 'binary large object' then 41"
                + " when 'character large object' then 41 else 11 end end"
                + " + case when c.is_nullable = 'NO' then 256 else 0 end as smallint) coltype,"
                + " cast(case when c.domain_name in ('text', 'byte') then 56 else case lower(c.data_type)"
                + " when 'character' then c.character_maximum_length when 'character varying' then least(c.character_maximum_length, 32739)"
                + " when 'smallint' then 2 when 'tinyint' then 2 when 'integer' then 4 when 'bigint' then 8 when 'double precision' then 8"
                + " when 'real' then 4 when 'numeric' then c.numeric_precision * 256 + c.numeric_scale"
                + " when 'decimal' then c.numeric_precision * 256 + c.numeric_scale when 'date' then 4 when 'timestamp' then 4879"
                + " when 'time' then 1642 when 'boolean' then 1 else 72 end end as smallint) collength,"
                + " cast(case lower(c.data_type) when 'binary large object' then 10 when 'character large object' then 11 else 0 end"
                + " as integer) extended_id from information_schema.columns c join informix.tabids t on t.tabname = c.table_name"
                + " where c.table_schema = 'public'",
            "create or replace view informix.sysconstraints as select cast(row_number() over (order by k.constraint_name) as integer)"
                + " constrid, k.constraint_name constrname, t.tabid, cast(case k.constraint_type when 'PRIMARY KEY' then 'P'"
                + " when 'UNIQUE' then 'U' when 'FOREIGN KEY' then 'R' else 'C' end as char(1)) constrtype, k.index_name idxname"
                + " from information_schema.table_constraints k join informix.tabids t on t.tabname = k.table_name"
                + " where k.table_schema = 'public'",
            "create or replace view informix.sysreferences as select f.constrid, p.constrid \"primary\","
                + " cast(case r.delete_rule when 'CASCADE' then 'C' else 'R' end as char(1)) delrule"
                + " from information_schema.referential_constraints r join informix.sysconstraints f on f.constrname = r.constraint_name"
                + " join informix.sysconstraints p on p.constrname = r.unique_constraint_name where r.constraint_schema = 'public'",
            "create or replace view informix.sysindexes as select u.index_name idxname, t.tabid,"
                + " cast(max(case when u.is_unique then 'U' else 'D' end) as char(1)) idxtype" + parts
                + " from information_schema.index_columns u join informix.tabids t on t.tabname = u.table_name"
                + " join information_schema.columns c on c.table_schema = u.table_schema and c.table_name = u.table_name"
                + " and c.column_name = u.column_name where u.table_schema = 'public' group by u.index_name, t.tabid",
            "create or replace view informix.systabauth as select cast(coalesce(p.grantor, 'informix') as varchar(32)) grantor,"
                + " p.grantee, t.tabid, cast(concat(" + auth("SELECT") + ", " + auth("UPDATE") + ", '-', " + auth("INSERT") + ", "
                + auth("DELETE") + ", '----') as char(9)) tabauth from information_schema.table_privileges p"
                + " join informix.tabids t on t.tabname = p.table_name where p.table_schema = 'public' group by p.grantor, p.grantee, t.tabid",
            "create or replace view informix.syscolauth as select cast(coalesce(p.grantor, 'informix') as varchar(32)) grantor,"
                + " p.grantee, t.tabid, cast(c.ordinal_position as smallint) colno, cast(concat(" + auth("SELECT") + ", "
                + auth("UPDATE") + ", '-') as char(3)) colauth from information_schema.column_privileges p"
                + " join informix.tabids t on t.tabname = p.table_name join information_schema.columns c on c.table_schema = p.table_schema"
                + " and c.table_name = p.table_name and c.column_name = p.column_name where p.table_schema = 'public'"
                + " group by p.grantor, p.grantee, t.tabid, c.ordinal_position",
            "create table if not exists informix.sysproccolumns (procid integer, paramid integer, paramname varchar(128),"
                + " paramtype smallint, paramlen smallint, paramxid integer, paramattr smallint)"};
        try (Statement s = c.createStatement()) {
            for (String sql : catalog)
                s.execute(sql);
        }
        return c;
    }

    /** A letter of an authority string: the first of the privilege (lower case) if H2 lists it in p, else '-'. */
    private static String auth(String privilege) {
        return "max(case p.privilege_type when '" + privilege + "' then '" + privilege.substring(0, 1).toLowerCase() + "' else '-' end)";
    }

    /** A Java routine made by create function|procedure ... external name. */
    private static final class Routine {
        int id;
        String name;
        boolean isProc;
        String[] names;
        String[] types;
        boolean[] out;
        String returns;
        Method method;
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
        Routine routine;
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
        private String dbName = "";
        /** The DBDATE the client sent at login (field order D, M, Y2 or Y4, then the separator), or null. */
        private String dbDate;
        /** The last SERIAL and SERIAL8 values inserted (dbinfo('sqlca.sqlerrd1'), dbinfo('serial8')). */
        private int serial;
        private long serial8;
        /** Values of the last BIND, and the TEXT/BYTE ones (index, type) that its BBIND section brings. */
        private Object[] args;
        private final List<int[]> longs = new ArrayList<>();
        /** Open smart large objects: handle to {id, position}. */
        private final Map<Integer, long[]> handles = new HashMap<>();
        private int nextHandle = 1;
        private Routine fastPath;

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
            // Of the environment variables the client sends, only DBDATE is kept and the rest are
            // read and dropped, while a real Informix server applies such settings to the session.
            for (int n = in.readShort(); n > 0; n--) {
                String name = readString(), value = readString();
                if (name.equals("DBDATE"))
                    dbDate = value;
            }
            in.readShort();
            // Only the one user and password given to the constructor are accepted, whereas a real
            // server checks the login against the host's accounts or its configured
            // authentication.
            if (!user.equals(u))
                error(-951, "Incorrect password or user " + u + " is not known on the database server.");
            else if (!password.equals(p))
                error(-952, "User (" + u + ")'s password is not correct for the database server.");
            else {
                try {
                    if (database.length() > 0)
                        db = openDatabase(database);
                    dbName = database;
                } catch (SQLException e) {
                    error(-329, "Database not found or no system permission.");
                }
            }
            boolean ok = reply.size() == 0;
            if (ok) {
                out.writeShort(LOGIN);
                // The login reply always names the same server and version, whereas a real server
                // reports its own.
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
                case 5: bind(); break;
                case 6: if (ok()) open(); break;
                case 7: if (ok()) execute(); break;
                case 38: fetchLong(); break;
                case 41: longData(); break;
                case 97: smartLob(in.readShort()); break;
                case 100: returnTypes(); break;
                case 101: getRoutine(); break;
                case 102: fastPath = routine(in.readInt()); in.readShort(); in.readShort(); break;
                case 104: in.readLong(); in.readInt(); in.readFully(new byte[3]); if (ok()) callRoutine(); break;
                case 9: int size = in.readUnsignedShort(); in.readShort(); if (ok()) fetch(size); break;
                case 10: if (ok()) closeRows(current); break;
                case 11: if (ok()) release(); break;
                case 12: endOfRequest(); break;
                case 19: if (ok()) { db().commit(); db.setAutoCommit(true); } break;
                case 20: in.readShort(); if (ok()) { db().rollback(); db.setAutoCommit(true); } break;
                case 22: if (ok()) describe(); break;
                case 35: if (ok()) db().setAutoCommit(false); break;
                case 49: case 84: break;
                case 65: case 67: case 68: case 69: case 70: case 71: case 72: xa(tag); break;
                default: return false;
            }
            return true;
        }

        /** The session's own H2 connection while it works in an XA branch. */
        private Connection outsideBranch;

        /**
         * XA on H2's own XA: start (72) runs the session's SQL on the branch's H2 XA connection until
         * end (68); prepare (70), commit (67), rollback (65) and forget (69) go to the branch; recover
         * (71) lists the prepared branches. Reply 73 holds the XA status, for recover the count.
         */
        private void xa(int tag) throws IOException, SQLException {
            int formatId = 0;
            byte[] gtrid = null, bqual = null;
            if (tag == 71)
                in.readInt();
            else {
                formatId = in.readInt();
                gtrid = new byte[in.readInt()];
                bqual = new byte[in.readInt()];
                in.readFully(gtrid);
                in.readFully(bqual);
                in.readFully(new byte[128 - gtrid.length - bqual.length]);
            }
            in.readInt();
            int flags = in.readInt();
            if (!ok())
                return;
            int status = 0;
            Xid[] found = new Xid[0];
            try {
                if (tag == 71) {
                    XAConnection scan = xaSource(dbName).getXAConnection();
                    found = scan.getXAResource().recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
                    scan.close();
                    status = found.length;
                } else {
                    Branch b = branch(dbName, formatId, gtrid, bqual, tag == 72 && flags == XAResource.TMNOFLAGS);
                    XAResource x = b.xa.getXAResource();
                    switch (tag) {
                        case 72: x.start(b.xid, flags); outsideBranch = db; db = b.connection; break;
                        case 68: x.end(b.xid, flags); db = outsideBranch; break;
                        case 70: status = x.prepare(b.xid); break;
                        case 69: x.forget(b.xid); break;
                        default:
                            if (tag == 67)
                                x.commit(b.xid, (flags & XAResource.TMONEPHASE) != 0);
                            else
                                x.rollback(b.xid);
                            branches.remove(b.key).xa.close();
                    }
                }
            } catch (XAException e) {
                status = e.errorCode;
            }
            out.writeShort(73);
            out.writeShort(status);
            for (Xid x : found) {
                out.writeInt(x.getFormatId());
                out.writeInt(x.getGlobalTransactionId().length);
                out.writeInt(x.getBranchQualifier().length);
                out.write(x.getGlobalTransactionId());
                out.write(x.getBranchQualifier());
                out.write(new byte[128 - x.getGlobalTransactionId().length - x.getBranchQualifier().length]);
            }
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
            st.routine = routineDefinition(st.sql);
            Matcher call = Pattern.compile("(?is)execute\\s+(?:procedure|function)\\s+(\\w+).*").matcher(st.sql);
            if (call.matches()) {
                Routine r = routines.get(dbName + ":" + call.group(1).toLowerCase());
                // An EXECUTE PROCEDURE or EXECUTE FUNCTION statement naming a Java routine made
                // here is refused with -9752, so such a routine runs only through the fast path. A
                // real server also runs it from that SQL statement.
                if (r != null)
                    throw new SQLException("Routine " + r.name + " runs through the fast path.", "IX000", -9752);
            }
            if (st.routine == null && !isolation(st.sql, false))
                prepareOnDb(st);
            st.id = nextId++;
            stmts.put(st.id, st);
            current = st;
        }

        private void prepareOnDb(Stmt st) throws SQLException {
            st.ps = st.type == 6 ? db().prepareStatement(dialect(st.sql), Statement.RETURN_GENERATED_KEYS)
                    : db().prepareStatement(dialect(st.sql));
        }

        /** "set isolation to <level>": checks it, and sets it on the session when apply is true. */
        private boolean isolation(String sql, boolean apply) throws SQLException {
            String s = sql.toLowerCase().replaceAll("\\s+", " ");
            if (!s.startsWith("set isolation to"))
                return false;
            String level = s.substring("set isolation to".length()).trim();
            // Only these four levels are known here. Any other level, such as the LAST COMMITTED
            // form of COMMITTED READ that a real server accepts, fails with -201.
            int jdbc = level.equals("dirty read") ? Connection.TRANSACTION_READ_UNCOMMITTED
                    : level.equals("committed read") || level.equals("cursor stability") ? Connection.TRANSACTION_READ_COMMITTED
                    : level.equals("repeatable read") ? Connection.TRANSACTION_SERIALIZABLE : -1;
            if (jdbc == -1)
                throw new SQLException("A syntax error has occurred.", "42000", -201);
            if (apply)
                db().setTransactionIsolation(jdbc);
            return true;
        }

        /** Describes the columns of a query, or the parameters of an INSERT or UPDATE. */
        private void describe() throws IOException, SQLException {
            Stmt st = current;
            ResultSetMetaData md = st.type == 2 ? st.ps.getMetaData() : null;
            ParameterMetaData pm = (st.type == 4 || st.type == 6) && st.ps != null ? st.ps.getParameterMetaData() : null;
            int n = md != null ? md.getColumnCount() : pm != null ? pm.getParameterCount() : 0;
            st.codes = new int[n];
            st.quals = new int[n];
            ByteArrayOutputStream names = new ByteArrayOutputStream();
            ByteArrayOutputStream cols = new ByteArrayOutputStream();
            DataOutputStream c = new DataOutputStream(cols);
            int estimate = 0;
            for (int i = 0; i < n; i++) {
                int[] t = md != null ? mapType(md.getColumnType(i + 1), md.getPrecision(i + 1), md.getScale(i + 1))
                        : mapType(pm.getParameterType(i + 1), pm.getPrecision(i + 1), pm.getScale(i + 1));
                st.codes[i] = t[0];
                st.quals[i] = t[1];
                estimate += size(st.codes[i], st.quals[i]);
                c.writeInt(names.size());
                if (md != null)
                    names.writeBytes(md.getColumnLabel(i + 1).getBytes(StandardCharsets.ISO_8859_1));
                names.write(0);
                c.writeShort(st.codes[i] | (md != null && md.isNullable(i + 1) == ResultSetMetaData.columnNoNulls ? 0x100 : 0));
                c.writeInt(t[2]);
                writeString(c, t[2] == 0 ? "" : "informix");
                writeString(c, t[2] == 10 ? "blob" : t[2] == 11 ? "clob" : "");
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

        /** The Informix type code, qualifier and extended type id (10 BLOB, 11 CLOB) of an H2 type. */
        private int[] mapType(int type, int p, int s) {
            int code, qual = 0, ext = 0;
            switch (type) {
                case Types.CHAR: code = 0; qual = Math.min(p, 32767); break;
                case Types.VARCHAR: code = p <= 255 ? 13 : p == 999999999 ? 12 : 43; qual = p <= 255 ? p : 32739; break;
                case Types.BINARY: case Types.VARBINARY: code = 11; break;
                case Types.BLOB: code = 44; ext = 10; break;
                case Types.CLOB: code = 44; ext = 11; break;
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
            return new int[] {code, qual, ext};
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
                case 11: case 12: return 56;
                case 44: return 77;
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
            if (st.routine != null)
                createRoutine(st.routine);
            else if (st.ps == null)
                isolation(st.sql, true);
            else if (bindArgs(st).execute())
                st.ps.getResultSet().close();
            else
                count = Math.max(st.ps.getUpdateCount(), 0);
            if (st.type == 6) {
                serial = 0;
                serial8 = 0;
                try (ResultSet keys = st.ps.getGeneratedKeys()) {
                    if (keys.next()) {
                        if (keys.getMetaData().getColumnType(1) == Types.BIGINT)
                            serial8 = keys.getLong(1);
                        else
                            serial = keys.getInt(1);
                    }
                }
            }
            done(count);
        }

        /** Sets the values of the last BIND on the statement, prepared again if an XA start or end changed the session's connection. */
        private PreparedStatement bindArgs(Stmt st) throws SQLException {
            if (st.ps.getConnection() != db) {
                st.ps.close();
                prepareOnDb(st);
            }
            if (args != null)
                for (int i = 0; i < args.length; i++)
                    st.ps.setObject(i + 1, args[i]);
            args = null;
            return st.ps;
        }

        private void open() throws SQLException {
            closeRows(current);
            current.rs = bindArgs(current).executeQuery();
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
                    case 11: case 12: {
                        byte[] v = st.codes[i] == 11 ? rs.getBytes(col) : bytes(rs.getString(col));
                        byte[] b = new byte[56];
                        if (v != null) {
                            b[0] = 1;
                            int id = store(v);
                            b[4] = (byte) (id >> 24); b[5] = (byte) (id >> 16); b[6] = (byte) (id >> 8); b[7] = (byte) id;
                        }
                        d.write(b);
                        break;
                    }
                    case 44: {
                        byte[] v = rs.getMetaData().getColumnType(col) == Types.BLOB ? rs.getBytes(col) : bytes(rs.getString(col));
                        d.write(v == null ? 1 : 0);
                        d.writeInt(v == null ? 0 : 72);
                        if (v != null)
                            d.write(v);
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

        /** Reads a BIND: int16 count, then per value its type, indicator, precision and data. */
        private void bind() throws IOException {
            int n = in.readShort();
            args = new Object[n];
            longs.clear();
            for (int i = 0; i < n; i++) {
                int type = in.readShort() & 0xFF;
                String typeName = "";
                if (type == 44 || type == 45) {
                    readString();
                    typeName = readString();
                }
                if (in.readShort() == -1) {
                    in.readShort();
                    continue;
                }
                in.readShort();
                if (type == 11 || type == 12)
                    longs.add(new int[] {i, type});
                args[i] = readValue(type, typeName);
            }
        }

        private Object readValue(int type, String typeName) throws IOException {
            switch (type) {
                case 1: return (int) in.readShort();
                case 2: return in.readInt();
                case 3: return in.readDouble();
                case 4: return in.readFloat();
                case 5: case 8: return decimal(readPadded(in.readUnsignedShort()));
                case 7: return LocalDate.ofEpochDay(in.readInt() - 25568);
                case 10: return datetime(readPadded(in.readUnsignedShort()));
                case 11: case 12: in.readFully(new byte[56]); return null;
                case 17: {
                    int sign = in.readShort();
                    long low = in.readInt() & 0xFFFFFFFFL;
                    return sign * (((in.readInt() & 0xFFFFFFFFL) << 32) | low);
                }
                case 44: {
                    byte[] loc = new byte[72];
                    in.readFully(loc);
                    in.readInt();
                    return typeName.equals("clob") ? new String(loc, StandardCharsets.ISO_8859_1) : loc;
                }
                case 45: {
                    in.readInt();
                    boolean v = in.readByte() != 0;
                    in.readByte();
                    return v;
                }
                default: return readString();
            }
        }

        private byte[] readPadded(int n) throws IOException {
            byte[] b = new byte[n];
            in.readFully(b);
            if (n % 2 == 1)
                in.readByte();
            return b;
        }

        /** The DECIMAL layout of decimal(BigDecimal, int) read back. */
        private BigDecimal decimal(byte[] b) {
            int e = b[0] & 0xFF, k = b.length - 1;
            boolean negative = (e & 0x80) == 0;
            BigInteger m = BigInteger.ZERO;
            for (int i = 1; i <= k; i++)
                m = m.multiply(BigInteger.valueOf(100)).add(BigInteger.valueOf(b[i] & 0xFF));
            if (negative)
                m = BigInteger.valueOf(100).pow(k).subtract(m);
            BigDecimal v = new BigDecimal(m).scaleByPowerOfTen(2 * ((negative ? e ^ 0x7F : e & 0x7F) - 64 - k));
            return negative ? v.negate() : v;
        }

        /** DATETIME: the code of the first field (199 century ... 190 last fraction digits), then one byte per field. */
        private Object datetime(byte[] b) {
            int[] f = new int[10];
            for (int i = 1, first = 199 - (b[0] & 0xFF); i < b.length; i++)
                f[first + i - 1] = b[i];
            if ((b[0] & 0xFF) == 195)
                return LocalTime.of(f[4], f[5], f[6]);
            return LocalDateTime.of(f[0] * 100 + f[1], f[2], f[3], f[4], f[5], f[6],
                    f[7] * 10000000 + f[8] * 100000 + f[9] * 1000);
        }

        /** BBIND: int16 count, then the chunks of each TEXT/BYTE value of the BIND, then a closing 39, 0. */
        private void longData() throws IOException {
            int n = in.readShort();
            for (int i = 0; i < n; i++) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                for (int len; in.readShort() == 39 && (len = in.readShort()) != 0; )
                    data.writeBytes(readPadded(len));
                int[] l = longs.get(i);
                args[l[0]] = l[1] == 12 ? new String(data.toByteArray(), StandardCharsets.ISO_8859_1) : data.toByteArray();
            }
            in.readShort();
            in.readShort();
        }

        /** A TEXT/BYTE value by its 56-byte descriptor, in chunks of 39, length, bytes, ended by 39, 0. */
        private void fetchLong() throws IOException {
            byte[] desc = new byte[56];
            in.readFully(desc);
            byte[] v = lob(java.util.Arrays.copyOfRange(desc, 4, 8));
            for (int off = 0; off < v.length; off += 32000) {
                int n = Math.min(32000, v.length - off);
                out.writeShort(39);
                out.writeShort(n);
                out.write(v, off, n);
                if (n % 2 == 1)
                    out.write(0);
            }
            out.writeShort(39);
            out.writeShort(0);
        }

        /** The column types sent before a fetch of rows with extended types; only read. */
        private void returnTypes() throws IOException {
            in.readShort();
            for (int n = in.readShort(); n > 0; n--) {
                if ((in.readShort() & 0xFF) == 44) {
                    readString();
                    readString();
                }
                in.readInt();
            }
        }

        /** One smart large object operation (see InformixSQLISmartLob); answers 97 and its result. */
        private void smartLob(int op) throws IOException {
            int h = op == 1 ? 0 : in.readShort(); // open (3) sends its mode here, the others their handle
            long[] handle = handles.get(h);
            switch (op) {
                case 1: {
                    int id = store(new byte[0]);
                    h = nextHandle++;
                    handles.put(h, new long[] {id, 0});
                    out.writeShort(97);
                    out.writeShort(h);
                    out.write(locator(id));
                    break;
                }
                case 2: {
                    int total = in.readInt();
                    in.readShort();
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    while (data.size() < total)
                        data.writeBytes(readPadded(in.readUnsignedShort()));
                    write(handle, data.toByteArray());
                    out.writeShort(97);
                    out.writeShort(0);
                    out.writeInt(data.size());
                    break;
                }
                case 3: {
                    byte[] loc = new byte[72];
                    in.readFully(loc);
                    h = nextHandle++;
                    handles.put(h, new long[] {id(loc), 0});
                    out.writeShort(97);
                    out.writeShort(h);
                    break;
                }
                case 4: handle[1] = in.readLong(); out.writeShort(97); out.writeLong(handle[1]); break;
                case 5: {
                    byte[] v = lobs.get((int) handle[0]);
                    int n = (int) Math.max(0, Math.min(in.readInt(), v.length - handle[1]));
                    out.writeShort(97);
                    out.writeInt(n);
                    out.write(v, (int) handle[1], n);
                    if (n % 2 == 1)
                        out.write(0);
                    handle[1] += n;
                    break;
                }
                case 6: {
                    byte[] v = readPadded(in.readInt());
                    write(handle, v);
                    out.writeShort(97);
                    out.writeInt(v.length);
                    break;
                }
                case 7: out.writeShort(97); out.writeInt(0); out.writeLong(lobs.get((int) handle[0]).length); out.writeInt(0); break;
                case 8: {
                    long len = in.readLong();
                    synchronized (lobs) {
                        lobs.put((int) handle[0], java.util.Arrays.copyOf(lobs.get((int) handle[0]), (int) len));
                    }
                    out.writeShort(97);
                    out.writeShort(0);
                    break;
                }
                default: handles.remove(h); out.writeShort(97); out.writeShort(0); break;
            }
        }

        private void write(long[] handle, byte[] data) {
            synchronized (lobs) {
                byte[] v = lobs.get((int) handle[0]);
                v = java.util.Arrays.copyOf(v, Math.max(v.length, (int) handle[1] + data.length));
                System.arraycopy(data, 0, v, (int) handle[1], data.length);
                lobs.put((int) handle[0], v);
                handle[1] += data.length;
            }
        }

        private int store(byte[] v) {
            synchronized (lobs) {
                // Stored values are never removed. They stay in memory for the life of the
                // process, shared by every session and database, unlike a real server, which keeps
                // smart large objects in its storage spaces.
                int id = lobs.size() + 1;
                lobs.put(id, v);
                return id;
            }
        }

        private byte[] lob(byte[] locator) {
            synchronized (lobs) {
                return lobs.get(id(locator));
            }
        }

        /** A locator carries the id in its first four bytes. */
        private int id(byte[] locator) {
            return ((locator[0] & 0xFF) << 24) | ((locator[1] & 0xFF) << 16) | ((locator[2] & 0xFF) << 8) | (locator[3] & 0xFF);
        }

        private byte[] locator(int id) {
            byte[] b = new byte[72];
            b[0] = (byte) (id >> 24); b[1] = (byte) (id >> 16); b[2] = (byte) (id >> 8); b[3] = (byte) id;
            return b;
        }

        private byte[] bytes(String s) {
            return s == null ? null : s.getBytes(StandardCharsets.ISO_8859_1);
        }

        /** create function|procedure NAME(params) [returning type] external name 'CLASS.METHOD' language java */
        private Routine routineDefinition(String sql) throws SQLException {
            Matcher m = Pattern.compile("(?is)create\\s+(function|procedure)\\s+(\\w+)\\s*\\((.*)\\)\\s*(?:returning\\s+(.+?)\\s+)?"
                    + "external\\s+name\\s+'([\\w.$]+)\\.(\\w+)'\\s+language\\s+java\\s*;?").matcher(sql);
            if (!m.matches())
                return null;
            Routine r = new Routine();
            r.name = m.group(2).toLowerCase();
            r.isProc = m.group(1).equalsIgnoreCase("procedure");
            r.returns = m.group(4);
            String[] params = m.group(3).trim().isEmpty() ? new String[0] : m.group(3).split(",(?![^(]*\\))");
            r.names = new String[params.length];
            r.types = new String[params.length];
            r.out = new boolean[params.length];
            for (int i = 0; i < params.length; i++) {
                String[] words = params[i].trim().split("\\s+", 3);
                r.out[i] = words[0].equalsIgnoreCase("out");
                r.names[i] = words[r.out[i] ? 1 : 0];
                r.types[i] = r.out[i] ? words[2] : words.length == 3 ? words[1] + " " + words[2] : words[1];
            }
            try {
                // The class is looked up on this process's own class path, whereas a real server
                // loads Java routines from jars installed in the database.
                for (Method method : Class.forName(m.group(5)).getDeclaredMethods())
                    if (method.getName().equals(m.group(6)) && method.getParameterCount() == params.length)
                        r.method = method;
            } catch (ClassNotFoundException e) {
                // reported below
            }
            if (r.method == null)
                throw new SQLException("Routine " + m.group(5) + "." + m.group(6) + " not found.", "IX000", -9700);
            r.method.setAccessible(true);
            return r;
        }

        private void createRoutine(Routine r) throws SQLException {
            synchronized (routines) {
                r.id = routines.size() + 1;
                routines.put(dbName + ":" + r.name, r);
            }
            try (PreparedStatement ps = db().prepareStatement(
                    "insert into informix.sysprocedures (procid, procname, owner, isproc) values (?, ?, ?, ?)")) {
                ps.setInt(1, r.id);
                ps.setString(2, r.name);
                ps.setString(3, user);
                ps.setString(4, r.isProc ? "t" : "f");
                ps.executeUpdate();
            }
            // the return value (paramid 0, paramattr 5), then each parameter (1 IN, 4 OUT)
            try (PreparedStatement ps = db().prepareStatement("insert into informix.sysproccolumns values (?, ?, ?, ?, ?, 0, ?)")) {
                for (int i = r.returns == null ? 1 : 0; i <= r.types.length; i++) {
                    int[] type = informixType(i == 0 ? r.returns : r.types[i - 1]);
                    ps.setInt(1, r.id);
                    ps.setInt(2, i);
                    ps.setString(3, i == 0 ? null : r.names[i - 1]);
                    ps.setInt(4, type[0]);
                    ps.setInt(5, type[1]);
                    ps.setInt(6, i == 0 ? 5 : r.out[i - 1] ? 4 : 1);
                    ps.executeUpdate();
                }
            }
        }

        private Routine routine(int id) {
            synchronized (routines) {
                for (Routine r : routines.values())
                    if (r.id == id)
                        return r;
            }
            return null;
        }

        /** GETROUTINE: the signature "function|procedure name(types)"; answers the handle (101) and FPARAM (104). */
        private void getRoutine() throws IOException, SQLException {
            String signature = new String(readPadded(in.readShort()), StandardCharsets.ISO_8859_1).trim();
            in.readShort();
            Matcher m = Pattern.compile("(?i)(function|procedure)\\s+(\\w+)\\s*\\(.*").matcher(signature);
            Routine r = m.matches() ? routines.get(dbName + ":" + m.group(2).toLowerCase()) : null;
            if (r == null || r.isProc != m.group(1).equalsIgnoreCase("procedure"))
                throw new SQLException("Routine (" + (m.matches() ? m.group(2) : signature) + ") can not be resolved.", "IX000", -674);
            out.writeShort(101);
            out.writeInt(r.id);
            out.writeShort(104);
            out.writeLong(0);
            out.writeInt(0);
            out.write(new byte[3 + 4 + 8 + 4 + 2]);
            out.writeShort(r.returns == null ? 0 : 1);
            if (r.returns != null)
                describeValue(r.returns);
            out.writeShort(r.types.length);
            for (String type : r.types)
                describeValue(type);
        }

        private void describeValue(String type) throws IOException {
            int[] t = informixType(type);
            out.writeShort(t[0]);
            out.writeInt(0);
            writeString(out, "");
            writeString(out, "");
            out.writeInt(t[1]);
        }

        /** The code and qualifier of a type name of a routine definition. */
        private int[] informixType(String type) {
            Matcher m = Pattern.compile("(?i)\\s*(\\w+)\\s*(?:\\(\\s*(\\d+)\\s*(?:,\\s*(\\d+))?\\s*\\))?.*").matcher(type);
            m.matches();
            int p = m.group(2) == null ? 0 : Integer.parseInt(m.group(2)), s = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
            switch (m.group(1).toLowerCase()) {
                case "smallint": return new int[] {1, 0};
                case "int": case "integer": return new int[] {2, 0};
                case "int8": case "bigint": return new int[] {17, 0};
                case "float": return new int[] {3, 0};
                case "smallfloat": case "real": return new int[] {4, 0};
                // MONEY gets the DECIMAL code here, while a real server describes it as its own
                // MONEY type.
                case "decimal": case "money": case "numeric": return new int[] {5, p == 0 ? (16 << 8) | 255 : (p << 8) | s};
                case "date": return new int[] {7, 0};
                case "char": return new int[] {0, Math.max(p, 1)};
                default: return new int[] {13, p == 0 ? 255 : p};
            }
        }

        /** Runs the routine of the fast path with the bound values; answers 103, the OUT values, then the return value. */
        private void callRoutine() throws IOException, SQLException {
            Routine r = fastPath;
            Class<?>[] classes = r.method.getParameterTypes();
            Object[] values = new Object[classes.length];
            for (int i = 0; i < values.length; i++) {
                if (r.out[i])
                    values[i] = Array.newInstance(classes[i].getComponentType(), 1);
                else
                    values[i] = javaValue(args == null ? null : args[i], classes[i]);
            }
            args = null;
            Object result;
            try {
                result = r.method.invoke(null, values);
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() == null ? e : e.getCause();
                throw new SQLException(String.valueOf(cause.getMessage()), "IX000", -746);
            }
            out.writeShort(103);
            out.writeShort(r.types.length);
            for (int i = 0; i < values.length; i++)
                if (r.out[i])
                    writeValue(informixType(r.types[i]), Array.get(values[i], 0));
            if (r.returns != null)
                writeValue(informixType(r.returns), result);
        }

        private Object javaValue(Object v, Class<?> c) {
            if (v == null || c.isInstance(v))
                return v;
            if (c == int.class || c == Integer.class) return ((Number) v).intValue();
            if (c == long.class || c == Long.class) return ((Number) v).longValue();
            if (c == short.class || c == Short.class) return ((Number) v).shortValue();
            if (c == double.class || c == Double.class) return ((Number) v).doubleValue();
            if (c == float.class || c == Float.class) return ((Number) v).floatValue();
            if (c == BigDecimal.class) return new BigDecimal(v.toString());
            if (c == java.sql.Date.class) return java.sql.Date.valueOf((LocalDate) v);
            return v.toString();
        }

        /** A fast-path value: int16 type, int16 indicator, int16 qualifier (the sign for INT8), the data. */
        private void writeValue(int[] type, Object v) throws IOException {
            out.writeShort(type[0]);
            if (v == null) {
                out.writeShort(-1);
                out.writeShort(0);
                return;
            }
            out.writeShort(0);
            switch (type[0]) {
                case 1: out.writeShort(type[1]); out.writeShort(((Number) v).intValue()); break;
                case 2: out.writeShort(type[1]); out.writeInt(((Number) v).intValue()); break;
                case 3: out.writeShort(type[1]); out.writeLong(Double.doubleToLongBits(((Number) v).doubleValue())); break;
                case 4: out.writeShort(type[1]); out.writeInt(Float.floatToIntBits(((Number) v).floatValue())); break;
                case 7: out.writeShort(type[1]); out.writeInt((int) ((java.sql.Date) v).toLocalDate().toEpochDay() + 25568); break;
                case 17: {
                    long l = ((Number) v).longValue();
                    out.writeShort(l < 0 ? -1 : 1);
                    out.writeInt((int) Math.abs(l));
                    out.writeInt((int) (Math.abs(l) >>> 32));
                    break;
                }
                case 5: {
                    byte[] b = decimal(new BigDecimal(v.toString()), type[1]);
                    out.writeShort(type[1]);
                    out.writeShort(b.length);
                    out.write(b);
                    if (b.length % 2 == 1)
                        out.write(0);
                    break;
                }
                default: {
                    byte[] b = v.toString().getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(type[1]);
                    out.writeShort(b.length);
                    out.write(b);
                    break;
                }
            }
        }

        /** Informix SQL the stand-in rewrites for H2. */
        private String dialect(String sql) {
            // Only these three dbinfo options are rewritten. Any other dbinfo call reaches H2 as
            // written and fails there, unlike on a real server, which knows many more options.
            return dates(sql).replaceAll("(?i)\\bdbinfo\\s*\\(\\s*'sqlca.sqlerrd1'\\s*\\)", "cast(" + serial + " as integer)")
                    .replaceAll("(?i)\\bdbinfo\\s*\\(\\s*'serial8'\\s*\\)", "cast(" + serial8 + " as bigint)")
                    .replaceAll("(?i)\\bdbinfo\\s*\\(\\s*'dbname'\\s*\\)", "cast('" + dbName.replace("'", "''") + "' as varchar(128))")
                    .replaceAll("(?i)\\browid\\b", "_rowid_")
                    .replaceAll("(?i)\\btoday\\b", "current_date")
                    .replaceAll("(?i)\\bdatetime\\s*\\(([^)]*)\\)\\s*year\\s+to\\s+(second|fraction\\s*\\(\\d\\))", "timestamp '$1'")
                    .replaceAll("(?i)\\bdatetime\\s+year\\s+to\\s+(second|fraction(\\s*\\(\\d\\))?)", "timestamp")
                    .replaceAll("(?i)\\bdatetime\\s+hour\\s+to\\s+second", "time");
        }

        /** Quoted dates in the form of the session's DBDATE, as 'yyyy-mm-dd'. */
        private String dates(String sql) {
            if (dbDate == null)
                return sql;
            String order = dbDate.substring(0, 4).toUpperCase().replaceAll("Y\\d", "Y");
            String separator = Pattern.quote(dbDate.length() == 5 ? dbDate.substring(4) : "/");
            boolean twoDigitYear = dbDate.contains("2");
            StringBuilder form = new StringBuilder("'");
            for (char field : order.toCharArray())
                form.append(form.length() > 1 ? separator : "").append("(\\d{").append(field == 'Y' && !twoDigitYear ? 4 : 2).append("})");
            // A two-digit year always gets the century 20 here, whereas a real server picks the
            // century according to DBCENTURY.
            return Pattern.compile(form.append("'").toString()).matcher(sql).replaceAll(m -> "'" + (twoDigitYear ? "20" : "")
                    + m.group(order.indexOf('Y') + 1) + "-" + m.group(order.indexOf('M') + 1) + "-" + m.group(order.indexOf('D') + 1) + "'");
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
                // An H2 error code outside this table becomes -201 for SQLSTATE class 42 and -999
                // otherwise, whereas a real server reports its own specific code for each error.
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
            writeString(out, s);
        }

        private void writeString(DataOutputStream d, String s) throws IOException {
            byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
            d.writeShort(b.length);
            d.write(b);
            if (b.length % 2 == 1)
                d.write(0);
        }
    }
}
