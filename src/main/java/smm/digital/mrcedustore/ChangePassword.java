/*
 * Screen where a user sets a new password by entering a child IC, a parent IC, the new password
 * and its confirmation. Submitting first runs validationField for empty fields, then compares the
 * two password entries, then POSTs the default API parameters plus the three trimmed values to the
 * update_password endpoint. The API callbacks switch to the UI thread with runOnUiThread before
 * showing toasts or finishing. The back control closes the screen without sending anything.
 */
package smm.digital.mrcedustore;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import smm.digital.mrcedustore.include.App;
import smm.digital.mrcedustore.include.CoreActivity;
import smm.digital.mrcedustore.libs.restclient.API;
import smm.digital.mrcedustore.libs.restclient.APICallback;
import smm.digital.mrcedustore.libs.restclient.RequestMethod;

public class ChangePassword extends CoreActivity implements View.OnClickListener {

    private Context context;

    private ConstraintLayout ivBack;
    private TextView tvBack, lblTitle, btnSubmit;
    private EditText etNewPassword, etConPassword, etParentIC, etChildrenIC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        context = ChangePassword.this;

        btnSubmit = findViewById(R.id.btnSubmit);
        etConPassword = findViewById(R.id.etConPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etParentIC = findViewById(R.id.etParentIC);
        etChildrenIC = findViewById(R.id.etChildrenIC);
        lblTitle = findViewById(R.id.lblTitle);
        ivBack = findViewById(R.id.ivBack);
        tvBack = findViewById(R.id.tvBack);

        // Only the back text is hidden; ivBack keeps its click listener, so the back area still
        // closes the screen.
        tvBack.setVisibility(View.INVISIBLE);

        lblTitle.setText("Change Password");
        ivBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            if (validationField()) {
                // The comparison uses the untrimmed text, so "abc " and "abc" are rejected as
                // different even though both pass validation, while only the trimmed new password
                // is sent.
                if (etNewPassword.getText().toString().equals(etConPassword.getText().toString())) {
                    // The three keys below are added on top of whatever
                    // App.generateDefaultAPIParam already puts in the object.
                    JSONObject obj = App.generateDefaultAPIParam();
                    try {
                        obj.put("new_password", etNewPassword.getText().toString().trim());
                        obj.put("child_ic", etChildrenIC.getText().toString().trim());
                        obj.put("ic", etParentIC.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The trailing "update_password" string is passed to the call and is also
                    // given to isAPIObjectSuccess below.
                    new API().CallApi(App.apiPath + "update_password", obj, "update_password", RequestMethod.POST, new APICallback() {
                        @Override
                        public void response(final JSONObject json, final String[] extraData) {
                            // Shows the server's message, and on success closes the screen.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The server's "message" field is shown on both success and
                                    // failure, so the server decides the wording the user sees.
                                    Toast.makeText(ChangePassword.this, App.ValidationField(json, "message", App.DataType.String).getString(), Toast.LENGTH_SHORT).show();
                                    // Only on success does the screen close; on failure the
                                    // entered values stay for another try.
                                    if (App.isAPIObjectSuccess(json, extraData, "update_password")) {
                                        finish();
                                    }
                                }
                            });

                        }

                        @Override
                        public void error(String message, String[] extraData) {
                            // The message argument is ignored, and any transport error is reported
                            // to the user as a connection problem.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ChangePassword.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void download(InputStream input, String[] extraData, int length) {

                        }
                    });
                } else {
                    // A mismatch is caught here, before any request is built or sent.
                    Toast.makeText(ChangePassword.this, "Please make sure confirm password same as new password.", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == R.id.ivBack) {
            finish();
        }
    }

    /**
     * Checks the fields in this order and shows a toast only for the first empty one. A field
     * holding only spaces counts as empty, as it would be sent trimmed.
     */
    private boolean validationField() {
        // The children IC is checked first, so with every field empty the user is asked for it
        // before anything else.
        if (etChildrenIC.getText().toString().trim().isEmpty()) {
            Toast.makeText(ChangePassword.this, "Please fill in the children IC.", Toast.LENGTH_SHORT).show();
        } else if (etParentIC.getText().toString().trim().isEmpty()) {
            Toast.makeText(ChangePassword.this, "Please fill in the parent IC.", Toast.LENGTH_SHORT).show();
        }  else if (etNewPassword.getText().toString().trim().isEmpty()) {
            Toast.makeText(ChangePassword.this, "Please fill in the new password.", Toast.LENGTH_SHORT).show();
        } else if (etConPassword.getText().toString().trim().isEmpty()) {
            Toast.makeText(ChangePassword.this, "Please fill in the confirm password.", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        // Reached after any of the toasts above, so submission stops at the first empty field.
        return false;
    }
}
