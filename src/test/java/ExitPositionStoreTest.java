/*
 * Round-trips the reading position through the ExitPosition record store, and checks how
 * loadPosition treats a malformed record and a store with no record. Each test first starts the
 * MIDlet under the memory-backed record store that Phone.start sets up.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Phone;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class ExitPositionStoreTest {
    @Before
    public void start() throws Exception {
        Phone.start();
    }

    @Test
    public void savedPositionLoadsBack_recordWithoutCommaClearsIt() throws Exception {
        ExitPositionStore.lastBook = "/c1";
        ExitPositionStore.lastPage = 420;
        ExitPositionStore.savePosition();
        // The statics are reset before loading, so the asserts prove the values came back from the
        // store.
        ExitPositionStore.lastBook = null;
        ExitPositionStore.lastPage = 0;
        ExitPositionStore.loadPosition();
        assertEquals("/c1", ExitPositionStore.lastBook);
        assertEquals(420, ExitPositionStore.lastPage);

        RecordStore rs = RecordStore.openRecordStore("ExitPosition", false);
        // Record 1 holds the position as path,offset; rewriting it with no comma makes
        // loadPosition reset the book to null and the page to 0.
        rs.setRecord(1, "/c1".getBytes(), 0, 3);
        rs.closeRecordStore();
        ExitPositionStore.loadPosition();
        assertNull(ExitPositionStore.lastBook);
        assertEquals(0, ExitPositionStore.lastPage);
    }

    @Test
    public void firstLoadFindsNoRecordAndClosesTheStore() throws Exception {
        ExitPositionStore.loadPosition();
        // deleteRecordStore fails if the store is missing or still open, so passing shows the
        // store exists after loadPosition and was left closed.
        RecordStore.deleteRecordStore("ExitPosition");
    }
}
