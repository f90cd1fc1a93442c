package belveTo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The jobs of the main menu on the bundled database (version 1), driven as a user would. */
public class SearchJobsTest {

    /**
     * Group names in list order. Index 2, Sistema Nervoso Central, is the group most tests open.
     */
    static final String[] GROUPS = {"Aparelho Cardiovascular", "Medicamentos Anti-infecciosos", "Sistema Nervoso Central"};

    /** Sinc. BD on a fresh MIDlet: the bundled database is read. */
    static D_Inicial firstSync(D_Inicial menu) throws Exception {
        // Index 1 is Sinc. BD. The alert text is matched as a prefix, and dismissing the alert
        // leads back to the menu.
        MidletDriver.press(menu, 1, BelveToMidlet.selectCommand);
        return (D_Inicial) MidletDriver.dismissAlert("BD actualizada para a versao 1");
    }

    /** From the menu, through group, sub-group and DCI (indices), to the dose list. */
    static List toDoses(D_Inicial menu, int group, int subGroup, int dci) throws Exception {
        // Each index picks an entry on its screen. For example, 2, 0, 0 opens Sistema Nervoso
        // Central, then Analgesicos e antipireticos, then Paracetamol.
        MidletDriver.press(menu, 0, BelveToMidlet.selectCommand);
        List list = (List) MidletDriver.waitFor(D_PesqGrupo.class, null);
        MidletDriver.press(list, group, BelveToMidlet.selectCommand);
        list = (List) MidletDriver.waitFor(D_PesqSubGrupo.class, null);
        MidletDriver.press(list, subGroup, BelveToMidlet.selectCommand);
        list = (List) MidletDriver.waitFor(D_PesqDCI.class, null);
        MidletDriver.press(list, dci, BelveToMidlet.selectCommand);
        return (List) MidletDriver.waitFor(D_PesqDosagem.class, null);
    }

    /**
     * Presses select on the entry at index and returns the next list once a screen of class next
     * is shown; the test fails if none appears within 20 seconds.
     */
    static List step(List list, int index, Class next) throws Exception {
        MidletDriver.press(list, index, BelveToMidlet.selectCommand);
        return (List) MidletDriver.waitFor(next, null);
    }

    @Test
    public void searchBeforeAnySyncAsksForTheFirstSync() throws Exception {
        // With no sync done, Pesquisar shows an alert instead of the group list, and dismissing it
        // returns the very same menu object.
        D_Inicial menu = MidletDriver.start("memory");
        MidletDriver.press(menu, 0, BelveToMidlet.selectCommand);
        assertSame(menu, MidletDriver.dismissAlert("Falta sincronizar a base de dados pela primeira vez."));
    }

    @Test
    public void firstSyncThenSearchByDoseAndFormThenDetail() throws Exception {
        D_Inicial menu = firstSync(MidletDriver.start("memory"));
        MidletDriver.press(menu, 0, BelveToMidlet.selectCommand);
        List groups = (List) MidletDriver.waitFor(D_PesqGrupo.class, "Escolha Grupo:");
        assertArrayEquals(GROUPS, MidletDriver.entries(groups));
        List subGroups = step(groups, 2, D_PesqSubGrupo.class);
        assertArrayEquals(new String[] {"Analgesicos e antipireticos", "Antidepressores"}, MidletDriver.entries(subGroups));
        List dcis = step(subGroups, 0, D_PesqDCI.class);
        assertArrayEquals(new String[] {"Paracetamol", "Ibuprofeno"}, MidletDriver.entries(dcis));
        List doses = step(dcis, 0, D_PesqDosagem.class);
        assertArrayEquals(new String[] {"TODAS", "500 mg", "1000 mg", "40 mg/ml"}, MidletDriver.entries(doses));
        // Dose index 1 is 500 mg.
        List forms = step(doses, 1, D_PesqForma.class);
        assertArrayEquals(new String[] {"TODAS", "Comprimido"}, MidletDriver.entries(forms));
        // Form index 0 is TODAS. With a single dose chosen, the entries carry
        // EMB;PVP;Comp;FF;Empresa without the dose, even though the ticker's format line names a
        // Dose column.
        List results = step(forms, 0, D_PesqResults.class);
        // The two 1.80 entries at 37% come before the 1.95 one, and between them Ratiopharm comes
        // before Sandoz.
        assertArrayEquals(new String[] {"20 unidades;1.80;37%;Comprimido;Ratiopharm",
                "20 unidades;1.80;37%;Comprimido;Sandoz", "20 unidades;1.95;37%;Comprimido;Generis"},
                MidletDriver.entries(results));
        assertEquals("Formato: EMB;PVP;Comp;Dose;FF;Empresa; Escolheu: GFT:Sistema Nervoso Central; "
                + "SGFT:Analgesicos e antipireticos; DCI:Paracetamol; Dose:500 mg; FF:TODAS",
                results.getTicker().getString());

        // Index 1 is the Sandoz entry. The loop below joins each labelled StringItem's label and
        // text, skipping items with no label.
        MidletDriver.press(results, 1, BelveToMidlet.selectCommand);
        Form detail = (Form) MidletDriver.waitFor(D_MedicamentoDetail.class, null);
        StringBuffer fields = new StringBuffer();
        for (int i = 0; i < detail.size(); i++) {
            if (detail.get(i) instanceof StringItem && detail.get(i).getLabel() != null) {
                fields.append(detail.get(i).getLabel()).append(((StringItem) detail.get(i)).getText()).append('|');
            }
        }
        assertEquals("GFT:Sistema Nervoso Central|SGFT:Analgesicos e antipireticos|DCI:Paracetamol|Dose:500 mg|"
                + "FF:Comprimido|EMB:20 unidades|Empresa:Sandoz|PVP:1.80|Comp:37%|NREG:5012346|", fields.toString());
        // The test expects back to show the same results object, not a newly built one.
        MidletDriver.press(detail, BelveToMidlet.backCommand);
        assertSame(results, MidletDriver.waitFor(D_PesqResults.class, null));
    }

    @Test
    public void everyDoseAndOneFormAndBackThroughTheSteps() throws Exception {
        D_Inicial menu = firstSync(MidletDriver.start("memory"));
        // Dose index 0 is TODAS, so the form list covers the forms of every Paracetamol dose.
        List forms = step(toDoses(menu, 2, 0, 0), 0, D_PesqForma.class);
        java.util.List formNames = java.util.Arrays.asList(MidletDriver.entries(forms));
        assertEquals("TODAS", formNames.get(0)); // then each form once, in the order of the store
        assertEquals(new java.util.HashSet(java.util.Arrays.asList("TODAS", "Comprimido", "Comprimido efervescente", "Xarope")),
                new java.util.HashSet(formNames));
        // Together with the set comparison, the size check shows that no form is listed twice.
        assertEquals(4, formNames.size());
        // With every dose, each entry adds a dose column. The 69% syrup comes first, then the 37%
        // entries by rising price.
        List all = step(forms, 0, D_PesqResults.class);
        assertArrayEquals(new String[] {"85 ml;2.50;69%;40 mg/ml;Xarope;Ratiopharm",
                "20 unidades;1.80;37%;500 mg;Comprimido;Ratiopharm", "20 unidades;1.80;37%;500 mg;Comprimido;Sandoz",
                "20 unidades;1.95;37%;500 mg;Comprimido;Generis", "18 unidades;2.90;37%;1000 mg;Comprimido;Generis",
                "16 unidades;3.40;37%;1000 mg;Comprimido efervescente;Mylan"}, MidletDriver.entries(all));

        MidletDriver.press(all, BelveToMidlet.backCommand);
        forms = (List) MidletDriver.waitFor(D_PesqForma.class, null);
        // Xarope is looked up by name because the form order comes from the store.
        List xarope = step(forms, formNames.indexOf("Xarope"), D_PesqResults.class);
        // With one form chosen the form column is dropped, but the dose column stays.
        assertArrayEquals(new String[] {"85 ml;2.50;69%;40 mg/ml;Ratiopharm"}, MidletDriver.entries(xarope));

        // Each back press goes up one level. After the group list, one more back reaches the main
        // menu.
        Class[] back = {D_PesqForma.class, D_PesqDosagem.class, D_PesqDCI.class, D_PesqSubGrupo.class, D_PesqGrupo.class};
        List list = xarope;
        for (int i = 0; i < back.length; i++) {
            MidletDriver.press(list, BelveToMidlet.backCommand);
            list = (List) MidletDriver.waitFor(back[i], null);
        }
        MidletDriver.press(list, BelveToMidlet.backCommand);
        MidletDriver.waitFor(D_Inicial.class, null);
    }

    @Test
    public void commandsRunOnTheirOwnThreadOneAfterAnother() throws Exception {
        D_Inicial menu = firstSync(MidletDriver.start("memory"));
        MidletDriver.press(menu, 0, BelveToMidlet.selectCommand);
        List groups = (List) MidletDriver.waitFor(D_PesqGrupo.class, null);
        // The listener is called directly, not through a screen, so currentMenu is set by hand to
        // the name of the list shown.
        CommandListenerRunnable listener = new CommandListenerRunnable();
        BelveToMidlet.currentMenu = "D_PesqGrupo";
        groups.setSelectedIndex(2, true);
        Thread worker;
        synchronized (listener) { // the worker can't clear its field before it is read
            listener.commandAction(BelveToMidlet.selectCommand, groups);
            worker = (Thread) field(listener, "commandThread");
        }
        // join waits up to 10 seconds for the first command's thread, so when the back command is
        // sent no command is running.
        worker.join(10000);
        List subGroups = (List) MidletDriver.waitFor(D_PesqSubGrupo.class, null);
        BelveToMidlet.currentMenu = "D_PesqSubGrupo";
        listener.commandAction(BelveToMidlet.backCommand, subGroups); // not dropped: the first one has ended
        MidletDriver.waitFor(D_PesqGrupo.class, null);
    }

    @Test
    public void cancelWhileCommunicatingReturnsToTheMenu() throws Exception {
        // The version check connects to port 81. This socket accepts the connection but never
        // replies, so the waiting screen stays up.
        ServerSocket silent = new ServerSocket(81); // answers nothing while the screen waits
        try {
            D_Inicial menu = MidletDriver.start("memory");
            MidletDriver.press(menu, 2, BelveToMidlet.selectCommand);
            WSCallScreen waiting = (WSCallScreen) MidletDriver.waitFor(WSCallScreen.class, "Em comunicacao");
            // accept returns once the MIDlet has connected, so the cancel below happens while the
            // request is open.
            Socket connection = silent.accept();
            // cancelCommand is a private field of the waiting screen, so it is read by reflection.
            MidletDriver.press(waiting, (javax.microedition.lcdui.Command) field(waiting, "cancelCommand"));
            MidletDriver.waitFor(D_Inicial.class, null);
            connection.close();
        } finally {
            // Closing the socket frees port 81 for the tests that start the sync server on it.
            silent.close();
        }
    }

    @Test
    public void reopenedMidletSearchesTheSyncedFileStoresAndExitEnds() throws Exception {
        // Removes the emulator's folder under the home directory so the file-backed start finds no
        // stores from an earlier run.
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        D_Inicial menu = firstSync(MidletDriver.start("file"));
        // Exit ends the MIDlet: getInstance then returns null and the emulator is back at its
        // launcher.
        MidletDriver.press(menu, BelveToMidlet.exitCommand);
        assertNull(BelveToMidlet.getInstance());
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher);

        // The second start opens the same file stores, and the search works without another sync.
        menu = MidletDriver.start("file");
        MidletDriver.press(menu, 0, BelveToMidlet.selectCommand);
        assertArrayEquals(GROUPS, MidletDriver.entries((List) MidletDriver.waitFor(D_PesqGrupo.class, null)));
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, so the field
     * must be declared there.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Deletes children before their folder. listFiles returns null for a plain file or a missing
     * path, which ends the recursion.
     */
    static void deleteTree(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) deleteTree(children[i]);
        f.delete();
    }
}
