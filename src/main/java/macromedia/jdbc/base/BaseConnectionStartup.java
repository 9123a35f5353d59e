/*
 * Runs a connection attempt on its own thread so the caller can give up after a login timeout. The
 * constructor starts the thread, waits up to the given seconds, then either rethrows the error run
 * recorded or, if no connection was made, marks the connection as timed out and throws. The two
 * threads share hasTimedOut, connectedBeforeTimeout and sqle, and run checks hasTimedOut after
 * connecting so that it closes a connection that arrived too late.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * This thread class is used to attempt to connect to a server
 * and specify a login timeout time.
 */
final class BaseConnectionStartup extends Thread {
	private static String footprint="$Revision:   3.3.3.0  $";

	/** The BaseConnection to which this instance of BaseConnectionStartup belongs. */
	private BaseConnection connection;

	/** Look to see if a timeout occurred. */
	private volatile boolean hasTimedOut;

	/** Look to see if a connection was made. */
	private volatile boolean connectedBeforeTimeout;

	/** The SQLException encountered. */
	private volatile SQLException sqle;

	/** Guards setting hasTimedOut against run deciding whether its connection arrived in time. */
	private final Object lock = new Object();


	/**
	 * Sets the connection over which this thread will run, starts
	 * the thread, and joins our originating thread to this one.
	 */
	BaseConnectionStartup(final BaseConnection connection,	final int seconds, final BaseExceptions exceptions)
		throws SQLException {

		// Get the connection over which we'll run.
		this.connection = connection;

		// Reset our state variables.
		hasTimedOut = false;
		connectedBeforeTimeout = false;
		sqle = null;

		// Start the thread.
		exceptions.setUnsyncLogExceptions(true);
		start();

		try {
			// Join the originating thread to this thread, observing
			// the given timeout value.
			// The long cast keeps a large seconds value from overflowing int,
			// and 0 seconds makes join wait without limit.
			join((long)seconds * 1000);
		}
		catch (Exception e) {

			// Interrupted while waiting.
			Thread.currentThread().interrupt();
		}
		finally {
			// Set once waiting ends whether or not the thread finished, so a connect still
			// running will see it and close its late connection.
			synchronized (lock) {
				hasTimedOut = true;
			}
			exceptions.setUnsyncLogExceptions(false);
		}

		// Throw (or null out) an exception, as appropriate.
		if (sqle != null)
			throw sqle;
		else if (!connectedBeforeTimeout) {

			// If no exception has been caught and no connection
			// was made, then the connection attempt timed out.
			connection.setTimedOut();
			// HYT00 is the standard SQLState for an expired timeout.
			throw exceptions.getException(6049, "HYT00");
		}
	}


	/**
	 * This overrides the run() method so it can be run as a thread.
	 */
	public void run() {
		try {
			// Try to open the connection.
			connection.connect();

			// If no timeout occurred, specify that we made a connection.
			boolean late;
			synchronized (lock) {
				late = hasTimedOut;
				if (!late)
					connectedBeforeTimeout = true;
			}

			// If a timeout occurred.
			if (late)

				// Close the implementation connection.
				connection.implConnection.close();
		}
		catch (Throwable t) {

			// If the Throwable caught is an SQLException, then store
			// it as our class' sqle member variable.
			if (t instanceof SQLException)
				sqle = (SQLException) t;

			// If some other Throwable was caught, store the Throwable
			// in an SQLException in our sqle member variable.
			else sqle = new SQLException(t.toString());
		}
	}
}
