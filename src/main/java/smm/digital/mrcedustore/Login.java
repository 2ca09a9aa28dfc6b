/*
 * Signs the user in. The login button checks connectivity, shows a cancelable progress dialog and
 * posts the username and password, together with the default API parameters, to the login
 * endpoint. On success the token is read from the data object, kept in App.token and saved to
 * shared preferences, and MainActivity is started. Otherwise a toast reports the failure. The
 * forgot-password link opens ChangePassword, and focus changes swap the borders of the two fields.
 */
package smm.digital.mrcedustore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import smm.digital.mrcedustore.include.App;
import smm.digital.mrcedustore.include.Common;
import smm.digital.mrcedustore.include.CoreActivity;
import smm.digital.mrcedustore.libs.restclient.API;
import smm.digital.mrcedustore.libs.restclient.APICallback;
import smm.digital.mrcedustore.libs.restclient.RequestMethod;

public class Login extends CoreActivity implements View.OnClickListener {

    TextView btnLogin,tvForgotPassword;
    EditText etUsername,etPassword;

    /**
     * Preferences file where the login token is stored under the key "token".
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    Context context;
    ProgressDialog progressBar = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);


        context = this;

        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        btnLogin = findViewById(R.id.btnLogin);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);

        sp = getSharedPreferences("smm.digital.appcentre", Context.MODE_PRIVATE);
        editor = sp.edit();

        btnLogin.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);


        etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Each field shows one border while it has focus and another border otherwise.
                if(!hasFocus){

                    etUsername.setBackgroundResource(R.drawable.border_edit_text_on_dispatch);

                }else if(hasFocus){
                    etUsername.setBackgroundResource(R.drawable.border_edit_text_on_focus);

                }
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    etPassword.setBackgroundResource(R.drawable.border_edit_text_on_dispatch);
                }else if(hasFocus){
                    etPassword.setBackgroundResource(R.drawable.border_edit_text_on_focus);

                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.tvForgotPassword)
        {
            Intent to_change_password = new Intent(Login.this, ChangePassword.class);
            startActivity(to_change_password);
        }else if(v.getId() == R.id.btnLogin)
        {
            Common common = new Common();

            // With no connection an alert is shown and nothing is sent. hideProgressBar can only
            // close a dialog left over from an earlier attempt here, because the new dialog is
            // created after this check.
            if(!common.haveNetworkConnection(this)){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Please check you internet connection. Make sure you able to access to internet");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog alert11 = builder.create();

                alert11.show();
                hideProgressBar();

                return;
            }

            // Cancelling the dialog does not stop the request. The callbacks still run, and
            // hideProgressBar then finds the dialog no longer showing.
            progressBar = ProgressDialog.show(this,
                    "Loading", "Loading...", true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            // The request starts after the connectivity check, once the dialog is there to close.
            loginProcess();

        }
    }



    private void loginProcess() {

        JSONObject params = App.generateDefaultAPIParam();

        // A JSONException here is logged, and the request is still sent with whatever was added.
        try {
            params.put("username", etUsername.getText());
            params.put("password", etPassword.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        API api = new API();
        api.CallApi(App.apiPath+"login", params, "login", RequestMethod.POST, new APICallback() {

            @Override
            public void response(final JSONObject obj, String[] extraData) {
                String operation = "login";
                // App.isAPIObjectSuccess decides success. Any other result is reported as a wrong
                // username or password.
                if(App.isAPIObjectSuccess(obj, extraData, operation)){
                    Log.i("lys","check obj from login api");


                    try {

                        // data is turned into text and parsed again, so it is accepted as a nested
                        // object or as a string holding JSON.
                        String get_data = String.valueOf(obj.get("data"));
                        JSONObject json = new JSONObject(get_data);
                        if (json.has("name")){
                            Log.i("lys","check is got name or not "+json.getString("name"));

                        }

                        // commit writes the token synchronously, before MainActivity is started.
                        App.token = App.ValidationField(json,"token", App.DataType.String).getString();
                        editor.putString("token", App.token);
                        editor.commit();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // On success the dialog is dismissed, but Login is not finished, so Login
                    // stays on the back stack.
                    hideProgressBar();
                    Intent intent = new Intent(Login.this, MainActivity.class);
                    startActivity(intent);

                }else {
                    hideProgressBar();
                    // runOnUiThread runs the toast on the main thread, whichever thread delivers
                    // the callback.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Login.this, "Invalid username or password.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void download(final InputStream inputStream, String[] extraData, int length){}

            // A failed request closes the dialog and says so.
            @Override
            public void error(String status, String[] extraData){
                hideProgressBar();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Login.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Does nothing when no dialog was created or the dialog is already closed, so every path can
     * call it.
     */
    public void hideProgressBar(){
        if (progressBar != null) {
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }

    }
}
