/*
 * Read-only screen that shows the stored log lines. The constructor creates the shared LogDB if
 * needed, appends each entry and also prints it to the console. If anything fails, a single error
 * line is shown instead. Back opens a new initial screen, and exit quits the app.
 */
package belveTo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class D_ViewLog extends Form implements CommandListener {
  
  BelveToMidlet midlet = BelveToMidlet.getInstance();
  Display display = Display.getDisplay(midlet);
  //Construtor
  public D_ViewLog() {
    super("logs");
    addCommands();
    try {
        // Created on first use and kept in the static field, so later screens reuse the same
        // LogDB.
        if (BelveToMidlet.logdb==null)
          BelveToMidlet.logdb=new LogDB();
        String[] log=BelveToMidlet.logdb.GetLog();
        for (int n=0;n<log.length;n++){
          System.out.println(log[n]);
          this.append(log[n]);
        }                
    } catch (Exception e1) {
      // Any failure, whether creating the LogDB or reading from it, becomes one text item, so the
      // screen still opens.
      this.append("Erro a obter logs:"+e1);
    }

    setCommandListener(this);
  }
  
  void addCommands() {
    addCommand(BelveToMidlet.backCommand);
  }
  
  protected void jbInit() {
    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable d){
    if (c == BelveToMidlet.backCommand){
      // Builds a fresh D_Inicial rather than going back to an earlier instance.
      Display.getDisplay(midlet).setCurrent(new D_Inicial());
    }else if (c == BelveToMidlet.exitCommand){
      midlet.quitApp();
    }
  }


}
