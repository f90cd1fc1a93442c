/*
 * A wizard step that lists Forma values for the chosen DCI and dosage. It keeps D_PesqGeneric's
 * select rule, so index 0 stores null in formaFarmaceuticaSelected and any other index stores that
 * entry.
 */
package belveTo;

import java.io.IOException;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.rms.RecordStoreException;

public class D_PesqForma extends D_PesqGeneric implements CommandListener {

	public  String getTitleForChoice() {
		return "Forma Farm.";
	}


	public  String[] getValuesForChoice() throws Exception {
		// Both arguments come from earlier steps. dosagemSelected is null when the first dosage
		// entry was picked.
		return BelveToMidlet.metadb.getAllFormaForDCIDosagem(parentWizard.dciGenericoSelected,parentWizard.dosagemSelected);
	}

	public void setValueChosen(String newValue) throws RecordStoreException, IOException {
		parentWizard.formaFarmaceuticaSelected=newValue;
	}
	
	public String getFormName() {
		return "D_PesqForma";
	}

	public D_PesqForma() {
		this(null,null);
	}

	public D_PesqForma(String myPrev,String myNext) {
		super ( "Escolher Forma Farm.",myPrev,myNext);
	}

}
