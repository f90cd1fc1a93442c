/*
 * Keeps log entries as raw byte records in a single "log" store and returns them all as strings.
 * Every raw record maps to that store, and sync does nothing here.
 */
package belveTo;

import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class LogDB extends AbstractDB {
    
    public LogDB() throws RecordStoreException {
        super(new String[]{"log"});
    }
    
    String getRecordStoreNameForRecord(String raw) throws IOException {        
        return "log";
    }
    
    public String[] GetLog() throws RecordStoreNotOpenException, RecordStoreException{        
        RecordStore rs = (RecordStore) recordStore.get("log");
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        
        System.out.println("GetLog() ha "+re.numRecords()+" recs no log");
        
        // The array is sized from numRecords before iterating. Each record's bytes become a String
        // in the platform default encoding, and the enumeration is destroyed afterwards to release
        // it.
        String[] resul = new String[re.numRecords()];
        int i=0;
        
        while (re.hasNextElement()){
            resul[i] = new String( re.nextRecord());
            i++;
        }
        re.destroy();
        return resul;
    }

    void syncRecord(String raw) throws RecordStoreNotOpenException, RecordStoreException, IOException, Exception {
        // Not implemented
    }
        
}
