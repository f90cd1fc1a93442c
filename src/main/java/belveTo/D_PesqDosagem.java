/*
 * A wizard step that lists dosages for the chosen DCI. It keeps D_PesqGeneric's select rule, so
 * index 0 stores null in dosagemSelected and any other index stores that entry.
 */
package belveTo;

import java.io.IOException;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.rms.RecordStoreException;

public class D_PesqDosagem extends D_PesqGeneric implements CommandListener {
	
	public  String getTitleForChoice() {
		return "Dosagem";
	}


	public  String[] getValuesForChoice() throws Exception {
		// This reads dciGenericoSelected, so the DCI step must have run first.
		return BelveToMidlet.metadb.getAllDosagemForDCI(parentWizard.dciGenericoSelected);
	}
	
	public void setValueChosen(String newValue) throws RecordStoreException, IOException {
		parentWizard.dosagemSelected=newValue;
	}
	
	public String getFormName() {
		return "D_PesqDosagem";
	}

	public D_PesqDosagem() {
		this(null,null);
	}

	public D_PesqDosagem(String myPrev,String myNext) {
		super ( "Escolher Dosagem",myPrev,myNext);
	}
}
