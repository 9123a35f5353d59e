/*
 * The value of one tnsnames entry: a DESCRIPTION_LIST, a DESCRIPTION or an ADDRESS_LIST.
 * CollectConnectDescriptors expands it into one TnsConnectDescriptor per TCP address, in order;
 * LOAD_BALANCE=on rotates a list by the random number given, FAILOVER=off keeps only its first
 * entry.
 */
package macromedia.jdbc.oracle.tns;

import java.sql.SQLException;
import java.util.ArrayList;

import macromedia.jdbc.base.BaseExceptions;

public class TnsDescriptionList {

    private TnsFile.Node root;

    TnsDescriptionList(TnsFile.Node root) {
        this.root = root;
    }

    /**
     * out may already hold descriptors, in which case finding nothing raises no error; random must
     * not be negative, since % would then give a negative index.
     */
    public void CollectConnectDescriptors(int random, ArrayList out, String name, BaseExceptions exceptions)
            throws SQLException {
        collect(root, new TnsConnectData(null, null, null), random, out);
        if (out.isEmpty()) {
            throw exceptions.getException(7024, new String[] { name }, "08001");
        }
    }

    /**
     * An unset key gives dflt; any value but on, yes or true, ignoring case, counts as off.
     */
    private static boolean on(TnsFile.Node n, String key, boolean dflt) {
        String v = n.value(key);
        if (v == null)
            return dflt;
        return v.equalsIgnoreCase("on") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true");
    }

    private void collect(TnsFile.Node n, TnsConnectData data, int random, ArrayList out) {
        String k = n.name;
        if (k.equals("ADDRESS")) {
            String protocol = n.value("PROTOCOL");
            String port = n.value("PORT");
            // Non-TCP addresses, ones lacking HOST or PORT, and non-numeric ports are skipped
            // without error.
            if (protocol != null && protocol.equalsIgnoreCase("TCP") && n.value("HOST") != null && port != null) {
                try {
                    out.add(new TnsConnectDescriptor(new TnsAddress(n.value("HOST"), Integer.parseInt(port.trim())),
                            data));
                } catch (NumberFormatException e) {
                    // not a TCP address that can be used
                }
            }
            return;
        }
        if (k.equals("DESCRIPTION")) {
            TnsFile.Node cd = n.find("CONNECT_DATA");
            // A DESCRIPTION sets the connect data for every address below it, replacing any from
            // an outer level.
            data = (cd == null) ? new TnsConnectData(null, null, null)
                    : new TnsConnectData(cd.value("SID"), cd.value("SERVICE_NAME"), cd.value("SERVER"));
        }
        // Each child gets its own list, so rotation and failover move whole subtrees rather than
        // single addresses.
        ArrayList parts = new ArrayList();
        for (int i = 0; i < n.children.size(); i++) {
            ArrayList one = new ArrayList();
            collect((TnsFile.Node) n.children.get(i), data, random, one);
            if (!one.isEmpty())
                parts.add(one);
        }
        if (parts.isEmpty())
            return;
        // Only a DESCRIPTION keeps all its children in order; lists and the unnamed root honour
        // LOAD_BALANCE and FAILOVER.
        boolean isList = !k.equals("DESCRIPTION");
        // With 3 parts and random 7, LOAD_BALANCE=on gives first 1 and the order 1, 2, 0;
        // FAILOVER=off as well keeps part 1 only.
        int first = (isList && on(n, "LOAD_BALANCE", false)) ? random % parts.size() : 0;
        int count = (isList && !on(n, "FAILOVER", true)) ? 1 : parts.size();
        for (int i = 0; i < count; i++)
            out.addAll((ArrayList) parts.get((first + i) % parts.size()));
    }
}
