/*
 * Keeps a fixed number of integer slots in a MIDP record store. The constructor writes the shared
 * static name and count, so an instance must be built before setValue or getValue is called. Each
 * call opens the store, reads or writes one four-byte record, and closes it again.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MyRecordStore {

    private static RecordStore rs = null;
    private static String sRecordName;
    private static int nRecordNums;

    MyRecordStore(final String sRecordName, final int nRecordNums) {
        this.sRecordName = sRecordName;
        this.nRecordNums = nRecordNums;
    }

    private static void openRecordStore() throws RecordStoreException {
        if (rs == null) {
            rs = RecordStore.openRecordStore(sRecordName, true);
        }
        // A store whose record count differs from the expected one is deleted and rebuilt with
        // zeroed records. A new store's record IDs start at 1, so the slots are 1 to nRecordNums.
        if (rs.getNumRecords() != nRecordNums) {
            resetRecordStore();
        }
    }

    private static void closeRecordStore() throws RecordStoreException {
        if (rs != null) {
            rs.closeRecordStore();
            rs = null;
        }
    }

    private static void resetRecordStore() throws RecordStoreException {
        rs.closeRecordStore();
        RecordStore.deleteRecordStore(sRecordName);
        rs = RecordStore.openRecordStore(sRecordName, true);
        byte[] b = {0, 0, 0, 0};
        //format the record
        for(int i = 0; i < nRecordNums; i++) {
            rs.addRecord(b, 0, b.length);
        }

    }

    /**
     * Reads base-100 digits, least significant first, so {45, 23, 1, 0} gives 45 + 2300 + 10000 =
     * 12345.
     */
    private static int convBytesToInt(byte[] b) {
        int result = 0;
        int multiplier = 1;
        for (int i = 0; i < b.length; i++) {
            result += (b[i] * multiplier);
            multiplier *= 100;
        }
        return result;
    }

    /**
     * Writes n as four base-100 digits, so only values up to 99,999,999 round-trip. For example,
     * 12345 becomes {45, 23, 1, 0}.
     */
    private static byte[] convIntToBytes(int n) {
        byte[] result = {0, 0, 0, 0};
        result[0] = (byte) (n % 100);
        n /= 100;
        result[1] = (byte) (n % 100);
        n /= 100;
        result[2] = (byte) (n % 100);
        n /= 100;
        result[3] = (byte) (n % 100);
        return result;
    }

    public static void setValue(int id, int i) throws RecordStoreException {
        openRecordStore();
        byte[] data = convIntToBytes(i);
        rs.setRecord(id, data, 0, data.length);
        closeRecordStore();
    }

    public static int getValue(int id) throws RecordStoreException {
        int result = 0;
        openRecordStore();
        result = convBytesToInt(rs.getRecord(id));
        closeRecordStore();
        return result;
    }
}
