/*
 * Runs one background worker that serves a first-in first-out queue of requests. sendHttpRequest
 * and sendFileRequest append to four parallel vectors under the object lock and then notify the
 * worker. run takes the head entry from every vector at once, then either performs a hand-written
 * HTTP/1.0 POST over a socket or, for file entries, calls the listener back directly. doSend reads
 * the whole response, parses the status and headers itself, buffers the body, copies two headers
 * into BelveToMidlet statics and passes the body to the listener as a stream. After abort the loop
 * ends, and BelveToMidlet.getHttpPoster builds a new poster.
 */
package belveTo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

//Class that runs in a separate thread, sending HTTP POST requests.
class HttpPoster implements Runnable {
    /**
     * Written verbatim as the request target in the POST line; the socket itself is opened to
     * DownloadHost.
     */
    private String url;
    /**
     * volatile so that run sees an abort set by another thread even without holding the lock.
     */
    private volatile boolean aborting=false;
    /**
     * The four queues stay index-aligned: each send method adds one element to every queue, and
     * run removes index 0 from all four inside one synchronized block.
     */
    private Vector requestQueue = new Vector();
    private Vector httpRequestPropertiesQueue = new Vector();
    private Vector listenerQueue = new Vector();
    /**
     * Boolean.TRUE marks a file entry, which makes no network call.
     */
    private Vector fileOperationTypeQueue = new Vector();

    HttpPoster(String url) {
        this.url = url;
        new Thread(this).start();
    }

    synchronized void sendFileRequest(HttpPosterListener listener) {
        BelveToMidlet.debugAlert("HTTPPoster sendFileRequest");
        fileOperationTypeQueue.addElement(Boolean.TRUE);
        httpRequestPropertiesQueue.addElement(new Hashtable());
        // Placeholder entries keep the queues aligned; run ignores them for file entries.
        requestQueue.addElement(new byte[0]);
        listenerQueue.addElement(listener);
        BelveToMidlet.debugAlert("HTTPPoster sendFileRequest notify");
        // Wakes run if it is waiting on an empty queue.
        notify();
        BelveToMidlet.debugAlert("HTTPPoster sendFileRequest notify end");
    }

    synchronized void sendHttpRequest(byte[] requestBytes, Hashtable httpRequestProperties, HttpPosterListener listener) {
        fileOperationTypeQueue.addElement(Boolean.FALSE);
        BelveToMidlet.debugAlert(Thread.currentThread() + ":sendHttpRequest() 1");
        httpRequestPropertiesQueue.addElement(httpRequestProperties);
        BelveToMidlet.debugAlert(Thread.currentThread() + ":sendHttpRequest() 2");
        requestQueue.addElement(requestBytes);
        BelveToMidlet.debugAlert(Thread.currentThread() + ":sendHttpRequest() 3");
        listenerQueue.addElement(listener);
        BelveToMidlet.debugAlert(Thread.currentThread() + ":sendHttpRequest() 4");
        // The lock is held for all four additions, so run never sees a half-added entry.
        notify();
    }

    public void run() {
        // The loop ends once aborting is set, but a request already dequeued is still completed
        // first.
        while(!aborting) {
            Hashtable httpRequestProperties = null;
            byte[] requestBytes = null;
            HttpPosterListener listener = null;
            boolean isFileOperationType = false;
            synchronized(this) {
                if(requestQueue.size()==0) {
                    try {
                        // wait releases the lock. After waking, the loop checks the queue again
                        // instead of assuming an entry arrived, since abort also notifies.
                        wait();
                    }
                    catch(InterruptedException x) {
                    }
                    if(aborting)
                        return;
                    continue;
                } else {
                    httpRequestProperties = (Hashtable) httpRequestPropertiesQueue.elementAt(0);
                    requestBytes = (byte[]) requestQueue.elementAt(0);
                    listener = (HttpPosterListener) listenerQueue.elementAt(0);
                    isFileOperationType = ((Boolean) fileOperationTypeQueue.elementAt(0)).booleanValue();
                    httpRequestPropertiesQueue.removeElementAt(0);
                    requestQueue.removeElementAt(0);
                    listenerQueue.removeElementAt(0);
                    fileOperationTypeQueue.removeElementAt(0);
                }
            }
            // Network work runs outside the lock, so callers can queue more requests during a slow
            // send.
            if(!isFileOperationType)
                doSend(httpRequestProperties, requestBytes, listener);
            else {
                doBeginProcessingFile(listener);
                continue;
            }
        }
    }

    /* Parses the response headers into a Hashtable */
    public Hashtable parseResponseHeaders(StringBuffer sb, int[] headerLength, int[] resp) throws IOException {
        Hashtable ht =  new Hashtable();
        parseResponseHeadersAux(ht, sb, headerLength, resp);
        return ht;
    }

    /* Parses the response headers into a Hashtable */
    public boolean parseResponseHeadersAux(Hashtable ht, StringBuffer fullInputStringBuffer, int[] headerLength, int[] resp) throws IOException {
        StringBuffer buffer = null;
        boolean continuar=true;
        // Keeps reading while lines remain or while no final status has been seen. An interim 100
        // status leaves continuar true, so the real status line that follows is still parsed.
        while((buffer = StringUtils.consumeLineFromStringBuffer(fullInputStringBuffer,headerLength)) != null || continuar==true) {
            if(buffer != null && buffer.length() ==0)
                break; //empty line, ends headers
            String bufferString = buffer.toString();
            if(bufferString.startsWith("HTTP/")) {
                // Takes the three digits after "HTTP/1.x ", e.g. "HTTP/1.0 200 OK" gives 200.
                resp[0] = Integer.parseInt(bufferString.substring(9,12));
                if( resp[0]!=100)
                    continuar=false;
                continue;
            }
            StringBuffer key = new StringBuffer();
            StringBuffer value = new StringBuffer();

            int k =0;
            if(buffer.length()>0) {
                char c = '\0';
                // The key is everything before the first colon; spaces after it are skipped and
                // the rest becomes the value, e.g. "Uncompressed-Length: 512" gives the key
                // Uncompressed-Length and the value 512.
                while((c = buffer.charAt(k++)) != ':') {
                    key.append(c);
                }//while
                while(k<buffer.length() && (c=buffer.charAt(k)) == ' ') {
                    k++;
                }//while
                while(k<buffer.length()) {
                    value.append(buffer.charAt(k++));
                }//while
                // When a header name repeats, the first occurrence wins.
                if(ht.get(key.toString())==null)
                    ht.put(key.toString(), value.toString());
            }//if
        }//while
        // Returns true only when parsing stopped at the blank line that ends the headers.
        if (buffer != null)
            return (buffer.length() == 0);
        else
            return false;
    }

    private void doBeginProcessingFile(HttpPosterListener listener) {
        // File entries get a null stream, zero bytes, fromhttp false and null headers, which lets
        // the listener tell them apart from network responses.
        listener.receiveHttpResponse(null,
                                     0,
                                     false, null);
    }
    //Do actual sending of HTTP request, blocking until it's complete.
    private void doSend(Hashtable httpRequestProperties,   byte[] requestBytes, HttpPosterListener listener) {
        boolean wasError = false;
        String errMsg = null;
        DirectByteArrayOutputStream dout=new DirectByteArrayOutputStream();
        InputStream in = null;
        OutputStream os = null;
        Hashtable headers = new Hashtable();
        HttpConnection hc = null;
        StreamConnection conn = null;


        try {
            // Opens a plain socket to DownloadHost on port 81 rather than an HttpConnection, so
            // request and response framing are handled here.
            conn = (StreamConnection)Connector.open("socket://" + BelveToMidlet.DownloadHost + ":81");
            in = conn.openInputStream();
            os =conn.openOutputStream();
            String requestMethod="POST";
            // HTTP/1.0 together with Connection: close makes the server end the body by closing
            // the socket, which is what the read loop below waits for.
            os.write((requestMethod + " " + this.url + " HTTP/1.0" + "\r\n").getBytes());
            Enumeration keys = httpRequestProperties.keys();
            while(keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = (String) httpRequestProperties.get(key);
                os.write((key + ": " + value + "\r\n").getBytes());
            }
            os.write(("Connection: close" + "\r\n").getBytes());
            os.write(("Host: " + BelveToMidlet.DownloadHost + ":81" + "\r\n").getBytes());
            os.write(("\r\n").getBytes());
            // No Content-Length header is written unless the caller put one in
            // httpRequestProperties.
            os.write(requestBytes);
            os.flush();
            BelveToMidlet.debugAlert("Vou ler bytes de resposta...");
            System.out.flush();
            byte[] b =  new byte[4000];
            boolean headers_read=false;
            int n=0;
            StringBuffer inputBuffer = new StringBuffer();
            
            // Reads until the server closes the connection, marked by -1.
            while((n = in.read(b, 0 , b.length)) != -1) {
    
                // Only the first chunk is parsed for headers, and headerLength[0] is then used as
                // the offset of the body within b. For example, n=1000 with 180 header bytes
                // copies 820 body bytes.
                if(!headers_read) {
                    // A full chunk is decoded as it is; a shorter one is copied first so that only
                    // the n bytes read are decoded.
                    if (n == b.length)
                        inputBuffer.append(new String(b));
                    else {
                        byte[] localArray =  new byte[n];
                        System.arraycopy(b, 0, localArray, 0, n);
                        inputBuffer.append(new String(localArray));
                    }
                    int[] headerLength = new int[1];
                    int[] resp =  new int[1];
                    headers = parseResponseHeaders(inputBuffer, headerLength, resp);
                    // Any status other than 200 is turned into an exception and reported through
                    // the error path.
                    if (resp[0] != HttpConnection.HTTP_OK){
                        throw new Exception("Erro: Servidor com HTTP Error code: " + resp[0]);                                
                    }
                                        
                    //Copy rest of body from inputBuffer
                    byte[] localArray =  new byte[n-headerLength[0]];
                    System.arraycopy(b, headerLength[0], localArray, 0, localArray.length);
                    dout.write(localArray, 0, localArray.length);
                    headers_read=true;
                }else{
                    dout.write(b,0,n);
                }
            }
            BelveToMidlet.debugAlert("li bytes de resposta...");
            System.out.flush();
            for (Enumeration e = headers.keys(); e.hasMoreElements();) {
                String k = (String) e.nextElement();
                String v = (String) headers.get(k);
                BelveToMidlet.debugAlert("header received:" + k + ":" + v);
                // Header names are compared case-insensitively, and the values are stored in
                // BelveToMidlet statics.
                if ((k != null) && (k.toLowerCase().equals("new-database-version"))) {
                    BelveToMidlet.new_database_version_received = v;
                }
                if ((k != null) && (k.toLowerCase().equals("uncompressed-length"))) {
                    if (v == null) {
                        BelveToMidlet.uncompressed_length_received = 0;
                    } else {
                        // A non-numeric value throws here and is reported as an error.
                        BelveToMidlet.uncompressed_length_received = Integer.parseInt(v);
                    }
                }
            }
            BelveToMidlet.debugAlert("doSend() 4 new_database_version_received =" + BelveToMidlet.new_database_version_received);
        }
        catch(Throwable x) {
            wasError = true;
            errMsg = "Exception connecting to '" + url + "'";
            if(x.getMessage() != null)
                errMsg = errMsg + ": " + x.getMessage();
        }
        finally {
            // Streams and the connection are closed even after a failure, and close errors are
            // ignored.
            if(in != null)
                try {
                    in.close();
                }
                catch(IOException x) {
                    // to outer space
                }
            if(os != null)
                try {
                    os.close();
                }
                catch(IOException x) {
                    // to outer space
                }
            if(conn != null)
                try {
                    conn.close();
                }
                catch(IOException x) {
                    // to outer space
                }
            if(hc != null)
                try {
                    hc.close();
                }
                catch(IOException x) {
                    // to outer space
                }
        }
        BelveToMidlet.debugAlert("doSend() 5");
        BelveToMidlet.debugAlert("li bytes de resposta... waserror=" + wasError);
        System.out.flush();

        // The listener is called once per request, on the worker thread, after all resources are
        // closed.
        if (wasError) {
            listener.handleHttpPosterError(errMsg);
        } else {
            BelveToMidlet.debugAlert("doSend() 6");
            int bytesReceived = dout.size();
            // The array from getByteArray is wrapped as a stream, and bytesReceived is passed
            // separately as the body length.
            byte[] data = dout.getByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            listener.receiveHttpResponse(bais, bytesReceived, true, headers);
        }


    }
    //Abort this thread. Once aborted, cannot use the same object again
    void abort() {
        // The flag is set before notify so that the woken worker sees it and returns.
        aborting = true;
        synchronized(this) {
            notify();
        }
    }

    boolean isAborting() {
        return aborting;
    }
}//HttpPoster
