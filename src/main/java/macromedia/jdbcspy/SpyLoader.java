/*
 * Factory that wraps a ParameterMetaData in a SpyParameterMetaData logging through the given
 * SpyLogger.
 */
package macromedia.jdbcspy;

import java.sql.ParameterMetaData;

class SpyLoader
{
    private static String footprint = "$Revision:   1.1.1.0  $";


    public static ParameterMetaData NewSpyParameterMetaData(ParameterMetaData realParameterMetaData, SpyLogger spyLogger)
    {
       return (new SpyParameterMetaData(realParameterMetaData, spyLogger));
    }
}
