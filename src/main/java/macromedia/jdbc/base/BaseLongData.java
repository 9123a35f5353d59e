/*
 * Package-private contract for data that callers release through close.
 */
package macromedia.jdbc.base;

import java.io.IOException;

interface BaseLongData
{
    final String footprint = "$Revision:   3.0.7.0  $";
    
	public void close() throws IOException;

}
