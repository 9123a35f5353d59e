/*
 * Holds the column descriptions of a result in a growable array and answers questions about them:
 * counts by kind, lookup by 1-based position, and lookup of a position by label or name. Column
 * state lives in BaseColumn fields that this code reads and, in markColumnsAsKeyStartingAt,
 * changes. The five counts are cached and rebuilt together by calculateCounts whenever add, reset,
 * resetCount or key marking has cleared countsValid, so columns can be added in any order and
 * counts asked for at any time. Ordinal lookups by label and by name are cached in two maps that
 * are created on first use.
 */
package macromedia.jdbc.base;

import java.util.HashMap;

/** Contains the BaseColumns. */
public class BaseColumns {
	private static String footprint="$Revision:   3.8.1.0  $";

	/** This is the initial size of the columns array. */
	static final int INITIAL_SIZE = 16;

	/** This contains the Column objects. */
	private BaseColumn [] columns = new BaseColumn [INITIAL_SIZE];

	/** This is the nextEmptyPosition in the Columns array. */
	private int nextEmptyPosition = 0;

	/** This indicates the return value of the counts. */
	public static final int COUNT_ALL = 0;

	/** This indicates the return value of the counts. */
	public static final int COUNT_EXPOSED = 1;

	/** This indicates the return value of the counts. */
	public static final int COUNT_HIDDEN = COUNT_ALL + 2;

	/** This indicates the return value of the counts. */
	public static final int COUNT_KEY = COUNT_ALL + 3;

	/** This indicates the return value of the counts. */
	public static final int COUNT_AUTOINCREMENT = COUNT_ALL + 4;

	/**
	 * This is a flag to indicate whether the counts are up to date.
	 * Adding or changing columns sets the flag to false.  When a method
	 * here needs the counts, it checks the flag.  If the flag is true,
	 * nothing needs to be done.  If the flag is false, the counts are all
	 * recalculated.
	 */
	private boolean countsValid = false;

	/** This contains the number of hidden columns we have. */
	private int hiddenCount;

	/** This contains the number of exposed columns we have. */
	private int exposedCount;

	/** This contains the number of all columns we have. */
	private int allCount;

	/** This contains the number of key fields we have. */
	private int keyCount;

	/** This contains the number of autoincrement fields we have. */
	private int autoincrementCount;


	/**
	 * This adds a column to the columns.
	 *
	 * @param	column		This is a BaseColumn.
	 */
	public void add(BaseColumn column) {

		// Reallocate the array.
		if (nextEmptyPosition == columns.length - 1) {
			// Growth happens when only the last slot is still empty, so one slot always stays
			// free: with the initial 16 slots, the 16th add finds nextEmptyPosition 15, doubles
			// the array to 32, then stores the column at slot 15.
			final BaseColumn [] tmp = columns;
			columns = new BaseColumn [columns.length * 2];
			// Copies the whole old array, including its empty last slot, so existing columns keep
			// their positions.
			System.arraycopy(tmp, 0, columns, 0, tmp.length);
		}

		// Set the position.
		columns[nextEmptyPosition++] = column;

		// Set the counts as not valid.
		countsValid = false;
	}


	/**
	 * This returns the current count of the columns.
	 *
	 * @param	countType	This indicates the count to be returned.
	 *
	 * @return		This returns the count.
	 */
	public int count(final int countType) {

		// If we need to recalculate the counts.
		if (!countsValid) {

			// Calculate the counts.
			calculateCounts();
		}

		// Switch on the count type.
		switch (countType) {

			// Return the all count.
			case COUNT_ALL:
				// allCount equals the number of columns added since the last reset, hidden ones
				// included.
				return allCount;

			// Return the exposed count.
			case COUNT_EXPOSED:
				return exposedCount;

			// Return the hidden count.
			case COUNT_HIDDEN:
				return hiddenCount;

			// Return the key count.
			case COUNT_KEY:
				return keyCount;

			// Return the autoincrement count.
			case COUNT_AUTOINCREMENT:
				return autoincrementCount;

			default:
				// Any countType other than the five constants gives 0 instead of an error.
				return 0;
		}
	}


	/** This calculates the counts. */
	private void calculateCounts() {

		// Set the counts to default values.
		allCount = nextEmptyPosition;
		// Each column later lands in exactly one of hidden or exposed, so those two always sum to
		// allCount; the key and autoincrement counts overlap them freely.
		hiddenCount = 0;
		exposedCount = 0;
		keyCount = 0;
		autoincrementCount = 0;

		// Loop through columns.
		BaseColumn column;
		// Example: three columns, the second hidden and autoincrement, the third a key, give
		// allCount 3, hiddenCount 1, exposedCount 2, keyCount 1 and autoincrementCount 0, since a
		// hidden autoincrement column is not counted.
		for (int i = 0; i < allCount; i++) {

			// Grab each column.
			column = columns[i];

			// If this is a hidden column.
			if (column.isHidden)
				hiddenCount++;

			// This is an exposed column.
			else
				exposedCount++;

			// If this is a key column.
			if (column.isKey)
				keyCount++;

			// If this is an autoincrement counter column.
			if (column.isAutoIncrement && !column.isHidden)
				autoincrementCount++;
		}

		// Set the counts as valid.
		countsValid = true;
	}


	/**
	 * This gets a specific column.
	 *
	 * @param	index	This is index is just like JDBC.
	 * <p><i>The first column is 1, the second is 2, ...</i>.
	 *
	 * @return	This returns the BaseColumn set inside.
	 */
	public BaseColumn get(int index) {
		// The index is 1-based, so index 1 reads slot 0 and index 0 throws
		// ArrayIndexOutOfBoundsException; isValidColumnOrdinal can test an ordinal against the
		// exposed count first.
		return columns[index - 1];
	}


	/**
	 * This checks if the ordinal sent in points to a column that we have.
	 *
	 * @param	ordinal		This is the ordinal to be checked.
	 *
	 * @return		This returns <code>true</code> if the ordinal is valid,
	 * and <code>false</code> if not.
	 */
	public boolean isValidColumnOrdinal(int ordinal) {

		// If the columns counts are not valid.
		if (!countsValid) {

			// Calculate the counts.
			calculateCounts();
		}

		// If this is valid.
		if ((ordinal <= 0) || (ordinal > exposedCount))
			return false;

		// We have a valid field.
		return true;
	}


	/** This caches the ordinals found by column label. */
	private HashMap columnLabelMap;

	/** This caches the ordinals found by column name. */
	private HashMap columnNameMap;


	/**
	 * This is the getter for ordinal.
	 *
	 * @param columnName	This is the columnName to be found in the columns.
	 *
	 * @return	This is the ordinal for that column (0 if none found).
	 */
	public int getOrdinal(String columnName) {

		// Get the column count.
		final int columnCount = nextEmptyPosition;

		// Get the Label Map, if it's not there.
		if (columnLabelMap == null) {

			// Create the Label map.
			columnLabelMap = new HashMap(columnCount);
		}

		// If the Label map should be used.
		else {

			// Get the Ordinal reference from the HashMap.
			Object ordinalReference = columnLabelMap.get(columnName);

			// If a reference was found.
			if (ordinalReference != null)
				return ((Integer) ordinalReference).intValue();
		}

		// Loop through columns.
		for (int i = 0; i < columnCount; i++) {

			// If we found a matching label.
			if (columns[i].label.equalsIgnoreCase(columnName)) {

				// Store this reference in case we need it.
				columnLabelMap.put(columnName, new Integer(i + 1));
				// The cache key is the caller's string exactly as given while matching ignores
				// case, so ID and id each get their own entry pointing to the same ordinal.
				return i + 1;
			}
		}


		// Get the Name Map, if it's not there.
		if (columnNameMap == null) {

			// Create the Name map.
			columnNameMap = new HashMap(columnCount);
		}

		// If the Name map should be used.
		else {

			// Get the Ordinal reference from the HashMap.
			Object ordinalReference = columnNameMap.get(columnName);

			// If a reference was found.
			if (ordinalReference != null)
				return ((Integer) ordinalReference).intValue();
		}

		// Loop through columns.
		for (int i = 0; i < columnCount; i++) {

			// If we found a matching column name.
			if (columns[i].name.equalsIgnoreCase(columnName)) {

				// Store this reference in case we need it.
				columnNameMap.put(columnName, new Integer(i + 1));
				// Names are searched only after no label matched, so a label match wins even when
				// another column has that text as its name.
				return i + 1;
			}
		}

		// We found nothing.
		return 0;
	}


	/** This clears the Columns. */
	public void reset() {

		// If there are columns.
		if (columns != null)
			nextEmptyPosition = 0;

		// Set the counts as not valid.
		countsValid = false;

		// Drop the cached ordinals of the old columns.
		columnLabelMap = null;
		columnNameMap = null;
	}


	/** This forces the API to recalculate the column counts the next time they're requested. */
	public void resetCount() {
		// Only the flag changes, so the next count or isValidColumnOrdinal call rebuilds all five
		// counts; this matters when BaseColumn fields such as isHidden change without going
		// through add.
		countsValid = false;
	}


	/**
	 * This goes through all of the columns and marks them as keys.  In addition, it marks them
	 * as hidden if desired.  A key is marked as not streamed and a whereable column.
	 *
	 * @param keyStart		This is the first column number to be marked as a key.
	 * @param hideKeys	This is <code>true</code> if we need to mark keys as hidden.
	 * This is <code>false</code> if not.
	 */
	public void markColumnsAsKeyStartingAt(int keyStart, final boolean hideKeys) {

		// Get the all count of the columns.
		allCount = nextEmptyPosition;

		// Loop through columns.
		BaseColumn column;
		// keyStart is 1-based, so keyStart 3 begins at slot 2 and visits every later column. A
		// column becomes a key only if its isSearchable value is 3 or 4, it is not already hidden
		// and its data type is not streamed; hiding happens after that test, so a column hidden by
		// this same call can still be marked as a key.
		for (int i = keyStart - 1; i < allCount; i++) {

			// Grab each column.
			column = columns[i];

			// If this is a searchable column.
			if (((column.isSearchable == BaseColumn.SEARCHABLE) || (column.isSearchable == BaseColumn.EXCEPT_LIKE)) &&
				!column.isHidden && !BaseData.isStreamed(column.baseDataType))
				column.isKey = true;

			// If we need to hide this column.
			if (hideKeys)
				column.isHidden = true;
		}

		// Set countsValid as false;
		countsValid = false;
	}

}
