/*
 * Runs web-service calls and opens the screens that perform them. The static helpers each push a
 * WSCallScreen built from BelveToMidlet's current versions and cookie, and they rely on a WS
 * having been constructed first, since that sets the shared display. ExecuteWS instead makes a
 * blocking call: it hands the request to a WSCallerThread, which posts it through HttpTransport
 * and then wakes the caller by notifying the calling object.
 */
package belveTo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
Singleton usado para forcar chamadas ao WebService serem num thread...
 */
public class WS
{
    public static boolean TEST_MODE = false;
	public static WS instance=null;
	/**
	 * Stays null until the first constructor call, so every static helper here throws
	 * NullPointerException if used before that.
	 */
	private static Display display;
	
	public static WS getInstance() { return instance; }
	
	public static String DBCSVContents="";
	/**
	 * Set by WSCallScreen from the new-software-version response header; keeps its earlier value
	 * when a later response lacks that header.
	 */
	public static String LatestVersionInfo="";

	/**
	 * Creates a new instance of WS
	 */
	public WS()
	{
		display=Display.getDisplay(BelveToMidlet.getInstance());
		instance=this;
	}

	public void inicializa() {
		instance=this;
	}

	/**
	 * Shows the throwable's message in an error alert that stays until dismissed, then moves to
	 * nextScreen.
	 */
	public static void handleException(Throwable t, Displayable nextScreen)
	{
		t.printStackTrace();
		Alert alert = new Alert("Erro de sistema", t.getMessage(), null,
				AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		
		display.setCurrent(alert,nextScreen);
	}
	
	/**
	 * Sends Check-Only=true with the local version and cookie; the new screen starts its own
	 * request once displayed, so this returns at once.
	 */
	public static void checkForLatestGenericosDatabase(Displayable prevscreen, Displayable nextScreen) {
		
		display.setCurrent(new WSCallScreen("getLatestGenericosDatabase",new String[]{"Local-DB-Version","Check-Only","Cookie"}, 
				new String[]{BelveToMidlet.current_local_db_version,"true", BelveToMidlet.current_local_cookie},
				true,prevscreen,nextScreen,null));
		
	}
	
	public static void getLatestGenericosDatabase(Displayable prevscreen, Displayable nextScreen) {
		BelveToMidlet.debugAlert("em getLatestGenericosDatabase, Local-DB-Version="+BelveToMidlet.current_local_db_version);				
		BelveToMidlet.debugAlert("em getLatestGenericosDatabase, Cookie="+BelveToMidlet.current_local_cookie);				
		
		display.setCurrent(new WSCallScreen("getLatestGenericosDatabase",new String[]{"Local-DB-Version","Cookie"}, 
				new String[]{BelveToMidlet.current_local_db_version, BelveToMidlet.current_local_cookie},
				true,prevscreen,nextScreen,null));
		
	}
	public static void getLatestVersionInfo(Displayable prevscreen, Displayable nextScreen) {
		
		display.setCurrent(new WSCallScreen("getLatestVersionInfo",new String[]{"Local-Software-Version"}, 
				new String[]{BelveToMidlet.current_local_software_version}
				,true,prevscreen,nextScreen,null));
		
	}
	
	/**
	 * Builds the same request as getLatestGenericosDatabase, without the debug output.
	 */
	public static void GetLatestGenericosDatabase(Displayable prevscreen, Displayable nextScreen) {
		
		display.setCurrent(new WSCallScreen("getLatestGenericosDatabase",new String[]{"Local-DB-Version","Cookie"}, 
				new String[]{BelveToMidlet.current_local_db_version, BelveToMidlet.current_local_cookie},
				true,prevscreen,nextScreen,null));
		
	}
	
	public static void CheckForGenericosDatabase(Displayable prevscreen, Displayable nextScreen) {
		
		display.setCurrent(new WSCallScreen("getLatestGenericosDatabase",new String[]{"Local-DB-Version","Check-Only","Cookie"}, 
				new String[]{BelveToMidlet.current_local_db_version,"true", BelveToMidlet.current_local_cookie},
				true,prevscreen,nextScreen,null));
		
	}

	
	/**
	 * Blocks the caller until the worker finishes one call. This method holds this object's
	 * monitor until wait releases it, and the worker notifies under that monitor, so the wake-up
	 * cannot arrive before the caller waits, provided instance is this object. A throwable caught
	 * by the worker is rethrown here; the finally block always stops the worker.
	 */
	public synchronized Object ExecuteWS(String WSMethodName, String[]paramNames, String[] paramValues) throws Throwable {
		WSCallerThread wsct=null;
        try {		
        	wsct=new WSCallerThread(WS.instance, WSMethodName, paramNames, paramValues,instance);        			
        	wsct.send(); // forcar thread...
        	try { instance.wait(); } catch (InterruptedException doNothing) {}
            if (wsct.occurredException != null) {
                throw wsct.occurredException;
            }
            return wsct.resultObject;
        } catch (Exception e) {
                e.printStackTrace();
                throw e;
        } finally { try {if (wsct!=null) wsct.stopThread();} catch (Throwable e) { e.printStackTrace(); }}
	}     	

	public static class WSCallerThread extends Thread
	{
		String WSMethodName=null;
		String[] paramNames=null;
		String[] paramValues=null;
		boolean HasMessage=false;
		Throwable occurredException=null;
		public Object resultObject=null;
		
		private Object callingObject=null;
	    private final WS ws;

		
		/**
		 * Starts the thread at once; if send runs before run begins, HasMessage is already true
		 * and the first wait is skipped.
		 */
		public WSCallerThread(WS ws,String WSMethodName, String[]paramNames, String[] paramValues, Object callingObject)
		{
	        this.ws=ws;	    
			this.WSMethodName=WSMethodName; this.paramNames=paramNames; this.paramValues=paramValues; HasMessage=false; occurredException=null; resultObject=null; 
			this.callingObject=callingObject;
			start();
		}
		/**
		 * Being synchronized, this can only run while the worker is inside wait or not yet in run.
		 */
		synchronized public void send()
		{
			HasMessage=true;
			BelveToMidlet.debugAlert("Thread. vou notify: ");
			notifyAll();
			BelveToMidlet.debugAlert("Thread. fiz notify: ");
		    System.out.flush(); 			
		}
		/**
		 * Holds its own monitor except inside wait, so send and stopThread get in only while the
		 * worker is idle. Each pass handles one request; waking with no message means stop.
		 */
		public synchronized void run()
		{
			while (true)
			{
				if (!HasMessage)
				{// nao tem mensagens, aguardar que calling-thread as envie.
					try { BelveToMidlet.debugAlert("Thread. waiting: ");
					  System.out.flush(); wait();
					  BelveToMidlet.debugAlert("Thread. waited: ");
					  System.out.flush();
					} catch (InterruptedException doNothing) 
					{}
				}
				BelveToMidlet.debugAlert("Thread. acordei: hasmessage="+HasMessage);
				if (!HasMessage)
				{
					return; // sinal de paragem
				}
				// entao comecar a preparar webservice
		        try
		        {
					resultObject=null;
					occurredException=null;
					BelveToMidlet.debugAlert("Thread. criarreq1:"+WSMethodName);
		            BelveToMidlet.debugAlert("Thread. criarreq2:");
		            HttpTransport ht=new HttpTransport();
		            ht.setUrl("http://" + BelveToMidlet.DownloadHost+"/"+ BelveToMidlet.DBFileName);
		            ht.setMethodName(WSMethodName);
		            ht.setParams(paramNames, paramValues);
		            BelveToMidlet.debugAlert("Thread. Vou invocar: "+WSMethodName);
		            resultObject=ht.call(WSMethodName);
					BelveToMidlet.debugAlert("Thread. invoquei: "+WSMethodName+",result="+resultObject);

					ht.reset();
		        }
		        catch (Throwable ex)
		        {
		        	occurredException=ex;
		        	ex.printStackTrace();
		        } finally {
		        	// Clears the flag before notifying so the next pass waits again; the caller is
		        	// woken on success and on failure alike.
		        	HasMessage=false;
		        	synchronized (callingObject) {
		        		callingObject.notifyAll();
		        	}
		        }
		}
		}
		/**
		 * The worker wakes, finds no message and returns from run.
		 */
		synchronized public void stopThread() { HasMessage=false; notifyAll(); }		
	}



}
