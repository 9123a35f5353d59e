package macromedia.jdbcx.sqlserver;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.jdbcx.base.BaseXADataSource;

/**
 * The SQL Server data source. The driver's own options reach it through extendedOptions;
 * XA goes through SQLServerImplXAResource.
 */
public class SQLServerDataSource extends BaseXADataSource
{
	public SQLServerDataSource()
	{
	}

	/**
	 * createImplXAResource
	 */
	protected BaseImplXAResource createImplXAResource(BaseConnection conn)
	{
		return new SQLServerImplXAResource(this, conn);
	}
}
