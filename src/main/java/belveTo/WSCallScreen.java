/*
 * Shows a progress form while one HTTP or bundled-file request runs, then applies the reply. The
 * constructor builds the form and defers executeRequest through callSerially; executeRequest
 * starts a blinking indicator thread and queues the request on the midlet's HttpPoster, which
 * calls back receiveHttpResponse or handleHttpPosterError. For database downloads, processResponse
 * gunzips the reply in 4 KB blocks and refills the metadata and medicine databases;
 * parseResultObject then chooses an info, error or next screen. Cancel sets aborted so a later
 * reply is ignored.
 */
package belveTo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.jcraft.jzlib.GZIPInputStream;

public class WSCallScreen
extends Form implements Runnable, CommandListener, HttpPosterListener
{
    /**
     * The character-set encoding used in the request content-type.
     */
    private static final String CHARSET = "utf-8";
    
    /**
     * The content-type used for the HTTP POST request.
     */
    private static final String CONTENT_TYPE = "text/xml; charset=" + CHARSET;

    /**
     * The user-agent string used for the HTTP POST request.
     */
    private static final String USER_AGENT = "J2ME/MIDP1.0";
                
    /**
     * The interval, in milliseconds, between each tick of the asynchronous
     * progress indicator.
     */
    private static final int TICK_TIME_MILLIS = 300;
        
         private static final int TEXT_RECORD = 1;
        
        private BelveToMidlet midlet = BelveToMidlet.getInstance();
        private Display display = Display.getDisplay(midlet); 
        
        private Command exitCommand;
        private Command cancelCommand;
        private Command backCommand;
        
        private ImageItem activityIndicator;
        
        private Image active0;
        private Image active1;
        
        
        private TextField inputTextField;
        private StringItem outputStringItem;
        
        /**
         * Written by the UI thread and read by the animation thread, hence volatile; aborting ends
         * the animation loop, while doAnimation only pauses the image changes.
         */
        private volatile boolean aborting = false;
        private volatile boolean doAnimation = false;
        private Thread animationThread = null;
        private int progressCount = 0;
        private String WSMethodName=null;
        private String[] paramNames=null;
        private String[] paramValues=null;
        
        Throwable occurredException=null;
                
        /**
         * Set by processResponse to the local DB version after a database update, or to the
         * accumulated text otherwise; parseResultObject casts it to String.
         */
        private Object resultObject=null;
        
        private Displayable prev=null;
        private Displayable next=null;
        private Alert alert=null;
        
        boolean aborted=false; // pedido cancelado pelo utilizador
        
        /**
         * Creates a new instance of WSCallScreen.
         * prevscreen ecra mostrado em caso de erro de comunicacao...
         * nextscreen ecra mostrado apos chamada ao ws (precedido do alert, se alert!=null)...
         */
        public WSCallScreen(String WSMethodName,String[] paramNames, String[] paramValues, boolean file, Displayable prevscreen, Displayable nextscreen, Alert ProductAlert)
        {
                super("Em comunicacao");
                // A failure while building the form is only printed; since the request is
                // scheduled at the end of jbInit, it then never starts.
                try {
                        this.WSMethodName=WSMethodName;
                        this.paramNames=paramNames;
                        this.paramValues=paramValues;
                        this.prev=prevscreen;
                        this.next=nextscreen;
                        this.alert=ProductAlert;
                        jbInit();
                } catch (Throwable e) {
                        e.printStackTrace();
                }
        }
        
        void setActivityIndicatorText(String s) {
                this.activityIndicator.setLabel(s);
        }
        
        /**
         * Builds the logo, spacer and indicator items, adds only Cancel, and registers this form
         * as listener; the back command is created here but added only after a failed sync.
         */
        private void jbInit() throws Throwable
        {
                ImageItem pharentryIcon = new ImageItem(
                "",null,
                ImageItem.LAYOUT_DEFAULT,
                ""
                );

                pharentryIcon.setAltText("logo infarmed");
                pharentryIcon.setImage(Image.createImage("/roxo.png"));
                pharentryIcon.setLayout( 
                  ImageItem.LAYOUT_CENTER 
                 +ImageItem.LAYOUT_NEWLINE_AFTER);
                
                active0 = BelveToMidlet.makeImage("/active0.png");
                active1 = BelveToMidlet.makeImage("/active1.png");
                
                activityIndicator = new ImageItem(
                "A sincronizacao pode demorar alguns minutos. Por favor aguarde...",active0,
                ImageItem.LAYOUT_CENTER
                +ImageItem.LAYOUT_NEWLINE_AFTER,"");

                backCommand = new Command("Voltar", Command.BACK, 1);
                cancelCommand = new Command("Cancelar", Command.CANCEL, 1);
                addCommand(cancelCommand);

                append(pharentryIcon);
                append("\n");
                append(activityIndicator);
                
                
                setCommandListener(this);
                // o pedido comeca depois de este ecra ser mostrado, para que a resposta nao fique por baixo dele
                display.callSerially(new Runnable() {
                        public void run() {
                                // Errors from queuing are printed only, leaving this screen up
                                // with no reply.
                                try {
                                        executeRequest(WSMethodName,paramNames,paramValues);
                                } catch (Throwable e) {
                                        e.printStackTrace();
                                }
                        }
                });
        }
        
        /**
         * Yields an empty body, so the request carries everything in its headers and
         * Content-Length is sent as "0".
         */
        byte[] getRequestBytes(String methodName, String[] names, String[] values) {
                return new byte[0];
        }
        
        private void queueFileRequest() throws java.io.IOException, java.io.UnsupportedEncodingException, Throwable {
                midlet.getHttpPoster().sendFileRequest(this);
        }
        
        private void queueHttpRequest() throws java.io.IOException, java.io.UnsupportedEncodingException, Throwable {
                byte[] content = getRequestBytes(WSMethodName, paramNames, paramValues);
                Hashtable headerFields = new Hashtable();
                
                headerFields.put("User-Agent", USER_AGENT);
                headerFields.put("Content-Type", CONTENT_TYPE);
                headerFields.put("Content-Length", Integer.toString(content.length));
                headerFields.put("MethodName", WSMethodName);

                // Each parameter becomes a header of the same name; paramValues must be at least
                // as long as paramNames and hold no null, since Hashtable.put rejects null values.
                for (int i=0;i<paramNames.length;i++)
                {
                  headerFields.put(paramNames[i], paramValues[i]);
                }

                midlet.getHttpPoster().sendHttpRequest(content, headerFields, this);
        }
        
        private void queueRequest(boolean file) throws Throwable {
                
                if (!file)
                        queueHttpRequest();
                else
                        queueFileRequest();
        }

        private void executeRequest(String methodName, String[] names, String[] values) throws Throwable {
                startActivityIndicator();
                
                try {
                        // Only a getLatestGenericosDatabase call with local version "-1" reads the
                        // bundled file; every other call goes over HTTP.
                        boolean file=false;
                        BelveToMidlet.debugAlert("WSCallScreen executeRequest "+BelveToMidlet.current_local_db_version+" "+WSMethodName);
                        // sem BD local, usar o ficheiro incluido na aplicacao
                        if (BelveToMidlet.current_local_db_version.equals("-1") &&
                        WSMethodName.equals("getLatestGenericosDatabase")) {
                                file=true;
                        }
                        queueRequest(file);
                }
                catch (UnsupportedEncodingException e) {
                        // Should be UTF-8, so this should not happen...
                        stopActivityIndicator();
                        // Either failure shows the error, then returns to the screen given as
                        // prevscreen.
                        ErrorScreen.showError(e.toString(),prev);
                }
                catch (IOException e) {
                        stopActivityIndicator();
                        ErrorScreen.showError(e.toString(),prev);
                }
        }

        /**
         * Loops until aborting is set or a newer animationThread replaces this one, flipping
         * images every 300 ms: even counts show active0, odd ones active1, so counts 0, 1, 2 give
         * active0, active1, active0. The timed wait on this object serves as a sleep.
         */
        public void run() {
                while (Thread.currentThread() == animationThread && !aborting) {
                        if (doAnimation) {
                                Image activeImage = (progressCount % 2 == 0)
                                        ? active0
                                        : active1;

                                activityIndicator.setImage(activeImage);
                                progressCount++;
                        }
                        
                        try {
                                synchronized (this) {
                                        wait(TICK_TIME_MILLIS);
                                }                                
                        }
                        catch (InterruptedException e) {
                                // Should never happen or we'll spin.
                        }
                }
        }

        public void commandAction(Command command, Displayable displayable) {
                if (command == exitCommand) {
                } else if (command == cancelCommand) {
                        // Stops the animation, aborts the poster and sets aborted before leaving,
                        // so a reply that still arrives is dropped by receiveHttpResponse.
                        stopActivityIndicator();
                        BelveToMidlet.getInstance().abortHttpPoster();
                        aborted=true;
                        display.setCurrent(new D_Inicial());
                } else if (command == backCommand) {
                        display.setCurrent(new D_Inicial());
                }
        }

        /**
         * Inserts the indicator at the top only when the form has two items; the initial form has
         * three, so nothing is inserted on first start. An earlier animation thread exits because
         * it no longer equals animationThread.
         */
        private void startActivityIndicator() {
                if (size() == 2) {
                        insert(0, activityIndicator);
                }
                
                aborting = false;
                doAnimation = true;
                
                animationThread = new Thread(this);
                animationThread.start();
        }

        /**
         * aborting ends the animation loop at its next check; when the form holds three items its
         * first item is deleted, and Cancel is removed from the form.
         */
        private void stopActivityIndicator() {
                aborting = true;
                doAnimation = false;
                
                if (size() == 3) {
                        delete(0);
                }
                
                removeCommand(cancelCommand);
        } 

      void initVars() throws Exception {
        
        BelveToMidlet.debugAlert("initVars()");
        
        // Metadata globals must be loaded before the DCI list is read; getAllDCI is taken before
        // clearAllDCI releases it, and is used only when the medicine database does not exist yet.
        BelveToMidlet.metadb.initGlobalVars();
        String[] allDCI=BelveToMidlet.metadb.getAllDCI();
        if (BelveToMidlet.db == null)  BelveToMidlet.db = new InfoMedicamentoDB(allDCI);
        
        BelveToMidlet.metadb.clearAllDCI();  // importante
      }        
      
      
      /**
       * With fromhttp the given stream is unzipped; otherwise the given stream is ignored and the
       * bundled gzip resource is read instead.
       */
      private InputStream CreateInputStream(InputStream i, boolean fromhttp) throws IOException {
          
          BelveToMidlet.debugAlert("createinputstream fromhttp="+String.valueOf(fromhttp));
          
          if (fromhttp)  return new GZIPInputStream(i);
          
          // sem resposta http, usar o ficheiro comprimido incluido na aplicacao
          InputStream is=getClass().getResourceAsStream("/bdj2me.csv.gz.png");
          return new GZIPInputStream(is);
      }
      			
      public void processResponse(InputStream inputStream, int bytesReceived, boolean fromhttp, Hashtable headerFields) {
                
    	  InputStream gzip=null;
    	  
    	  // Reset so the progress text counts only records from this reply.
    	  AbstractDB.totalRegsProcessed=0;
    	  boolean meta_initialized=false;
          StringBuffer wholestring=new StringBuffer();
          boolean error=false;
          boolean db_modified=false;

          int blocknum=1;
          try {
                  int blocksize=1024*4;
                  boolean db=false;
                  // This early return still runs the finally block with error false, so
                  // resultObject becomes "" and parseResultObject runs; that is how
                  // getLatestVersionInfo reaches its header check.
                  if (WSMethodName.equals("getLatestGenericosDatabase")) {
                          db=true;
                  } else { return; // nao fazer nada
                  }
                      BelveToMidlet.debugAlert("receiveHttpResponse5: unzipar bytes received="+String.valueOf(bytesReceived));
                   byte[] out = new byte[blocksize];
                   int read;
                    
                           gzip = CreateInputStream(inputStream,fromhttp);

                           // An HTTP reply of zero bytes skips the loop, leaving db_modified
                           // false, and parseResultObject then reports that there is no new
                           // database.
                           if (bytesReceived>0 || !fromhttp) {
                           setActivityIndicatorText("Recebidos "+bytesReceived+" bytes");
                           while ((read=gzip.read(out))>=0) {

                        	   // GC de 10 em 10 blocos...
                        	   if ((blocknum % 10)==1) {
                        		   // Runs on blocks 1, 11, 21 and so on.
                        		   System.gc(); 
                        		   Thread.yield();                         					   
                        	   }

                        	   if (blocknum==1 && db)
                        	   { 
                        		   // Marked modified before the wipe, so a failure from here on
                        		   // deletes the databases rather than leaving them half filled.
                        		   db_modified=true;
                        		   // primeiro bloco: apagar a base de dados anterior
                        		   BelveToMidlet.metadb.deleteAll();
                        		   BelveToMidlet.metadb.open("meta");
                        		   db=true;
                        		   BelveToMidlet.new_database_version_received=null;                            					   
                        	   } 

                        	   // colocar tudo no stringbuffer
                        	   if (read==out.length) wholestring.append(new String(out));
                        	   else {
                        		   // A short final read, e.g. 1500 of 4096 bytes, is copied to an
                        		   // exact-size array so bytes left from the previous block are
                        		   // not appended; bytes become chars with the platform default
                        		   // encoding.
                        		   byte[] newbuf=new byte[read]; // fazer array de tamanho exacto
                        		   System.arraycopy(out, 0, newbuf, 0, read);
                        		   wholestring.append(new String(newbuf));
                        	   }

                        	   if (db) {
                        	   setActivityIndicatorText("A sincronizar bloco "+blocknum+" (processados:"+AbstractDB.totalRegsProcessed+" regs.)");  
                         	   if (!meta_initialized) {
                         		   db_modified=true;
                         		   // Blocks keep feeding the metadata database until it returns
                         		   // true; in that same block initVars creates the medicine
                         		   // database, which then gets the same buffer, and later blocks
                         		   // go straight to it.
                         		   if (BelveToMidlet.metadb.repopulateFromCSVBlockStoppingAtEmptyLine(wholestring, read)) {
                         			   meta_initialized=true;  

                         			   setActivityIndicatorText("A inicializar base de dados de genericos...");                            						   

                         			   System.gc();
                         			   Thread.yield();                         					    
                         			   initVars();

                         			   System.gc(); // repetir de novo
                         			   Thread.yield();                           					    
                         			   db_modified=true;
                         			   BelveToMidlet.db.repopulateFromCSVBlock(wholestring, read);                            						   
                         		   }
                         	   } else { // meta ja' processado
                         		   db_modified=true;
                         		   BelveToMidlet.db.repopulateFromCSVBlock(wholestring, read);   	  
                         	   } // if meta
                        	   // blocknum is incremented inside this debug call's argument, so the
                        	   // block counter advances only through this line.
                        	   BelveToMidlet.debugAlert("receiveHttpResponse8: actualizei bd blocknum="+String.valueOf(blocknum++) );
                           }
                   }
                           }
          } catch (Throwable e) {
        	  BelveToMidlet.debugAlert(e.toString());
                 BelveToMidlet.debugAlert("falhou sync");
                 BelveToMidlet.debugAlert(e.toString());
                 BelveToMidlet.debugAlert(e.getMessage());

            	  if (db_modified)
            	  {
              	  BelveToMidlet.debugAlert("falhou sync");
                         // Once any block has touched the databases they are deleted, so a partial
                         // import is not kept.
                         BelveToMidlet.deleteDBs(); // a base de dados pode ter ficado corrompida, apaga-la
                         ErrorScreen.showError("BD corrompida. Pf sincronizar novamente ou reinstalar .", new D_Inicial());
            	  } else { 
                         ErrorScreen.showError("Erro a sincronizar.", new D_Inicial());            		  
            	  }
                         // Back is offered only here, after Cancel was removed by
                         // stopActivityIndicator.
                         addCommand(backCommand);
                         error=true;
                         return;
          } finally {
              try {
            	  // Closing failures are ignored so the success path below still runs.
            	  if (gzip!=null) gzip.close();
              } catch (Exception doNothing) {}
              
              if (!error) { // processou com sucesso...            	 
                         // as linhas ja foram consumidas: com dados recebidos, a versao da BD actualizada
                         resultObject=db_modified ? BelveToMidlet.current_local_db_version : wholestring.toString();
                         // Releases the buffer before the next screens are built.
                         wholestring=null;
                         BelveToMidlet.debugAlert("receiveHttpResponse6: unzipei");
                         parseResultObject(WSMethodName, bytesReceived,fromhttp,headerFields);
              }
          }          
}

        public void receiveHttpResponse(InputStream inputStream, int bytesReceived, boolean fromhttp, Hashtable headerFields) {

            // A reply arriving after Cancel is ignored without touching any screen or database.
            if (aborted) return;

        // parar temporizador para poder dinamizar processo (entre outros)
        stopActivityIndicator();
        
        resultObject=null;
        
        processResponse(inputStream, bytesReceived, fromhttp, headerFields);
    }        
    
    /**
     * Chooses the closing screen from the method name, the byte count and the result set by
     * processResponse.
     */
    void parseResultObject(String WSMethodName,int bytesReceived, boolean fromhttp, Hashtable headerFields) {

        if (WSMethodName.equals("getLatestGenericosDatabase")) {
            // A zero-byte HTTP reply means the server had nothing newer; a bundled-file read never
            // takes this branch.
            if (bytesReceived==0 && fromhttp){
                    InfoScreen.showInfo("Sem novas versoes de BD", new D_Inicial());
                    return;
            }
            // After a database import resultObject holds the local version, so a non-empty version
            // here reports success.
            if (resultObject!=null && ((String)resultObject).length()>0) { // foi recebida a BD
                    BelveToMidlet.debugAlert("receiveHttpResponse7: vou actualizar bd, next="+String.valueOf(next));
                    try {
                            BelveToMidlet.debugAlert("receiveHttpResponse8: actualizei bd, next="+String.valueOf(next));
                            InfoScreen.showInfo("BD actualizada para a versao "+BelveToMidlet.current_local_db_version, new D_Inicial());
                            return;
                    } catch (Exception e) {
                            ErrorScreen.showError("Erro a actualizar base de dados: "+e.toString(), new D_Inicial());
                            return;
                    }
            }
        } else if (WSMethodName.equals("getLatestVersionInfo")) {
                Enumeration e = headerFields.keys();
                while (e.hasMoreElements()) {
                  String key = (String)e.nextElement();
                  String value = (String)headerFields.get(key);
                      BelveToMidlet.debugAlert("header received:"+key+":"+value);
                  // Header names are compared in lower case, so New-Software-Version and
                  // new-software-version both match.
                  if (key!=null && key.toLowerCase().equals("new-software-version")) {
                          WS.LatestVersionInfo=value;
                  }
                } 

                // With no version known the user is told there is nothing new; otherwise the value
                // is shown as where to get the new version.
                if (WS.LatestVersionInfo==null || WS.LatestVersionInfo.equals("")) {
                        InfoScreen.showInfo("Sem novas versoes de software", new D_Inicial());
                        return;
                } else {
                        InfoScreen.showInfo("Existe nova versao em: "+WS.LatestVersionInfo, new D_Inicial());
                        return;
                }
        }
        
        // Reached when a database reply left an empty result; the optional alert is shown first,
        // then the screen given as nextscreen.
        BelveToMidlet.debugAlert("receiveHttpResponse9: vou mudar display, alert="+String.valueOf(alert)+",next="+String.valueOf(next));
        if (alert==null) display.setCurrent(next);
        else display.setCurrent(alert,next);
    }      

	/**
	 * Poster failures stop the animation and show the message, then return to the screen given as
	 * prevscreen.
	 */
	public void handleHttpPosterError(String error_message) {
	    stopActivityIndicator();
	    ErrorScreen.showError("Communication error:\n" + error_message, prev);
		
	}
}
