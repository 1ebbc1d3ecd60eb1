/*
 * Keeps small string settings in one RMS record store, with one record per slot constant. open
 * creates the store if needed and pads it with empty records until each slot id has one. ReadRMS
 * and WriteRMS then read or overwrite a slot by id, using the modified UTF-8 of DataOutputStream.
 * open must run before any read or write, since store stays null until then.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStorage 
{
    private static RecordStore store = null;
    
    /**
     * Record ids start at 1, as RMS numbers them; each slot takes the next id in declaration
     * order, so PATH_SLOT is 1, BACKGROUND_SLOT is 6 and nextRecordId ends at 7. Reordering the
     * slots changes which stored record each one reads.
     */
    private static int nextRecordId = 1;
    
    public static final int PATH_SLOT = nextRecordId++;
    public static final int FILE_SLOT = nextRecordId++;
    public static final int VOLUME_SLOT = nextRecordId++;
    public static final int AUTOPLAY_PATH_SLOT = nextRecordId++;
    public static final int AUTOPLAY_SLOT = nextRecordId++;
    public static final int BACKGROUND_SLOT = nextRecordId++;

    public static void open() 
    {
        try 
        {
            store = RecordStore.openRecordStore("MUSIC_BOX_DATA", true);
            try 
            {
                // Ensure an (empty) record exists for every slot id
                RecordEnumeration recordEnum = store.enumerateRecords(null, null, false);
                // Adding one lets the count be compared with nextRecordId, the first id past the
                // slots: a fresh store has 0 records, so actual starts at 1 and six records are
                // added. This depends on addRecord handing out ids 1, 2 and so on in order.
                int actual = recordEnum.numRecords() + 1;
                int expected = nextRecordId;
                while(actual < expected) 
                {
                    store.addRecord(null, 0, 0);
                    actual++;
                }
            }
            catch(Exception ex1) 
            {
                ex1.printStackTrace();
                return;
            }
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }
        
    }

    public static void close()
    {
        try
        {
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String ReadRMS(int id) 
    {
        String value = null;
        ByteArrayInputStream bis;
        DataInputStream dis;
        try 
        {
            bis = new ByteArrayInputStream(store.getRecord(id));
            dis = new DataInputStream(bis);
            // An empty padding record makes readUTF fail, so an unset slot reads as null, as does
            // any other error.
            value = dis.readUTF();
        }
        catch(Exception e) 
        {
        }
        return value;
    }

    public static void WriteRMS(int id, String value)
    {
        ByteArrayOutputStream bos;
        DataOutputStream dos;
        bos = new ByteArrayOutputStream();
        dos = new DataOutputStream(bos);
        
        try 
        {
            // A null value makes writeUTF throw, and the catch leaves the stored record unchanged.
            dos.writeUTF(value);
            byte[] data = bos.toByteArray();
            store.setRecord(id, data, 0, data.length);
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }
    }
}
