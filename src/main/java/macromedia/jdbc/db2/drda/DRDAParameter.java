/*
 * Holds what the DRDA layer tracks for one statement parameter: the wrapped BaseParameter,
 * fdocaType, fdocaLen and fdocaScale, its direction, and LOB and nullability flags.
 */
package macromedia.jdbc.db2.drda;

import macromedia.jdbc.base.BaseParameter;

public class DRDAParameter
{
	private static String footprint = "$Revision:   3.3.4.0  $";
	public int fdocaType;
	public int fdocaLen;
	public int fdocaScale;
	public boolean isOutParam;
	public boolean isLobLocator;
	public long lobLength;
	public boolean isNullable;
	public boolean hasExtendedData;
	public boolean readExtendedData;

	public BaseParameter baseParam;

	/**
	 * Every flag not passed in starts false, and lobLength starts at -1.
	 */
	public DRDAParameter(
		BaseParameter baseParam,
		int fdocaType,
		int fdocaLen,
		int fdocaScale,
		boolean isOutParam)
	{
		this.baseParam = baseParam;
		this.fdocaType = fdocaType;
		this.fdocaScale = fdocaScale;
		this.fdocaLen = fdocaLen;
		this.isOutParam = isOutParam;
		this.isNullable = false;
		this.lobLength = -1;
		this.hasExtendedData = false;
		this.readExtendedData = false;
	}
}
