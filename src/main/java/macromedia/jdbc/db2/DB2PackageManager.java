/*
 * Hands out the sections of the dynamic SQL packages in the package collection. DB2 binds the
 * isolation level and cursor holdability per package, so the package name follows them:
 * SYSS, H (hold) or N, the isolation digit (1 UR, 2 CS, 3 RS, 4 RR, 0 NC) and "00".
 * With createDefaultPackage the packages are bound at login with BGNBND/ENDBND.
 */
package macromedia.jdbc.db2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import macromedia.jdbc.db2.drda.DRDACommunication;
import macromedia.jdbc.db2.drda.DRDALoginRequest;
import macromedia.jdbc.db2.drda.DRDAPkgNamCsn;
import macromedia.jdbc.db2.drda.DRDATransactionRequest;
import macromedia.util.UtilException;

/**
 * Hands out section numbers per package name, using a used-flag array per name that is created on
 * first use. Sections queued by markThisSectionNumber(-1) go back to the pool only when
 * updatePackageSections runs; freeThisSectionNumber frees a section at once.
 */
public class DB2PackageManager
{
    private static String footprint = "$Revision:   3.0  $";

    private DRDACommunication comm;
    private DB2ImplConnection implConn;
    /**
     * Kept when dynSectionsString does not parse. Each flag array created afterwards is sized from
     * it, and bindPackages writes it into every ENDBND.
     */
    private int numSections = 200;
    private HashMap sectionsInUse = new HashMap();	// package name -> boolean[]
    /**
     * Package sections queued by markThisSectionNumber with state -1, in the order they were
     * marked.
     */
    private ArrayList releaseAtEndOfUOW = new ArrayList();

    public DB2PackageManager(DRDACommunication comm, DB2ImplConnection implConn)
    {
        this.comm = comm;
        this.implConn = implConn;
    }

    public void initialize(DRDALoginRequest loginRequest) throws SQLException
    {
        try
        {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so either case keeps the previous value (200 unless changed).
            numSections = Integer.parseInt(implConn.dynSectionsString);
        }
        catch (NumberFormatException e)
        {
        }
        // numSections must be settled before binding, because bindPackages writes it. Any letter
        // case of "true" turns binding on; everything else leaves it off.
        if ("true".equalsIgnoreCase(implConn.connectProps.get("createDefaultPackage")))
            bindPackages();
    }

    public int getNumberOfSections()
    {
        return numSections;
    }

    public String getPackageName(boolean withHold)
    {
        int iso;
        // Turns the connection's isolation value into the package digit. For example, 4 gives 3
        // and any unlisted value gives 2.
        switch (implConn.transactionIsolationLevel)
        {
            case 1: iso = 1; break;
            case 4: iso = 3; break;
            case 8: iso = 4; break;
            case 0: iso = 0; break;
            default: iso = 2; break;
        }
        // For example, level 8 without hold gives "SYSSN400", and level 2 with hold gives
        // "SYSSH200".
        return "SYSS" + (withHold ? "H" : "N") + iso + "00";
    }

    public int getAvailableSectionNumber(boolean withHold, boolean isCursor) throws SQLException
    {
        // The package name follows the current isolation level and holdability, so after the
        // isolation changes, sections come from a different array. isCursor does not affect the
        // choice.
        boolean[] used = sections(getPackageName(withHold));
        // First fit from index 1, because index 0 is never a section. With sections 1 and 2 taken
        // and 3 free, 3 is marked and returned.
        for (int i = 1; i < used.length; i++)
        {
            if (!used[i])
            {
                used[i] = true;
                return i;
            }
        }
        // Reached only when all numSections sections of this package are in use. The count goes
        // into the message of error 7110.
        throw implConn.exceptions.getException(7110, new String[] {Integer.toString(numSections)});
    }

    public void freeThisSectionNumber(DRDAPkgNamCsn pkg)
    {
        // Null, 0, negative and too-large section numbers are ignored. Freeing a section that is
        // already free just leaves it free.
        if (pkg != null && pkg.sectionNumber > 0 && pkg.sectionNumber <= numSections)
            sections(pkg.packageName)[pkg.sectionNumber] = false;
    }

    /** A state of -1 frees the section at the end of the unit of work. */
    public void markThisSectionNumber(DRDAPkgNamCsn pkg, int state)
    {
        // Any other state is ignored. The same package may be queued more than once, which is
        // harmless because freeing twice has no extra effect.
        if (state == -1)
            releaseAtEndOfUOW.add(pkg);
    }

    public void updatePackageSections()
    {
        // Each queued section is freed, then the list is cleared so the next unit of work starts
        // empty.
        for (int i = 0; i < releaseAtEndOfUOW.size(); i++)
            freeThisSectionNumber((DRDAPkgNamCsn) releaseAtEndOfUOW.get(i));
        releaseAtEndOfUOW.clear();
    }

    private boolean[] sections(String packageName)
    {
        boolean[] used = (boolean[]) sectionsInUse.get(packageName);
        if (used == null)
        {
            // One extra slot, so section numbers 1..numSections index the array directly. For
            // example, 200 sections give a 201-element array.
            used = new boolean[numSections + 1];
            sectionsInUse.put(packageName, used);
        }
        return used;
    }

    /** BGNBND and ENDBND for each package name, a commit, then GRANT EXECUTE when asked. */
    private void bindPackages() throws SQLException
    {
        // Saved because getPackageName reads the connection's isolation level, which each
        // iteration overwrites to build that package's name.
        int saved = implConn.transactionIsolationLevel;
        int[] levels = {1, 2, 4, 8};
        DRDATransactionRequest request = new DRDATransactionRequest(implConn, comm, implConn.dataReader,
            implConn.dataWriter);
        try
        {
            // Eight packages: each of the four levels with and then without hold. i=0 gives
            // SYSSH100, i=1 gives SYSSN100, i=2 gives SYSSH200, and so on.
            for (int i = 0; i < 8; i++)
            {
                implConn.transactionIsolationLevel = levels[i / 2];
                String name = getPackageName(i % 2 == 0);
                // The first DSS uses correlator 1 and flag 0x40, which chains it to the second DSS
                // written below.
                int dss = implConn.dataWriter.writePacketHeader((short) 1, (short) 0x40, 1);
                int cp = implConn.dataWriter.writeCodePoint((short) 0x2002);
                writePKGNAMCT(name);
                implConn.dataWriter.writeInt16(6);
                implConn.dataWriter.writeInt16(0x2124);
                // Picks one of four values by the same index as levels, so both packages of a
                // level get the same value.
                implConn.dataWriter.writeInt16(new int[] {0x2441, 0x2442, 0x2443, 0x2444}[i / 2]);
                implConn.dataWriter.writeInt16(6);
                implConn.dataWriter.writeInt16(0x211C);
                // The first value is used only when replacePackage is "true" in any case.
                implConn.dataWriter.writeInt16("true".equalsIgnoreCase(implConn.replacePackage) ? 0x241F : 0x2420);
                if (implConn.packageOwner != null)
                {
                    // Written only when an owner is set, upper-cased, with its own length patched
                    // afterwards.
                    int owner = implConn.dataWriter.writeCodePoint((short) 0x2131);
                    implConn.dataWriter.writeString(implConn.packageOwner.toUpperCase());
                    implConn.dataWriter.writeCodePointLength(owner);
                }
                implConn.dataWriter.writeCodePointLength(cp);
                implConn.dataWriter.writePacketLength(dss);
                // The second DSS uses correlator 2 and is not chained, so it ends the request. It
                // carries numSections as the package's section count.
                dss = implConn.dataWriter.writePacketHeader((short) 1, (short) 0, 2);
                cp = implConn.dataWriter.writeCodePoint((short) 0x2009);
                writePKGNAMCT(name);
                implConn.dataWriter.writeInt16(6);
                implConn.dataWriter.writeInt16(0x2147);
                implConn.dataWriter.writeInt16(numSections);
                implConn.dataWriter.writeCodePointLength(cp);
                implConn.dataWriter.writePacketLength(dss);
                // Each package is sent, and its reply processed, before the next one is written.
                request.clearExceptions();
                request.submitRequest();
                request.processReply(implConn.warnings);
            }
        }
        catch (UtilException e)
        {
            throw implConn.exceptions.getException(e);
        }
        finally
        {
            // Runs on success and on failure, so the connection never keeps one of the loop's
            // levels.
            implConn.transactionIsolationLevel = saved;
        }
        // Reached only when all eight binds succeeded, because any exception leaves the method
        // before this point.
        request.submitRequest(1);
        request.processReply(implConn.warnings);
        // The grant runs unless grantExecute is "false"; a null value also grants.
        if (!"false".equalsIgnoreCase(implConn.grantExecute))
        {
            for (int i = 0; i < 8; i++)
            {
                // The level is set only to build the name, then restored, so the grant statement
                // is created under the caller's level.
                implConn.transactionIsolationLevel = levels[i / 2];
                String name = getPackageName(i % 2 == 0);
                implConn.transactionIsolationLevel = saved;
                DB2ImplStatement grant = (DB2ImplStatement) implConn.createImplStatement(1000, 1003);
                grant.setup(implConn, implConn.warnings);
                try
                {
                    grant.setSQL(new macromedia.jdbc.base.BaseSQL("GRANT EXECUTE ON PACKAGE " + implConn.collectionId
                        + "." + name + " TO " + implConn.grantee, 0, implConn.quotingChar, implConn.intoIsOptional,
                        null, implConn.exceptions));
                    grant.execute();
                    grant.getNextResultType();
                }
                catch (SQLException e)
                {
                    // servers without package privileges refuse the grant; the packages stay usable
                }
                // Closed whether or not the grant failed, and the loop goes on with the remaining
                // packages.
                grant.close();
            }
        }
    }

    private void writePKGNAMCT(String name) throws UtilException
    {
        // 66 is the 4-byte header, plus three 18-byte names, plus the 8-byte token.
        implConn.dataWriter.writeInt16(66);
        implConn.dataWriter.writeInt16(0x2112);
        // Values longer than 18 bytes are truncated and shorter ones are padded with 0x40. The
        // token below is encoded in code page 1252 and padded with 0x20.
        implConn.dataWriter.writeFixedLengthEncodedString(implConn.databaseName, comm.defaultCCSIDTransliterator,
            18, (byte) 0x40);
        implConn.dataWriter.writeFixedLengthEncodedString(implConn.collectionId, comm.defaultCCSIDTransliterator,
            18, (byte) 0x40);
        implConn.dataWriter.writeFixedLengthEncodedString(name, comm.defaultCCSIDTransliterator, 18, (byte) 0x40);
        implConn.dataWriter.writeFixedLengthEncodedString("JDBC4DB2",
            comm.transliteratorPool.getTransliteratorForCodePage("1252"), 8, (byte) 0x20);
    }
}
