/*
 * Keeps a table of open MIDP record stores, keyed by their names cut to 32 characters, and fills
 * them from text blocks with one record per line. Each line is written with writeUTF and added to
 * the store that the subclass's getRecordStoreNameForRecord picks. That store must already be
 * opened by the constructor, open or openAll before syncing. The isOpen table tracks which names
 * are open: close drops only that mark, while delete also removes the store from recordStore.
 * totalRegsProcessed is static, so it counts lines across every instance.
 */
package belveTo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public abstract class AbstractDB {
	/**
	 * Maps each truncated name to its RecordStore. openAll, closeAll and deleteAll walk its keys.
	 */
	Hashtable recordStore = new Hashtable();
	
	/**
	 * Holds a marker for each name that is currently open, which lets open skip a store that is
	 * already open.
	 */
	private Hashtable isOpen = new Hashtable();
	public static int totalRegsProcessed = 0;
	
	BelveToMidlet midlet = BelveToMidlet.getInstance();
	Display display = Display.getDisplay(midlet);
	
	public String currentRsName=null;

	// record store names are limited to 32 characters
	static String nameToRsName(String name) {
		// For example, a 40-character name keeps its first 32 characters, so two names that share
		// those 32 characters map to the same store.
		if (name.length()>32) {
			name=name.substring(0,32);
		} 
		return name;
	}

	public void openAll() throws RecordStoreException {
		Enumeration enm = recordStore.keys();
		while (enm.hasMoreElements()) {
			String rsName = (String)enm.nextElement();
			open(rsName);
		}
	}

	private boolean isOpen(String rsName) {
		return isOpen.get(nameToRsName(rsName))!=null;
	}

	public void open(String name) throws RecordStoreException {
		String rsName=nameToRsName(name);
		// Returning early keeps one RecordStore per name in the table rather than opening a second
		// handle.
		if (isOpen(rsName)) return;
		// The true flag creates the store when it does not exist yet.
		RecordStore rs= RecordStore.openRecordStore(rsName, true);
		recordStore.put(rsName, rs);
		isOpen.put(rsName, "1");
	}

	public AbstractDB(String[] recordStores) throws RecordStoreException {
		for (int i = 0; i < recordStores.length; i++) {
			String rsName = recordStores[i];
			open(nameToRsName(rsName));
		}
	}

	public void deleteAll() throws RecordStoreException {
		Enumeration enm = recordStore.keys();
		while (enm.hasMoreElements()) {
			String rsName = (String)enm.nextElement();
			delete(rsName);
		}
		// The table is left empty, so a later openAll opens nothing until open is called again.
		recordStore = new Hashtable();
	}

	private void close(String rsName) throws RecordStoreException {
		RecordStore rs = (RecordStore)recordStore.get(nameToRsName(rsName));
		rs.closeRecordStore();
		// Only the open mark is dropped. The closed RecordStore stays in recordStore, so a later
		// open replaces it with a fresh handle.
		isOpen.remove(nameToRsName(rsName));
	} 

	public void delete(String rsName) throws RecordStoreException {
		rsName=nameToRsName(rsName);
		if (isOpen(rsName)) {
			close(rsName);
		}
		// In MIDP, deleteRecordStore fails on a store that is still open, which is why the close
		// step comes first.
		RecordStore.deleteRecordStore(rsName);
		recordStore.remove(rsName);
	} 

	public boolean isFilled(String rsName) throws RecordStoreNotOpenException, RecordStoreException {
		rsName=nameToRsName(rsName);
		// Opening first lets this be called on a store that is closed or was never opened. open
		// returns at once if the store is already open.
		open(rsName);
		RecordStore rs=(RecordStore)recordStore.get(rsName);
		int numRecords = rs.getNumRecords();
		// An empty store gives false, and a store with any record gives true.
		return numRecords!=0;
	} 

	public void closeAll() throws RecordStoreNotOpenException, RecordStoreException {
		Enumeration enm = recordStore.keys();
		while (enm.hasMoreElements()) {
			String rsName = (String)enm.nextElement();
			close(rsName);
		}
	}
	
	public void repopulateFromCSVBlock(StringBuffer rsp,int remoteTableId) throws RecordStoreNotOpenException, RecordStoreException, IOException, Exception {
		StringBuffer  line = null ;
		// The loop runs until consumeLineFromStringBuffer returns null. Zero-length lines are
		// skipped and not counted.
		while ((line = StringUtils.consumeLineFromStringBuffer(rsp)) != null) {
			if (line.length()>0) {
				syncRecord (line.toString());
				totalRegsProcessed++;
			}			
		}                						
	}

	public boolean repopulateFromCSVBlockStoppingAtEmptyLine(StringBuffer rsp,int remoteTableId) throws RecordStoreNotOpenException, RecordStoreException, IOException, Exception {
		boolean processedCompleteBlock=false;
		StringBuffer  line = null ;
		// Unlike repopulateFromCSVBlock, an empty line ends the loop instead of being skipped.
		while ((line = StringUtils.consumeLineFromStringBuffer(rsp)) != null && line.length()>0) {
			syncRecord (line.toString());
			totalRegsProcessed++;
		}   
		// True only when the loop stopped on an empty line. For example, lines "a", "b", "" store
		// two records and return true, while "a", "b" followed by null store two records and
		// return false.
		if (line != null && line.length()==0) {
			processedCompleteBlock=true;
		}
		return processedCompleteBlock;
	}
	
	/**
	 * The returned name is used as a key as it is, with no truncation, so it must match a key
	 * already in recordStore.
	 */
	abstract String getRecordStoreNameForRecord(String line) throws IOException;
	
	void syncRecord(String line) throws RecordStoreNotOpenException, RecordStoreException, IOException, Exception {
		DirectByteArrayOutputStream bo=new DirectByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		try {
			// writeUTF puts a two-byte length before the modified UTF-8 bytes, so a record is read
			// back with readUTF.
			out.writeUTF(line);
		} catch(IOException e) { 
			BelveToMidlet.debugAlert(e.getMessage());
			e.printStackTrace();                		
		}                		
		// addRecord is given len explicitly, so only the first len bytes of b are stored.
		int len=bo.size();
		byte[] b = bo.getByteArray();                		
		// currentRsName keeps the store last written to and stays readable after the call.
		currentRsName= getRecordStoreNameForRecord(line);
		
		RecordStore rs=(RecordStore)recordStore.get(currentRsName);
		int index=rs.addRecord(b, 0, len);
		
		BelveToMidlet.debugAlert("inseri record com id="+index+" na rs "+currentRsName);                		
		out.close();
		bo.close();                		
	}
	
	byte[] getRecordById(String rsName,int recordId) throws RecordStoreNotOpenException, RecordStoreException {
		rsName=nameToRsName(rsName);
		RecordStore rs=(RecordStore)recordStore.get(rsName);
		// recordId is an RMS record ID, such as the one addRecord returns, and the store must be
		// open.
		return rs.getRecord(recordId);
	}

}
