/*
 * Collects bytes and big-endian ints in memory through a DataOutputStream; toByteArray returns a
 * copy of everything written so far, in the order a DataReader reads it back.
 */
package com.obvilio.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteWriter {
    private ByteArrayOutputStream buffer;
    private DataOutputStream out;
    
    public ByteWriter () {
        this.buffer = new ByteArrayOutputStream ();
        this.out = new DataOutputStream (buffer);
    }
    
    public void writeByte (byte b) throws IOException {
        out.writeByte (b);
    }
    
    public void writeInt (int i) throws IOException {
        out.writeInt (i);
    }
    
    public byte[] toByteArray () {
        return buffer.toByteArray ();
    }
}
