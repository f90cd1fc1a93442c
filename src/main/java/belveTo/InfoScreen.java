package belveTo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/** special alert screen used to give information messages to the user */

class InfoScreen extends Alert {
    
    private static Image image;
    private static Display display;
    
    /**
     * A single InfoScreen is built lazily and reused for every message.
     */
    private static InfoScreen instance;
    
    private InfoScreen() {
        super("Info");
        setType(AlertType.INFO);        
        // FOREVER keeps the alert up until the user dismisses it, and next is shown afterwards.
        setTimeout(Alert.FOREVER);
        // The image is applied here and again by each showInfo, since the instance is reused.
        setImage(image);
    }
    
    /**
     * Must be called before any showInfo, because showInfo uses display.
     */
    static void init(Image _image, Display _display) {
        image = _image;
        display = _display;
    }
    
    private static void showInfo(Exception ex, Image image, Displayable next) {
        BelveToMidlet.debugAlert(ex.getMessage());
        ex.printStackTrace();
        showInfo(ex.getMessage(), image, next);
    }
    
    static void showInfo(String message, Image image, Displayable next) {        
        InfoScreen.image = image;
        BelveToMidlet.debugAlert(message);
        showInfo(message, next);        
    }

    static void showInfo(Throwable ex, Displayable next) {
        BelveToMidlet.debugAlert(ex.getMessage());
        ex.printStackTrace();
        showInfo(ex.getMessage(), next);
    }
    
    static void showInfo(String message, final Displayable next) {
        if (instance == null)
            instance = new InfoScreen();
        instance.setString(message);
        instance.setImage(image);
        // Shown after any screen change still pending, which would otherwise cover the alert.
        display.callSerially(new Runnable() {
            public void run() { display.setCurrent(instance, next); }
        });
    }
    
}
