/*
 * Reads bytes and big-endian ints in order from a byte array; reading past its end throws
 * EOFException.
 */
package com.obvilio.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class DataReader {
	private DataInputStream in;
	
	public DataReader (byte[] data) {
		this.in = new DataInputStream( new ByteArrayInputStream (data));
	}
	
	public byte readByte () throws IOException {
		return in.readByte ();
	}
	
	public int readInt () throws IOException {
		return in.readInt ();
	}	
}
