/*
 * Builds the about form with an image, the application name, the version read from the
 * MIDlet-Version property and a developer line. A back command replaces it with a new main menu.
 */
package belveTo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public class D_About extends Form implements CommandListener {

	BelveToMidlet midlet = BelveToMidlet.getInstance();
	Display display = Display.getDisplay(midlet);
	  
	public    D_About () {    
		super ( "Sobre");
		addCommands();
		// A failure while loading the image or adding items is swallowed, so the form still
		// appears with whatever was appended before the failure.
		try {
			ImageItem imageItem1 = new ImageItem("", null, ImageItem.LAYOUT_DEFAULT, "");
			imageItem1.setAltText("Genericos");
			imageItem1.setImage(Image.createImage("/roxo.png"));
			imageItem1.setLayout(ImageItem.LAYOUT_LEFT | ImageItem.LAYOUT_RIGHT | ImageItem.LAYOUT_NEWLINE_AFTER);
			append(imageItem1);
			
			
			append(new StringItem ("Aplicacao: ","Guia dos Genericos"));
			append("\r\n");
			// getAppProperty reads this value from the application descriptor or manifest.
			append(new StringItem ("Versao: ",BelveToMidlet.getInstance().getAppProperty("MIDlet-Version")));
			append("\r\n");
			append(new StringItem ("Desenvolvido por: ","Exemplo Lda(2007)"));
			append("\r\n");

		} catch (Exception e) {
		}
		
		setCommandListener(this);
	}
	
	void addCommands() {
		addCommand(BelveToMidlet.backCommand);
	}
	
	protected void jbInit()  {
		// This only registers the listener again, which the constructor already does.
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d) { 
		if (c == BelveToMidlet.backCommand) {
			// A new D_Inicial is built each time, which runs its setup again.
			Display.getDisplay(midlet).setCurrent(new D_Inicial());
		} else if (c == BelveToMidlet.exitCommand) {
			midlet.quitApp();
		}
	}
	
}
