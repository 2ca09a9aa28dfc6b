package smm.digital.mrcedustore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import smm.digital.mrcedustore.include.App;
import smm.digital.mrcedustore.include.Common;
import smm.digital.mrcedustore.include.CoreActivity;

/**
 * First splash screen. It checks the network, then opens Splash2Activity after 1500 ms.
 */
public class SplashActivity extends CoreActivity {

    private Context context;

            private final int SPLASH_DISPLAY_LENGTH = 1500;
        private boolean mRemoveOldAPK = false;



        ProgressDialog progressBar = null;


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            context = this;
            // Set before super.onCreate so the status is in place for anything the base activity
            // runs.
            App.APP_STATUS= 1;         //init the system default for the connection and loading the data first

            super.onCreate(savedInstanceState);
            Common common = new Common();

            // Without a connection, a dialog is shown and OK closes this activity. The content
            // view is never set and the delayed handoff is never posted.
            if(!common.haveNetworkConnection(this)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Please check you internet connection. Make sure you able to access to internet");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        finish(); //close this activity after press the OK on the dialog box here.
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                hideProgressBar();              //hide the progressBar from show the bar when there is no connection found
                return;
            }

            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    // Nothing opens once back has closed this screen.
                    if (isFinishing()) return;
                    Intent i = new Intent(context, Splash2Activity.class);
                    startActivity(i);
                    // Close this activity
                    SplashActivity.this.overridePendingTransition(0, 0);
                    finish();
                }
            }, SPLASH_DISPLAY_LENGTH);

            // The delay is posted before the layout is set, so the 1500 ms starts before the
            // layout is shown.
            setContentView(R.layout.activity_splash);
        }

        public void hideProgressBar() {
            if (progressBar != null && progressBar.isShowing())
                progressBar.dismiss();
        }

}
