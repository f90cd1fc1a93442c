/*
 * Form that shows the progress of an HTTP connection: the constructor starts a thread whose run
 * reads the response code, the message and each header from the given connection, appending each
 * as a line. Cancel shows the next screen and closes the connection. When run finishes, the cancel
 * command is replaced by select. Lines are appended only while this form is the current screen.
 */
package belveTo;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

class Logger extends Form implements Runnable, CommandListener {
    
    private Display display = Display.getDisplay(BelveToMidlet.getInstance());
    
    private Displayable prev, next;
    private HttpConnection conn;
    private StringItem text = new StringItem(null, "");
    
    Logger(Displayable prev, Displayable next, HttpConnection conn) {
        super("A efectuar ligacao");
        this.prev = prev;
        this.next = next;
        this.conn = conn;        
        addCommand(BelveToMidlet.cancelCommand);
        append(text);
        setCommandListener(new CommandListenerRunnable());
        BelveToMidlet.currentMenu="Logger";
        new Thread(this).start();
    }
    
    public void commandAction(Command c, Displayable d) {
        // The next screen is shown before closing, and a close failure is reported with prev as
        // the screen to return to.
        display.setCurrent(next);
        try {
            conn.close();
        }
        catch (IOException e) {
            WS.handleException(e, prev);
        }
    }
    
    public void run() {
        update("Connecting to " + conn.getURL());
        
        try {
            int code = conn.getResponseCode();
            update("Response code: " + code);
            
            update("Response message: " + conn.getResponseMessage());
            
            // getHeaderFieldKey returns null past the last header, which ends this open-ended
            // loop.
            for (int i = 0; ; i++) {
                String key = conn.getHeaderFieldKey(i);
                if (key == null)
                    break;
                String value = conn.getHeaderField(i);
                update(key + ": " + value);
            }
            
        }
        catch (IOException e) {
            update("Caught exception: " + e.toString());
        }
        removeCommand(BelveToMidlet.cancelCommand);
        addCommand(BelveToMidlet.selectCommand);
    }
    
    void update(String str) {        
        // Lines that arrive while another screen is shown are dropped, not queued.
        if (display.getCurrent() != this) return;        
        String str0 = text.getText();
        StringBuffer buf = new StringBuffer();
        buf.append(str0);
        if (str0.length() > 0) buf.append('\n');
        buf.append(str);
        text.setText(buf.toString());
    }        
    
}
