/*
 * Starts the MIDlet and checks the main menu's title and its four entries, then opens Sobre...,
 * reads the version shown there, and goes back to the menu.
 */
package belveTo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsMainMenuAndAboutShowsVersion() throws Exception {
        D_Inicial menu = MidletDriver.start("memory");
        assertEquals("Guia de Genericos", menu.getTitle());
        assertArrayEquals(new String[] {"Pesquisar", "Sinc. BD", "Proc.nova versao", "Sobre..."},
                MidletDriver.entries(menu));

        // Index 3 is Sobre.... The loop keeps the text of the item labelled Versao:.
        MidletDriver.press(menu, 3, BelveToMidlet.selectCommand);
        Form about = (Form) MidletDriver.waitFor(D_About.class, "Sobre");
        String version = null;
        for (int i = 0; i < about.size(); i++) {
            if ("Versao: ".equals(about.get(i).getLabel())) version = ((StringItem) about.get(i)).getText();
        }
        assertEquals("1.0.0", version); // MIDlet-Version of the manifest

        MidletDriver.press(about, BelveToMidlet.backCommand);
        MidletDriver.waitFor(D_Inicial.class, null);
    }
}
