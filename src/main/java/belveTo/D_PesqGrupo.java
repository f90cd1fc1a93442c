/*
 * A wizard step that lists every group from BelveToMidlet.metadb. It stores the one picked in the
 * parent wizard's grupoSelected before moving on.
 */
package belveTo;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStoreException;

public class D_PesqGrupo extends D_PesqGeneric implements CommandListener {

	public  String getTitleForChoice() {
		return "Grupo";
	}


	public  String[] getValuesForChoice() throws Exception {
		// getAllGrupo takes no earlier choice, so this list does not depend on other steps.
		return BelveToMidlet.metadb.getAllGrupo();
	}

	/**
	 * Unlike D_PesqGeneric, this stores index 0 as its value and not as null. An empty list gives
	 * index -1 and an exception here.
	 */
	protected void executeSelectCommandAction(Command c, Displayable d) throws Exception  {
		BelveToMidlet.debugAlert("escolheu "+getTitleForChoice()+":"+valuesForChoice[getSelectedIndex()]);
		setValueChosen(valuesForChoice[getSelectedIndex()]);
		parentWizard.goToNextForm();
	}
	
	public void setValueChosen(String newValue) throws RecordStoreException, IOException {
		parentWizard.grupoSelected=newValue;
	}
	
	public String getFormName() {
		return "D_PesqGrupo";
	}
	
	public D_PesqGrupo() {
		this(null,null);
	}

	public D_PesqGrupo(String myPrev,String myNext) {
		super ( "Escolher Grupo",myPrev,myNext);
	}
}
