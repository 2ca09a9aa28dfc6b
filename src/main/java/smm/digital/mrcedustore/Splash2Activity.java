package smm.digital.mrcedustore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;

import org.json.JSONObject;

import smm.digital.mrcedustore.include.App;
import smm.digital.mrcedustore.include.CoreActivity;
import smm.digital.mrcedustore.libs.restclient.API;
import smm.digital.mrcedustore.libs.restclient.APICallback;
import smm.digital.mrcedustore.libs.restclient.RequestMethod;

/**
 * Second splash screen. After 1500 ms it checks the saved token against the "auth" API. An
 * accepted token opens MainActivity, a rejected one is removed and Login opens after another 1500
 * ms, and with no token, or when the check fails, Login opens at once.
 */
public class Splash2Activity extends CoreActivity {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    int SPLASH_DISPLAY_LENGTH = 1500; //Milliseconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);

            /* After a delay, check the saved token and open
             * the main screen or the login screen.*/
        preferences = getSharedPreferences("smm.digital.appcentre", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Set before any API parameters are built in this activity.
        App.devicePlatform = "HMS";
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // Nothing happens once back has closed this screen.
                if (isFinishing()) return;
                // A key whose value is empty counts as no token.
                if (preferences.contains("token") && !preferences.getString("token", "").equals("")) {
                    String token = preferences.getString("token", "");
                    if (!token.equals("")) {
                        // Must be set before generateDefaultAPIParam builds the request.
                        App.token = token;


                        JSONObject obj = App.generateDefaultAPIParam();
                        API api = new API();
                        Log.i("lys", "check params " + obj);
                        api.CallApi(App.apiPath + "auth", obj, "auth", RequestMethod.POST, new APICallback() {
                            @Override
                            public void response(JSONObject obj, String[] paramaters) {
                                if (App.isAPIObjectSuccess(obj, paramaters, "auth")) {
                                    Log.i("lys", "obj from repsosne auth " + obj);
                                    Intent mainIntent = new Intent(Splash2Activity.this,MainActivity.class);
                                    Splash2Activity.this.startActivity(mainIntent);
                                    Splash2Activity.this.overridePendingTransition(0, 0);
                                    /* Close this Splash-Screen when Menu-Activity
                                     * is opened. */
                                    Splash2Activity.this.finish();

                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A rejected token waits a further
                                            // SPLASH_DISPLAY_LENGTH before the token is cleared.
                                            new Handler().postDelayed(new Runnable(){
                                                @Override
                                                public void run() {

                                                    // commit() writes synchronously, so Login starts
                                                    // with no token stored.
                                                    editor.remove("token").commit();                 //if got error return from API, then remove the token and ask user for login again
                                                    Intent i = new Intent(Splash2Activity.this, Login.class);
                                                    startActivity(i);
                                                    // Close this activity
                                                    Splash2Activity.this.overridePendingTransition(0, 0);
                                                    finish();
                                                }
                                            }, SPLASH_DISPLAY_LENGTH);
                                        }
                                    });

                                }

                            }

                            // A failed check opens Login; the token stays for the next start.
                            @Override
                            public void error(String errorType, String[] paramaters) {
                                Log.i("lys", "eerror on repsonse " + errorType + "  see aprames "+ paramaters);
                                startActivity(new Intent(Splash2Activity.this, Login.class));
                                Splash2Activity.this.overridePendingTransition(0, 0);
                                Splash2Activity.this.finish();
                            }

                            @Override
                            public void download(InputStream is, String[] paramaters, int filesize) {

                            }
                        });
                    }
                } else {
                    Log.i("lys","not contain tokenUUID");
                    Intent i = new Intent(Splash2Activity.this, Login.class);
                    startActivity(i);
                    // Close this activity
                    Splash2Activity.this.overridePendingTransition(0, 0);
                    Splash2Activity.this.finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
}
