package smm.digital.mrcedustore.libs.restclient;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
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

/**
 * Error and Content are static, so every instance shares them, and each Execute clears what an
 * earlier request left there.
 */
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
    private final String boundary = "---------------------------" + System.currentTimeMillis();
     ArrayList<String> FieldList=new ArrayList<String>();
     ArrayList<File> FileList=new ArrayList<File>();
     ArrayList<String> ParaName=new ArrayList<String>();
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

    /**
     * Names and values are kept in parallel lists, matched by index.
     */
    public void addParams(String Key,String Value)
    {
        if(Key!= "" && Value!= "")
        {
            ParaName.add(Key);
            ParaValue.add(Value);
        }
    }
    public void addFilePart(String field,File File)
    {
        if(File!= null && field!= "")
        {
            FieldList.add(field);
            FileList.add(File);
        }
    }
    public void Execute(RequestMethod method, String Url, boolean fileDownload, String content_filename) throws IOException {
        // Clear the shared results first so a failed request leaves Content null instead of a
        // previous response.
        Error = null;
        Content = null;
        try {
            URL  in_url = new URL(Url);
            conn = in_url.openConnection();
            if(fileDownload){
                Log.i("download"," is download");
                String ExternalStorageDirectoryPath=  Environment.getExternalStorageDirectory().getAbsolutePath();
                File file=new File(ExternalStorageDirectoryPath+"/load/testing");
                // This only logs an existing local file; the request goes ahead either way.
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
                    conn.setDoInput(true);
                }
                break;
                case POST: {
                    String param = "";
                    conn.setDoOutput(true);
                    OutputStreamWriter out = new OutputStreamWriter(
                            conn.getOutputStream());
                    if(ParaName.size()!= 0) {
                        // Each pair is form-encoded, e.g. data={"k":1} becomes
                        // "data=%7B%22k%22%3A1%7D", and pairs are joined with "&".
                        for(int i=0;i<ParaName.size();i++)
                            param += (i > 0 ? "&" : "") + URLEncoder.encode(ParaName.get(i), "UTF-8") + "=" + URLEncoder.encode(ParaValue.get(i), "UTF-8");
                    }
                   // The body must be written and closed before any header is read, because
                   // reading a header sends the request.
                   out.write(param);
                    out.flush();
                    out.close();

                    Log.i("header","Url "+in_url+" header "+conn.getHeaderFields().toString()+"   "+conn.getHeaderField("Content-type"));
                    // The match is exact, so "application/json; charset=utf-8" takes neither
                    // branch below.
                    content_type=conn.getHeaderField("Content-type"); // Check content type
                    fileLength = conn.getContentLength(); //Content FileLength
                    file_name=conn.getHeaderField("filename"); //Content Filename
                    Log.i("download","check lenght "+fileLength +" fil_name = "+file_name+"    "+conn.getContentLength());

                }
                break;
            }
            // This is only ever set to true here; a request that throws earlier leaves the value
            // from an earlier call.
            network_status = true;
            inputStream=conn.getInputStream();

            if(content_type.equals("application/json"))
            {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with a space, which JSON parsing ignores.
                    sb.append(line+ " ");
                }
                Content = sb.toString();
            }
            else if(content_type.equals("application/zip"))
            {
                // A zip body is left unread so the caller can consume inputStream through
                // getInputStream.
                Log.i("download","check file lenght at rest client "+fileLength);
            }

        } catch (IOException e) {
            Log.i("download","downoad error "+e);
            e.printStackTrace();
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
    /**
     * This parses Content on every call. When Content is null or does not parse, the object from
     * an earlier parse is returned.
     */
    public JSONObject getObjContent(){
        try {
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
        if(content_type.equals("application/zip"))
        {
            return inputStream;
        }
        else
        return null;

    }
    /**
     * This is 0 until a POST sets it from Content-Length.
     */
    public int getTotalFileLength(){
        return fileLength;
    }
}
