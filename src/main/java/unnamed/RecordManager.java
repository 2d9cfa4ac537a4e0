/*
 * Stores twenty ints as one record in a named record store. save writes them as big-endian ints to
 * record 1, adding that record when the store is empty, and load reads them back in the same
 * order. open must run before save, load or isEmpty, since each of them uses the store that open
 * sets.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordManager {
	private RecordStore store = null;
	private String storeName = null;
	public int[] values = null;
	public  boolean dirty;
	
	public RecordManager(String name) {
		storeName = name;
		dirty = false;
		// The array is fixed at 20 values, so each saved record is 80 bytes.
		values = new int[20];
	}

	public final void open() {
		try {
			store = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public final void close() {
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public final void save() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for (int i = 0; i < values.length; i++) {
				dos.writeInt(values[i]);
			}
			dos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] record = baos.toByteArray();
		try {
			// The first record added to a new store gets ID 1, so later saves overwrite that
			// record in place.
			if (isEmpty())
				store.addRecord(record, 0, record.length);
			else
				store.setRecord(1, record, 0, record.length);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final boolean isEmpty() {
		// Starts true, so a store error reports the store as empty and save then adds a record.
		boolean empty = true;
		try {
			if (store.getNumRecords() > 0)
				empty = false;
			else
				empty = true;
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return empty;
	}

	public final void load() {
		try {
			// Any failure, including a missing record 1 or a short record, is caught. Values read
			// before the failure keep their new contents, and the rest stay as they were.
			byte[] record = store.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(record, 0,
					record.length);
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < values.length; i++) {
				values[i] = dis.readInt();
			}
			dis.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
