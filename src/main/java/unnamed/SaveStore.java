package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Reads and writes whole records in the device's record stores. */
public final class SaveStore {
    /** Returns the record, or null when the store or the record is missing. */
    public static byte[] load(String store, int recordId) {
        try {
            RecordStore records = RecordStore.openRecordStore(store, false);
            try {
                return records.getRecord(recordId);
            } finally {
                records.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /** Writes the record, creating the store and the record when missing. */
    public static void save(String store, int recordId, byte[] data) {
        try {
            RecordStore records = RecordStore.openRecordStore(store, true);
            try {
                if (records.getNumRecords() >= recordId) {
                    records.setRecord(recordId, data, 0, data.length);
                } else {
                    records.addRecord(data, 0, data.length);
                }
            } finally {
                records.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
