/*
 * Loads a resource as 16-bit little-endian text, either from a whole file or from one entry of a
 * packed file, then scans it for property tags and keeps each name and value as a Property in
 * order. load drives readResourceText, which uses readResourceChunk for packed entries and
 * readLittleEndian to decode, and then parseProperties; getEntry and getCount read the result. The
 * entries list is never cleared, so a second load appends to the first and count covers both.
 */
package com.obvilio.lxml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * 属性加载器
 */
public final class PropertyLoader {
    /** 4字节读取缓冲 */
    private static byte[] tmp = new byte[4];
    /** 属性集合 */
    protected Vector entries = new Vector(100);
    /** 属性个数 */
    protected int count = 0;
    /** 当前属性索引 */
    protected int index;  
    
    //*******************************************************************
    // public 
    //******************************************************************* 
    
    /** 加载属性资源 */
    public boolean load (String res, int index) {
        // A failed read returns false.
        String text = null;
        
        if ((text = readResourceText (res, index)) == null) {
            return false;
        }
    	// An empty text still counts as loaded but adds no entries.
    	if (text.length () > 0) {
    	    parseProperties (text);
    	}        
        return true;
    }
        
    /** 获取指定索引属性 */
    public Property getEntry (int index) {
        if (index >= 0 && index < count) {
            return (Property) (entries.elementAt (index));
        } else {
            return null;
        }
    }
    
    /** 获取属性个数 */    
    public int getCount () {
    	return count;
    }
    
    //*******************************************************************
    // private
    //******************************************************************* 
    
    /** 
     * 读取资源文本数据 
     * @param res   资源名
     * @param index 在包内的索引序号, 负数表示不在包内
     * @return      返回文本数据
     */
    private String readResourceText (String res, int index) {
        byte[] bytes = null;
        int len;
        
        try {
        	InputStream is;
            
            if (index < 0) {
                is = PropertyLoader.class.getResourceAsStream (res);
                ByteArrayOutputStream out = new ByteArrayOutputStream ();
                for (int b; (b = is.read ()) >= 0; ) out.write (b);
                is.close ();
                bytes = out.toByteArray ();
                len = bytes.length;
            } else {
                // readResourceChunk returns null on failure, and bytes.length then throws inside
                // this try, so the method returns null.
                bytes = readResourceChunk (res, index);
                len = bytes.length;
            }
            
            // The first two bytes are skipped and each following pair becomes one char, low byte
            // first; 10 bytes give 4 chars taken from bytes 2 to 9.
            char[] str = new char[len / 2 - 1];        
            for (int i = 1; i < len / 2; i++) {
                str[i - 1] = (char) readLittleEndian (bytes, i * 2, 2);
            }
            bytes = null;
            String text = new String (str);
            str = null;
            System.gc ();
            return text;
        } catch (Exception e) {   
        	return null;            
        }
    }
    
    /** 从指定的属性文档中解析出属性集合 */
    private void parseProperties (String source) {
        int start = 0, end = 0;
        
        do {
            // Each pass looks for name="..." then value="..."; any missing piece ends the loop,
            // through the while test or, when no property follows a '<', the break.
            end = source.indexOf ("<", start);
            // In a do-while, continue jumps to the loop test; when start or end is negative that
            // test fails and parsing stops.
            if (end < 0) {
                continue;
            }
            
            // The name marker is searched anywhere after the '<', and the value marker anywhere
            // after the name's opening quote, so other text between them is passed over.
            int namePos = source.indexOf ("property name=", end);   
            if (namePos < 0) {
                break;
            }
            
            start = source.indexOf ("\"", namePos);
            if (start < 0) {
                continue;
            }
            
            end = source.indexOf ("\"", start + 1);
            if (end < 0) {
                continue;
            }
            
            start++;
            String name = source.substring (start, end);
            
            int valuePos = source.indexOf ("value=", start);
            if (valuePos < 0) {
                continue;
            }
            
            start = source.indexOf ("\"", valuePos);
            if (start < 0) {
                continue;
            }
            
            end = source.indexOf ("\"", start + 1);
            if (end < 0) {
                continue;
            }
            
            start++;
            String value = source.substring (start, end);
            // For <property name="hp" value="10,20"/> the quotes give the name hp and the value
            // 10,20.
            Property entry = new Property (name, value);
            entries.addElement (entry);
            
        } while (start >= 0 && end >= 0); 
        
        count = entries.size ();
        index = 0;
    }
    
    /** 读取资源包数据块 */
    private static byte[] readResourceChunk (String s, int index) {
    	// The pack starts with a 4-byte entry count n and n 4-byte offsets, all little-endian and
    	// counted from the end of that table; size is the next offset minus this one. With offsets
    	// 0, 100, 250 and index 1, 100 bytes are skipped and 150 read.
    	int offset = 0, size = 0;
    	byte[] retBytes = null;
        InputStream is;
        int i, n;
        
        try {
            is = PropertyLoader.class.getResourceAsStream (s);
            // tmp is static, so every loader and every call shares this buffer.
            is.read (tmp);
            n = readLittleEndian (tmp, 0, 4);
            
            for (i = 0; i < n; i++) {
                is.read (tmp);
                if (i == index) {
                    offset = readLittleEndian (tmp, 0, 4);
                }else if (i == index + 1) {
                    size = readLittleEndian (tmp, 0, 4) - offset;
                }
            }
            
            while (offset > 0) offset -= is.skip (offset);
            // The last entry has no next offset: it runs to the end of the pack.
            if (index == n - 1) {
                ByteArrayOutputStream out = new ByteArrayOutputStream ();
                for (int b; (b = is.read ()) >= 0; ) out.write (b);
                is.close ();
                return out.toByteArray ();
            }
            retBytes = new byte[size];
            new java.io.DataInputStream (is).readFully (retBytes);
            is.close ();
            return retBytes;
        } catch (Exception ex) {
            // Any failure, including a missing resource, is printed and gives null.
            ex.printStackTrace ();
        }
        return null;
    }
    
    /**
     * Builds an int from bytesCount bytes, lowest first; only the top byte keeps its sign, so
     * {0x34, 0x12} gives 0x1234 and a top byte of 0xFF makes the result negative.
     */
    private static int readLittleEndian (byte[] bytes, int offset, int bytesCount) {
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
}
