/*
 * Reads packed resource files, which start with a little-endian entry count and offset table, and
 * decodes entries as raw bytes, images or length-prefixed 16-bit text. loadImage and loadText
 * build on loadEntryBytes, while openEntry hands back a stream already positioned at an entry. The
 * one-, two- and four-byte buffers are static and shared by every call.
 */
package com.obvilio.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceUtil {
	private static byte[] buf1 = new byte[1],
						  buf2 = new byte[2],
						  buf4 = new byte[4];
	
	public static byte readByte (InputStream in) throws IOException {
		in.read (buf1);
		return buf1[0];
	}
	
	/**
	 * Little-endian: buf2[0] is the low byte, so the bytes 0x34, 0x12 give 0x1234.
	 */
	public static short readShort (InputStream in) throws IOException {
		in.read (buf2);
		return (short)(buf2[1] << 8 | buf2[0] & 0xFF);
	}
	
	/**
	 * Only the last byte read is sign-extended, so a one-byte read of 0xFF returns -1.
	 */
	public static int readLittleEndian (byte[] bytes, int offset, int bytesCount) {
		int n = 0;
		
        for (int i = bytesCount - 1; i >= 0; i--) {
            n = n << 8;
            if (i == bytesCount - 1) {
                n |= bytes[i + offset];
            } else {
                n |= bytes[offset + i] & 0xff;
            }
        }
        
        return n;
    }

	public static Image loadImage (String resource, int index) {
		byte[] data = loadEntryBytes (resource, index);
		Image img = Image.createImage (data, 0, data.length);
		data = null;
		System.gc ();		
		return img;
	}
	
	public static String loadText (String resource, int index, int[] di) {
		byte[] data = loadEntryBytes (resource, index);
		String text = null;
        
		if (data != null) {
			// The entry header is a 2-byte value into di[0], four single bytes into di[1] to
			// di[4], then a 2-byte byte count; di needs at least five slots and is left untouched
			// when the entry is missing.
			di[0] = readLittleEndian (data, 0, 2);
			di[1] = readLittleEndian (data, 2, 1);
			di[2] = readLittleEndian (data, 3, 1);
			di[3] = readLittleEndian (data, 4, 1);
			di[4] = readLittleEndian (data, 5, 1); 
			// A byte count of 10 gives 5 chars, read from bytes 8 to 17.
			int size = readLittleEndian (data, 6, 2) / 2;
			
	        char[] chars = new char[size];
	        for (int i = 0; i < size; i++) {
	            chars[i] = (char) readLittleEndian (data, i * 2 + 8, 2);
	        }
	        data = null;
	        text = new String (chars);
	        chars = null;
	        System.gc ();
		}
		
        return text;
    }
	
	/**
	 * The returned stream is not limited to the entry and reads on into the rest of the pack; the
	 * caller closes it, and a failure gives null.
	 */
	public static InputStream openEntry (String resource, int index) {
		InputStream stream = null;
    	int i, offset = 0;
        
        try {
            stream = ResourceUtil.class.getResourceAsStream (resource);
            stream.read (buf4);
            int n = readLittleEndian (buf4, 0, 4);
            
            for (i = 0; i < n; i++) {
                stream.read (buf4);
                if (i == index) {
                    offset = readLittleEndian (buf4, 0, 4);
                }
            }
            
            stream.skip (offset);
        } catch (Exception ex) {
            ex.printStackTrace ();
            stream = null;
        }
        
        return stream;
	}
	
	/**
	 * Offsets count from the end of the table, and size is the next offset minus this one; errors
	 * are printed and give null.
	 */
	public static byte[] loadEntryBytes (String resource, int index) {
        InputStream is;
        int i, offset = 0;
        
        try {
            is = ResourceUtil.class.getResourceAsStream (resource);
            is.read (buf4);
            int n = readLittleEndian (buf4, 0, 4);
            int size = 0;
            
            for (i = 0; i < n; i++) {
                is.read (buf4);
                if (i == index) {
                    offset = readLittleEndian (buf4, 0, 4);
                }else if (i == index + 1) {
                    size = readLittleEndian (buf4, 0, 4) - offset;
                }
            }
            
            while (offset > 0) offset -= is.skip (offset);
            // The last entry has no following offset: it runs to the end of the pack.
            if (index == n - 1) {
                ByteArrayOutputStream out = new ByteArrayOutputStream ();
                for (int b; (b = is.read ()) >= 0; ) out.write (b);
                is.close ();
                return out.toByteArray ();
            }
            byte[] ret = new byte[size];
            new DataInputStream (is).readFully (ret);
            is.close ();
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace ();
        }
        
        return null;
    }
    
	/**
	 * Private, so only the static methods are used.
	 */
	private ResourceUtil () {
		
	}
}
