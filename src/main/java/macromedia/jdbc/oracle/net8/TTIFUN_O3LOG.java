/*
 * Builds the log-on function request and reads back the key the server returns. The constructor
 * fixes the function code from whether a user name is given and gathers the host, OS user and
 * program name. streamOut encodes each string with the consumer's transliterator and writes a
 * header of presence flag and length pairs, then the field data in the same order. streamIn reads
 * the key afterwards, and getEncryptionKey returns it. The wireCSmatchesOracleCS flag picks, in
 * both directions, between raw byte runs and writeCLR/readCLRInBuf framing.
 */
package macromedia.jdbc.oracle.net8;

import java.net.InetAddress;
import java.sql.SQLException;

import macromedia.util.UtilException;

/**
 * The TTI function packet used to log on to the Oracle server.
 */
public class TTIFUN_O3LOG extends TTIFUNDataPacket
{

  private static String footprint =
    "$Revision:   3.10.1.0  $";

  private String userName;

  private byte[] userNameEncoded;

  private byte[] passwordEncoded;

  private String sysUserName;

  private byte[] sysUserNameEncoded;

  private String terminal = "unknown";

  private byte[] terminalEncoded;

  private String localhost;

  private byte[] localhostEncoded;

  private String progName;

  private byte[] progNameEncoded;

  private byte[] encryptionKey;

  /**
   * When false, the user name, host and OS user lengths become character counts, and the data
   * section switches from writeBytes to writeCLR.
   */
  private boolean wireCSmatchesOracleCS = true;

  /**
   * Creates a new instance of TTIFUN_O3LOG
   */
  public TTIFUN_O3LOG(
    boolean useAlt,
    String m_userName,
    byte[] m_passwordEncoded,
    boolean wireCSmatches)
  {
    this.wireCSmatchesOracleCS = wireCSmatches;

    TTCCode = 3;

    // A null or empty user name selects 58; otherwise useAlt picks 81 over 82, and streamOut later
    // sends two flags that are true only for 82.
    if (m_userName != null && m_userName.length() > 0)
    {
      FUNCode =
        useAlt
          ? 81
          : 82;
    }
    else
    {
      FUNCode = 58;
    }
    userName = m_userName;
    // A null password becomes an empty array so the length checks in streamOut work and its
    // presence flag goes out false.
    if (m_passwordEncoded == null)
    {
      passwordEncoded = new byte[0];
    }
    else
    {
      passwordEncoded = m_passwordEncoded;
    }
    sysUserName = System.getProperty("user.name");
    // Any exception from the host lookup, not only an unknown host, falls back to the fixed client
    // name.
    try
    {
      localhost = InetAddress.getLocalHost().getHostName();
    }
    catch (Exception e)
    {
      localhost = "unknownclient";
    }
    progName = "JDBC Connect Client";
  }

  /**
   * Converts and streams out the data from the TTIFUN_O3LOG object to Data
   * Consumer
   * 
   * @throws UtilException
   */
  public void streamOut(OracleDataConsumer dc)
    throws UtilException
  {
    // First the presence flags and lengths of every field, then the field data.
    if (userName != null)
    {
      // The encoded bytes are kept in a field because the data section writes them only after
      // every header pair.
      userNameEncoded =
        dc.getTransliterator().encode(userName);
      dc.writeBoolean(userNameEncoded.length > 0);
      if (wireCSmatchesOracleCS)
      {
        dc.writeB4(userNameEncoded.length);
      }
      else
      {
        // This is a character count, not a byte count: a one-character name that encodes to two
        // bytes sends 1 here while its data carries 2 bytes.
        dc.writeB4(userName.length());
      }
    }
    else
    {
      // A null user name sends a false flag and a zero length, and the empty array makes the data
      // section write nothing for it.
      userNameEncoded = new byte[0];
      dc.writeBoolean(false);
      dc.writeB4(0);
    }

    // The password arrives already encoded, so its length is always a byte count whatever the
    // character-set flag says.
    dc.writeBoolean(passwordEncoded.length > 0);
    dc.writeB4(passwordEncoded.length);

    dc.writeByte((byte) 0);
    dc.writeByte((byte) 0);
    dc.writeByte((byte) 0);
    dc.writeByte((byte) 0);

    // The terminal and program name lengths stay byte counts even when the character sets differ.
    terminalEncoded =
      dc.getTransliterator().encode(terminal);
    dc.writeBoolean(terminalEncoded.length > 0);
    dc.writeB4(terminalEncoded.length);

    localhostEncoded =
      dc.getTransliterator().encode(localhost);
    dc.writeBoolean(localhostEncoded.length > 0);
    if (wireCSmatchesOracleCS)
    {
      dc.writeB4(localhostEncoded.length);
    }
    else
    {
      dc.writeB4(localhost.length());
    }

    sysUserNameEncoded =
      dc.getTransliterator().encode(sysUserName);

    dc.writeBoolean(sysUserNameEncoded.length > 0);
    if (wireCSmatchesOracleCS)
    {
      dc.writeB4(sysUserNameEncoded.length);
    }
    else
    {
      dc.writeB4(sysUserName.length());
    }

    dc.writeB4(4096);

    dc.writeByte((byte) 0);
    dc.writeByte((byte) 0);

    progNameEncoded =
      dc.getTransliterator().encode(progName);

    dc.writeBoolean(progNameEncoded.length > 0);
    dc.writeB4(progNameEncoded.length);

    dc.writeByte((byte) 0);
    dc.writeByte((byte) 0);
    dc.writeByte((byte) 0);
    dc.writeByte((byte) 0);

    // Both flags are true only for function code 82.
    dc.writeBoolean(FUNCode == 82);
    dc.writeB4(0x0010);
    dc.writeBoolean(FUNCode == 82);

    // now send the actual data.
    if (wireCSmatchesOracleCS)
    {
      dc.writeBytes(
        userNameEncoded,
        0,
        userNameEncoded.length);
      dc.writeBytes(
        passwordEncoded,
        0,
        passwordEncoded.length);
      dc.writeBytes(
        terminalEncoded,
        0,
        terminalEncoded.length);
      dc.writeBytes(
        localhostEncoded,
        0,
        localhostEncoded.length);
      dc.writeBytes(
        sysUserNameEncoded,
        0,
        sysUserNameEncoded.length);

      // An empty string goes out between the OS user name and the program name, in this branch
      // only.
      dc.writeString("");
      dc.writeBytes(
        progNameEncoded,
        0,
        progNameEncoded.length);
    }
    else
    {
      // The user name and password runs are skipped when empty, matching their false presence
      // flags, while the other four fields are always written.
      if (userNameEncoded.length > 0)
      {
        dc.writeCLR(
          userNameEncoded,
          0,
          userNameEncoded.length);
      }
      if (passwordEncoded.length > 0)
      {
        dc.writeCLR(
          passwordEncoded,
          0,
          passwordEncoded.length);
      }
      dc.writeCLR(
        terminalEncoded,
        0,
        terminalEncoded.length);
      dc.writeCLR(
        localhostEncoded,
        0,
        localhostEncoded.length);
      dc.writeCLR(
        sysUserNameEncoded,
        0,
        sysUserNameEncoded.length);
      dc.writeCLR(
        progNameEncoded,
        0,
        progNameEncoded.length);
    }
  }

  /**
   * Converts and streams in the data from DataProvider to TTIFUN_O3LOG object.
   * 
   * @throws UtilException
   * @throws SQLException
   */
  public void streamIn(OracleDataProvider dp)
    throws UtilException, SQLException
  {
    short keyLength = dp.readB2();

    if (wireCSmatchesOracleCS)
    {
      // A negative length from the server makes this allocation throw NegativeArraySizeException.
      encryptionKey = new byte[keyLength];
      dp.readBytes(encryptionKey, 0, keyLength);
    }
    else
    {
      // the key is always read as 16 bytes when the character sets differ
      encryptionKey = new byte[16];
      // In this branch the length read above is not used.
      dp.readCLRInBuf(encryptionKey, 0, 16);
    }
  }

  /**
   * Null until streamIn has run.
   */
  public byte[] getEncryptionKey()
  {
    return encryptionKey;
  }
}
