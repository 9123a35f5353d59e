/*
 * The project's one short example (test code, beside the stand-ins): it starts the SQL Server stand-in
 * on a free port, connects through DriverManager and the umbrella driver as a host application that
 * has set its id, prints the product name and version and the tables from DatabaseMetaData, and shows
 * that the connection stays locked (no licence ships): createStatement is refused with 6050.
 *
 * Start: java -cp target/classes:target/test-classes:h2.jar stubs.Example
 */
package stubs;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import macromedia.jdbc.MacromediaDriver;
import stubs.sqlserver.SQLServerStandIn;

public class Example {

    public static void main(String[] args) throws Exception {
        SQLServerStandIn server = SQLServerStandIn.start(0, "sa", "secret");
        MacromediaDriver.setSQLServerID("example");
        String url = "jdbc:macromedia:sqlserver://127.0.0.1:" + server.getPort() + ";user=sa;password=secret";
        try (Connection c = DriverManager.getConnection(url)) {
            DatabaseMetaData md = c.getMetaData();
            System.out.println(md.getDatabaseProductName() + ", version " + md.getDatabaseProductVersion());
            try (ResultSet rs = md.getTables(null, null, "%", null)) {
                while (rs.next())
                    System.out.println("table " + rs.getString(2) + "." + rs.getString(3));
            } catch (SQLException e) {
                System.out.println("getTables refused (" + e.getErrorCode() + "): " + e.getMessage());
            }
            try {
                c.createStatement();
            } catch (SQLException e) {
                System.out.println("createStatement refused (" + e.getErrorCode() + "): " + e.getMessage());
            }
        }
        server.close();
    }
}
