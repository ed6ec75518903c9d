/*
 * Keeps a fixed set of byte records in a named RMS record store, addressed by record ID. The
 * constructor fills an empty store with recordCount one-byte records, whose IDs start at 1 in a
 * new store. Each read or write opens the store, finds the ID by enumeration and closes the store
 * again.
 */
package com.obvilio.util;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RmsCache {
	private String storeName;
	private int recordCount;
	
	public RmsCache (String storeName, int recordCount) {
		this.storeName = storeName;
		this.recordCount = recordCount;
		
		try {
			RecordStore rs = RecordStore.openRecordStore (this.storeName, true);
			
			RecordEnumeration re = rs.enumerateRecords (null, null, false);
	
			if (!re.hasNextElement ()) {
				byte[] b = new byte[1];
				for (int i = 0; i < this.recordCount; i++) {
					rs.addRecord(b, 0, b.length);
				}
			}
	
			rs.closeRecordStore ();
		}catch (RecordStoreException e) {
			e.printStackTrace ();
		}
	}
	
	public byte[] readRecord (int index) {
		byte[] bytes = null;
		
		try {
			// With create set to false this throws if the store is missing; that error is printed
			// and null returned, as when no record has the ID.
			RecordStore rs = RecordStore.openRecordStore (storeName, false);
			RecordEnumeration re = rs.enumerateRecords (null, null, false);
			
			while (re.hasNextElement ()) {
				int curIndex = re.nextRecordId ();
				
				if (curIndex == index) {
					bytes = rs.getRecord (curIndex);
					break;
				}
			}
			
			re.destroy ();
			rs.closeRecordStore ();
		}catch (Exception e) {
			e.printStackTrace ();
		}
		
		return bytes;
	}
	
	public boolean writeRecord (byte[] bytes, int index) {
		try {
			RecordStore rs = RecordStore.openRecordStore (storeName, false);
			RecordEnumeration re = rs.enumerateRecords (null, null, false);
			
			while (re.hasNextElement ()) {
				int curIndex = re.nextRecordId ();
				
				if (curIndex == index) {
					// If no record has the ID nothing is written, yet true is still returned; only
					// a RecordStoreException gives false.
					rs.setRecord (index, bytes, 0, bytes.length);
					break;
				}
			}
			
			re.destroy ();
			rs.closeRecordStore ();
		}catch (RecordStoreException e) {
			e.printStackTrace ();
			return false;
		}
		return true;
	}
}
