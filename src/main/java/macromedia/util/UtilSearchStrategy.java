package macromedia.util;

/**
  Finds the pattern array in the data array starting at offset; returns
  the position of the first match, or -1.
*/

public interface UtilSearchStrategy {

	public int find(byte[] data, byte[] pattern, int offset)
		throws UtilException;
}
