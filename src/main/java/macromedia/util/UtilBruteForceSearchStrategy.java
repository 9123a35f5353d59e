package macromedia.util;

/**
	Searches the pattern array in the data array starting at offset
	using a brute-force technique.
*/
public class UtilBruteForceSearchStrategy implements UtilSearchStrategy {
    private static String footprint = "$Revision:   3.0.7.0  $";

	public int find(byte[] data, byte[] pattern, int offset)
		throws UtilException 
	{
		int i =offset;
		int j =0;
		while(j<pattern.length && i<data.length) {
			while(i<data.length && data[i] != pattern[j]) {
				//on a mismatch restart one byte after the start of the partial match
				i -=j-1;
				j =0;
			}
			if (i >= data.length)
				break;
			++i;
			++j;
		}
		if (j == pattern.length)
			return i-pattern.length;
		else
			return -1;
	}
}
