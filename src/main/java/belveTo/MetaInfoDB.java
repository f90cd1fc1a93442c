/*
 * Loads the group hierarchy from the "meta" record store into memory once and answers lookups from
 * it. initGlobalVars reads fixed records: 1 groups, 2 subgroups, 3 DCIs, 6 local DB version and 7
 * cookies. From record 8 on it reads one record per group, one per subgroup and two per DCI, each
 * a ';'-separated UTF string whose first field is the key. Getters run initGlobalVars on first use
 * through the init flag, while getAllFormaForDCIDosagem scans the DCI's own store on every call.
 * The local DB version is written back to record 6, and the version and cookie are copied into
 * BelveToMidlet's static fields.
 */
package belveTo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** this is a special, read-only Db - its contents are loaded into memory by initGlobalVars.
 * also stores the local db version, kept in BelveToMidlet.current_local_db_version
 */

public class MetaInfoDB extends AbstractDB {
    
    /**
     * Set only at the end of initGlobalVars, so a load that throws is retried by the next getter.
     */
    private boolean init = false;
    private Hashtable allSubGrupoForGrupo = new Hashtable();
    private Hashtable allDCIForSubGrupo = new Hashtable();
    private Hashtable allDosagemForDCI = new Hashtable();
    private String[] allGrupo;    
    private String[] allDCI;
        
    int totalDCI = 0;
    int totalSubGrupos = 0;
    int totalGrupos = 0; 
    
    public String getFormaForDosagem(byte[] record, String dosagem) {
                
        ByteArrayInputStream bais = new ByteArrayInputStream(record);
        DataInputStream dis = new DataInputStream(bais);                
        try {
            InfoMedicamento.readRecordFromStream(dis);                                    
            // A null dosagem matches any record, otherwise only a record with the same dosage
            // yields its form. Decode errors are logged and return null, so the caller skips that
            // record.
            if ( !InfoMedicamento.dosagem.equals(dosagem) && dosagem != null ) return null;
            return InfoMedicamento.forma;            
        }
        catch (Exception ex) {
            BelveToMidlet.debugAlert(ex.getMessage());
            ex.printStackTrace();
            return null;
        }
        finally {
            try {
                if (dis != null) dis.close();
                if (bais != null) bais.close();
            } catch (Exception e) {}
        }
    }    
    
    public String[] getAllGrupo() throws Exception {
        if (!init) initGlobalVars();        
        return allGrupo;
    }
    
    /**
     * percorre os registos da DCI e devolve as formas distintas que existem
     * para a dosagem dada (todas, se a dosagem for null)
     */    
    public String[] getAllFormaForDCIDosagem(String DCI, String dosagem) throws Exception {
        if (!init) initGlobalVars();        
        BelveToMidlet.db.open( nameToRsName(DCI) );
        // Opens and enumerates the DCI's records through the main medicine database, not through
        // this store.
        RecordEnumeration re = ((RecordStore) BelveToMidlet.db.recordStore.get(nameToRsName(DCI))).enumerateRecords(null, null, false);                
        
        Vector v = new Vector();
        v.addElement("TODAS"); // first entry: every form, as in the dose list
        while ( re.hasNextElement() ) {            
            String forma = getFormaForDosagem(re.nextRecord(), dosagem);
            if (forma != null) {
                // Keeps first-seen order and drops repeats. No matches gives just "TODAS".
                if ( v.contains(forma) ) continue;
                else v.addElement(forma);
            }
        }
        re.destroy();
        String[] ret_array = new String[v.size()];        
        v.copyInto(ret_array);
        return ret_array;
    }    
    
    
    /**
     * An unknown DCI gives null. A list loaded from a non-empty record starts with "TODAS".
     */
    public String[] getAllDosagemForDCI(String DCI) throws Exception {
        if (!init) initGlobalVars();        
        return (String[]) allDosagemForDCI.get(DCI);
    }
    
    public String[] getAllDCIForSubGrupo(String subGrupo) throws Exception {
        if (!init) initGlobalVars();        
        return (String[]) allDCIForSubGrupo.get(subGrupo);
    }    
    
    public String[] getAllSubGrupoForGrupo(String Grupo) throws Exception {
        if (!init) initGlobalVars();    	
        return (String[]) allSubGrupoForGrupo.get(Grupo);
    }
    
    public void clearAllDCI() {
        allDCI = null;
    }
    
    public String[] getAllDCI() throws Exception {
        if (!init) initGlobalVars();        
        // allDCI is reloaded from record 3 after clearAllDCI has dropped it.
        if (allDCI == null) {
            open("meta");
            allDCI = byteArrayToStringArray( ((RecordStore) recordStore.get("meta")).getRecord(3), null, false );
        }
        return allDCI;
    }        
        
    public int getTotalGrupos() { return totalGrupos; }
    
    public int getTotalSubGrupos() { return totalSubGrupos; }
    
    public int getTotalDCI() { return totalDCI; }
    
    public MetaInfoDB() throws RecordStoreException {
        super(new String[] { "meta" });
    }
    
    public String getRecordStoreNameForRecord(String raw) throws IOException {
        return "meta";
    }
    
    public boolean isFilled() throws RecordStoreException {
        return isFilled("meta");
    }      
    
    
    
    /**
     * setRecord replaces an existing record, so record 6 must already exist. The version is stored
     * as a single writeUTF string, the same form initGlobalVars reads back as field 0.
     */
    public void changeLocalDBVersion (String new_db_version) throws RecordStoreException, IOException {               
        open("meta");
        RecordStore rs = (RecordStore) recordStore.get("meta");
        DirectByteArrayOutputStream baos = new DirectByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(new_db_version);
        int numBytes = baos.size();
        byte[] buffer_dataCurrentLocalDBVersion = baos.getByteArray();
        rs.setRecord(6, buffer_dataCurrentLocalDBVersion, 0, numBytes);        
        dos.close();
        baos.close();        
        BelveToMidlet.current_local_db_version = new_db_version;
    }
    
    public void initGlobalVars() throws Exception {
        open("meta");        
        RecordStore rs = (RecordStore) recordStore.get("meta");
        
        allGrupo = byteArrayToStringArray( rs.getRecord(1), null, false );
        String[] allSubGrupo = byteArrayToStringArray( rs.getRecord(2), null, false );
        allDCI = byteArrayToStringArray( rs.getRecord(3), null, false );
        BelveToMidlet.current_local_db_version = byteArrayToStringArray( rs.getRecord(6), null, false )[0];        
        String[] tmpAllCookies = byteArrayToStringArray( rs.getRecord(7), null, false );
        
        // Records from 8 onward are consumed strictly in sequence, so the list lengths from
        // records 1, 2 and 3 must match the number of per-key records stored.
        int recordNumber = 8;
        totalGrupos = allGrupo.length;
        
        for (int i=0; i < totalGrupos; i++) {
            // Each record is decoded twice: once for field 0, the key, and once for the fields
            // from 1 on, the values.
            String[] nomeGrupoAndSubGrupos = byteArrayToStringArray( rs.getRecord(recordNumber), null, false, 0, 1 );
            String nomeGrupo = nomeGrupoAndSubGrupos[0];
            String[] subGrupos = byteArrayToStringArray( rs.getRecord(recordNumber), null, false, 1 );
            allSubGrupoForGrupo.put(nomeGrupo, subGrupos);
            recordNumber++;
        }
        
        totalSubGrupos = allSubGrupo.length;
        
        for (int i=0; i < totalSubGrupos; i++) {
            String[] nomeSubGrupoAndDCIs = byteArrayToStringArray( rs.getRecord(recordNumber), null, false, 0, 1 );
            String nomeSubGrupo = nomeSubGrupoAndDCIs[0];
            String[] dcis = byteArrayToStringArray( rs.getRecord(recordNumber), null, false, 1 );
            allDCIForSubGrupo.put(nomeSubGrupo, dcis);
            recordNumber++;
        }
        
        totalDCI = allDCI.length;
        
        for (int i=0; i < totalDCI; i++) {
            String[] nomeDCIAndDosagens = byteArrayToStringArray( rs.getRecord(recordNumber), null, false, 0, 1 );
            String nomeDCI = nomeDCIAndDosagens[0];
            // Dosage lists get "TODAS" prepended as their first choice.
            String[] dosagens = byteArrayToStringArray( rs.getRecord(recordNumber), "TODAS", false, 1 );
            allDosagemForDCI.put(nomeDCI, dosagens);
            // Each DCI owns two consecutive records, and only the first is read here.
            recordNumber+=2;
        }
        
        // Only the group list is sorted; the subgroup, DCI and dosage lists keep their stored
        // order.
        HeapSort.heapsort(allGrupo);        
        BelveToMidlet.current_local_cookie = tmpAllCookies[0];
        init = true;              
        System.gc();
    }
    
    private String[] byteArrayToStringArray(byte[] buf, String prependS, boolean heapsort) throws Exception {
        // 100000 acts as an end position beyond any real field count.
        return byteArrayToStringArray(buf, prependS, heapsort, 0, 100000);
    }
    
    private String[] byteArrayToStringArray(byte[] buf, String prependS, boolean heapsort, int initial) throws Exception {
        return byteArrayToStringArray(buf, prependS, heapsort, initial, 100000);
    }
    
    /**
     * Reads one UTF string from buf and splits it on ';', skipping the fields before initial.
     * Because counter also counts skipped fields, length is an exclusive end position, not a
     * count: "A;B;C" gives [A] for (0,1) and [B,C] for (1,100000). An empty string returns an
     * empty array without prependS. Sorting happens before prependS is inserted, so the prepended
     * value stays first.
     */
    private String[] byteArrayToStringArray(byte[] buf, String prependS, boolean heapsort, int initial, int length) throws Exception {
        String[] retStrArray = new String[0];
        Vector v = new Vector();
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        DataInputStream dis = new DataInputStream(bais);
        String s = dis.readUTF();
        dis.close();
        bais.close();
        
        if (s.length() == 0) return retStrArray;
        
        int lastindex = s.indexOf(';');
        int counter = 0;
        while (initial > counter) {
            int length_substr = lastindex +1;
            s = s.substring(length_substr);
            lastindex = s.indexOf(';');
            counter++;
        }
        while (lastindex != -1 && counter < length) {            
            v.addElement( s.substring(0, lastindex ) );
            int length_substr = lastindex +1;
            s = s.substring(length_substr); // vai preparar a substring seguinte: de [lastindex+1, ...[            
            lastindex = s.indexOf(';');
            counter++;
        }
        
        // The text after the last ';' is the final field, also when there is no ';' at all: "A"
        // gives [A].
        if (counter < length)
            v.addElement(s);
        
        retStrArray = new String[v.size()];
        v.copyInto(retStrArray);
        if (heapsort) HeapSort.heapsort(retStrArray);
        if (prependS != null) {
            String[] tmpStrArray = new String[retStrArray.length + 1];
            System.arraycopy(retStrArray, 0, tmpStrArray, 1, retStrArray.length);
            tmpStrArray[0] = prependS;
            retStrArray = tmpStrArray;
        }
        dis.close();
        bais.close();
        return retStrArray;
    }
    
}
