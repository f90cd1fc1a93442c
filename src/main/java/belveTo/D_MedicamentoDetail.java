/*
 * Shows one medicine's details as a form built from the StringItems that InfoMedicamento.ToStrings
 * returns, one per line. A back command returns to whichever displayable the parent wizard holds
 * as current.
 */
package belveTo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class D_MedicamentoDetail extends Form implements CommandListener  {
	
	Wizard           parentWizard;

	public  String getTitleForChoice() {
		return "Detalhe Medicamento";
	}
	
	public  String getFormName() {
		return "D_MedicamentoDetail";
	}

	protected void buildHeaderCaption() {
		// ToStrings is called statically, so the form shows what it returns at construction time
		// and nothing passed in.
		StringItem[] stringItems = InfoMedicamento.ToStrings();
		for (int i=0;i<stringItems.length;i++) {
			append(stringItems[i]);
			append("\r\n");
		}
	}
	
	protected void addCommands() {
		addCommand(BelveToMidlet.backCommand);
	}
	
	public void commandAction(Command c, Displayable d) { 
		try {
			if (c == BelveToMidlet.backCommand) {
				Display.getDisplay(BelveToMidlet.getInstance()).setCurrent(parentWizard.getCurrentDisplayable());
			} 	
		} catch (Throwable ex) {
			WS.handleException(ex, this);
		}
	}

	public D_MedicamentoDetail(Wizard myParent) {
		super ("Detalhe Medicamento");
		// commandAction reads parentWizard on back, so the wizard given here must not be null.
		parentWizard=myParent;
		addCommands();
		buildHeaderCaption();
		
		setCommandListener(this);
	}

}
