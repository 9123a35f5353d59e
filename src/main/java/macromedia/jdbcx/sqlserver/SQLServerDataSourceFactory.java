package macromedia.jdbcx.sqlserver;

import javax.naming.Reference;

import macromedia.jdbcx.base.BaseDataSource;
import macromedia.jdbcx.base.BaseDataSourceFactory;

/**
 * The JNDI factory of SQLServerDataSource, which has no settings beyond the common ones.
 */
public class SQLServerDataSourceFactory extends BaseDataSourceFactory
{
	protected void implLoadProperties(Reference ref, BaseDataSource ds)
	{
	}
}
