/*
 * Buffers Oracle Net packets read from the connection's socket and decodes protocol values from
 * their payloads. readPacket frames each packet by its two-byte big-endian length, records the
 * type byte at offset 4 and steps past the 8-byte header. One socket read may bring several
 * packets, and any left over are framed later from the same buffer. The read, skip and CLR methods
 * all move one shared cursor and a count of payload bytes left in the current packet; when that
 * count reaches zero they call receivePiggybackPacket, which loads the next packet and passes over
 * its first two payload bytes, so most values may span packets.
 */
package macromedia.jdbc.oracle.net8;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import macromedia.util.UtilDebug;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * OracleDataProvider provides various data retrieval utilities to facilitate the
 * parsing of responses returned by the Oracle server.
 */

public class OracleDataProvider{
  static private String footprint = "$Revision:   1.28.1.0  $";

  //This sends in the OracleNet8Communication object, which is used to access the socket's 
  //input stream.
  private OracleNet8Communication comm;

  //transliterator is used for the default charset; transliteratorForNationalCharset
  //is used for ncharset, nvarchar2, and nclob data.
  public UtilTransliterator transliterator;
  public UtilTransliterator transliteratorForNationalCharset;
  
  //The following variables are used to keep track of the NSPacket buffer
  protected int m_numBytesProcessed;
  /**
   * Count of valid bytes in m_packetBuffer starting at index 0; it can run past the current packet
   * when one socket read returned several packets, and m_numBytesProcessed is the read cursor
   * within this range.
   */
  protected int m_numBytesInPacketBuffer;
  /**
   * Unread bytes of the current packet from the cursor on: set to the full packet length when
   * framed, reduced by 8 for the header and by 2 more in receivePiggybackPacket; when it reaches
   * zero, the readers fetch another packet.
   */
  protected int m_numBytesLeftInCurrentPacket;
  protected byte [] m_packetBuffer;
  /**
   * Fixed at 8192 by the constructor; checkPacketLength rejects any declared packet length above
   * it, so a whole packet fits in the buffer.
   */
  protected int m_packetBufferSize;

  /**
   * Type byte from offset 4 of the latest framed packet header; receivePiggybackPacket raises an
   * error when it is 12.
   */
  protected int m_NSPacketType;
  //When set, a 254 length byte after the first chunk of a CLR means the
  //actual length follows in the next byte.
  private boolean japaneseCharsetAsUTF8;

  /**
   * Shared zero-length array that readVCS returns when the declared length is 0.
   */
  static private byte [] nullValue = new byte[0];

  /**
   * Smallest accepted packet length, the header alone; readPacket skips the same 8 bytes after
   * framing.
   */
  protected final int NSPT_HEADER_SIZE = 8;

  /**
   * Input stream obtained once in the constructor and read only by getArrayOfBytesFromSocket.
   */
  private InputStream m_socketStream;

  /**
   * Allocates the 8192-byte packet buffer, which also caps the accepted packet length. Both
   * transliterators are taken from comm at this point, so a later reassignment of comm's fields is
   * not seen here; the setters change them instead.
   */
  public OracleDataProvider(OracleNet8Communication comm, boolean japaneseCharsetAsUTF8){
	  this.comm = comm;
	  try
	  {
    	m_socketStream = comm.socket.getInputStream();
	  }
	  catch (Exception e){}
	  m_packetBufferSize = 8192;
	  m_packetBuffer=new byte[m_packetBufferSize];
	  transliterator = comm.transliterator;
	  transliteratorForNationalCharset
		= comm.transliteratorForNationalCharset;
	  this.japaneseCharsetAsUTF8 = japaneseCharsetAsUTF8;
  }

  /**
   * @return the transliterator currently used
   */
 public UtilTransliterator getTransliterator()
 { return transliterator; }

  /**
   * @return the transliterator currently used for National Character Set operations
   */
 public UtilTransliterator getTransliteratorForNationalCharset()
 { return transliteratorForNationalCharset; }

 public void setTransliterator(UtilTransliterator transliterator)
 { this.transliterator = transliterator; }

 //This transliterator is used only while handling NCHAR, NVARCHAR and NCLOB data.
 public void setTransliteratorForNationalCharacterSet(UtilTransliterator transliteratorForNationalCharset)
 { this.transliteratorForNationalCharset = transliteratorForNationalCharset; }

  /**
   * Type of the packet most recently framed by readPacket, including packets loaded implicitly
   * when a value crosses a packet boundary.
   */
  public int getNSPacketType() {
  	return m_NSPacketType;
  }
  
  /* 
   * Data Reading Utility Routines
   */		

  public byte readByte () throws UtilException, SQLException{
	byte b;
	// An exhausted packet is replaced by the next data packet before indexing, so single bytes can
	// be read across boundaries; this is the slow path the length-prefixed readers fall back to.
	if (this.m_numBytesLeftInCurrentPacket==0){
		this.receivePiggybackPacket();
	}
	b = this.m_packetBuffer[this.m_numBytesProcessed++];
	this.m_numBytesLeftInCurrentPacket--;

	return b;
  }

  /**
   * Skips within the current packet when possible; otherwise it consumes the rest, loads the next
   * packet and recurses on the remainder, e.g. skipping 10 with 4 left consumes 4, then skips 6 in
   * the next packet, recursing again if that one holds fewer.
   */
  public void skipBytes(int num) throws UtilException, SQLException{
      if (num <= this.m_numBytesLeftInCurrentPacket) {
		this.m_numBytesProcessed+=num;
		this.m_numBytesLeftInCurrentPacket-=num;
  }
	else{
		this.m_numBytesProcessed+=this.m_numBytesLeftInCurrentPacket;
		int bytesRemaining = num - this.m_numBytesLeftInCurrentPacket;
		this.m_numBytesLeftInCurrentPacket=0;
		this.receivePiggybackPacket();
		skipBytes(bytesRemaining);
	}
  }

  /**
   * Copies numBytes into buffer at startPos, splitting at packet boundaries and recursing for the
   * part that lies in later packets; under 15 bytes a plain loop replaces System.arraycopy.
   */
  public void readBytes(byte [] buffer, int startPos, int numBytes) throws UtilException, SQLException{
	if (numBytes <= this.m_numBytesLeftInCurrentPacket) {
		// Use simple copy for small numBytes.
		if (numBytes < 15)
		{
			while (numBytes > 0)
			{
				buffer[startPos++] = 
				   this.m_packetBuffer[this.m_numBytesProcessed++];
				numBytes--;
				this.m_numBytesLeftInCurrentPacket--;
			}
		}
		else
		{
			System.arraycopy(this.m_packetBuffer,this.m_numBytesProcessed,buffer,startPos,numBytes);
			this.m_numBytesProcessed+=numBytes;
			this.m_numBytesLeftInCurrentPacket-=numBytes;
		 }
	}
	else {
		// Use simple copy for small numBytes.
		if (this.m_numBytesLeftInCurrentPacket < 15)
		{
			int bytesInThisPacket = this.m_numBytesLeftInCurrentPacket;
			while (bytesInThisPacket > 0)
			{
				buffer[startPos++] = 
				   this.m_packetBuffer[this.m_numBytesProcessed++];
				bytesInThisPacket--;
			}
		}
		else
		{
			System.arraycopy(this.m_packetBuffer,this.m_numBytesProcessed,buffer,startPos,this.m_numBytesLeftInCurrentPacket);
			this.m_numBytesProcessed+=this.m_numBytesLeftInCurrentPacket;
			startPos+=this.m_numBytesLeftInCurrentPacket;
		}
		// Computed before the count is zeroed, so e.g. numBytes 20 with 6 left copies 6 here and
		// requests the other 14 from the following packet or packets.
		int bytesRemaining = numBytes - this.m_numBytesLeftInCurrentPacket;
		this.m_numBytesLeftInCurrentPacket=0;
		receivePiggybackPacket();
		readBytes(buffer,startPos,bytesRemaining);
    }
  }

  // drops the rest of the current packet; packets that came with it in one read are read next
  public void receive() throws UtilException, SQLException{
	// Discarding the rest of the current packet moves the cursor to the next packet's header,
	// which readPacket then frames from the buffer or the socket.
	m_numBytesProcessed += m_numBytesLeftInCurrentPacket;
	m_numBytesLeftInCurrentPacket = 0;
    readPacket();
  }
    
  /**
   * Frames the next packet without first discarding what is left of the current one.
   */
  public void receivePacket() throws UtilException, SQLException{
    readPacket();
  }

  /**
   * Loads packets until one still has payload after its two leading bytes, so packets carrying
   * only those two bytes are passed over; a packet of type 12 aborts with error 1018 instead of
   * being read as data.
   */
  private void receivePiggybackPacket() throws UtilException, SQLException{
  	do{
		readPacket();
		if (m_NSPacketType == 12) {
			throw comm.exceptions.getException(1018);
		}
		// These two payload bytes are not part of the value being read, so every continuation
		// packet has them stepped over.
		m_numBytesProcessed+=2;
		m_numBytesLeftInCurrentPacket-=2;
    }  while (this.m_numBytesLeftInCurrentPacket == 0);
  }

  /**
   * Performs one blocking read and returns how many bytes arrived, which may be fewer than asked.
   * A timeout becomes SQLException SOCKETTIMEOUT, other I/O errors and end of stream (-1) become
   * UtilException 1001, and a zero-byte read raises error 7004.
   */
  protected int getArrayOfBytesFromSocket(byte [] buffer, int startPos, int numBytes) throws UtilException, SQLException{
    int numBytesRead;
	try {
		numBytesRead = m_socketStream.read(buffer,startPos,numBytes);
    }
	catch(InterruptedIOException io) {
		throw new SQLException("SOCKETTIMEOUT");
	}
	catch(IOException io){
		throw new UtilException(1001);
	}
	 if (numBytesRead == 0) {
		   throw comm.exceptions.getException(7004); 
	 }
	 if (numBytesRead == -1) {
		   throw new UtilException(1001); 
	 }
	return numBytesRead;
   }     

  // read 1-to-2 bytes data
  //
  public final short readB2() throws UtilException, SQLException {
    // Decodes a length-prefixed integer: the first byte gives 0, 1 or 2 big-endian magnitude
    // bytes, and 0x81 or 0x82 (-127 and -126 as signed bytes) give the same counts negated. With
    // at least 3 bytes left, the longest encoding, the buffer is read directly; otherwise readByte
    // lets the value straddle packets. Example: 02 01 2C gives 256 + 44 = 300, and 81 05 gives -5.
    int len = 0;
    if (this.m_numBytesLeftInCurrentPacket>=3) {
      len = m_packetBuffer[m_numBytesProcessed++];
      switch(len) {
	case 0: 
	  m_numBytesLeftInCurrentPacket--;
	  return (short)0;
	case 1: 
	  m_numBytesLeftInCurrentPacket-=2;
	  return (short)(m_packetBuffer[m_numBytesProcessed++] & 0xFF);
	case 2: 
	  m_numBytesLeftInCurrentPacket-=3;
	  return (short)((m_packetBuffer[m_numBytesProcessed++] << 8)
			 + (m_packetBuffer[m_numBytesProcessed++] & 0xFF));
	case -127: 
	  m_numBytesLeftInCurrentPacket-=2;
	  return (short)-(m_packetBuffer[m_numBytesProcessed++] & 0xFF);
	case -126: 
	  m_numBytesLeftInCurrentPacket-=3;
	  return (short)-((m_packetBuffer[m_numBytesProcessed++] << 8)
			  + (m_packetBuffer[m_numBytesProcessed++] & 0xFF));
      }
    }
    else {
      len = readByte(); // get length of data
      switch(len) {
	case 0: return (short)0;
	case 1: return (short)(readByte() & 0xFF);
	case 2: return (short)((readByte() << 8) + (readByte() & 0xFF) );
	case -127: return (short)-(readByte() & 0xFF);
	case -126: return (short)-((readByte() << 8) + (readByte() & 0xFF) );
      }
    }
    // Should never get here.
    UtilDebug.assert_("Unexpected length indicator for readB2", false);
    // An unknown length byte reaches the assertion call, after which 0 is returned.
    return (short)0;
  }

  // read 1-4 bytes
  //
  public final int readB4() throws UtilException, SQLException {
    // Same scheme as readB2 with up to 4 unsigned magnitude bytes and no negative forms; the fast
    // path needs 5 bytes, the longest encoding. Example: 03 01 00 00 gives 65536. A four-byte
    // value with its top bit set comes back as a negative int.
    int len = 0;
    if (this.m_numBytesLeftInCurrentPacket>=5) {
      len = m_packetBuffer[m_numBytesProcessed++];
      switch(len) {
	case 0: 
	  m_numBytesLeftInCurrentPacket--;
	  return 0;
	case 1: 
	  m_numBytesLeftInCurrentPacket-=2;
	  return (m_packetBuffer[m_numBytesProcessed++] & 0xFF);
	case 2: 
	  m_numBytesLeftInCurrentPacket-=3;
	  return ( ((m_packetBuffer[m_numBytesProcessed++] & 0xFF) << 8) + (m_packetBuffer[m_numBytesProcessed++] & 0xFF));
	case 3:
	  m_numBytesLeftInCurrentPacket-=4;
	  return ( ((m_packetBuffer[m_numBytesProcessed++] & 0xFF) << 16) |
		     ((m_packetBuffer[m_numBytesProcessed++] & 0xFF) << 8)  |
		      (m_packetBuffer[m_numBytesProcessed++] & 0xFF) ); 
	case 4:
	  m_numBytesLeftInCurrentPacket-=5;
	  return ( ((m_packetBuffer[m_numBytesProcessed++] & 0xFF) << 24) |
		     ((m_packetBuffer[m_numBytesProcessed++] & 0xFF) << 16) |
		     ((m_packetBuffer[m_numBytesProcessed++] & 0xFF) << 8)  |
		      (m_packetBuffer[m_numBytesProcessed++] & 0xFF) );
      }
    }
    else {
      len = readByte(); // get length of data
      switch(len) {
	case 0: return 0;
	case 1: return (readByte() & 0xFF);
	case 2: return ((readByte() & 0xFF) << 8) + (readByte() & 0xFF);
	case 3: return ((readByte() & 0xFF) << 16) |
		       ((readByte() & 0xFF) << 8)  |
			(readByte() & 0xFF);
	case 4: return ((readByte() & 0xFF) << 24) |
		       ((readByte() & 0xFF) << 16) |
		       ((readByte() & 0xFF) << 8)  |
			(readByte() & 0xFF);
      }
    }
    // Should never get here.
    UtilDebug.assert_("Unexpected length indicator for readB4", false);
    // An unknown length byte reaches the assertion call, after which 0 is returned.
    return 0;
  }

  // Skip over 1-4 bytes
  //
  public final void skipB4() throws UtilException, SQLException {
    // Consumes a readB4-encoded value without decoding it, moving the cursor and the packet count
    // by exactly what readB4 would.
    int len = 0;
    if (this.m_numBytesLeftInCurrentPacket>=5) {
      len = m_packetBuffer[m_numBytesProcessed++];
      switch(len) {
	case 0: 
	  m_numBytesLeftInCurrentPacket--;
	  return;
	case 1: 
	  m_numBytesLeftInCurrentPacket-=2;
	  m_numBytesProcessed++;
	  return;
	case 2: 
	  m_numBytesLeftInCurrentPacket-=3;
	  m_numBytesProcessed+=2;
	  return;
	case 3:
	  m_numBytesLeftInCurrentPacket-=4;
	  m_numBytesProcessed+=3;
	  return;
	case 4:
	  m_numBytesLeftInCurrentPacket-=5;
	  m_numBytesProcessed+=4;
	  return;
      }
    }
    else {
      len = readByte(); // get length of data
      switch(len) {
	case 0: return;
	case 1: readByte(); return;
	case 2: readByte();
		readByte();
		return;
	case 3: readByte();
		readByte();
		readByte();
		return;
	case 4: readByte();
		readByte();
		readByte();
		readByte();
		return;
      }
    }
    // Should never get here.
    UtilDebug.assert_("Unexpected length indicator for readB4", false);
  }

  /**
   * Always goes through readByte, so it may span packets; accepts up to 4 magnitude bytes plus the
   * negated forms 0x81 to 0x84. The 4-byte forms are built in long arithmetic, so 04 FF FF FF FF
   * yields 4294967295 rather than -1, and 84 FF FF FF FF yields -4294967295.
   */
  public final long readSB4() throws UtilException,SQLException {
    switch (readByte()) {
      case 0x0: return 0;
      case 0x1: return (readByte() & 0xFF);
      case 0x2: return (((readByte() & 0xFF) << 8) + (readByte() & 0xFF));
      case 0x3: return (((readByte() & 0xFF) << 16) | ((readByte() & 0xFF) << 8) |
			 (readByte() & 0xFF));
	  case 0x4:return((((long)readByte()) & 0xFF) << 24 |
					(((long)readByte()) & 0xFF) << 16 |
					(((long)readByte()) & 0xFF) << 8  |
					((long)readByte()) & 0xFF);
      case -127: return -(readByte() & 0xFF);
      case -126: return -(((readByte() & 0xFF) << 8) + (readByte() & 0xFF));
      case -125: return -(((readByte() & 0xFF) << 16) | ((readByte() & 0xFF) << 8) |
				    (readByte() & 0xFF));
	  case -124:return -((((long)readByte()) & 0xFF) << 24 |
						 (((long)readByte()) & 0xFF) << 16 |
						 (((long)readByte()) & 0xFF) << 8  |
						 ((long)readByte()) & 0xFF);
    }
    // Should never get here.
    UtilDebug.assert_("Unexpected length indicator for readB4", false);
    return 0;
  }

  /* 
   * Protocol-specific Data Reading Utility Routines
   */	
  public int readCLRInBuf(byte[] buffer, int off, int maxLen) throws UtilException,SQLException
  {
  	// Read in length indicator
  	int totalIn = 0;
	// Indicator byte: 0, 253 and 255 carry no data and return 0 with buffer untouched; 254 starts
	// a chunked value; any other value is the byte count of a single chunk that follows.
	short indicator = 0;
	if (m_numBytesLeftInCurrentPacket >= 1 )
	{
	   indicator = (short)(m_packetBuffer[m_numBytesProcessed++] & 0xFF);
	   m_numBytesLeftInCurrentPacket--;
	}
	else	
	{
		indicator = (short)(readByte() & 0xFF);
	}
    switch (indicator) {
      case 0:
      case 253:
      case 255: return totalIn;
      case 254:
        	// Read in length of data
			short clrLength;
			// Chunked form: a length byte, then that many data bytes, repeated until a zero length
			// byte. Each chunk is appended at off + totalIn, e.g. FE 03 a b c 02 d e 00 stores
			// five bytes and returns 5.
			boolean firstLengthChunk = true;
			if (m_numBytesLeftInCurrentPacket >= 1 )
			{
	           clrLength = (short)(m_packetBuffer[m_numBytesProcessed++] & 0xFF);
	           m_numBytesLeftInCurrentPacket--;
			}
			else	
			{
			   clrLength = (short)(readByte() & 0xFF);
			}
			while (clrLength > 0) {
				  // Read chunk of data 
						if (japaneseCharsetAsUTF8) {
							// With japaneseCharsetAsUTF8, a length of 254 read after some shorter
							// chunk length has been seen is an escape, and the real length is the
							// next byte; until then 254 counts literally.
							if ((clrLength == 254) && (firstLengthChunk == false)) {
								clrLength = (short)(readByte() & 0xFF);
							}
							if (clrLength < 254)	{
								firstLengthChunk = false;
							}
						}
					// A chunk running past the current packet is copied in two parts, the rest
					// through readBytes after the next packet is loaded.
					if (clrLength <= this.m_numBytesLeftInCurrentPacket) {
						  System.arraycopy(this.m_packetBuffer,
								   this.m_numBytesProcessed,
								   buffer,
								   totalIn+off,
								   clrLength
								   );
						  this.m_numBytesProcessed+=clrLength;
						  this.m_numBytesLeftInCurrentPacket-=clrLength;
						  totalIn+=clrLength;
					}
					else {
					  System.arraycopy(this.m_packetBuffer,
							   this.m_numBytesProcessed,
							   buffer,
							   totalIn+off,
							   this.m_numBytesLeftInCurrentPacket
							   );
					  this.m_numBytesProcessed+=this.m_numBytesLeftInCurrentPacket;
					  totalIn+=this.m_numBytesLeftInCurrentPacket;
					  int bytesRemaining = clrLength - this.m_numBytesLeftInCurrentPacket;
					  this.m_numBytesLeftInCurrentPacket=0;
					  receivePiggybackPacket();
					  readBytes(buffer, totalIn+off, bytesRemaining);
					  totalIn+=bytesRemaining;
					}
					// The byte after each chunk is the next chunk length; a 0 ends the loop.
					if (m_numBytesLeftInCurrentPacket >= 1 )
					{
					   clrLength = (short)(m_packetBuffer[m_numBytesProcessed++] 
					   		& 0xFF);
					   m_numBytesLeftInCurrentPacket--;
					}
					else
					{
					   clrLength = (short)(readByte() & 0xFF);
					}
			}
			return totalIn;
  	}
	// Single chunk: the indicator is the length
	if (indicator <= this.m_numBytesLeftInCurrentPacket) {
		  System.arraycopy(this.m_packetBuffer,
				   this.m_numBytesProcessed,
				   buffer,
				   totalIn+off,
				   indicator
				   );
		  this.m_numBytesProcessed+=indicator;
		  this.m_numBytesLeftInCurrentPacket-=indicator;
		  totalIn+=indicator;
	}
	else {
		  System.arraycopy(this.m_packetBuffer,
			   this.m_numBytesProcessed,
			   buffer,
			   totalIn+off,
			   this.m_numBytesLeftInCurrentPacket
			   );
		  this.m_numBytesProcessed+=this.m_numBytesLeftInCurrentPacket;
		  totalIn+=this.m_numBytesLeftInCurrentPacket;
		  // E.g. an indicator of 100 with 40 left copies 40 now and takes the other 60 from the
		  // following packet or packets.
		  int bytesRemaining = indicator - this.m_numBytesLeftInCurrentPacket;
		  this.m_numBytesLeftInCurrentPacket=0;
		  receivePiggybackPacket();
		  readBytes(buffer, totalIn+off, bytesRemaining);
		  totalIn+=bytesRemaining;
	}
	return totalIn;
  }
  
	/**
	 * Same wire format as readCLRInBuf but returns a new array; null indicators give a fresh empty
	 * array. maxSize sizes the chunked buffer, and the result is trimmed to the bytes received; a
	 * single chunk gets an array of exactly indicator bytes regardless of maxSize.
	 */
	public byte [] readCLR(int maxSize) throws UtilException,SQLException {
		int totalIn = 0;
		byte [] x =null;
		short indicator = 0;

		// Read in length indicator
		if (this.m_numBytesLeftInCurrentPacket >= 1 ) {
			indicator = (short)(m_packetBuffer[m_numBytesProcessed++] & 0xFF);
			m_numBytesLeftInCurrentPacket--;
		}	
		else	{
			indicator = (short)(readByte() & 0xFF);
		}
		switch (indicator) {
			case 0:
			case 253:
			case 255: return new byte[0];

			case 254:
				// Big object case
				short clrLength;
				x = new byte[maxSize];
				// Read in length of data
				boolean firstLengthChunk = true;
				if (this.m_numBytesLeftInCurrentPacket >= 1 ) {
					clrLength = (short)(m_packetBuffer[m_numBytesProcessed++] & 0xFF);
					m_numBytesLeftInCurrentPacket--;
				}	else	{
					clrLength = (short)(readByte() & 0xFF);
				}
				while (clrLength > 0) {
					// Read chunk of data 
					if (japaneseCharsetAsUTF8) {
							if ((clrLength == 254) && (firstLengthChunk == false)) {
								clrLength = (short)(readByte() & 0xFF);
							}
							if (clrLength < 254) {
								firstLengthChunk = false;
							}
					}
					// check that the msg is not > then the maxLen (could be NONUTF-8 string)
					if ((totalIn + clrLength) > maxSize) {
						  // Growth is at least eightfold, e.g. maxSize 100, totalIn 90 and a
						  // 64-byte chunk give max(800, 154) = 800; the old contents are copied
						  // across.
						  int newSize = Math.max(maxSize * 8, totalIn + clrLength);
						  byte[] newX = new byte [newSize];
						  System.arraycopy(x, 0, newX, 0, maxSize);
						  x = newX;
						  maxSize = newSize;
					}
					if (clrLength <= this.m_numBytesLeftInCurrentPacket) {
						  System.arraycopy(this.m_packetBuffer,
								   this.m_numBytesProcessed,
								   x,
								   totalIn,
								   clrLength
								   );
						  this.m_numBytesProcessed+=clrLength;
						  this.m_numBytesLeftInCurrentPacket-=clrLength;
						  totalIn+=clrLength;
					}
					else {
					  System.arraycopy(this.m_packetBuffer,
							   this.m_numBytesProcessed,
							   x,
							   totalIn,
							   this.m_numBytesLeftInCurrentPacket
							   );
					  this.m_numBytesProcessed+=this.m_numBytesLeftInCurrentPacket;
					  totalIn+=this.m_numBytesLeftInCurrentPacket;
					  int bytesRemaining = clrLength - this.m_numBytesLeftInCurrentPacket;
					  this.m_numBytesLeftInCurrentPacket=0;
					  receivePiggybackPacket();
					  readBytes(x, totalIn, bytesRemaining);
					  totalIn+=bytesRemaining;
					}
					// Read in length of data
					if (this.m_numBytesLeftInCurrentPacket >= 1 )
					{
					   clrLength = (short)(m_packetBuffer[m_numBytesProcessed++] & 0xFF);
					   m_numBytesLeftInCurrentPacket--;
					}
					else
					{
					   clrLength = (short)(readByte() & 0xFF);
					}
				}
				// Trim the array to the bytes read
				if (x.length != totalIn)
				{
					// The working buffer is usually larger than what arrived, so the result is
					// copied down to exactly totalIn bytes.
					byte [] y = new byte[totalIn];
					System.arraycopy(x,0,y,0,totalIn);
					x = y;
				}
				return x;
		}
		// Single chunk: the indicator is the length
		x = new byte[indicator];
		if (indicator<= this.m_numBytesLeftInCurrentPacket) {
		  System.arraycopy(this.m_packetBuffer,
				   this.m_numBytesProcessed,
				   x,
				   totalIn,
				   indicator
				   );
		  this.m_numBytesProcessed+=indicator;
		  this.m_numBytesLeftInCurrentPacket-=indicator;
		  totalIn+=indicator;
		}
		else {
		  System.arraycopy(this.m_packetBuffer,
			   this.m_numBytesProcessed,
			   x,
               totalIn,
			   this.m_numBytesLeftInCurrentPacket
			   );
		  this.m_numBytesProcessed+=this.m_numBytesLeftInCurrentPacket;
		  totalIn+=this.m_numBytesLeftInCurrentPacket;
		  int bytesRemaining = indicator - this.m_numBytesLeftInCurrentPacket;
		  this.m_numBytesLeftInCurrentPacket=0;
		  receivePiggybackPacket();
		  readBytes(x, totalIn, bytesRemaining);
		  totalIn+=bytesRemaining;
		}
		return x;
	}


	/* Reads a CLR value into values[0], growing the array when needed.
	 * Returns the number of bytes read, or -1 for a null value.
	 */
	public int readCLR ( byte[][] values ) throws UtilException, SQLException
	{
		    // values[0] is reused across calls and replaced only when too small, so its length can
		    // exceed the data; the return value, not the array length, tells how many bytes are
		    // valid.
		    short indicator = 0;
		    // Read in length indicator
		    if(this.m_numBytesLeftInCurrentPacket >= 1)
		    {
		       indicator = (short)(m_packetBuffer[m_numBytesProcessed++] & 0xFF);
		       m_numBytesLeftInCurrentPacket--;
		    }
		    else
		    {
		       indicator = (short)(readByte() & 0xFF);
		    }
		    switch(indicator)
		    {
		        case 0:
		        case 253:
		        case 255:
		        return -1;

		       case 254:
				   /* Data is sent in chunks; read in length of data
			       */
				   short clrLength;
				   int totalIn = 0;
				   boolean firstLengthChunk = true;

				   if (this.m_numBytesLeftInCurrentPacket >= 1 )
				   {
				       clrLength = (short)(m_packetBuffer[m_numBytesProcessed++] & 0xFF);
				       m_numBytesLeftInCurrentPacket--;
				   }	
				   else
				   {
				       clrLength = (short)(readByte() & 0xFF);
				   }
				   while(clrLength > 0){

					 // Read chunk of data
					 /*
					 For Japanese UTF8 data a 254 after the first chunk means
					 the actual length follows in the next byte.
					 */
					 if (japaneseCharsetAsUTF8){
					    if( (clrLength == 254) && (firstLengthChunk == false)) {
					       clrLength = (short)(readByte() & 0xFF);
					    }
					    if (clrLength < 254)
					       firstLengthChunk = false;
					 }

					 // Grow the destination when the chunk does not fit
                     if(totalIn+clrLength >= values[0].length) {
				       // Growth uses >= because one byte beyond the chunk, the next length, is
				       // stored too. Arrays under 255 bytes grow to exactly totalIn + clrLength +
				       // 1, e.g. 100 bytes with a 200-byte first chunk become 201; larger ones
				       // grow eightfold, keeping their contents.
				       byte[] newX = new byte [(values[0].length<255)?(totalIn+clrLength+1):(values[0].length*8)];
					   System.arraycopy(values[0],0, newX,0, values[0].length);
					   values[0] =newX;
					 }
					 // The +1 also copies the next length byte
					 if(clrLength < this.m_numBytesLeftInCurrentPacket){
					    // The strict < in the test above keeps that following length byte inside
					    // this packet.
					    System.arraycopy(this.m_packetBuffer,this.m_numBytesProcessed,
					                     values[0],totalIn,clrLength+1);
					    this.m_numBytesProcessed+=clrLength+1;
					    this.m_numBytesLeftInCurrentPacket-=clrLength+1;
					    totalIn+=clrLength;
					    }
					    else{
					       System.arraycopy(this.m_packetBuffer,this.m_numBytesProcessed,
					      				values[0],totalIn,this.m_numBytesLeftInCurrentPacket);
					       this.m_numBytesProcessed+=this.m_numBytesLeftInCurrentPacket;
					       totalIn+=this.m_numBytesLeftInCurrentPacket;
					       int bytesRemaining = clrLength - this.m_numBytesLeftInCurrentPacket;
					       this.m_numBytesLeftInCurrentPacket=0;
					       receivePiggybackPacket();
					       // Reading bytesRemaining + 1 fetches the rest of the chunk plus the
					       // next length byte; when the chunk exactly filled this packet,
					       // bytesRemaining is 0 and only the length byte comes from the next one.
					       readBytes(values[0],totalIn,bytesRemaining+1);
					       totalIn+=bytesRemaining;
					     }
					     // The next length of data was copied along with the chunk
					     clrLength = (short)(values[0][totalIn] & 0xFF);
				  }
			      // totalIn counts data bytes only; each stored length byte is overwritten by the
			      // next chunk or lies past totalIn.
			      return totalIn;
				  }

		 /* Single chunk: the indicator is the length
		  *copy data to dest.
		  */
		  int startPos = 0;

		  // Unlike the chunked path, replacement here keeps no old contents, since the value
		  // starts at index 0.
		  if(indicator > values[0].length){
				values[0] = new byte[indicator];
			}
		 if(indicator<= this.m_numBytesLeftInCurrentPacket){
		 	 System.arraycopy(this.m_packetBuffer,this.m_numBytesProcessed,values[0],
		 	                  startPos, indicator);
		 	 this.m_numBytesProcessed+=indicator;
		 	 this.m_numBytesLeftInCurrentPacket-=indicator;
		 	 startPos+=indicator;
		 }else{
		 	 System.arraycopy(this.m_packetBuffer,this.m_numBytesProcessed,values[0],
		 	                   startPos, this.m_numBytesLeftInCurrentPacket);
		 	 this.m_numBytesProcessed+=this.m_numBytesLeftInCurrentPacket;
		 	 startPos+=this.m_numBytesLeftInCurrentPacket;

		 	 int bytesRemaining = indicator-this.m_numBytesLeftInCurrentPacket;
		 	 this.m_numBytesLeftInCurrentPacket=0;
		 	 receivePiggybackPacket();
		 	 readBytes(values[0], startPos, bytesRemaining);
		 }
		 // Returns the indicator even when values[0] is longer, e.g. 12 for a 12-byte value held
		 // in a 64-byte array.
		 return indicator;

	 }
	 

	/**
	 * Consumes a CLR in any of its forms without copying; every byte goes through readByte or
	 * skipBytes, so it needs no fast-path checks, and the japaneseCharsetAsUTF8 escape is handled
	 * as in readCLRInBuf.
	 */
	public void skipCLR() throws UtilException,SQLException {
	  short clrLength;
	  int totalIn =0;
	  boolean firstLengthChunk = true;

	  short indicator = (short)(readByte() & 0xFF);
	  switch (indicator) {

	   case 0:
	   case 253:
	   case 255: return ;
	     case 254:
	   		// Big object case
	   		// Read in length of data
	   		clrLength = (short)(readByte() & 0xFF);
	   		while (clrLength > 0) {
	   		 // Skip chunk of data
	   		 /*  For Japanese UTF8 data, if 0xFE is sent after the first chunk,
	   		 the actual length is encoded in the next byte.
	   		 */
	   		 if (japaneseCharsetAsUTF8 && (clrLength == 254) && (firstLengthChunk == false)) {
	   			clrLength = (short)(readByte() & 0xFF);
	   		 }
	   		 if (clrLength < 254)
	   			firstLengthChunk = false;
	   	  skipBytes(clrLength);
	   	  totalIn+=clrLength;
	   	  // Read in length of data
	   	  clrLength = (short)(readByte() & 0xFF);
	   		}
	   		return ;
	  }
	  // Single chunk: the indicator is the length
	  skipBytes(indicator);
	  return ;
	 }
	 /**
	  * A VCS is a readB4 length followed, when nonzero, by a CLR; the length is only tested for
	  * zero, and the CLR's own indicator decides how much is skipped.
	  */
	 public void skipVCS() throws UtilException,SQLException{
		int length = readB4();
		if (length == 0) return;

		this.skipCLR();

	 }

	 /**
	  * Zero length means no CLR follows, so the shared empty array comes back; otherwise the
	  * length seeds readCLR's buffer size while the CLR's indicator decides how many bytes are
	  * returned.
	  */
	 public byte [] readVCS() throws UtilException, SQLException {
		int length = readB4();
		if (length == 0) return nullValue;
		byte [] x = readCLR(length);
		return x;
	 }


  //
  // Fixed length integer reading utility functions
  public short readInt16BIG() { // big-endian
	// The fixed-width readers index the buffer directly and never load another packet, so the
	// caller must know the bytes lie in the current packet. Example: 01 2C gives 300.
	m_numBytesLeftInCurrentPacket-=2;
  	return (short)(((m_packetBuffer[m_numBytesProcessed++] & 0xFF) << 8) +
                (m_packetBuffer[m_numBytesProcessed++] & 0xFF ));
  }

  public short readInt16Little() { // little-endian
	m_numBytesLeftInCurrentPacket-=2;
	// Low byte first, so 2C 01 gives 300.
	return (short)((m_packetBuffer[m_numBytesProcessed++] & 0xFF) +
                ((m_packetBuffer[m_numBytesProcessed++] & 0xFF)<<8));
  }

  public int readInt32Little() { // little-endian
	m_numBytesLeftInCurrentPacket-=4;
	// Each mask keeps only the shifted byte's own bits, and the top byte's sign extension supplies
	// bit 31, so 01 00 00 80 gives 0x80000001, a negative int.
	return ((m_packetBuffer[m_numBytesProcessed++]   & 0xFF)) +
	       ((m_packetBuffer[m_numBytesProcessed++]<<8 & 0xFFFF)) +
	       ((m_packetBuffer[m_numBytesProcessed++]<<16 & 0xFFFFFF)) +
	       ((m_packetBuffer[m_numBytesProcessed++]<<24));
  }

  /**
   * Reads exactly byteLength bytes, possibly across packets, and decodes them as Cp1252, falling
   * back to the platform default charset if that encoding is unavailable; neither transliterator
   * is used here.
   */
  public String readString(int byteLength)throws UtilException,SQLException {
	byte[] byteBuffer = new byte[byteLength];
	readBytes(byteBuffer,0,byteLength);
	String retString = null;
	try {
	  retString = new String(byteBuffer,0,byteLength,"Cp1252");
	  } catch (UnsupportedEncodingException e) {
		retString = new String(byteBuffer,0,byteLength);
	}
	return retString;
  }  

	private int checkPacketLength(int packetLength) throws UtilException {
		// Lengths below the 8-byte header or above the buffer size fail with UtilException 1001,
		// which also keeps the fill loop in readFirstPacketInBuffer from waiting for a packet that
		// cannot fit.
		if (packetLength < NSPT_HEADER_SIZE || packetLength > m_packetBufferSize) {
			throw new UtilException(1001);
		}
		return packetLength;
	}

	private void readFirstPacketInBuffer() throws UtilException, SQLException {
		// Fills from index m_numBytesInPacketBuffer, keeping bytes already moved to the front, and
		// resets the cursor to 0. The two length bytes are needed first, hence the second read
		// when only one byte is present; reading then continues until the whole declared packet is
		// buffered, and any extra bytes belong to later packets.
		m_numBytesProcessed = 0;
		m_numBytesInPacketBuffer +=getArrayOfBytesFromSocket(m_packetBuffer,m_numBytesInPacketBuffer,
		                                                     m_packetBufferSize-m_numBytesInPacketBuffer);
		// Special case for m_numBytesInPacketBuffer == 1
		if (m_numBytesInPacketBuffer == 1) {
			m_numBytesInPacketBuffer += getArrayOfBytesFromSocket(m_packetBuffer,1,
					m_packetBufferSize-1);
		}
		int packetLength = checkPacketLength(((m_packetBuffer[0] & 0xFF) << 8) + (m_packetBuffer[1] & 0xFF));
		while (m_numBytesInPacketBuffer < packetLength) {
			m_numBytesInPacketBuffer += getArrayOfBytesFromSocket(m_packetBuffer,m_numBytesInPacketBuffer,
																  m_packetBufferSize-m_numBytesInPacketBuffer);
		}
		// Includes the header; readPacket subtracts its 8 bytes.
		m_numBytesLeftInCurrentPacket = packetLength;
	}
	protected void readPacket() throws UtilException, SQLException
	{
		// Frames the packet at the cursor in one of three ways: with nothing unread, the buffer is
		// refilled from the socket; with exactly one unread byte, half a length field, it moves to
		// index 0 and is completed from the socket; otherwise the length is read in place, and a
		// packet not wholly buffered has its bytes shifted to the front and filled up.
		if ((m_numBytesInPacketBuffer - m_numBytesProcessed) == 0) {
			m_numBytesInPacketBuffer = 0;
			readFirstPacketInBuffer();
		}
		else if ((m_numBytesInPacketBuffer - m_numBytesProcessed) == 1) {
			m_packetBuffer[0] = m_packetBuffer[m_numBytesProcessed];
			m_numBytesInPacketBuffer = 1;
			readFirstPacketInBuffer();
		}
		else {
			int packetLength = checkPacketLength(((m_packetBuffer[m_numBytesProcessed] & 0xFF) << 8) +
			(m_packetBuffer[m_numBytesProcessed+1] & 0xFF));
			if (packetLength + m_numBytesProcessed > m_numBytesInPacketBuffer) {
				System.arraycopy(m_packetBuffer,m_numBytesProcessed,m_packetBuffer,0,m_numBytesInPacketBuffer-m_numBytesProcessed);
				m_numBytesInPacketBuffer = m_numBytesInPacketBuffer-m_numBytesProcessed;
				readFirstPacketInBuffer();
			}
			else {
				// The packet is already complete in the buffer, so no socket read is needed; the
				// cursor moves past any leftover of the previous packet.
				m_numBytesProcessed += m_numBytesLeftInCurrentPacket;
				m_numBytesLeftInCurrentPacket = packetLength;
			}
		}
		// The cursor now sits at the header's start, so the type is at offset 4 and the payload
		// begins 8 bytes in.
		m_NSPacketType = m_packetBuffer[m_numBytesProcessed+4];
		m_numBytesProcessed += 8;
		m_numBytesLeftInCurrentPacket -= 8;
	}
 }
