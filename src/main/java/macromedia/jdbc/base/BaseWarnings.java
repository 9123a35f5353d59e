package macromedia.jdbc.base;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Wraps all Warnings for a Connection, Statement Or ResultSet object into one
 * Warning object with all messages and reasonStrings included.
 * 
 */
public final class BaseWarnings {
    private static String footprint = "$Revision:   3.3.1.0  $";

    private BaseMessages messages;

    /*
     * Method that clears all the Warnings from this WarningCollector
     */
    public void clear() {
        firstWarning = null;
        lastWarning = null;
    }

    private BaseWarning firstWarning;
    private BaseWarning lastWarning;

    /*
     * BaseWarning is an object that holds all the information about each
     * seperate reason String associated with a SQLWarning object.
     */
    private class BaseWarning {
        int reasonKey;
        String[] reasonArgs;
        String SQLstate;
        Integer vendorCode;
        BaseWarning nextWarning;

        public BaseWarning(int reasonKey, String[] reasonArgs, String SQLstate,
                Integer vendorCode) {
            nextWarning = null;
            this.reasonKey = reasonKey;
            this.reasonArgs = reasonArgs;
            this.SQLstate = SQLstate;
            this.vendorCode = vendorCode;
        }

        public void setNextWarning(BaseWarning nextWarning) {
            this.nextWarning = nextWarning;
        }
    }

    /*
     * Constructor method
     */
    public BaseWarnings(BaseMessages messages) throws SQLException {
        this.messages = messages;
        firstWarning = null;
        lastWarning = null;
    }

    /*
     * Methods that add messages to the WarningCollector
     */
    public void add(int reasonKey, String[] reasonArgs, String SQLstate,
            int vendorCode) {
        addToList(new BaseWarning(reasonKey, reasonArgs, SQLstate, new Integer(
                vendorCode)));
    }

    /*
     * Convenience methods that let us add warnings suiting each type of
     * constructor.
     */
    public void add(int reasonKey) {
        addToList(new BaseWarning(reasonKey, null, null, null));
    }

    public void add(int reasonKey, String[] reasonArgs) {
        addToList(new BaseWarning(reasonKey, reasonArgs, null, null));
    }

    public void add(int reasonKey, String[] reasonArgs, String SQLstate) {
        addToList(new BaseWarning(reasonKey, reasonArgs, SQLstate, null));
    }

    public void add(int reasonKey, String SQLstate) {
        addToList(new BaseWarning(reasonKey, null, SQLstate, null));
    }

    public void add(int reasonKey, String SQLstate, int vendorCode) {
        addToList(new BaseWarning(reasonKey, null, SQLstate, new Integer(
                vendorCode)));
    }

    private void addToList(BaseWarning warning) {
        if (null == firstWarning)
            firstWarning = warning;

        // add warning to the end of the list
        if (null != lastWarning)
            lastWarning.setNextWarning(warning);

        lastWarning = warning;
    }

    public SQLWarning createSQLWarning(BaseWarning warning) {
        SQLWarning firstWarn = null;

        SQLWarning sqlWarn = null;
        SQLWarning lastSqlWarn = null;
        boolean first = true;
        while (warning != null) {
            // Create a warning with this text and add it
            String SQLstate;
            Object obtainedFromServer = null;

            SQLstate = "";
            if (warning.SQLstate != null)
                SQLstate = warning.SQLstate;
            if (warning.vendorCode != null) {
                sqlWarn = new SQLWarning(messages.getMessage(warning.reasonKey,
                        warning.reasonArgs, true), SQLstate,
                        warning.vendorCode.intValue());
            } else {
                sqlWarn = new SQLWarning(messages.getMessage(warning.reasonKey,
                        warning.reasonArgs, false), SQLstate);
            }
            if (first) {
                firstWarn = sqlWarn;
                lastSqlWarn = sqlWarn;
                first = false;
            } else {
                lastSqlWarn.setNextWarning(sqlWarn);
                lastSqlWarn = sqlWarn;
            }
            warning = warning.nextWarning;
        }

        return firstWarn;

    }

    /*
     * Method that returns the SQLWarning object the driver user can use.
     * 
     * @return the first SQLWarning
     */
    public SQLWarning get() {
        return createSQLWarning(firstWarning);
    }

    /*
     * Method that returns the SQLWarning object the driver user can use,
     * built from the last collected warning only.
     * 
     * @return the last SQLWarning
     */
    public SQLWarning getLast() {
        BaseWarning warning = firstWarning;
        while (warning != null && warning.nextWarning != null)
            warning = warning.nextWarning;
        return createSQLWarning(warning);
    }
}
