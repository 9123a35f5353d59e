/*
 * Presents the bytes from offset to offset plus length of a RandomAccessFile as an InputStream.
 * position counts the bytes consumed so far, and the first read or skip seeks to offset. Later
 * calls rely on the file pointer staying where the previous call left it. The bulk reads loop over
 * the single-byte read.
 */
package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
* Reads a chunk of a RandomAccessFile, starting at an offset and
* limited to a length. Marking is not supported.
*/

class BaseInputStreamOnFileChunk extends InputStream implements BaseLongData {

	private static String footprint = "$Revision:   3.1.6.0  $";
	RandomAccessFile file;
	long length;
	long position;
	long offset;

	protected BaseInputStreamOnFileChunk (RandomAccessFile file, long offset, long length) {
		this.file=file;
		this.offset=offset;
		this.length=length;
		position=0;
		}

	public int available() throws IOException {
		return (int) (length-position);
		}

	public void close() throws IOException {
		}
	
	public synchronized void mark(int readLimit) {
		}

	public boolean markSupported() {
		return false;
		}

	public int read () throws IOException {
		int result;
		if (position==0)
			file.seek(offset);
		if (position==length)
			result=-1;
		else {
			// Masking with 0xff turns a signed byte such as -1 into 255, so -1 only ever means end
			// of chunk.
			result=((int) file.readByte()) &0xff;
			++position;
			}
		return result;
		}

	public int read (byte data[]) throws IOException {
		int count=0;
		int value=0;
		for (int i=0;i<data.length&&value>-1;++i) {
			value=read();
			if (value!=-1) {
				data[i]=(byte) value;
				++count;
				}
			}
		// With 3 bytes left, a 10-byte buffer returns 3, and the next call returns -1.
		return (count==0?-1:count);
		}

	public int read (byte data[], int off, int len) throws IOException {
		int count=0;
		int value=0;
		for (int i=0;i<len&&value>-1;++i) {
			value=read();
			if (value!=-1) {
				data[off+i]=(byte) value;
				++count;
				}
			}
		return (count==0?-1:count);
		}

	public synchronized void reset() throws IOException {
		}

	public long skip(long n) throws IOException {
		// Clamps n to what remains, so length 100, position 90, skip(50) skips at most 10.
		long bytesLeft=length-position;
		if (n>bytesLeft)
			n=bytesLeft;
		if (position==0)
			file.seek(offset);
		n=file.skipBytes((int) n);
		position+=n;
		return n;
}



}
