/*
 * Runs syncstub's SyncServer with the database versions under stubs/server/db and a chosen
 * software version, and drives the MIDlet's later syncs and version check against it. Most tests
 * put the server on port 81; one uses port 80. The server is stopped after each test so the next
 * start can bind the port again.
 */
package belveTo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

import syncstub.SyncServer;

/** Later syncs and the version check against the sync server's stand-in on port 81. */
public class ServerJobsTest {

    /**
     * The download address the server returns in its New-Software-Version header when its software
     * version is the newer one.
     */
    static final String ADDRESS = "http://sync.example/GuiaG/GuiaGenericos.jad";
    SyncServer server;

    void startServer(int softwareVersion) throws Exception {
        server = new SyncServer(new File("stubs/server/db"), softwareVersion, ADDRESS);
        server.start(81);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Presses Sinc. BD, menu index 1, and expects an alert that starts with message.
     */
    static D_Inicial syncBD(D_Inicial menu, String message) throws Exception {
        MidletDriver.press(menu, 1, BelveToMidlet.selectCommand);
        return (D_Inicial) MidletDriver.dismissAlert(message);
    }

    /**
     * Opens the dose at index dose, takes the TODAS form, reads the result entries, and then
     * presses back to leave the results screen.
     */
    static String[] results(D_Inicial menu, int group, int subGroup, int dci, int dose) throws Exception {
        List forms = SearchJobsTest.step(SearchJobsTest.toDoses(menu, group, subGroup, dci), dose, D_PesqForma.class);
        List results = SearchJobsTest.step(forms, 0, D_PesqResults.class);
        String[] entries = MidletDriver.entries(results);
        MidletDriver.press(results, BelveToMidlet.backCommand);
        return entries;
    }

    @Test
    public void laterSyncAppliesVersion2ThenFindsNoNewerOne() throws Exception {
        // The first sync reads bundled version 1. The server then sends the lines of version 2,
        // which are applied on top.
        startServer(2);
        D_Inicial menu = syncBD(SearchJobsTest.firstSync(MidletDriver.start("memory")), "BD actualizada para a versao 2");

        assertArrayEquals(new String[] {"20 unidades;1.65;37%;Comprimido;Ratiopharm", // updated
                "20 unidades;1.80;37%;Comprimido;Sandoz", "20 unidades;1.95;37%;Comprimido;Generis"},
                results(menu, 2, 0, 0, 1));
        // Group 1, sub-group 0, DCI 0, dose index 2.
        assertArrayEquals(new String[] {"16 unidades;2.60;69%;Capsula;Generis"}, // Mylan's deleted
                results(menu, 1, 0, 0, 2));
        List doses = SearchJobsTest.toDoses(menu, 0, 0, 0);
        assertArrayEquals(new String[] {"TODAS", "5 mg", "10 mg", "20 mg"}, MidletDriver.entries(doses));
        // Dose index 2 is 10 mg.
        List inserted = SearchJobsTest.step(SearchJobsTest.step(doses, 2, D_PesqForma.class), 0, D_PesqResults.class);
        assertArrayEquals(new String[] {"60 unidades;4.25;95%;Comprimido;Ratiopharm"}, MidletDriver.entries(inserted));

        // The server sends an empty body when the client already has its newest version, so the
        // alert reports no new database and the version stays at 2.
        syncBD(menu, "Sem novas versoes de BD");
        assertEquals("2", BelveToMidlet.current_local_db_version);
    }

    @Test
    public void syncWithoutTheServerIsACommunicationError() throws Exception {
        D_Inicial menu = SearchJobsTest.firstSync(MidletDriver.start("memory"));
        // Nothing listens on port 81 in this test, so the sync ends in an alert starting with
        // Communication error:.
        syncBD(menu, "Communication error:");
    }

    @Test
    public void requestsQueuedTogetherKeepTheirOwnType() throws Exception {
        MidletDriver.start("memory");
        final StringBuffer got = new StringBuffer();
        class Listener implements HttpPosterListener {
            final String name;
            Listener(String name) { this.name = name; }
            /**
             * fromhttp separates a network reply from one read from a file. Each call appends one
             * entry ending in | and wakes the waiting test.
             */
            public void receiveHttpResponse(InputStream s, int bytesReceived, boolean fromhttp, Hashtable headers) {
                synchronized (got) { got.append(name).append(fromhttp ? " reply|" : " file|"); got.notifyAll(); }
            }
            public void handleHttpPosterError(String errMsg) {
                synchronized (got) { got.append(name).append(" error|"); got.notifyAll(); }
            }
        }
        HttpPoster poster = new HttpPoster(BelveToMidlet.DBUpdateServiceURL);
        synchronized (poster) { // both are queued before the worker takes the first
            poster.sendFileRequest(new Listener("first"));
            poster.sendHttpRequest(new byte[0], new Hashtable(), new Listener("second")); // no server
        }
        synchronized (got) {
            // Splitting on | counts the entries. The loop waits until there are two, in 500 ms
            // steps, for at most 10 seconds.
            for (long end = System.currentTimeMillis() + 10000; got.toString().split("\\|").length < 2
                    && System.currentTimeMillis() < end;) got.wait(500);
        }
        // The file request is answered as a file and the HTTP request as an error, which shows the
        // two queued requests kept their own types.
        assertEquals("first file|second error|", got.toString());
        poster.abort();
    }

    @Test
    public void executeWSSendsItsParametersAndReturnsTheReply() throws Throwable {
        server = new SyncServer(new File("stubs/server/db"), 2, ADDRESS);
        server.start(80); // HttpTransport's address names no port
        MidletDriver.start("memory");
        // The server sends an empty body when the client's version equals its newest, 2, and
        // ExecuteWS returns that as an empty string.
        assertEquals("", BelveToMidlet.ws.ExecuteWS("getLatestGenericosDatabase", // 2 is the newest: nothing to send
                new String[] {"Local-DB-Version", "Cookie"}, new String[] {"2", "guia-c2"}));
    }

    @Test
    public void versionCheckTellsOfANewerSoftwareOnly() throws Exception {
        startServer(2);
        // Menu index 2 is Proc.nova versao. The server's version 2 is above the local one, so the
        // alert carries the download address.
        MidletDriver.press(MidletDriver.start("memory"), 2, BelveToMidlet.selectCommand);
        MidletDriver.dismissAlert("Existe nova versao em: " + ADDRESS);
        // Stopped here so the next server can bind port 81; the @After method stops the second
        // one.
        server.stop();

        startServer(1); // the MIDlet-Version's first character is 1
        MidletDriver.press(MidletDriver.start("memory"), 2, BelveToMidlet.selectCommand);
        // 1 is not above 1, so the server leaves out the header and the alert reports no new
        // software.
        MidletDriver.dismissAlert("Sem novas versoes de software");
    }
}
