/*
 * Base class for the wizard's single-choice list screens. The constructor sets the title and the
 * neighbour form names and registers the screen as the current menu. onShow, called later, loads
 * the subclass's values, adds the select and back commands, appends one entry per value and tells
 * the parent wizard that this list is its current displayable. Selecting an entry stores a value
 * through setValueChosen and calls goToNextForm. Back, cancel and exit go to the wizard or the
 * midlet. parentWizard must be set before onShow or any command.
 */
package belveTo;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStoreException;

public abstract class D_PesqGeneric extends List implements CommandListener {
	BelveToMidlet midlet = BelveToMidlet.getInstance();
	Display display = Display.getDisplay(midlet);
	
	ImageItem  imageItem1;
	
	String     nextFormName;
	String     prevFormName;
	Wizard           parentWizard=null;
	
	/**
	 * Starts empty so that lookups made before onShow have an array to read. onShow replaces it
	 * with values whose order matches the list entries.
	 */
	String[] valuesForChoice= new String[0];
	
	public void rotateSelectedTextLeft() {
		// getSelectedIndex gives -1 when the list has no entries, and then there is nothing to
		// rotate.
		int sel=getSelectedIndex();
		if (sel<0 ) {
			return;
		}
		String origS=getString(sel);
		// Moves the first character to the end on each call, so "abc" becomes "bca". An empty
		// entry would throw here.
		String newS=origS.substring(1)+origS.charAt(0);
		set(sel, newS, null);
	}
	
	public  String getTitleForChoice() {
		return "Opcao";
	}
	
	public abstract String[] getValuesForChoice() throws Exception;
	public abstract void setValueChosen(String newValue) throws RecordStoreException, IOException;
	public abstract String getFormName();
	
	public void setParentWizard(Wizard w) {
		parentWizard=w; 
	}
	
	public D_PesqGeneric(String title) {
		this(title,null,null);
	}

	public D_PesqGeneric(String title,String myPrev,String myNext) {
	    // The list starts empty and is filled in onShow.
	    super (title, List.IMPLICIT, new String[] {}, new Image[] {});
	    try {
	    	prevFormName=myPrev;
	    	nextFormName=myNext;
	      jbInit();
	    } catch (Throwable ex) {
	      WS.handleException(ex, this);
	    }
	  }
	  
	  protected void buildHeaderCaption() {
	  }
	  
	  protected void onShow() throws Exception  {
  		  // Hands this list to the midlet's canvas before the values are loaded.
  		  midlet.canvas.setParentList(this);
		  valuesForChoice = getValuesForChoice();
		  // The commands are added each time onShow runs. In MIDP, adding a command that is
		  // already present has no effect.
		  addCommands();
		  
		  buildHeaderCaption();
		  
		  // With no values, the list stays empty and keeps the title given to the constructor.
		  if (valuesForChoice==null||valuesForChoice.length==0) {
			  //nao tem nada guardado de momento
		  } else {
			  setTitle("Escolha "+getTitleForChoice()+":");
			  // Entries are appended, not replaced, so the list index equals the array index only
			  // when the list started empty.
			  for (int i=0;i<valuesForChoice.length;i++) {
				  append(valuesForChoice[i], null);
			  }
		  }
		  parentWizard.setCurrentDisplayable(this);
	}
  
	  void addCommands() {
		    addCommand(BelveToMidlet.selectCommand);
		    addCommand(BelveToMidlet.backCommand);
	  }
	  
	  protected void jbInit() {
		  // currentMenu is set at construction, so the form built last, not the one shown last,
		  // decides dispatch in CommandListenerRunnable.
		  BelveToMidlet.currentMenu=getFormName();
		  setCommandListener(this);
	  }
	  	  	  	  
	  protected void executeSelectCommandAction( Command c, Displayable d ) throws Exception {
			BelveToMidlet.debugAlert("escolheu "+getTitleForChoice()+":"+valuesForChoice[getSelectedIndex()]);
			// Index 0 is stored as null, and any other index stores its entry. D_PesqDCI and
			// D_PesqGrupo override this and keep index 0 as a value.
			if (getSelectedIndex()==0) {
				setValueChosen(null);	
			} else {
				setValueChosen(valuesForChoice[getSelectedIndex()]);
			}
			parentWizard.goToNextForm();
	  }
	  
	  public void commandAction(Command c, Displayable d) {
		try {
			BelveToMidlet.debugAlert("recebi evento em "+getFormName()+"...type:"+c.getCommandType());
		    BelveToMidlet.debugAlert("recebi evento em "+getFormName()+"...selindex:"+getSelectedIndex());
		    if (c == BelveToMidlet.backCommand) {
		    	parentWizard.goToPrevForm();
		    } else if (c == BelveToMidlet.cancelCommand) {
		    	parentWizard.clearSearch();
		    	parentWizard.exit();
		    }
		    if (c == BelveToMidlet.selectCommand ) {
		    	executeSelectCommandAction( c,  d );
		    } else if (c == BelveToMidlet.exitCommand) { 
		    	midlet.quitApp();
		    }
		}  catch (Throwable ex) {
			WS.handleException(ex, this);
			}		
	}

}
