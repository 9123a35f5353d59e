package macromedia.jdbc.base;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

/**
 * BatchUpdateException that keeps its own chain of SQLExceptions.
 * <p>Overrides setNextException() and getNextException() methods.
 */
public final class BaseBatchUpdateException extends BatchUpdateException {
    private static final String footprint = "$Revision:   3.0.7.0  $";

    // SQLException class variables

    SQLException firstSQLException;
    SQLException lastSQLException;
    private int[] updateCounts;

    /**
     * Construct a BaseBatchUpdateException object.
     *
     * @param exceptions 	reference to @link BaseExceptions object.
     */
    public BaseBatchUpdateException(BaseExceptions exceptions) 
	{
		super(exceptions.baseMessages.getMessage(6052, 
				null, false), "HY000", 0, null);
	}
    /**
     * Object constructor
     *
     * @param ex	reference to @link SQLException object.
     * @param updateCounts	int[] containing the actual execute batch counts.
     */
    public BaseBatchUpdateException(SQLException ex, int[] updateCounts)
    {
	super(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), updateCounts);
	this.updateCounts = updateCounts;
    }

    /**
	 * Next SQLException is chained to this
	 */
    public void setNextException(SQLException ex)
	{
		if (this.firstSQLException == null)
			this.firstSQLException = ex;
		if (lastSQLException != null) {
			lastSQLException.setNextException(ex);
		}
		lastSQLException = ex;
	}

	public void setUpdateCounts(int[] updateCounts)
	{
		this.updateCounts = updateCounts;
		if (firstSQLException == lastSQLException) {
		}
	}
  	public int[] getUpdateCounts()
	{
		return updateCounts;
	}

	/**
	 * Retrieves the first exception chained to BatchUpdateException
	 */
	public SQLException getNextException()
	{
		return firstSQLException;
	}
}
