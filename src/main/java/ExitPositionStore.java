/*
 * Keeps the last reading position in two static fields and stores it as the text "path,offset" in
 * the first record of the ExitPosition record store. savePosition writes whatever the fields hold,
 * so callers set them first. loadPosition fills them back in from the stored record.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** static存一章结束时的位置 */
public final class ExitPositionStore {
    public static int lastPage = 0;
    public static String lastBook = null;

    public ExitPositionStore() {
        lastPage = 0;
        lastBook = null;
    }

    public static final void savePosition() {
        try {
            byte[] record = new StringBuffer(String.valueOf(lastBook)).append(",").append(lastPage).toString().getBytes();
            RecordStore rs = RecordStore.openRecordStore("ExitPosition", true);
            try {
                //always use the first record to store exit position
                if(rs.getNumRecords() >= 1) {
                    // Record IDs start at 1, so record 1 is overwritten once it exists instead of more
                    // records being added.
                    rs.setRecord(1, record, 0, record.length);
                } else {
                    rs.addRecord(record, 0, record.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }

    public static final void loadPosition() {
        int pos;
        String entry;
        try {
            RecordStore rs = RecordStore.openRecordStore("ExitPosition", true);
            try {
                if(rs.getNumRecords() >= 1) {
                    byte[] record = rs.getRecord(1);
                    entry = new String(record);
                    // For example "/c1,420" gives lastBook "/c1" and lastPage 420, while a record
                    // without a comma clears both fields.
                    if((pos = entry.indexOf(',')) != -1) {
                        lastBook = entry.substring(0, pos);
                        lastPage = Integer.parseInt(entry.substring(pos + 1));
                    } else {
                        lastPage = 0;
                        lastBook = null;
                    }
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            lastPage = 0;
            lastBook = null;
        }
    }
}
