/*
 * For this project's tests: an Apache Derby network server on 127.0.0.1, with authentication
 * (user app, password secret) and a new database, and the DRDA proxy before it. A JVM has one
 * Derby engine, which reads its home when it boots: the engine is stopped before and after, so
 * that each start boots it in the home given. A new database gets the DB2 catalog views that the
 * driver's metadata reads (as SYSCAT, which the proxy maps to DB2CAT) over Derby's SYS tables; those of
 * columns and procedure parameters over Derby's own DatabaseMetaData, through table functions.
 * Run by hand (java stubs.db2.DerbyServer DATABASE, with derby.system.home set) it only creates
 * the database and its views.
 */
package stubs.db2;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.derby.drda.NetworkServerControl;

public class DerbyServer
{
	private final NetworkServerControl derby;
	private final DB2Proxy proxy;

	public DerbyServer(Path home, String database) throws Exception
	{
		System.setProperty("derby.system.home", home.toString());
		stopEngine();
		System.setProperty("derby.connection.requireAuthentication", "true");
		System.setProperty("derby.authentication.provider", "BUILTIN");
		System.setProperty("derby.user.app", "secret");
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		derby = new NetworkServerControl(InetAddress.getByName("127.0.0.1"), port, "app", "secret");
		derby.start(null);
		for (int i = 0; ; i++)
		{
			try
			{
				derby.ping();
				break;
			}
			catch (Exception e)
			{
				if (i == 100)
					throw e;
				Thread.sleep(100);
			}
		}
		create(database);
		proxy = new DB2Proxy(0, port);
		new Thread(proxy).start();
	}

	/** Creates the database, and the catalog views when it is new. */
	public static void create(String database) throws SQLException
	{
		try (Connection c = DriverManager.getConnection("jdbc:derby:" + database + ";create=true", "app", "secret"))
		{
			if (c.getWarnings() != null)	// 01J01: the database exists
				return;
			Statement st = c.createStatement();
			String names = " from sys.systables t join sys.sysschemas s on t.schemaid = s.schemaid";
			st.executeUpdate("create view db2cat.tables (tabschema, tabname, type, remarks) as select s.schemaname,"
				+ " t.tablename, case t.tabletype when 'S' then 'T' else t.tabletype end, cast(null as varchar(254))" + names);
			st.executeUpdate("create view db2cat.tabauth (tabschema, tabname, grantor, grantee, alterauth, deleteauth,"
				+ " indexauth, insertauth, selectauth, refauth, updateauth) as select s.schemaname, t.tablename, 'SYSIBM',"
				+ " s.authorizationid, 'G', 'G', 'G', 'G', 'G', 'G', 'G'" + names);
			st.executeUpdate("create view db2cat.procedures (procschema, procname, remarks, result_sets) as select"
				+ " s.schemaname, a.alias, cast(null as varchar(254)), 0 from sys.sysaliases a join sys.sysschemas s"
				+ " on a.schemaid = s.schemaid where a.aliastype = 'P'");
			st.executeUpdate("create view db2cat.schemata (schemaname) as select schemaname from sys.sysschemas");
			st.executeUpdate("create function db2cat.place(descriptor varchar(32672), n int) returns int language java"
				+ " parameter style java no sql external name '" + DerbyServer.class.getName() + ".place'");
			String indexes = names + " join sys.sysconglomerates g on g.tableid = t.tableid";
			st.executeUpdate("create view db2cat.indexes (tabschema, tabname, uniquerule, indschema, indname, fullkeycard,"
				+ " nleaf) as select s.schemaname, t.tablename, case when cast(g.descriptor as varchar(32672)) like"
				+ " 'UNIQUE%' then 'U' else 'D' end, s.schemaname, g.conglomeratename, -1, -1" + indexes + " where g.isindex");
			st.executeUpdate("create view db2cat.indexcoluse (indschema, indname, colseq, colname, colorder) as select"
				+ " indschema, indname, abs(k), colname, case when k < 0 then 'D' else 'A' end from (select s.schemaname,"
				+ " g.conglomeratename, db2cat.place(cast(g.descriptor as varchar(32672)), c.columnnumber), c.columnname"
				+ indexes + " join sys.syscolumns c on c.referenceid = t.tableid where g.isindex) u (indschema, indname,"
				+ " k, colname) where k <> 0");
			String constraints = names + " join sys.sysconstraints k on k.tableid = t.tableid";
			st.executeUpdate("create view db2cat.keycoluse (constname, tabschema, tabname, colname, colseq) as select"
				+ " k.constraintname, s.schemaname, t.tablename, u.colname, u.colseq" + constraints + " join (select"
				+ " constraintid, conglomerateid from sys.syskeys union all select constraintid, conglomerateid from"
				+ " sys.sysforeignkeys) x on x.constraintid = k.constraintid join sys.sysconglomerates g on"
				+ " g.conglomerateid = x.conglomerateid join db2cat.indexcoluse u on u.indschema = s.schemaname and"
				+ " u.indname = g.conglomeratename");
			// SYSCAT.REFERENCES (REFERENCES is reserved in Derby), with Derby's rules R no action, S restrict, U set null
			st.executeUpdate("create view db2cat.reference (constname, tabschema, tabname, refkeyname, reftabschema,"
				+ " reftabname, updaterule, deleterule) as select k.constraintname, s.schemaname, t.tablename,"
				+ " pk.constraintname, ps.schemaname, pt.tablename, case f.updaterule when 'S' then 'R' else 'A' end, case"
				+ " f.deleterule when 'S' then 'R' when 'R' then 'A' when 'U' then 'N' else 'C' end" + constraints
				+ " join sys.sysforeignkeys f on f.constraintid = k.constraintid join sys.sysconstraints pk on"
				+ " pk.constraintid = f.keyconstraintid join sys.systables pt on pt.tableid = pk.tableid join"
				+ " sys.sysschemas ps on ps.schemaid = pt.schemaid");
			// Derby's column privileges (U update, R references; lower case when not grantable) on the columns listed
			st.executeUpdate("create view db2cat.colauth (tabschema, tabname, colname, grantor, grantee, privtype, grantable)"
				+ " as select s.schemaname, t.tablename, c.columnname, p.grantor, p.grantee, upper(p.type), case when"
				+ " p.type = upper(p.type) then 'G' else 'N' end" + names + " join sys.syscolperms p on p.tableid ="
				+ " t.tableid join sys.syscolumns c on c.referenceid = t.tableid where upper(p.type) <> 'S' and"
				+ " db2cat.place(cast(p.columns as varchar(32672)), c.columnnumber - 1) <> 0");
			st.executeUpdate("create function db2cat.procedure_columns() returns table (procedure_cat varchar(128),"
				+ " procedure_schem varchar(128), procedure_name varchar(128), column_name varchar(128), column_type"
				+ " smallint, data_type int, type_name varchar(128), prec int, length int, scale smallint, radix"
				+ " smallint, nullable smallint, remarks varchar(32672)) language java parameter style"
				+ " derby_jdbc_result_set reads sql data external name '" + DerbyServer.class.getName() + ".procedureColumns'");
			st.executeUpdate("create view db2cat.procparms (procschema, procname, parmname, parm_mode, typename, length,"
				+ " scale, remarks) as select procedure_schem, procedure_name, column_name, case column_type when 1 then"
				+ " 'IN' when 2 then 'INOUT' else 'OUT' end, type_name, prec, scale, remarks from"
				+ " table(db2cat.procedure_columns()) p");
			st.executeUpdate("create function db2cat.table_columns() returns table (table_cat varchar(128), table_schem"
				+ " varchar(128), table_name varchar(128), column_name varchar(128), data_type int, type_name"
				+ " varchar(128), column_size int, buffer_length int, decimal_digits int, num_prec_radix int, nullable"
				+ " int, remarks varchar(32672), column_def varchar(32672)) language java parameter style"
				+ " derby_jdbc_result_set reads sql data external name '" + DerbyServer.class.getName() + ".tableColumns'");
			st.executeUpdate("create view db2cat.columns (tabschema, tabname, colname, typename, length, scale, generated)"
				+ " as select table_schem, table_name, column_name, type_name, column_size, decimal_digits, case when column_def = 'GENERATED_BY_DEFAULT'"
				+ " then 'D' when column_def like 'AUTOINCREMENT%' or column_def like 'GENERATED ALWAYS%' then 'A' else"
				+ " ' ' end from table(db2cat.table_columns()) c");
		}
	}

	/**
	 * For the views: the place of n in the list of a Derby descriptor's text, as "UNIQUE BTREE (3, 1 DESC)" or
	 * "{0, 2}", negative for a descending column, 0 when n is not listed.
	 */
	public static int place(String descriptor, int n)
	{
		String[] items = descriptor.replaceAll(".*[({]|[)}]", "").split(", ");
		for (int i = 0; i < items.length; i++)
			if (items[i].split(" ")[0].equals(String.valueOf(n)))
				return items[i].endsWith(" DESC") ? -i - 1 : i + 1;
		return 0;
	}

	/** For DB2CAT.PROCPARMS: Derby's own description of the procedures' parameters. */
	public static ResultSet procedureColumns() throws SQLException
	{
		return DriverManager.getConnection("jdbc:default:connection").getMetaData().getProcedureColumns(null, null, "%", "%");
	}

	/** For DB2CAT.COLUMNS: Derby's own description of the tables' columns. */
	public static ResultSet tableColumns() throws SQLException
	{
		return DriverManager.getConnection("jdbc:default:connection").getMetaData().getColumns(null, null, "%", "%");
	}

	public static void main(String[] args) throws SQLException
	{
		create(args[0]);
		stopEngine();
	}

	/** The port of the proxy. */
	public int getPort()
	{
		return proxy.getPort();
	}

	public void close() throws Exception
	{
		proxy.close();
		derby.shutdown();
		stopEngine();
	}

	private static void stopEngine()
	{
		try
		{
			DriverManager.getConnection("jdbc:derby:;shutdown=true", "app", "secret");
		}
		catch (SQLException e)
		{
			// XJ015: the engine has stopped (or was not running)
		}
	}
}
