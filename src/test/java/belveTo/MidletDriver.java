package belveTo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator without a window and acts as the user on its screens. */
class MidletDriver {

    static final String MANIFEST = "src/main/jad/MANIFEST.MF";
    private static boolean started;

    /** Starts a fresh MIDlet ("memory" or "file" record stores) and waits for the main menu. */
    static D_Inicial start(String rms) {
        if (started) { // what a fresh VM holds before the MIDlet's classes run
            BelveToMidlet.current_local_db_version = "-1";
            BelveToMidlet.db = null;
            WS.LatestVersionInfo = "";
        }
        started = true;
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system",
                "--propertiesjad", MANIFEST, "belveTo.BelveToMidlet"});
        return (D_Inicial) waitFor(D_Inicial.class, null);
    }

    static Display display() {
        return Display.getDisplay(BelveToMidlet.getInstance());
    }

    /** Waits until the screen shown is of the given class (and, when given, has that title). */
    static Displayable waitFor(Class type, String title) {
        long end = System.currentTimeMillis() + 20000;
        Displayable d = null;
        while (System.currentTimeMillis() < end) {
            d = display().getCurrent();
            if (type.isInstance(d) && (title == null || title.equals(d.getTitle()))) return d;
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        fail("expected " + type.getName() + " " + title + ", shown: " + d + " " + (d == null ? "" : d.getTitle()));
        return null;
    }

    /** Waits for an alert with this text, presses its OK and returns the screen after it. */
    static Displayable dismissAlert(String text) throws Exception {
        Alert alert = (Alert) waitFor(Alert.class, null);
        assertTrue("alert: " + alert.getString(), alert.getString().startsWith(text));
        press(alert, Alert.DISMISS_COMMAND);
        long end = System.currentTimeMillis() + 10000;
        while (display().getCurrent() == alert && System.currentTimeMillis() < end) Thread.sleep(50);
        return display().getCurrent();
    }

    /** Highlights the entry and presses the soft key of the command. */
    static void press(List list, int index, Command command) throws Exception {
        if (index >= 0) list.setSelectedIndex(index, true);
        press(list, command);
    }

    /** A soft key: the screen's listener gets the command on the host's event thread. */
    static void press(final Displayable screen, final Command command) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        final CommandListener listener = (CommandListener) m.invoke(screen);
        final boolean[] done = {false};
        display().callSerially(new Runnable() {
            public void run() {
                try {
                    listener.commandAction(command, screen);
                } finally {
                    synchronized (done) { done[0] = true; done.notifyAll(); }
                }
            }
        });
        synchronized (done) {
            if (!done[0]) done.wait(20000);
        }
    }

    static String[] entries(List list) {
        String[] s = new String[list.size()];
        for (int i = 0; i < s.length; i++) s[i] = list.getString(i);
        return s;
    }
}
