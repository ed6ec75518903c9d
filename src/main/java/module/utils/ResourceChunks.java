/*
 * Reads one numbered chunk from a resource archive. The archive starts with a little-endian 4-byte
 * chunk count, followed by one 4-byte offset per chunk, with each offset counted from the end of
 * that table.
 */
package module.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceChunks
{
	/**
	 * Scratch buffers shared by every call.
	 */
	private static byte[] buf1;
	private static byte[] buf2;
	private static byte[] buf4;

	static {
		buf1 = new byte[1];
		buf2 = new byte[2];
		buf4 = new byte[4];
	}

	/**
	 * Builds an int from len bytes with the most significant byte last; only that top byte keeps
	 * its sign, so the bytes {0x10,0,0,0} give 16.
	 */
	protected static int readLittleEndian(byte[] buffer, int offset, int len)
	{
		int sum = 0;

		for (int i = len - 1; i >= 0; i--)
		{
			sum <<= 8;
			if (i == (len - 1))
			{
				sum |= buffer[i + offset];
				continue;
			}
			sum |= buffer[i + offset] & 255;
		}

		return sum;
	}

	public static byte[] extractChunk(String path, int id)
	{
		int pos = 0;
		int size = 0;
		InputStream is;
		int i;

		try {
			is = ResourceChunks.class.getResourceAsStream(path);

			is.read(buf4);
			int chunks = readLittleEndian(buf4, 0, 4);

			for (i = 0; i < chunks; i++) {
				is.read(buf4);
				if (i == id) {
					pos = readLittleEndian(buf4, 0, 4);
				} else if (i == (id + 1)) {
					// Size is the next chunk's offset minus this one's.
					size = readLittleEndian(buf4, 0, 4) - pos;
				}
			}
			
			while (pos > 0) pos -= is.skip(pos);

			// The last chunk has no next offset: it runs to the end of the archive.
			if (id == chunks - 1) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int b; (b = is.read()) >= 0; ) out.write(b);
				is.close();
				return out.toByteArray();
			}
			// For example, offsets 0 and 100 give chunk 0 a size of 100 bytes.
			byte[] retbuf = new byte[size];
			new DataInputStream(is).readFully(retbuf);
			is.close();
			is = null;

			return retbuf;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
