/*
 * Checks the rules under the jobs by calling the MIDlet's data classes directly instead of going
 * through its screens. The tests cover the meta block, which fills the group, sub-group, DCI, dose
 * and form lists and sets the version and cookie. They also cover the record lines that insert,
 * update and delete medicines, the order of search results, and a line split across two blocks. A
 * MIDlet is started before each test so that BelveToMidlet's static metadb and db fields are there
 * to be used.
 */
package belveTo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, run inside a started MIDlet (record stores need one). */
public class RulesTest {

    /**
     * The tests read the first field of the 7;2007 line back as the version and ck as the cookie.
     * Lines such as G1;S1 link a group to a sub-group, S1;D1 a sub-group to a DCI, and D1;5 mg;10
     * mg a DCI to its doses.
     */
    static final String META = "G2;G1\nS1;S2\nD1;D2\nx\ny\n7;2007\nck\nG1;S1\nG2;S2\nS1;D1\nS2;D2\nD1;5 mg;10 mg\nD1;f\nD2;1 g\nD2;f\n";

    /**
     * For example, line('I', "D1", 2, "10 mg", "Capsula", "B", "2.00", "69%") gives
     * ID1,2;G1;S1;D1;10 mg;Capsula;20 un;B;2.00;69%;502; where the registration field is "50"
     * followed by the id.
     */
    static String line(char op, String dci, int id, String dose, String forma, String titular, String pvp, String comp) {
        return op + dci + "," + id + ";G1;S1;" + dci + ";" + dose + ";" + forma + ";20 un;" + titular + ";" + pvp + ";" + comp + ";50" + id + ";";
    }

    /**
     * Record stores are kept in memory here, and the MIDlet is restarted before every test.
     */
    @Before
    public void startMidlet() {
        MidletDriver.start("memory");
    }

    @Test
    public void metaBlockGivesTheListsVersionAndCookie() throws Exception {
        MetaInfoDB meta = BelveToMidlet.metadb;
        StringBuffer block = new StringBuffer(META.substring(0, 16)); // the block cut inside a line
        // The first 16 characters are two whole lines and "D1;D". No blank line is reached, so the
        // parse returns false and keeps the broken line in the buffer for the next block.
        assertFalse(meta.repopulateFromCSVBlockStoppingAtEmptyLine(block, 0));
        assertEquals("D1;D", block.toString());
        // The rest of META ends with a line end, so the extra \n makes the blank line. The parse
        // then returns true and leaves what follows it, here "I", for the record parser.
        block.append(META.substring(16)).append("\nI");
        assertTrue(meta.repopulateFromCSVBlockStoppingAtEmptyLine(block, 0));
        assertEquals("I", block.toString());

        // initGlobalVars runs after the parse and before the lists are read. G1 comes first in the
        // result even though the first line lists G2 first, and each dose list starts with TODAS.
        meta.initGlobalVars();
        assertArrayEquals(new String[] {"G1", "G2"}, meta.getAllGrupo());
        assertArrayEquals(new String[] {"S2"}, meta.getAllSubGrupoForGrupo("G2"));
        assertArrayEquals(new String[] {"D1"}, meta.getAllDCIForSubGrupo("S1"));
        assertArrayEquals(new String[] {"TODAS", "5 mg", "10 mg"}, meta.getAllDosagemForDCI("D1"));
        assertArrayEquals(new String[] {"TODAS", "1 g"}, meta.getAllDosagemForDCI("D2"));
        assertEquals("7", BelveToMidlet.current_local_db_version);
        assertEquals("ck", BelveToMidlet.current_local_cookie);
    }

    @Test
    public void recordLinesInsertUpdateDeleteAndFormsPerDose() throws Exception {
        // The trailing \n supplies the blank line that ends the meta block, so the DCI names exist
        // before they are handed to the new medicine store.
        BelveToMidlet.metadb.repopulateFromCSVBlockStoppingAtEmptyLine(new StringBuffer(META + "\n"), 0);
        BelveToMidlet.metadb.initGlobalVars();
        InfoMedicamentoDB db = new InfoMedicamentoDB(BelveToMidlet.metadb.getAllDCI());
        BelveToMidlet.db = db;
        // Blank lines and \r\n endings are passed over. Id 2 is inserted and then updated to 2.40,
        // id 3 is inserted and then deleted by DD1,3, and id 4 has no line end.
        db.repopulateFromCSVBlock(new StringBuffer(line('I', "D1", 1, "5 mg", "Xarope", "A", "1.00", "37%") + "\n\n"
                + line('I', "D1", 2, "10 mg", "Capsula", "B", "2.00", "69%") + "\r\n"
                + line('I', "D1", 3, "5 mg", "Capsula", "C", "3.00", "69%") + "\n"
                + line('U', "D1", 2, "10 mg", "Capsula", "B", "2.40", "69%").replaceAll(";$", "") + "\n" // last field up to the line end
                + "DD1,3;\n" + line('I', "D1", 4, "5 mg", "Comprimido", "D", "4.00", "15%")), 0);

        // Loads record 2 into InfoMedicamento's static fields; its registration 502 comes from the
        // "50" plus id field.
        db.updateInfoMedicamentoById("D1", 2);
        assertEquals("2.40", InfoMedicamento.preco);
        assertEquals("502", InfoMedicamento.numRegisto);
        assertEquals("69%", InfoMedicamento.taxaComp);
        assertEquals(2, db.enumerate("D1").numRecords()); // 3 deleted; 4 has no line end yet
        // With record 3 deleted, only record 1's Xarope is left under 5 mg. A null dose lists
        // forms across all doses.
        assertArrayEquals(new String[] {"TODAS", "Xarope"}, BelveToMidlet.metadb.getAllFormaForDCIDosagem("D1", "5 mg"));
        assertEquals(3, BelveToMidlet.metadb.getAllFormaForDCIDosagem("D1", null).length);

        // Id 9 does not follow the stored ids, so syncRecord throws. The test then expects the
        // meta store to be emptied and the version to be back at -1.
        try {
            db.syncRecord(line('I', "D1", 9, "5 mg", "Xarope", "E", "1.00", "37%"));
            fail("an insert off the next id was stored");
        } catch (Exception e) {
            assertEquals("BD Corrompida. Pf sincronizar novamente ou reinstalar.", e.getMessage());
        }
        assertFalse(BelveToMidlet.metadb.isFilled()); // the local databases are gone
        assertEquals("-1", BelveToMidlet.current_local_db_version);
    }

    @Test
    public void resultsOrderByRateThenPriceThenHolder() {
        // The expected order is Comp rate from high to low, then PVP from low to high, then
        // holder. So 69% Beta comes first, then the two 37% entries at 9.90 as Beta and then Zeta,
        // then 37% at 10.50, and 15% last despite its lowest price.
        String[] verbose = {"EMB:1; PVP:9.90; Comp:37%; Empresa:Zeta", "EMB:1; PVP:10.50; Comp:37%; Empresa:alfa",
                "EMB:1; PVP:12.00; Comp:69%; Empresa:Beta", "EMB:1; PVP:9.90; Comp:37%; Empresa:Beta",
                "EMB:1; PVP:0.50; Comp:15%; Empresa:Gama"};
        MedicamentoAuxInfo[] found = new MedicamentoAuxInfo[verbose.length];
        for (int i = 0; i < found.length; i++) {
            found[i] = new MedicamentoAuxInfo();
            found[i].verboseRecord = verbose[i];
        }
        HeapSort.heapsort(new MedicamentoAuxInfo[0], new MedAuxComparer()); // nothing to sort
        HeapSort.heapsort(found, new MedAuxComparer());
        String[] sorted = new String[found.length];
        for (int i = 0; i < found.length; i++) sorted[i] = found[i].verboseRecord;
        assertArrayEquals(new String[] {verbose[2], verbose[3], verbose[0], verbose[1], verbose[4]}, sorted);
    }

    @Test
    public void aLineSplitAcrossTwoBlocksIsStoredWhole() throws Exception {
        // The first call removes "ab" with its \r\n and returns it. "cd" has no line end, so the
        // second call gives null and leaves "cd" in the buffer.
        StringBuffer buffer = new StringBuffer("ab\r\ncd");
        assertEquals("ab", StringUtils.consumeLineFromStringBuffer(buffer).toString());
        assertNull(StringUtils.consumeLineFromStringBuffer(buffer));
        assertEquals("cd", buffer.toString());

        BelveToMidlet.db = new InfoMedicamentoDB(new String[] {"D1"});
        String whole = line('I', "D1", 1, "5 mg", "Xarope", "A", "1.00", "37%");
        // Cutting at 30 characters stops inside the line, so nothing is stored until the rest and
        // a \n are appended and the same buffer is parsed again.
        StringBuffer blocks = new StringBuffer(whole.substring(0, 30));
        BelveToMidlet.db.repopulateFromCSVBlock(blocks, 0);
        assertEquals(0, BelveToMidlet.db.enumerate("D1").numRecords());
        blocks.append(whole.substring(30)).append('\n');
        BelveToMidlet.db.repopulateFromCSVBlock(blocks, 0);
        BelveToMidlet.db.updateInfoMedicamentoById("D1", 1);
        assertEquals("Xarope;A;1.00", InfoMedicamento.forma + ";" + InfoMedicamento.titular + ";" + InfoMedicamento.preco);
    }
}
