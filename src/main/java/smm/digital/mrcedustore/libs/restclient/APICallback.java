package smm.digital.mrcedustore.libs.restclient;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * strings holds the url and tag given to CallApi. length is the Content-Length header,
 * or -1 when the server sends none.
 */
public interface APICallback
{
    void response(JSONObject obj,String[] strings);
    void error(String exception,String[] strings);
    void download(InputStream reader,String[] strings,int length);
}
