package belveTo;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class WS {
  
  public static boolean TEST_MODE = false; 

  public static WS instance = null; 

  private static Display display;
  
  public static String DBCSVContents = ""; 
  public static String LatestVersionInfo = ""; 

  public static WS getInstance() { return instance;  }
  
  public WS() {
    BelveToMidlet midlet = BelveToMidlet.getInstance();
    display = Display.getDisplay(midlet);     
    instance  = this;    
  }

  public  void inicializa() {
     instance = this;
  }

  public static void handleException(Throwable ex,Displayable all) {

    ex.printStackTrace();
    Alert alert = new Alert("Erro de sistema",ex.getMessage(),null,AlertType.ERROR);  
    alert.setTimeout(Alert.FOREVER);
    display.setCurrent(alert,all);

  }

  public static void checkForLatestGenericosDatabase(Displayable prev,Displayable next) {
    display.setCurrent(
       new WSCallScreen("getLatestGenericosDatabase",
                        new String[] {"Local-DB-Version","Check-Only","Local-ID"},
                        new String[] {BelveToMidlet.current_local_db_version,"true",BelveToMidlet.current_local_cookie},
                        true,prev,next,null)
     );
  }

  public static void getLatestGenericosDatabase(Displayable prev,Displayable next) { 
    BelveToMidlet.debugAlert("em getLatestGenericosDatabase, Local-DB-Version=" + BelveToMidlet.current_local_db_version);
    BelveToMidlet.debugAlert("em getLatestGenericosDatabase, Local-ID=" + BelveToMidlet.current_local_cookie);

    display.setCurrent(
       new WSCallScreen("getLatestGenericosDatabase",
                        new String[] {"Local-DB-Version","Local-ID"},
                        new String[] {BelveToMidlet.current_local_db_version,BelveToMidlet.current_local_cookie},
                        true,prev,next,null)
     );
  }

  public static void getLatestVersionInfo(Displayable prev,Displayable next) {
    display.setCurrent(
       new WSCallScreen("getLatestVersionInfo",
                        new String[] {"Local-Software-Version"},
                        new String[] {BelveToMidlet.current_local_software_version},
                        true,prev,next,null)
     );
  }

  static public class WSCallerThread extends Thread {

    private final WS ws; 
    String WSMethodName = null; 
    String[] paramNames = null;
    String[] paramValues = null;
    boolean HasMessage = false;
    Throwable occurredException = null; 
    public Object resultObject = null; 
    private Object callingObject = null;

    public WSCallerThread(WS nws,String p_WSMethodName,String[] p_paramNames, String[] p_paramValues, Object COi) {
       ws = nws;
       WSMethodName = p_WSMethodName;
       paramNames = p_paramNames;
       paramValues = p_paramValues;
       callingObject = COi;
       this.start();
    } 

    public synchronized void send() {
       HasMessage = true;
       BelveToMidlet.debugAlert("Thread. vou notify: ");
       notifyAll();
       BelveToMidlet.debugAlert("Thread. fiz notify: ");
       System.out.flush();
    }

    public synchronized void run() {
     for(;;) {
       if (!HasMessage) try {

         BelveToMidlet.debugAlert("Thread. waiting: ");
         System.out.flush();
         wait();
         BelveToMidlet.debugAlert("Thread. waited: ");
         System.out.flush();
       } catch (InterruptedException ex) {}
       BelveToMidlet.debugAlert("Thread. acordei: hasmessage=" + HasMessage);
       if (!HasMessage) return;
       try {
          resultObject = null;
          occurredException = null;
          {
          BelveToMidlet.debugAlert("Thread. criarreq1:" + WSMethodName);
          HttpTransport ht = null;
          BelveToMidlet.debugAlert("Thread. criarreq2:");
          ht = new HttpTransport();
          ht.setUrl("http://" + BelveToMidlet.DownloadHost + "/" + BelveToMidlet.DBFileName);
          ht.setMethodName(WSMethodName);
          {
              BelveToMidlet.debugAlert("Thread. Vou invocar: " + WSMethodName);
              resultObject = ht.call(WSMethodName);
              BelveToMidlet.debugAlert("Thread. invoquei: " + WSMethodName +",result=" + resultObject );
              ht.reset();
              ht = null;
          }
          }
       } catch (IOException ex) { occurredException = ex; ex.printStackTrace(); }
       finally {

           HasMessage = false;
           synchronized (callingObject) {
             callingObject.notifyAll();
           }
       }
     }
    }

    public synchronized void stop() {
      HasMessage = false;
      notifyAll();
      
    }

  }

 
 public static void GetLatestGenericosDatabase(Displayable prev,Displayable next) { 
     
    display.setCurrent(
       new WSCallScreen("getLatestGenericosDatabase",
                        new String[] {"current_local_db_version","Local-ID"},
                        new String[] {BelveToMidlet.current_local_db_version,BelveToMidlet.current_local_cookie},
                        true,prev,next,null)
     );
  }

 public static void CheckForGenericosDatabase(Displayable prev,Displayable next) { 
  display.setCurrent(
       new WSCallScreen("getLatestGenericosDatabase",
                        new String[] {"current_local_db_version","Check-Only","Local-ID"},
                        new String[] {BelveToMidlet.current_local_db_version,"true",BelveToMidlet.current_local_cookie},
                        true,prev,next,null)
     );
  }

 public synchronized void ExecuteWS(String WSMethodName, String[] paramNames, String[] paramValues) throws Throwable { 
    WSCallerThread whoin = null;
    try {
      whoin = new WSCallerThread(instance,WSMethodName,paramNames,paramValues,instance);
      whoin.send();
      try { instance.wait(); } catch (InterruptedException ex1) {}

      if (whoin.occurredException != null) 
         throw whoin.occurredException;

    } catch (Exception ex) { ex.printStackTrace(); throw ex; }
    finally
    {
    try {
     if (whoin != null) 
       whoin.stop();
     } catch (Throwable ex2) { ex2.printStackTrace(); }
  }
}

}
