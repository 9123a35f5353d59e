package macromedia.util;

/**
	Searches the pattern array in the data array starting at offset
	using the Boyer-Moore algorithm.  
*/
public class UtilBoyerMooreSearchStrategy implements UtilSearchStrategy 
{
    private static String footprint = "$Revision:   3.1.7.0  $";

	public int find(byte[] data, byte[] pattern, int offset)
		throws UtilException 
	{
		int skipAmount =0;//how much we can skip
		int[] skipTable =new int[256];//table
		int j;
		if (offset +pattern.length -1 >= data.length)
			return -1;
			
		initSkipTable(skipTable, pattern);
		int i =offset +pattern.length -1;
		
		for(j =pattern.length -1; j>=0; --j) {
			while (data[i] != pattern[j]) {
				skipAmount =skipTable[dataToIndex(data[i])];
				i +=(pattern.length -j)>skipAmount ?pattern.length -j :skipAmount;
				if (i >= data.length)
					return -1;
				j =pattern.length -1;
			}
			--i;
		}
		return i+1;
	}

	/**
		Set every entry in skipTable to the total length of the pattern 
		except for pattern bytes, which get their distance from the end
		of the pattern.
	*/	
	private void initSkipTable(int[] skipTable, byte[] pattern)
	{
		for(int i =0; i<skipTable.length; ++i)
			skipTable[i] =pattern.length;

		for(int i =0; i<pattern.length; ++i)
			skipTable[dataToIndex(pattern[i])] =pattern.length-i-1;
	}

	/**
		Translate the signed byte to an index ranging from 0 to 255. 
	*/
	private int dataToIndex(byte _data)
	{
		return _data +128;
	}
}
