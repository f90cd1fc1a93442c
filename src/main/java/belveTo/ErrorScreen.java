/*
 * Shows error messages in a single reused modal alert. init must be called first to supply the
 * Display and the default image. Every public overload ends in showError(String, Displayable). The
 * Throwable overload logs the message and prints the stack trace, and the Image overload replaces
 * the stored image before showing.
 */
package belveTo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

class ErrorScreen
    extends Alert {
    /**
     * Static and shared by all calls; set by init and replaced by the Image overload of showError.
     */
    private static Image image;
    private static Display display;

    private ErrorScreen() {
        super("Erro");
        setType(AlertType.ERROR);
        setTimeout(Alert.FOREVER);
        setImage(image);
    }

    static void init(Image i, Display d) {
        image = i;
        display = d;
    }

    private static void showError(Exception t, Image i, Displayable nextScreen) {
        BelveToMidlet.debugAlert(t.getMessage());
        t.printStackTrace();
        ErrorScreen.showError(t.getMessage(), i, nextScreen);
    }
    
    static void showError(String info, Image i, Displayable nextScreen) {
      // The replacement is permanent, so later errors without an image also show this one.
      image=i;
      BelveToMidlet.debugAlert(info);
      ErrorScreen.showError(info,nextScreen);
    }


    static void showError(Throwable t, Displayable nextScreen) {
        BelveToMidlet.debugAlert(t.getMessage());
        t.printStackTrace();
        // getMessage can be null, which then becomes the alert text.
        ErrorScreen.showError(t.getMessage(), nextScreen);
    }

    /**
     * Created lazily, and each call overwrites its text and image, so only the latest error is
     * visible.
     */
    private static ErrorScreen instance = null;

    static void showError(String errorMessage, final Displayable nextScreen) {
        if (instance == null) {
            instance = new ErrorScreen();
        }

        instance.setString(errorMessage);
        instance.setImage(image);
        // nextScreen must be non-null and must not be an Alert, or Display.setCurrent throws.
        // Shown after any screen change still pending, which would otherwise cover the alert.
        display.callSerially(new Runnable() {
            public void run() { display.setCurrent(instance, nextScreen); }
        });
    }
}
