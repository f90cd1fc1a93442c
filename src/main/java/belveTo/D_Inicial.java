/*
 * Shows the main menu list and acts on the selected entry. Index 0 starts the search wizard, 1
 * calls WS.getLatestGenericosDatabase, 2 calls WS.getLatestVersionInfo and 3 shows D_About. The
 * constructor adds the select and exit commands, marks D_Inicial as the current menu and calls
 * WS.instance.inicializa. Any error there goes to WS.handleException. The wizard is created only
 * when BelveToMidlet.metadb reports it is filled, and it gets the six form names with "D_Inicial"
 * as its second argument.
 */
package belveTo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

public class D_Inicial extends List implements CommandListener {

	/**
	 * Replaced by a new wizard each time index 0 is chosen.
	 */
	Wizard           wizard=null;
  
  	BelveToMidlet midlet = BelveToMidlet.getInstance();
  	Display display = Display.getDisplay(midlet);
  
  	ImageItem        imageItem1;
  	
	public D_Inicial () {
	    // The four entries are indices 0 to 3.
	    super ("Guia de Genericos", List.IMPLICIT, new String[] {"Pesquisar", "Sinc. BD", "Proc.nova versao","Sobre..."}, null);

	    try {
	      jbInit();
	    } catch (Throwable ex) {
	      WS.handleException(ex, this);
	    }
	  }
	  
	  private void jbInit() throws Throwable  {
	    addCommand(BelveToMidlet.selectCommand);
	    addCommand(BelveToMidlet.exitCommand);

	    // CommandListenerRunnable reads currentMenu to decide how to dispatch a command.
	    BelveToMidlet.currentMenu="D_Inicial";
	    setCommandListener(this);
	    
	    WS.instance.inicializa();
	  }
	  
	  Wizard CreateWizard() throws Exception {
			// The names match the getFormName values of the search screens.
			String [] forms = new String[] {"D_PesqGrupo", "D_PesqSubGrupo", "D_PesqDCI", "D_PesqDosagem", "D_PesqForma","D_PesqResults"};
			
			return new Wizard(forms,"D_Inicial");
		}
 
	
	  public void commandAction(Command c, Displayable d) {
		try {
		    BelveToMidlet.debugAlert("recebi evento em D_Inicial...type:"+c.getCommandType());
		    BelveToMidlet.debugAlert("recebi evento em D_Inicial...selindex:"+getSelectedIndex());
		    
		    if (c == BelveToMidlet.selectCommand) {
		    	// getSelectedIndex gives the highlighted entry, which runs from 0 to 3 for this
		    	// list.
		    	switch (getSelectedIndex()) {
		    	case 0:
		    		try {
		    			// Without a first sync there are no values to choose from, so an error
		    			// screen is shown instead of the wizard.
		    			if (BelveToMidlet.metadb.isFilled()) {
		    				wizard=CreateWizard();
			    			wizard.show();
		    			} else {
		            		ErrorScreen.showError("Falta sincronizar a base de dados pela primeira vez.",this);
		            	}
		    		} catch (Exception ex) {
		    			ErrorScreen.showError("Erro a iniciar wizard:"+ex.toString(),this);
		    			ex.printStackTrace();
		    		}
		    		break;
		    	case 1:
		    		BelveToMidlet.debugAlert("recebi evento em D_Inicial...vou para getLatestGenericosDatabase");
		    		WS.getLatestGenericosDatabase(this,this);
		    		break;
		    	case 2:
		    		BelveToMidlet.debugAlert("recebi evento em D_Inicial...vou para getLatestVersionInfo");
		    		WS.getLatestVersionInfo(this,this);
		    		break;
		    	case 3:
		    		BelveToMidlet.debugAlert("recebi evento em D_Inicial...vou para about");
		    		display.setCurrent(new D_About());
		    		break;
		    	case 4:
		    		BelveToMidlet.debugAlert("recebi evento em D_Inicial...vou para apagar bd");
		    		BelveToMidlet.db.openAll();
		    		BelveToMidlet.db.deleteAll();
		    		if (BelveToMidlet.metadb==null) BelveToMidlet.metadb=new MetaInfoDB();
		    		BelveToMidlet.metadb.openAll();
	        		BelveToMidlet.metadb.deleteAll();
	        		BelveToMidlet.current_local_db_version="-1";
		    		break;
		    	case 5:
		    		BelveToMidlet.debugAlert("recebi evento em D_Inicial...vou para ver logs");
		    		Display.getDisplay(midlet).setCurrent(new D_ViewLog());
		    		break;
		    	case 6:
		    		if(BelveToMidlet.logdb==null) BelveToMidlet.logdb=new LogDB();
		    		BelveToMidlet.logdb.openAll();
		    		BelveToMidlet.logdb.deleteAll();
		    	default:
		    		System.out.println("recebi evento em D_Inicial...errado index:"+getSelectedIndex());
		    		break;
		    	}
		    } else if (c == BelveToMidlet.exitCommand) { 
		    	midlet.quitApp();
		    }
		}  catch (Throwable ex) {
			WS.handleException(ex, this);
			}		
	}
}
