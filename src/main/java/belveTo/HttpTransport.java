/*
 * Performs one synchronous POST through the platform HttpConnection and keeps the response as
 * text. call sends an empty body, with the method name and each name/value parameter as request
 * headers. It reads the response fully into responseDump and copies the New-Database-Version
 * header into BelveToMidlet. The url, method name and parameters must be set beforehand through
 * the constructor or the setters. Every call ends with reset, which closes and clears the streams
 * and the connection.
 */
package belveTo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpTransport {

    String url;
    /**
     * Sent as the MethodName header when no name has been set.
     */
    String methodName = "\"\"";
    /**
     * paramNames and paramValues are read by index together, so paramValues must be at least as
     * long as paramNames.
     */
    String[] paramNames = new String[0];
    String[] paramValues = new String[0];
    HttpConnection connection;
    OutputStream os;
    InputStream is;
    InputStreamReader reader;
    private boolean connected = false;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransport() {
    }

    public HttpTransport(String url, String methodName) {
        this.url = url;
        this.methodName = methodName;

    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setParams(String[] paramNames, String[] paramValues) {
        this.paramNames = paramNames;
        this.paramValues = paramValues;
    }

    public byte[] getEnvelopeByteArray(String envelope) {
        return new byte[0];
    }

    /**
     * Envia um pedido POST vazio e le a resposta
     * @throws java.io.IOException
     */
    public void call() throws IOException {
        byte[] request = new byte[0];

        try {
            connected = true;
            // The third argument asks the platform to raise timeout exceptions.
            connection = (HttpConnection) Connector.open(url,
                    Connector.READ_WRITE,
                    true);
            connection.setRequestProperty("MethodName", methodName);
            for (int i = 0; i < paramNames.length; i++) {
                connection.setRequestProperty(paramNames[i], paramValues[i]);
            }
            connection.setRequestProperty("Content-Type",
                    "text/plain");
            // Always "0", since the request body is empty.
            connection.setRequestProperty("Content-Length",
                    "" + request.length);
            connection.setRequestProperty("User-Agent",
                    System.getProperty("microedition.configuration"));

            connection.setRequestMethod(HttpConnection.POST);

            os = connection.openOutputStream();
            os.write(request, 0, request.length);
            os.flush();
            os.close();
            is = connection.openInputStream();

            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int readed = 0;

            while ((readed = is.read(buf, 0, 256)) != -1) {
                bOut.write(buf, 0, readed);
            }
            // Read before the stream is closed; stores null when the header is absent.
            BelveToMidlet.new_database_version_received = connection.getHeaderField("New-Database-Version");   
            is.close();
            responseDump = new String(bOut.toByteArray());
        } finally {
            // connected is cleared only by reset, so this throws InterruptedIOException when reset
            // ran on another thread during the call. Otherwise resources are released here, also
            // after an exception.
            if (!connected) {
                throw new InterruptedIOException();
            }
            reset();

        }
    }

    /**
     * The argument is ignored; the methodName field set earlier is sent.
     */
    public Object call(String methodName) throws IOException {
        call();
        return responseDump;
    }

    /**
     * Each close failure is ignored and each reference is set to null, so reset can safely run
     * more than once.
     */
    public void reset() {
        connected = false;
        if (reader != null) {
            try {
                reader.close();
            } catch (Throwable ignore) {
            }
            reader = null;
        }
        if (is != null) {
            try {
                is.close();
            } catch (Throwable ignore) {
            }
            is = null;
        }
        if (os != null) {
            try {
                os.close();
            } catch (Throwable ignore) {
            }
            os = null;
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (Throwable ignore) {
            }
            connection = null;
        }
    }

}
