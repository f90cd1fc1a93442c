/*
 * Runs each UI command on its own thread, with at most one such thread at a time. commandAction
 * saves the command and displayable and starts a thread only when none is running, so commands
 * that arrive meanwhile are dropped. run wakes any threads waiting on the displayable and passes
 * the command to that screen's own commandAction. It then clears the thread field under the same
 * lock so that the next command is accepted.
 */
package belveTo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class CommandListenerRunnable implements CommandListener,Runnable {
    public Command currentCommand;
	public Displayable currentDisplayable;
		
	public void commandAction(Command com, Displayable displ) {
	    synchronized(this) {
	    	// A command that arrives while the previous one is still running is ignored, not
	    	// queued.
	    	if (commandThread!=null) return;
	    	currentCommand=com;
	    	currentDisplayable=displ;
	    	commandThread=new Thread(this);
	    	commandThread.start();
	    }
	}

	private Thread  commandThread;
	

	public void run() {
			// Dispatch goes by BelveToMidlet.currentMenu, not by the displayable's class.
			// Menus not listed below do nothing.
			String menuType = BelveToMidlet.currentMenu;
			BelveToMidlet.debugAlert("CommandListener"+ "recebeu command:"+currentCommand.getLabel()+" tipo:"+menuType);
			// notifyAll needs the displayable's monitor, which is why this block synchronizes on
			// it.
			synchronized(currentDisplayable) {
				currentDisplayable.notifyAll();
			}
			if (menuType.equals("D_PesqGrupo")) {
				((D_PesqGrupo) currentDisplayable).commandAction(currentCommand, currentDisplayable);
			} else if (menuType.equals("D_PesqSubGrupo")) {
				((D_PesqSubGrupo) currentDisplayable).commandAction(currentCommand, currentDisplayable);
			} else if (menuType.equals("D_PesqDCI")) {
				((D_PesqDCI) currentDisplayable).commandAction(currentCommand, currentDisplayable);
			} else if (menuType.equals("D_PesqGrupo")) {
				((D_PesqGrupo) currentDisplayable).commandAction(currentCommand, currentDisplayable);
			} else if (menuType.equals("D_PesqDosagem")) {
				((D_PesqDosagem) currentDisplayable).commandAction(currentCommand, currentDisplayable);
			} else if (menuType.equals("D_PesqForma")) {
				((D_PesqForma) currentDisplayable).commandAction(currentCommand, currentDisplayable);
			} else if (menuType.equals("D_PesqResults")) {
				((D_PesqResults) currentDisplayable).commandAction(currentCommand, currentDisplayable);
			}
			
			// Clearing the field under this lock pairs with the null check in commandAction.
			synchronized(this) {
				commandThread=null;
			}
	}
	
}
