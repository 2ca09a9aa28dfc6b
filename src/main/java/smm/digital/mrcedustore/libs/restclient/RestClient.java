/*
 * Builds and sends a single HTTP request over URLConnection, using the parameter and file lists
 * gathered by addParams and addFilePart. Callers then call Execute and afterwards read the outcome
 * through getError, then getObjContent or getInputStream, and getTotalFileLength. The response is
 * sorted by its Content-type header. A JSON body is read whole into Content. A zip body leaves
 * inputStream open for the caller to consume. An IOException records its text in Error and clears
 * network_status. Error, Content and network_status are static, so a later Execute on any instance
 * replaces the values seen by all of them.
 */
package smm.digital.mrcedustore.libs.restclient;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {
     Uri.Builder builder=new Uri.Builder();
     URLConnection conn=null;
     BufferedReader reader=null;
     InputStream inputStream=null;
     OutputStream outputStream=null;
     SharedPreferences sp;
     String content_type="";
     String file_name="";
     JSONArray ArrContent=null;
     JSONObject ObjContent=null;
     JSONArray ArrFields=null;
     JSONObject ObjFields=null;
     private static final String CHARSET = "UTF-8";
    /**
     * Fixed for each instance. It is used both in the multipart Content-Type header and in every
     * part delimiter.
     */
    private final String boundary = "---------------------------" + System.currentTimeMillis();
     ArrayList<String> FieldList=new ArrayList<String>();
     ArrayList<File> FileList=new ArrayList<File>();
     ArrayList<String> ParaName=new ArrayList<String>();
     /**
      * ParaName and ParaValue are parallel lists: index i of each forms one name/value pair.
      */
     ArrayList<String> ParaValue=new ArrayList<String>();
     SharedPreferences.Editor editor;
    static boolean network_status;
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 5000;
    static private String Error;
    static private String Content;
    String twoHyphens = "--";
    private static final String CRLF = "\r\n";
    int fileLength;

    public void addParams(String Key,String Value)
    {
        // A pair with an empty key or value is dropped without notice. A null key or value throws
        // NullPointerException from equals.
        if(!Key.equals("") && !Value.equals(""))
        {
            ParaName.add(Key);
            ParaValue.add(Value);
        }
    }
    public void addFilePart(String field,File File)
    {
        // A null file or an empty field name is skipped, so FieldList and FileList stay the same
        // length.
        if(File!= null && !field.equals(""))
        {
            FieldList.add(field);
            FileList.add(File);
        }
    }
    public void Execute(RequestMethod method, String Url, boolean fileDownload, String content_filename) throws IOException {
        // Clearing these first stops the previous request's body or error from being reported for
        // this one.
        Error = null;
        Content = null;
        try {
            URL  in_url = new URL(Url);
            conn = in_url.openConnection();
            // In download mode this branch only logs details of a file on external storage if that
            // file exists. The request itself is unchanged.
            if(fileDownload){
                Log.i("download"," is download");
                String ExternalStorageDirectoryPath=  Environment.getExternalStorageDirectory().getAbsolutePath();
                File file=new File(ExternalStorageDirectoryPath+"/load/testing");
                if(file.exists())
                {


                    BufferedReader d= new BufferedReader(new FileReader(file));
                    Log.i("download","downloaded "+(int) file.length()+"  readline "+d.readLine()+"  read "+d.read());
                    d.close();
                }
            }
            switch (method) {
                case GET:
                {
                    // The parameters go in the query string, e.g. "?data=%7B%22k%22%3A1%7D".
                    String query = "";
                    for(int i=0;i<ParaName.size();i++)
                        query += (i > 0 ? "&" : "?") + URLEncoder.encode(ParaName.get(i), "UTF-8") + "=" + URLEncoder.encode(ParaValue.get(i), "UTF-8");
                    // Replaces the connection opened above with one that carries the query string.
                    conn = new URL(Url + query).openConnection();
                    conn.setDoInput(true);
                    // Reading a header makes URLConnection connect, so this is the point where the
                    // GET request is sent.
                    content_type=conn.getHeaderField("Content-type");
                    fileLength = conn.getContentLength();
                    file_name=conn.getHeaderField("filename");
                }
                break;
                case POST: {
                    String param = "";
                    // For an http URL, enabling output makes HttpURLConnection send a POST.
                    conn.setDoOutput(true);
                    if(FileList.size()!= 0)
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    outputStream = conn.getOutputStream();
                    OutputStreamWriter out = new OutputStreamWriter(
                            outputStream);
                    if(FileList.size()!= 0) {
                        // With files the body is multipart/form-data: a part for each parameter,
                        // then one for each file.
                        for(int i=0;i<ParaName.size();i++)
                            out.write(twoHyphens + boundary + CRLF + "Content-Disposition: form-data; name=\"" + ParaName.get(i) + "\"" + CRLF + CRLF + ParaValue.get(i) + CRLF);
                        for(int i=0;i<FileList.size();i++) {
                            out.write(twoHyphens + boundary + CRLF + "Content-Disposition: form-data; name=\"" + FieldList.get(i) + "\"; filename=\"" + FileList.get(i).getName() + "\"" + CRLF + CRLF);
                            // The writer buffers text, so it must be flushed before the raw file
                            // bytes go straight to outputStream. Otherwise the bytes would come
                            // before the part header.
                            out.flush();
                            InputStream file = new FileInputStream(FileList.get(i));
                            byte[] buffer = new byte[4096];
                            for(int n; (n = file.read(buffer)) != -1; )
                                outputStream.write(buffer, 0, n);
                            file.close();
                            out.write(CRLF);
                        }
                        // The closing delimiter "--" + boundary + "--" is written below, together
                        // with the urlencoded body used in the other case.
                        param = twoHyphens + boundary + twoHyphens + CRLF;
                    }
                    else if(ParaName.size()!= 0) {
                        // For example, name "data" with value {"k":1} gives
                        // "data=%7B%22k%22%3A1%7D". With no parameters and no files, an empty body
                        // is written.
                        for(int i=0;i<ParaName.size();i++)
                            param += (i > 0 ? "&" : "") + URLEncoder.encode(ParaName.get(i), "UTF-8") + "=" + URLEncoder.encode(ParaValue.get(i), "UTF-8");
                    }
                   out.write(param);
                    out.flush();
                    out.close();

                    // Reading the headers sends the request, so the body must be fully written and
                    // closed before this line.
                    Log.i("header","Url "+in_url+" header "+conn.getHeaderFields().toString()+"   "+conn.getHeaderField("Content-type"));
                    content_type=conn.getHeaderField("Content-type"); // Check content type
                    // Set to -1 when the response has no Content-Length.
                    fileLength = conn.getContentLength(); //Content FileLength
                    file_name=conn.getHeaderField("filename"); //Content Filename
                    Log.i("download","check lenght "+fileLength +" fil_name = "+file_name+"    "+conn.getContentLength());

                }
                break;
            }
            // Set false again when the request throws below.
            network_status = true;
            // For an HTTP status of 400 or above, HttpURLConnection throws an IOException here,
            // and the catch records it as the error.
            inputStream=conn.getInputStream();

            // A parameter such as "; charset=utf-8" may follow the type, and the header may be absent.
            if(content_type != null && content_type.startsWith("application/json"))
            {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with a space in place of their line breaks. JSON treats
                    // this as whitespace, so parsing is unaffected.
                    sb.append(line+ " ");
                }
                Content = sb.toString();
                reader.close();
            }
            else if("application/zip".equals(content_type))
            {
                Log.i("download","check file lenght at rest client "+fileLength);
            }

        } catch (IOException e) {
            Log.i("download","downoad error "+e);
            e.printStackTrace();
            // String.valueOf gives the exception class name followed by its message.
            Error = String.valueOf(e);
            network_status = false;
        }
    }
    public boolean getNetworkStatus(){
        return network_status;
    }
    public String getError() {
        return Error;
    }

    public String getContent() {
        return Content;

    }
    public JSONObject getObjContent(){
        try {
            // Content is parsed again on every call. If Content is null or fails to parse, the
            // earlier ObjContent of this instance is returned, which is null on a fresh client.
            if(Content !=null){
                Log.i("download","Content not null");
                ObjContent=new JSONObject(Content);
            }
        } catch (JSONException e) {
            Log.i("download","getObjContenxt exception "+e);
            e.printStackTrace();
        }
        return ObjContent;
    }
    public InputStream getInputStream(){
        // The stream is returned only for an exact "application/zip" type. For JSON it has already
        // been read and closed.
        if("application/zip".equals(content_type))
        {
            return inputStream;
        }
        else
        return null;

    }
    /**
     * This is 0 until a request sets it from Content-Length.
     */
    public int getTotalFileLength(){
        return fileLength;
    }
}
