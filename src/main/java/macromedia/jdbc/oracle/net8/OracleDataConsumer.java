/*
 * Serialises request data into packets of at most maxSendPacketSize bytes and writes them to the
 * connection's socket. Each packet is built in primaryPacketData: signalStartOfPacket lays down
 * the header, the write methods append payload, and whenever the buffer fills they stamp the
 * length with signalEndOfPacket, write the packet out and start a continuation packet. send closes
 * the final packet and resets the buffer for the next request. Integers go out in fixed-width or
 * length-prefixed forms, and longer byte runs use a chunked form with at most 64 bytes per chunk.
 */
package macromedia.jdbc.oracle.net8;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

public class OracleDataConsumer
{
  private static String footprint =
    "$Revision:   1.10.1.2  $";

  /**
   * Supplies the socket and the two transliterators copied in the constructor.
   */
  private OracleNet8Communication comm;
  /**
   * May stay null if getOutputStream fails in the constructor; writePacketToSocket fetches it
   * again in that case.
   */
  private OutputStream socketOutputStream;

  public UtilTransliterator transliterator;
  public UtilTransliterator transliteratorForNationalCharset;

  private byte[] primaryPacketData;
  /**
   * Upper bound on bytes per packet, header included; every writer checks
   * numBytesInPrimaryPacketBuffer against it.
   */
  public int maxSendPacketSize = 2048;

  private static final boolean ISFIRSTPACKET     = true;
  private static final boolean ISNOTFIRSTPACKET  = false;
  private static final boolean LASTPACKETOFREQUEST = true;
  private static final boolean MOREPACKETSTOCOME   = false;

  /**
   * Next write position in primaryPacketData, which is also the packet length when the packet
   * ends; it restarts at 8, or 10, with each new packet.
   */
  private int numBytesInPrimaryPacketBuffer;
  /**
   * Copied into header byte 4; it is zero until setNSPTPacketType is called, because the
   * constructor starts the first packet before any type is set.
   */
  private int NSPacketType;

  /**
   * Scratch arrays for length-prefixed integers: entry n has n+1 bytes, with the count n fixed at
   * index 0, so the writers only fill the value bytes. Entry 0 is left null.
   */
  private byte[][] VariableLengthIntArrays;

  public OracleDataConsumer(OracleNet8Communication comm)
  {
      this.comm = comm;
      this.transliterator = comm.transliterator;
      this.transliteratorForNationalCharset = comm.transliteratorForNationalCharset;

      try
      {
        // A failure here is swallowed; the stream is fetched again on the first packet write.
        socketOutputStream = comm.socket.getOutputStream();
      }
      catch (IOException ioe)
      {
          // ignored
      }

      // Allocated once from maxSendPacketSize, so changing that field later does not resize the
      // buffer.
      primaryPacketData             = new byte[maxSendPacketSize];
      numBytesInPrimaryPacketBuffer = 0;

      this.signalStartOfPacket(ISFIRSTPACKET);

      VariableLengthIntArrays = new byte[5][];
      VariableLengthIntArrays[1] = new byte[2];
      VariableLengthIntArrays[1][0] = 1;
      VariableLengthIntArrays[2] = new byte[3];
      VariableLengthIntArrays[2][0] = 2;
      VariableLengthIntArrays[3] = new byte[4];
      VariableLengthIntArrays[3][0] = 3;
      VariableLengthIntArrays[4] = new byte[5];
      VariableLengthIntArrays[4][0] = 4;

  }

  /**
   * Formatting methods.
   */

  protected void signalStartOfPacket(boolean IsFirstPacket)
  {

    // Bytes 0 and 1 are left for signalEndOfPacket, which stores the length there once it is
    // known.
    primaryPacketData[2] = 0;
    primaryPacketData[3] = 0;
    primaryPacketData[4] = (byte)NSPacketType;
    primaryPacketData[5] = 0;
    primaryPacketData[6] = 0;
    primaryPacketData[7] = 0;

    // data packets after the first one carry a two byte data header
    if (NSPacketType == 6 && !IsFirstPacket)
    {
        primaryPacketData[8] = 0;
        primaryPacketData[9] = 0;
        numBytesInPrimaryPacketBuffer = 10;
    }
    else
    {
        numBytesInPrimaryPacketBuffer = 8;
    }
  }

  public final void signalEndOfPacket(boolean IsLastPacket)
  {

    // Stores the fill count big-endian as the packet length, e.g. 300 bytes gives byte 0 = 1 and
    // byte 1 = 44.
    primaryPacketData[0] = (byte) (numBytesInPrimaryPacketBuffer >> (byte) 8);
    primaryPacketData[1] = (byte) numBytesInPrimaryPacketBuffer;

    // A packet followed by more gets 0 and 32 in bytes 8 and 9; the last packet keeps whatever was
    // already in those bytes.
    if (!IsLastPacket)
    {
        primaryPacketData[8] = 0;
        primaryPacketData[9] = (byte)32;
    }
  }

  public void setNSPTPacketType(int NSPacketType)
  {
      this.NSPacketType = NSPacketType;
      // Also patches the header of the packet being built, so the new type applies to it as well
      // as to later packets.
      primaryPacketData[4] = (byte)NSPacketType;
  }

  /**
   * Primitive data writers.
   **/

  public void writeBoolean(boolean b) throws UtilException
  {
    if (b)
    {
        writeByte((byte)1);
    }
    else
    {
        writeByte((byte)0);
    }
  }

  /**
   * Zero is written as a single 0 byte. Any other value is written as a count byte followed by the
   * value big-endian in the fewest bytes, e.g. 300 becomes 2, 1, 44.
   */
  public void writeB2(short s) throws UtilException
  {
      if (s == 0)
      {
         writeZero();
      }
      else if (s < 256)
      {
          VariableLengthIntArrays[1][1] = (byte)s;

          writeBytes(VariableLengthIntArrays[1], 0, 2);
      }
      else
      {
          VariableLengthIntArrays[2][1] = (byte)(s >> 8);
          VariableLengthIntArrays[2][2] = (byte)s;

          writeBytes(VariableLengthIntArrays[2], 0, 3);
      }
  }

  /**
   * Same length-prefixed form as writeB2, widened to up to four value bytes: 70000 becomes 3, 1,
   * 17, 112.
   */
  public void writeB4(int value) throws UtilException
  {
      if (value == 0)
      {
         writeZero();
      }
      else if (value < 256)
      {
          VariableLengthIntArrays[1][1] = (byte)value;

          writeBytes(VariableLengthIntArrays[1], 0, 2);
      }
      else if (value < 65536)
      {
          VariableLengthIntArrays[2][1] = (byte)(value >> 8);
          VariableLengthIntArrays[2][2] = (byte)value;

          writeBytes(VariableLengthIntArrays[2], 0, 3);
      }
      else if (value < 16777216)
      {
          VariableLengthIntArrays[3][1] = (byte)(value >> 16);
          VariableLengthIntArrays[3][2] = (byte)(value >> 8);
          VariableLengthIntArrays[3][3] = (byte)value;

          writeBytes(VariableLengthIntArrays[3], 0, 4);
      }
      else
      {
          VariableLengthIntArrays[4][1] = (byte)(value >> 24);
          VariableLengthIntArrays[4][2] = (byte)(value >> 16);
          VariableLengthIntArrays[4][3] = (byte)(value >> 8);
          VariableLengthIntArrays[4][4] = (byte)value;

          writeBytes(VariableLengthIntArrays[4], 0, 5);
      }
  }

  /**
   * Long variant of writeB4 for values below 2^32; e.g. 3000000000 needs the count byte 4 and all
   * four value bytes.
   */
  public void writeB4(long value) throws UtilException
  {
      if (value == 0)
      {
         writeZero();
      }
      else if (value < 256)
      {
          VariableLengthIntArrays[1][1] = (byte)value;

          writeBytes(VariableLengthIntArrays[1], 0, 2);
      }
      else if (value < 65536)
      {
          VariableLengthIntArrays[2][1] = (byte)(value >> 8);
          VariableLengthIntArrays[2][2] = (byte)value;

          writeBytes(VariableLengthIntArrays[2], 0, 3);
      }
      else if (value < 16777216)
      {
          VariableLengthIntArrays[3][1] = (byte)(value >> 16);
          VariableLengthIntArrays[3][2] = (byte)(value >> 8);
          VariableLengthIntArrays[3][3] = (byte)value;

          writeBytes(VariableLengthIntArrays[3], 0, 4);
      }
      else if (value < 4294967296L)
      {
          VariableLengthIntArrays[4][1] = (byte)(value >> 24);
          VariableLengthIntArrays[4][2] = (byte)(value >> 16);
          VariableLengthIntArrays[4][3] = (byte)(value >> 8);
          VariableLengthIntArrays[4][4] = (byte)value;

          writeBytes(VariableLengthIntArrays[4], 0, 5);
      }
      else
      {
          System.out.println("Error");
      }
  }

  // This method returns an OutputStream that can be used for adaptive CLR writes.
  // The stream is unbounded; the caller has to flush it when finished so the
  // last chunk and the terminator get written.
  public OutputStream getCLROutputStream(final OracleDataConsumer consumer,
                                         final int estimatedbytesneeded)
    throws UtilException
  {
    OutputStream theStream;

    // The stream buffers up to 64 bytes. When data overflows the buffer, it sends 0xFE once, then
    // a count byte and 64 bytes for each full chunk. For example, 100 bytes written give 0xFE, 64
    // and 64 data bytes; flush then sends 36, 36 bytes and 0. Data that never overflows is sent by
    // flush as one count-prefixed chunk, with no marker or terminator.
    theStream = new OutputStream()
    {
        private boolean flushed;

        private byte[] tempbuf;
        private int bytesintempbuf;
        private boolean firstchunk;
        private int totalwrittensofar;

        // Output goes to the consumer argument, which need not be this instance.
        private OracleDataConsumer thewriter;

        private int chunksize = 64;

        byte[] SingleByteBuffer;

        {
            flushed = false;
            firstchunk = true;
            tempbuf = new byte[chunksize];
            thewriter = consumer;
            totalwrittensofar = 0;
        }

        public void flush() throws java.io.IOException
        {
            // The flushed flag makes flush run once; a second flush writes nothing.
            if (!flushed)
            {
                try
                {
                    thewriter.writeByte((byte)bytesintempbuf);
                    thewriter.writeBytes(tempbuf, 0, bytesintempbuf);
                    if (!firstchunk)
                    {
                        thewriter.writeByte((byte)0);
                    }
                    flushed = true;
                }
                catch (UtilException ue)
                {
                    // The UtilException is replaced by a bare IOException, so its code and message
                    // are not carried over.
                    throw new java.io.IOException();
                }
            }
        }

        public void write(int b) throws java.io.IOException
        {
            if (SingleByteBuffer == null)
            {
                SingleByteBuffer = new byte[1];
            }
            SingleByteBuffer[0] = (byte)b;

            write(SingleByteBuffer, 0, 1);
        }

        public void write(byte[] b, int off, int len) throws java.io.IOException
        {
            int spaceinbuf = chunksize - bytesintempbuf;
            try
            {
                // A chunk is sent only when incoming data strictly exceeds the free space, so a
                // buffer filled exactly is held until the next write or flush.
                while (len > spaceinbuf)
                {
                    System.arraycopy(b, off, tempbuf, bytesintempbuf, spaceinbuf);
                    len -= spaceinbuf;
                    off += spaceinbuf;
                    bytesintempbuf = chunksize;

                    if (firstchunk)
                    {
                        thewriter.writeByte((byte)0xFE);
                        firstchunk = false;
                    }
                    thewriter.writeByte((byte)bytesintempbuf);
                    thewriter.writeBytes(tempbuf, 0, bytesintempbuf);
                    spaceinbuf = chunksize;
                    bytesintempbuf = 0;
                }
                System.arraycopy(b, off, tempbuf, bytesintempbuf, len);
                bytesintempbuf += len;
                spaceinbuf -= len;
            }
            catch (UtilException ue)
            {
                throw new java.io.IOException();
            }
        }
    };

    return theStream;
  }

  /**
   * Copies the stream in chunks of up to 64 bytes and returns the number of data bytes written,
   * not counting the marker, count and terminator bytes.
   */
  public int writeCLR(InputStream theStream) throws UtilException
  {

      int bytesWritten = 0;

      try
      {
        byte[] firstBuf;
        byte[] secondBuf;
        int bytesRead;
        int secondBytesRead;
        int chunkSize = 64;

        firstBuf = new byte[chunkSize];

        bytesRead = theStream.read(firstBuf);
        // Short reads are retried until 64 bytes are gathered or the stream ends, so a slow stream
        // still fills the first chunk.
        while (bytesRead >= 0 && bytesRead < chunkSize)
        {
            int more = theStream.read(firstBuf, bytesRead, chunkSize - bytesRead);
            if (more < 0)
            {
                break;
            }
            bytesRead += more;
        }

        // A total under 64 bytes goes out as one count-prefixed chunk, with no marker or
        // terminator.
        if (bytesRead < chunkSize)
        {
          // One chunk and done
          writeByte((byte)bytesRead);
          writeBytes(firstBuf, 0, bytesRead);
          bytesWritten = bytesRead;
        }
        else
        {
          secondBuf = new byte[chunkSize];
          // A second read decides between a single full chunk and the chunked form.
          secondBytesRead = theStream.read(secondBuf);
          if  (secondBytesRead <= 0)
          {
            // Hit end exactly on chunk boundary
            writeByte((byte)chunkSize);
            writeBytes(firstBuf, 0, chunkSize);
            bytesWritten = chunkSize;
          }
          else
          {
            // We dont know yet if this is the last chunk or not ...
            writeByte((byte)0xFE);
            writeByte((byte)chunkSize);
            writeBytes(firstBuf, 0, chunkSize);
            bytesWritten = chunkSize;

            // Later chunks take whatever size each read returns, at most 64. With full reads, 150
            // bytes give 0xFE, 64, 64, 22 and then 0 around the data.
            bytesRead = secondBytesRead;

            while (bytesRead > 0)
            {
                writeByte((byte)bytesRead);
                writeBytes(secondBuf, 0, bytesRead);
                bytesWritten += bytesRead;

                bytesRead = theStream.read(secondBuf);
            }

            // Null terminated
            writeByte((byte)0);
          }
        }

      }
      catch (IOException ioe)
      {
          // Any read failure becomes UtilException 1030.
          throw new UtilException(1030);
      }

      return bytesWritten;
  }

  /**
   * Reads up to 64 chars at a time and encodes them with tril. It always uses the chunked form:
   * the marker before the first chunk, pieces of at most 64 bytes, then a 0 terminator. A reader
   * with no data writes only the 0 byte.
   */
  public void writeCLR(Reader theReader,
                       UtilTransliterator tril)
    throws UtilException
  {
      try
      {
        char[] firstBuf;
        int chunkSize = 64;
        int charsread;
        byte[] chunk;
        boolean needTerm = false;

        firstBuf = new char[chunkSize];

        boolean firstchunksent = false;

        while (!needTerm)
        {
            charsread = theReader.read(firstBuf);
            if (charsread > 0)
            {
                chunk = tril.encode(new String(firstBuf, 0, charsread));

                if (!firstchunksent)
                {
                    writeByte((byte)0xFE);
                    firstchunksent = true;
                }

                if (chunk.length <= chunkSize)
                {
                    writeByte((byte)chunk.length);
                    writeBytes(chunk, 0, chunk.length);
                }
                else
                {
                    int chunksize;
                    int offset = 0;
                    while (offset < chunk.length)
                    {
                        // Encodings with several bytes per char can exceed 64 bytes; e.g. 64 chars
                        // encoding to 130 bytes go out as pieces of 64, 64 and 2.
                        chunksize = (((chunk.length - offset) > chunkSize)
                                     ? chunkSize :
                                     (chunk.length - offset));
                        writeByte((byte)chunksize);
                        writeBytes(chunk, offset, chunksize);
                        offset += chunksize;
                    }
                }
            }
            else
            {
                // We hit the end.
                needTerm = true;
            }

        }
        // Null terminate chunk list
        writeByte((byte)0);
      }
      catch (IOException ioe)
      {
          throw new UtilException(1030);
      }
  }

  /**
   * Returns length unchanged. Up to 64 bytes are sent as a count byte plus the data. Longer values
   * use the marker, 64-byte pieces and a 0 terminator, so 150 bytes give 0xFE, 64, 64, 22 and 0
   * around the data.
   */
  public int writeCLR(byte [] value,
                      int offset,
                      int length)
      throws UtilException
  {
    if (length <= 64)
    {
        // See if we can squeeze this write into the current buffer

        if (numBytesInPrimaryPacketBuffer + length + 1> maxSendPacketSize)
        {
            // Just send it. We may hit the max buffer size again, but
            // do the normal thing.
            writeByte((byte)length);
            writeBytes(value, offset, length);
        }
        else
        {
            // Fast path: the count byte (the +1 above) and the data fit in the current packet, so
            // they go straight into the buffer without the packet checks.
            primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)length;

            System.arraycopy(value, offset, primaryPacketData, numBytesInPrimaryPacketBuffer, length);

            numBytesInPrimaryPacketBuffer += length;

        }

    }
    else
    {
        // It looks like this should be a CLR
        int lengthwritten = 0;
        int chunksize;

        writeByte((byte)0xFE);

        while(lengthwritten < length)
        {
            chunksize = (((length - lengthwritten) > 64)
                         ? 64 :
                         (length - lengthwritten));
            writeByte((byte)chunksize);
            writeBytes(value, lengthwritten+offset, chunksize);
            lengthwritten += chunksize;
        }

        // Add null termination to list of chunks
        writeByte((byte)0);
    }

    return length;

  }

  /**
   * Sends the packet early when a fixed-width value would not fit. The multi-byte writers below
   * therefore never split a value across two packets, unlike writeByte and writeBytes.
   */
  private void ensureSpace(int needed) throws UtilException
  {
    if (numBytesInPrimaryPacketBuffer + needed > maxSendPacketSize)
    {
        signalEndOfPacket(MOREPACKETSTOCOME);
        writePacketToSocket();
        signalStartOfPacket(ISNOTFIRSTPACKET);
    }
  }

  public final void writeBigEndianInt16(int value) throws UtilException
  {
    ensureSpace(2);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 8);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) value;
  }

  /**
   * Little-endian counterpart of writeBigEndianInt16: 0x1234 is written as 0x34 then 0x12.
   */
  public final void writeInt16(int value) throws UtilException
  {
    ensureSpace(2);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) value;
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 8);
  }

  public final void writeBigEndianInt32(int value) throws UtilException
  {
    ensureSpace(4);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 24);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 16);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 8);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) value;
  }

  public final void writeBigEndianInt64(long value) throws UtilException
  {
    ensureSpace(8);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 56);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 48);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 40);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 32);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 24);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 16);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 8);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) value;
  }

  /**
   * Little-endian: 0x01020304 goes out as 4, 3, 2, 1.
   */
  public final void writeInt32(int value) throws UtilException
  {
    ensureSpace(4);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) value;
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 8);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 16);
    primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (value >> 24);
  }

  /**
   * Encodes with Cp1252, or the platform default if that is unavailable, and ignores both
   * transliterators; the bytes may be split across packets like any other byte run.
   */
  public final void writeString (String s) throws UtilException
  {
      byte[] b;

      try
      {
          // Cp1252, falling back to the platform default encoding
          b = s.getBytes("Cp1252");
      }
      catch (UnsupportedEncodingException uee)
      {
          b = s.getBytes();
      }

      writeBytes(b, 0, b.length);
  }

  public final void writeByte(byte byt) throws UtilException
  {
    // A full buffer is sent as a continuation packet before the byte is stored, so no packet
    // exceeds maxSendPacketSize.
    if (numBytesInPrimaryPacketBuffer < maxSendPacketSize)
    {
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = byt;
    }
    else
    {
        signalEndOfPacket(MOREPACKETSTOCOME);
        writePacketToSocket();
        signalStartOfPacket(ISNOTFIRSTPACKET);
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = byt;
    }
  }

  /**
   * Fills the current packet with as much as fits, sends it, then recurses on the rest, so a run
   * of any length spans as many packets as it needs. Runs under 15 bytes are copied in a loop.
   */
  public final void writeBytes(final byte[] srcbuf, int srcpos, final int length)
    throws UtilException
  {

    final int spaceleft = maxSendPacketSize - numBytesInPrimaryPacketBuffer;

    if (length <= spaceleft)
    {
        // We have the space
        if (length < 15)
        {
            //	System.arraycopy is expensive, so for small arrays, use a loop
            for (int i = length; i > 0; i--)
            {
                primaryPacketData[numBytesInPrimaryPacketBuffer++] = srcbuf[srcpos++];
            }
        }
        else
        {
            System.arraycopy(srcbuf, srcpos, primaryPacketData, numBytesInPrimaryPacketBuffer, length);
            numBytesInPrimaryPacketBuffer += length;
        }
    }
    else
    {
        // We don't have space, so write what we can into the current packet, flush
        // and then try again.
        if (spaceleft < 15)
        {
            for (int i = spaceleft; i > 0; i--)
            {
                primaryPacketData[numBytesInPrimaryPacketBuffer++] = srcbuf[srcpos++];
            }
        }
        else
        {
            System.arraycopy(srcbuf, srcpos, primaryPacketData, numBytesInPrimaryPacketBuffer, spaceleft);
            numBytesInPrimaryPacketBuffer += spaceleft;
            srcpos += spaceleft;
        }
        // First complete the current packet
        signalEndOfPacket(MOREPACKETSTOCOME);
        writePacketToSocket();
        signalStartOfPacket(ISNOTFIRSTPACKET);
        // Both copy branches above have already advanced srcpos past the bytes placed in the sent
        // packet.
        writeBytes(srcbuf, srcpos, length -spaceleft);
    }
  }


  public final void writeZero() throws UtilException
  {
    if (numBytesInPrimaryPacketBuffer < maxSendPacketSize)
    {
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)0;
    }
    else
    {
        // First complete the current packet
        signalEndOfPacket(MOREPACKETSTOCOME);
        writePacketToSocket();
        signalStartOfPacket(ISNOTFIRSTPACKET);
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)0;
    }
  }


  /**
   * Uses the same split-and-recurse scheme as writeBytes, for runs of zero bytes.
   */
  public final void writeZeros(final int number) throws UtilException
  {

    final int spaceleft = maxSendPacketSize - numBytesInPrimaryPacketBuffer;

    if (number <= spaceleft)
    {
        // We have the space
        for (int i = number; i > 0; i--)
        {
            primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)0;
        }
    }
    else
    {
        // We don't have space, so write what we can into the current packet, flush
        // and then try again.

        for (int i = spaceleft; i > 0; i--)
        {
            primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)0;
        }

        // First complete the current packet
        signalEndOfPacket(MOREPACKETSTOCOME);
        writePacketToSocket();
        signalStartOfPacket(ISNOTFIRSTPACKET);
        writeZeros(number - spaceleft);
   }
  }

  /**
   * Writes the filled part of the buffer and flushes the stream. The count is reset only after a
   * successful write, and every caller restarts the header right after.
   */
  private final void writePacketToSocket() throws UtilException
  {
    try
    {
        if (socketOutputStream == null)
        {
            socketOutputStream = comm.socket.getOutputStream();
        }
        socketOutputStream.write(primaryPacketData, 0, numBytesInPrimaryPacketBuffer);
        socketOutputStream.flush();
    }
    catch (InterruptedIOException e)
    {
      // A timed-out or interrupted write becomes error 1018 with the localized text of 1033; other
      // I/O errors keep their own message.
      String msg = UtilException.getLocalizedReason(1033, (String) null);
      throw new UtilException(1018, msg);
    }
    catch (IOException ioe)
    {
        throw new UtilException(1018, ioe.getMessage());
    }
    numBytesInPrimaryPacketBuffer = 0;
  }

  /**
   * Sends all data buffered to the server.
   */
  public final void send() throws UtilException
  {
    // The packet is marked as last, so bytes 8 and 9 are left unchanged, and the next request
    // starts again as a first packet.
    signalEndOfPacket(LASTPACKETOFREQUEST);
    writePacketToSocket();
    signalStartOfPacket(ISFIRSTPACKET);
  }

  public void setTransliterator(UtilTransliterator tril)
  {
      // Replaces only this object's copy; the field on comm, from which it was first taken, is not
      // changed.
      transliterator = tril;
  }

  public void setTransliteratorForNationalCharacterSet(UtilTransliterator tril)
  {
      transliteratorForNationalCharset = tril;
  }

  public UtilTransliterator getTransliterator()
  {
      return transliterator;
  }

  public UtilTransliterator getTransliteratorForNationalCharset()
  {
      return transliteratorForNationalCharset;
  }

  /***************************************************************************
   * Not currently implemented
   **************************************************************************/

  public int getPosition() throws UtilException
  {
    // Both position methods throw the unchecked UnsupportedOperationException, even though they
    // declare UtilException.
    throw new UnsupportedOperationException("Method getPosition() not implemented.");
  }

  public void setPosition(int position) throws UtilException
  {
    throw new UnsupportedOperationException("Method setPosition() not implemented.");
  }

}
