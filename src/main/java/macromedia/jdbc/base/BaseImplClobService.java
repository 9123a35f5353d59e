/*
 * A layer over another BaseImplClob that passes every call on to it. Subclasses override the calls
 * they add a service to (chunking, search).
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public abstract class BaseImplClobService extends BaseImplClob {

  protected BaseImplClob chainedImplClob;

  public BaseImplClobService(BaseImplClob chainedImplClob, BaseExceptions exceptions) {
    super(exceptions);
    this.chainedImplClob = chainedImplClob;
  }

  public BaseImplClob getChainedImplClob() {
    return chainedImplClob;
  }

  public long getLength() throws SQLException {
    return chainedImplClob.getLength();
  }

  public int readData(byte[] buffer, int offset, long pos, int length) throws SQLException {
    return chainedImplClob.readData(buffer, offset, pos, length);
  }

  public int writeData(long pos, byte[] buffer, int offset, int length) throws SQLException {
    return chainedImplClob.writeData(pos, buffer, offset, length);
  }

  public void truncate(long length) throws SQLException {
    chainedImplClob.truncate(length);
  }

  public void close() throws SQLException {
    chainedImplClob.close();
  }

  public int getCharacterEncoding() {
    return chainedImplClob.getCharacterEncoding();
  }

  public long find(String pattern, long start) throws SQLException {
    return chainedImplClob.find(pattern, start);
  }

  public boolean supportsSearch() {
    return chainedImplClob.supportsSearch();
  }

  // The chained clob's chunking is already served (BaseClob chains its services in twice).
  public long getMaxChunkSize() {
    return 0;
  }
}
