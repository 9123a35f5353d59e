/*
 * Holds an Xid's format id, global id and branch qualifier for this driver, plus a transaction
 * context and an integer state that package code can read and set. The public constructors copy
 * from another Xid or take the three parts directly, and both leave the context null and the state
 * 0.
 */
package macromedia.jdbcx.oracle;

import java.io.Serializable;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import macromedia.jdbcx.base.BaseXid;

/**
 * This class implements Oracle-specific Xids to be used during transactions.
 */
public class OracleXid extends BaseXid implements Xid, Serializable
{
	private static String footprint = "$Revision:   3.0.7.1  $";

	private byte[] txctx;
	private int state;

	public OracleXid (Xid xid) throws XAException
	{
		this (xid.getFormatId (), xid.getGlobalTransactionId (), 
			  xid.getBranchQualifier (), null);
	}

	public OracleXid (int formatId, byte[] gtrid, byte[] bqual) throws XAException
	{
		this (formatId, gtrid, bqual, null);
	}

	/**
	 * Stores the arrays as given, without copying them.
	 */
	OracleXid (int formatId, byte[] gtrid, byte[] bqual, byte[] txctx) throws XAException
	{
		this.gtrid = gtrid;
		this.bqual = bqual;
		this.txctx = txctx;
		this.formatId = formatId;
		state = 0;
	}

	int getState ()
	{
		return state;
	}

	byte[] getTxContext ()
	{
		return txctx;
	}

	void setState (int txstate)
	{
		state = txstate;
	}

	void setTxContext (byte[] context)
	{
		txctx = context;
	}
}
