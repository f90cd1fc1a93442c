/*
 * Canvas that draws nothing and only turns number keys 4 and 6 into a rotation of the selected
 * text on the wizard's current D_PesqGeneric screen, then repaints. Keys are ignored until
 * setParentList has given a non-null list.
 */
package belveTo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** this is needed to capture keystrokes and to rotate the selected text of the
 * current D_PesqGeneric list */

public class MyCanvas extends Canvas {

    D_PesqGeneric parentList;
    BelveToMidlet midlet;

    public MyCanvas(BelveToMidlet midlet) {
        this.midlet = midlet;
    }

    public void setParentList(D_PesqGeneric parentList) {
        this.parentList = parentList;
    }

    protected void paint(Graphics g) {
    }

    protected void keyPressed(int keyCode) {
        if (parentList == null) {
            return;
        }
        
        // The rotated screen is the wizard's current one, not parentList, which only decides
        // whether keys are handled.
        if (midlet.wizard.getCurrentDisplayable() instanceof D_PesqGeneric) {
            
            D_PesqGeneric pgm = (D_PesqGeneric) midlet.wizard.getCurrentDisplayable();
            
            switch (keyCode) {
                
                case KEY_NUM6:
                    pgm.rotateSelectedTextLeft();
                    break;
                
                case KEY_NUM4:
                    pgm.rotateSelectedTextLeft();
                    break;
            }
            
            repaint();
            
        }

    }
    
}
