/*
 * Stores medicine records in one record store per generic DCI, applies the insert, update and
 * delete lines received during sync, and decodes stored records into InfoMedicamento's static
 * fields. syncRecord parses the operation, store name and id from the line header, opens the
 * target store on demand, and then writes or deletes. searchMedicamentos and enumerate only look
 * up stores already held in the recordStore table. InfoMedicamento serves as shared state: parse
 * and readRecordFromStream fill its static fields, and callers read those fields afterwards.
 */
package belveTo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class InfoMedicamentoDB extends AbstractDB {
    
    public InfoMedicamentoDB(String[] rsNames) throws RecordStoreException {
        super(rsNames);
    }
    
    /** 
     * returns the name of the record store that would store the given record,
     * derived from its generic DCI
     */
    
    public String getRecordStoreNameForRecord(String raw) throws IOException {
        // parse fills InfoMedicamento's static fields, so dciGenerico must be read after this call
        // and before any other decode overwrites it.
        InfoMedicamento.parse(raw);
        return nameToRsName(InfoMedicamento.dciGenerico);
    }

    /**
     * Sends the name of every record store on the device to the debug alert.
     */
    private void dumprecs(){
        
        String[] names = RecordStore.listRecordStores();
        
        for (int i=0;i< names.length;i++){
            BelveToMidlet.debugAlert("RS:"+names[i]);
        }
    }
    
    /** 
     * inserts/updates/removes the given record as part of a sync operation.
     * on insertion, the id given in the raw record must be the next available id
     * of the record store; otherwise the local DBs are deleted and an exception is thrown.
     * 
     * @param record raw record to insert/update/remove.
     *  
     * */
    
    public void syncRecord(String record) throws RecordStoreNotOpenException, RecordStoreException,IOException, Exception {

        // The header is the operation char, then the store name up to ',', then the id up to ';'.
        // For example "Uabc,5;..." gives operation 'U', name "abc" and id 5. A header missing ','
        // or ';' makes charAt run past the end and throw StringIndexOutOfBoundsException.
        int idx = 1;
        char c;
        StringBuffer sbRFname = new StringBuffer();
        while ( (c = record.charAt(idx++)) != ',') sbRFname.append(c);

        StringBuffer sbRSid = new StringBuffer();
        while ((c = record.charAt(idx++)) != ';') sbRSid.append(c);

        currentRsName = nameToRsName(sbRFname.toString());
        int id = Integer.parseInt(sbRSid.toString());

        char operation = record.charAt(0);

        BelveToMidlet.debugAlert("vou buscar rs="+currentRsName);

        // The store is opened on first use and found in the table on later calls.
        RecordStore rs = (RecordStore) recordStore.get(currentRsName);


      	if (rs == null) {
            open(currentRsName);
            rs = (RecordStore) recordStore.get(currentRsName);
      	}

        if (operation == 'D'){

            BelveToMidlet.debugAlert("vou apagar record com id="+id+" da rs="+currentRsName);
            rs.deleteRecord(id);
            BelveToMidlet.debugAlert("apaguei record com id="+id+" da rs="+currentRsName);
            return;
        }
        
        DirectByteArrayOutputStream baos = new DirectByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(baos);
        int r = InfoMedicamento.writeRecordToStream(record, d);
        // nota: problema do comprimento EXACTO de buf
        int numBytes = baos.size();
        // Only the first numBytes bytes of the buffer are written, so the stored record holds
        // exactly what the stream produced.
        byte[] buf = baos.getByteArray();

        if (operation == 'U'){

            // The record to overwrite is chosen by r, returned from writeRecordToStream, not by
            // the id in the header.
            rs.setRecord(r, buf, 0, numBytes);
            BelveToMidlet.debugAlert("actualizei record com id="+id+" da rs="+currentRsName);

        }else{
            
            // Record stores hand out ids in sequence, so an insert must land on the id the sender
            // expects. On a mismatch all local databases are deleted before the exception is
            // thrown.
            if (rs.getNextRecordID() != id){

                BelveToMidlet.deleteDBs();
                throw new Exception("BD Corrompida. Pf sincronizar novamente ou reinstalar.");

            }

            r = rs.addRecord(buf, 0, numBytes);
            BelveToMidlet.debugAlert("inseri record com id="+id+" na rs="+currentRsName+", idGerado="+r);
        }

        d.close();
        baos.close();
    }
    
    /**
     * The wizard object is passed as the RecordFilter, so only records it accepts are enumerated.
     * The store must already be open, otherwise the table lookup yields null.
     */
    public RecordEnumeration searchMedicamentos(String rsName) throws RecordStoreNotOpenException {
        RecordStore rs = (RecordStore) recordStore.get(nameToRsName(rsName));
        RecordEnumeration re = rs.enumerateRecords(midlet.wizard, null, false);
        return re;
    }
    
    public RecordEnumeration enumerate(String rsName) throws RecordStoreNotOpenException {
        RecordStore rs = (RecordStore) recordStore.get(nameToRsName(rsName));
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        return re;
    }
    
    /**
     * The record's fields are left in InfoMedicamento's static fields rather than returned.
     */
    void updateInfoMedicamentoById(String rsName, int id) throws RecordStoreNotOpenException, RecordStoreException, IOException {
        byte[] rec = BelveToMidlet.db.getRecordById(nameToRsName(rsName), id);
        ByteArrayInputStream bais = new ByteArrayInputStream(rec);
        DataInputStream dis = new DataInputStream(bais);        
        InfoMedicamento.readRecordFromStream(dis);
        dis.close();
        bais.close();
    }
}
