package belveTo;

import java.io.InputStream;
import java.util.Hashtable;

//Interface implemented for classes interested in receiving HTTP
//responses from the HttpPoster class
public interface HttpPosterListener {

    void receiveHttpResponse(InputStream s, int bytesReceived, boolean fromhttp, Hashtable headers);
    void handleHttpPosterError(String errMsg);
}//HttpPosterListener
