/*
 * Sends one REST request off the main thread by wrapping a RestClient in an AsyncTask. Callers
 * first add parameters and file parts, then call CallApi, which adds the JSON object as the "data"
 * parameter, stores the callback and method, and starts the task with the url and tag.
 * doInBackground runs the request and passes the result to exactly one of the callback's response,
 * download or error methods. These callbacks run on the background thread, not the UI thread.
 */
package smm.digital.mrcedustore.libs.restclient;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class API extends AsyncTask<String,Void,Void>
{
    /**
     * Collects the parameters and file parts added before CallApi. It is set to null once the task
     * finishes.
     */
    private RestClient restclient=new RestClient();
    private APICallback callback;
    private Context context;
    private RequestMethod method;
    private File uploadFile;
    public void addParams(String name,String value)
    {
        restclient.addParams(name,value) ;
    }
    public void addFilePart(String name,String filePath){
        // Only the latest file is kept here, but each call still appends another part to the
        // client.
        uploadFile = new File(filePath);
        restclient.addFilePart(name,uploadFile);
    }
    public JSONObject getObjContent(){
        return restclient.getObjContent();
    }
    public boolean getNetworkStatus(){
        // Reads a static flag shared by every RestClient, so it shows the outcome of the most
        // recent request made by any client.
        return RestClient.network_status;
    }
    public void CallApi(String url,JSONObject data_object,String tag, RequestMethod method,APICallback callback){
        // With an empty JSON object the task is never executed and no callback fires.
        if(data_object.length()==0){
            return;
        }
        restclient.addParams("data",data_object.toString());
        this.callback=callback;
        this.method=method;
        // The url and tag become strings[0] and strings[1]. AsyncTask lets an instance be executed
        // only once.
        execute(url,tag);
    }

    @Override
    protected Void doInBackground(String... strings) {
        Log.i("MyActivity","do in background");
        try {
            Log.i("download", "params "+strings[0]);
            // The download endpoint is handled as a file download
            if(strings[0].equals("https://shop.example/api/download")) {
                Log.i("download", "params all " + strings[1]);

                restclient.Execute(method, strings[0], true,strings[1]);
            }
            else {
                restclient.Execute(method, strings[0], false,strings[1]);
            }
            // A JSON body goes to response. Anything else goes to download, whose stream is null
            // unless the content type was application/zip. A failed request goes to error.
            if(restclient.getError()==null)
            {
                Log.i("download","no error");
                if(restclient.getObjContent() != null){
                    JSONObject obj=restclient.getObjContent();
                    callback.response(obj,strings);
                 }
                 else
                {
                    InputStream content_file=restclient.getInputStream()  ;
                    callback.download(content_file,strings,restclient.getTotalFileLength());
                }
            }
            else
                callback.error(restclient.getError(),strings);
        } catch (IOException e) {
            // An IOException is only logged here, so none of the callback methods is called.
            e.printStackTrace();
        }
        restclient.getContent();
        return null;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Void result) {
        // After this, getObjContent on this instance throws NullPointerException.
        restclient =null;
    }
}
