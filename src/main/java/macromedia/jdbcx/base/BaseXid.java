/*
 * A transaction branch identifier: format id, global transaction id and branch qualifier. Two
 * identifiers are equal when all three match, whatever Xid class holds them.
 */
package macromedia.jdbcx.base;

import java.io.Serializable;
import java.util.Arrays;

import javax.transaction.xa.Xid;

public class BaseXid implements Xid, Serializable {

	protected int formatId;
	protected byte[] gtrid;
	protected byte[] bqual;

	public BaseXid() {
	}

	public BaseXid(int formatId, byte[] gtrid, byte[] bqual) {
		this.formatId = formatId;
		this.gtrid = gtrid;
		this.bqual = bqual;
	}

	public int getFormatId() {
		return formatId;
	}

	public byte[] getGlobalTransactionId() {
		return gtrid;
	}

	public byte[] getBranchQualifier() {
		return bqual;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Xid))
			return false;
		Xid x = (Xid) o;
		return formatId == x.getFormatId() && Arrays.equals(gtrid, x.getGlobalTransactionId())
				&& Arrays.equals(bqual, x.getBranchQualifier());
	}

	public int hashCode() {
		return formatId ^ Arrays.hashCode(gtrid) ^ Arrays.hashCode(bqual);
	}
}
