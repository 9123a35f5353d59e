package macromedia.jdbc.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;

/**
* Reads characters from a chunk of a RandomAccessFile that holds them two bytes each,
* high byte first (as written by writeChar). length counts bytes. The file is shared
* with other streams, so every read seeks to its own position first.
*/

class BaseCharStreamOnFileChunk extends Reader implements BaseLongData {

	RandomAccessFile file;
	long length;
	long position;
	long offset;

	protected BaseCharStreamOnFileChunk (RandomAccessFile file, long offset, long length) {
		this.file=file;
		this.offset=offset;
		this.length=length;
		position=0;
		}

	public void close() throws IOException {
		}

	public int read (char data[], int off, int len) throws IOException {
		if (position>=length)
			return -1;
		int count=(int) Math.min(len, (length-position)/2);
		if (len==0)
			return 0;
		if (count<=0)
			return -1;
		byte[] bytes=new byte[count*2];
		file.seek(offset+position);
		file.readFully(bytes);
		for (int i=0;i<count;++i)
			data[off+i]=(char) (((bytes[2*i]&0xff)<<8)|(bytes[2*i+1]&0xff));
		position+=count*2;
		return count;
		}
}
