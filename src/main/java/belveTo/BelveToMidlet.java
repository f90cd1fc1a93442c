/*
 * Acts as the MIDlet entry point and as the holder of state shared through static fields. The
 * constructor builds the canvas and message screens, reads the download host and update URL, and
 * creates the log, web-service and metadata stores. It opens the medicine database only when the
 * metadata store reports it is filled. Other code reaches this state through the statics and
 * getInstance, and gets a lazily created HttpPoster for update requests. startApp shows the
 * initial screen, and quitApp aborts any poster before tearing down through destroyApp.
 */
package belveTo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class BelveToMidlet extends MIDlet  {

    /**
     * Created lazily by getHttpPoster and replaced once aborted, because the thread of an aborted
     * poster has ended and cannot be restarted.
     */
    private HttpPoster httpPoster=null;
         
    public MyCanvas canvas;
    private Command currentCommand;
    private Displayable currentDisplayable;
    private Thread commandThread;
    
    public static String currentMenu = "";
    
    /**
     * Set by the constructor and cleared by quitApp, so getInstance returns null after quitting.
     */
    private static BelveToMidlet instance;
    Wizard wizard;

    /** Commands */
    public static Command exitCommand = new Command("Sair", Command.EXIT, 2);
    public static Command selectCommand = new Command("OK", Command.OK, 2);
    public static Command backCommand = new Command("Voltar", Command.BACK, 2);
    public static Command detailsCommand = new Command("Detalhe", Command.OK, 1);
    public static Command startCommand = new Command("Comecar", Command.OK, 1);
    public static Command cancelCommand = new Command("Cancelar", Command.CANCEL, 2);

    public static InfoMedicamentoDB db = null;
    public static MetaInfoDB metadb = null;
    public static LogDB logdb = null;
    public static String DownloadHost = null;
    public static String DBFileName = null;
    public static String DBUpdateServiceURL = null;
    /**
     * Reset to "-1" by deleteDBs, together with the version kept in the metadata store.
     */
    public static String current_local_db_version = "-1";
    /**
     * Overwritten in ReadConfig with the first character of MIDlet-Version.
     */
    public static String current_local_software_version = "1";
    /**
     * Filled from the New-Database-Version response header by HttpPoster.doSend and by
     * HttpTransport.call.
     */
    public static String new_database_version_received = null;
    /**
     * Filled by HttpPoster.doSend from the Uncompressed-Length header, or set to 0 when that
     * header has no value.
     */
    public static int uncompressed_length_received = 0;
    public static String current_local_cookie = "";
    public static String new_cookie_received = "";
    public static WS ws= null;
    public static int MAX_RESULT_PESQ = 100;

    public BelveToMidlet() throws Exception {
        canvas = new MyCanvas(this);
        // makeImage returns null when the image cannot be loaded, so these screens may receive
        // null.
        ErrorScreen.init(makeImage("/roxo.png"),Display.getDisplay(this));
        InfoScreen.init(makeImage("/roxo.png"),Display.getDisplay(this));
        synchronized (this) {
            instance = this;
        }
        logdb = new LogDB();
        // Fills DownloadHost and DBUpdateServiceURL, which every HttpPoster later reads, so it
        // must run before any poster is created.
        ReadConfig();
        ws = new WS();
        metadb = new MetaInfoDB();
        try {
            // db stays null unless the metadata store is filled. Any failure while loading it
            // deletes the "meta" record and leaves db unassigned.
            if(metadb.isFilled() ){

                metadb.initGlobalVars();
                db = new InfoMedicamentoDB(metadb.getAllDCI());
            }
        } catch(Exception x) {
            try {
                metadb.delete("meta");
            } catch(Exception y) {}
        }
    }
    //Construct the HTTPPoster
    public HttpPoster getHttpPoster() {
        if(httpPoster==null || httpPoster.isAborting())
            httpPoster = new HttpPoster(BelveToMidlet.DBUpdateServiceURL);
        return httpPoster;
    }

    void abortHttpPoster() {
        if ( httpPoster!=null && !httpPoster.isAborting() )
            httpPoster.abort(); 
    }
    /** Returns an instance of this MidletSuite */
    public static BelveToMidlet getInstance() {
        return instance;
    }

    /** MIDlet methods */

    public void startApp() {
        D_Inicial inicial = new D_Inicial();
        Display d = Display.getDisplay(this);
        d.setCurrent(inicial);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        try {
            // db may be null when no data was loaded. Close failures are swallowed so that
            // notifyDestroyed is still reached.
            if (db!=null) db.closeAll();
            metadb.closeAll();
        } catch (Exception e){}
        notifyDestroyed ();
    }

    public void quitApp() {
        synchronized (instance) {
            if ( httpPoster!=null )
                httpPoster.abort();             
            destroyApp(false); // destroyApp notifies the host once
            instance = null;
        }
    }

    /** Returns an Image object from the given filename */
    static Image makeImage(String filename) {
        Image image = null;
        try {
            // Any Throwable, including a missing resource, yields null.
            image = Image.createImage(filename);
        } catch (Throwable t) {
        }
        return image;
    }

    public static void debugAlert(Throwable ex) {
        System.out.println(ex.getMessage());
        ex.printStackTrace();
    }

    public static void debugAlert(String msg) {
        try {
            System.out.println(msg);
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
    }

    /**
     * Each step has its own try, so a failure in one of them (for example db being null) does not
     * stop the others.
     */
    public static void deleteDBs(){
        // Elimina as bases de dados
        // Se existirem
        try {
            db.openAll();
            db.deleteAll();
        } catch(Exception e){};
        
        try {
            // The stored version and the static are reset before the meta record is deleted.
            metadb.changeLocalDBVersion("-1");
            current_local_db_version = "-1";
            metadb.delete("meta");
        } catch(Exception e){};

        try {
            logdb.deleteAll();
        } catch(Exception e){};
    }
    private void ReadConfig(){
        // Le a configuracao do ambiente; o servidor e o ficheiro sao depois fixados
        String ambiente = getAppProperty("ambiente");        
        DownloadHost = getAppProperty(ambiente + "-" + "DownloadHost");
        DownloadHost = "sync.example";

        // Keeps only the first character, e.g. a MIDlet-Version of "1.2.0" gives "1".
        current_local_software_version = getAppProperty("MIDlet-Version").substring(0, 1);
        DBFileName =  getAppProperty(ambiente + "-" + "DBFileName");
        DBFileName = "GuiaG/sync.aspx";

        DBUpdateServiceURL = "http://" + DownloadHost + "/" + DBFileName;

        BelveToMidlet.debugAlert("DBUpdateServiceURL :" + DBUpdateServiceURL);
    }
}
