/*
 * A wizard step that lists the DCI values for the subgroup picked earlier. It stores the chosen
 * value in the parent wizard's dciGenericoSelected and then moves to the next form.
 */
package belveTo;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStoreException;

public class D_PesqDCI extends D_PesqGeneric implements CommandListener {

	public  String getTitleForChoice() {
		return "DCI";
	}


	public  String[] getValuesForChoice() throws Exception {
		// parentWizard must be set through setParentWizard before onShow, because this query reads
		// its subGrupoSelected.
		return BelveToMidlet.metadb.getAllDCIForSubGrupo(parentWizard.subGrupoSelected);
	}

	/**
	 * Overrides the generic rule, so index 0 is stored as a real value rather than as null. An
	 * empty list gives index -1 and an exception here.
	 */
	protected void executeSelectCommandAction(Command c, Displayable d) throws Exception   {
		BelveToMidlet.debugAlert("escolheu "+getTitleForChoice()+":"+valuesForChoice[getSelectedIndex()]);
		setValueChosen(valuesForChoice[getSelectedIndex()]);
		parentWizard.goToNextForm();
	}
	
	public void setValueChosen(String newValue) throws RecordStoreException, IOException {
		parentWizard.dciGenericoSelected=newValue;
	}
	
	public String getFormName() {
		return "D_PesqDCI";
	}
	
	public D_PesqDCI() {
		// The no-argument form leaves both neighbour names null.
		this(null,null);
	}

	public D_PesqDCI(String myPrev,String myNext) {
		super ( "Escolher DCI",myPrev,myNext);
	}
}
