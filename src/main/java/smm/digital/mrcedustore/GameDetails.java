/*
 * Shows one store item's details, downloads its APK through the app's API into the public Download
 * folder and hands the file to the system package installer. onCreate reads the item list and
 * index from the intent extras, sets the button from the item's action code and compares the
 * installed version with the store version. A tap on the button checks the network and storage
 * permission, then getDownloadPath asks the download endpoint for the file, and
 * downloadProgressNew writes the returned stream to disk while showing a percentage. When writing
 * ends, setInstallPermission gets the unknown-sources permission on Android 8 and above and
 * installAPK starts the installer, after which onResume checks the installed version again. The
 * downloadFinish flag is shared by all these steps and decides whether leaving the page asks for
 * confirmation.
 */
package smm.digital.mrcedustore;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import smm.digital.mrcedustore.include.App;
import smm.digital.mrcedustore.include.CoreActivity;
import smm.digital.mrcedustore.libs.imageloader.ImageLoader;
import smm.digital.mrcedustore.libs.restclient.API;
import smm.digital.mrcedustore.libs.restclient.APICallback;
import smm.digital.mrcedustore.libs.restclient.RequestMethod;
import smm.digital.mrcedustore.model.gameDetailsItem;

public class GameDetails extends CoreActivity implements View.OnClickListener {

    /**
     * Formats with at most one decimal digit and no trailing zero, so 5.0 prints as "5" and 3.5
     * prints as "3.5"; it is used for both the size in MB and the progress percentage.
     */
    private static DecimalFormat df2 = new DecimalFormat("#.#");
    /**
     * Request codes for the runtime permission dialogs; onRequestPermissionsResult tells the
     * answers apart by these values.
     */
    static final int WRITE_PERMISSION=1001;
    static final int READ_PERMISSION=1002;
    /**
     * Sent back to the calling screen as the result code by onBack, not used as a request code
     * here.
     */
    static final int REQUEST_CODE_GAME_DETAILS  = 1004;
    Context context;
    ImageLoader imageLoader;
    private DownloadManager manager;

    /**
     * Size in bytes reported by the download callback, kept so the READ_PERMISSION answer can
     * restart writing with the same expected length.
     */
    int sizeForDownloadFile;
    private BroadcastReceiver receiver;
    private ArrayList<gameDetailsItem> gameDetailsItems;
    private ConstraintLayout ivBack;
    private TextView lblTitle;
    private ImageView ivIcon;
    private ImageView btnGetPlus;
    private TextView lblDownloadProgress;
    private TextView lblApkTitle;
    private TextView lblApkLevel;
    private TextView btnDownload;
    private ConstraintLayout downloadBackground;
    private TextView lblUpdateDetails;
    private TextView lblUpdateVersion;
    private TextView lblFileSize;
    private TextView lblLogout;
    private TextView tvBack;
    /**
     * Index of the shown item inside gameDetailsItems; every lookup of title, path, package and
     * version goes through it.
     */
    private int position;
    /**
     * Not used for lookups here, only handed back to the caller in onBack so it can find the row
     * that was opened.
     */
    private int position_list;

    int INSTALL_PERMISS_CODE = 101;
    IntentFilter filter =  new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    /**
     * downloaded chooses between starting a download and going straight to the install step in
     * onClick; install makes onResume re-read the installed version after the installer ran.
     */
    boolean downloading = true;
    boolean downloaded = false;
    boolean install = false;
    static public long Mid;
    InputStream is = null;


    /**
     * Set only when the installed version equals the store version, and reported back to the
     * caller in onBack.
     */
    boolean installed=false;
    InputStream input = null;
    /**
     * Output stream for the APK file; opened in downloadProgressNew and closed there when the
     * stream ends, or in onBack when the user leaves mid-download.
     */
    FileOutputStream fos = null;
    /**
     * True while no download is running: set false when a download starts and true again on
     * completion or on an API error, and onBack asks for confirmation only while it is false.
     */
    boolean downloadFinish = true;
    boolean haveInstallPermission;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);

        // Storage permissions are requested at runtime only from Android 6; older versions grant
        // them at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            askPermissions();
        }
        context= this;
        imageLoader = new ImageLoader(context);
        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        lblTitle = findViewById(R.id.lblTitle);
        ivBack = findViewById(R.id.ivBack);
        tvBack = findViewById(R.id.tvBack);
        ivIcon = findViewById(R.id.ivIcon);
        btnGetPlus = findViewById(R.id.btnGetPlus);
        lblDownloadProgress = findViewById(R.id.lblDownloadProgress);
        lblApkTitle= findViewById(R.id.lblApkTitle);
        lblApkLevel= findViewById(R.id.lblApkLevel);
        btnDownload= findViewById(R.id.btnDownload);
        downloadBackground= findViewById(R.id.downloadBackground);
        lblUpdateDetails= findViewById(R.id.lblUpdateDetails);
        lblUpdateVersion= findViewById(R.id.lblUpdateVersion);
        lblFileSize= findViewById(R.id.lblFileSize);
        lblLogout=findViewById(R.id.lblLogout);

        lblLogout.setVisibility(View.INVISIBLE);
        lblLogout.setEnabled(false);
        tvBack.setVisibility(View.INVISIBLE);

        // The list arrives as a serializable extra under "item" with the index under "position";
        // every later step indexes this list with position.
        Bundle bundle= getIntent().getExtras();
        if (bundle !=null){
            gameDetailsItems =(ArrayList<gameDetailsItem>) bundle.getSerializable("item");
            position =bundle.getInt("position");
            position_list=bundle.getInt("position_list");
        }
        lblTitle.setText(gameDetailsItems.get(position).getCategory());
        imageLoader.DisplayImage(gameDetailsItems.get(position).getIconPath(), ivIcon);

        if (gameDetailsItems!=null){
            lblApkTitle.setText(gameDetailsItems.get(position).getTitle());
            lblApkLevel.setText(gameDetailsItems.get(position).getLevel());
            // Sets the button look before the version check below, which can overwrite it with
            // INSTALLED when the device already has the same version.
            generateAction();
            // Only the update case (action 1) shows the release notes and the "Version N" line
            // that generateAction made visible.
            if (gameDetailsItems.get(position).getAction()==1){
                lblUpdateDetails.setText(gameDetailsItems.get(position).getDescription());
                lblUpdateVersion.setText("Version "+gameDetailsItems.get(position).getVersion_code());

            }

        }


       // Reads the device's installed version of this package so the button reflects the real
       // state, not just the action sent by the caller.
       isPackageInstalled();


        downloadBackground.setOnClickListener(this);
        ivBack.setOnClickListener(this);




    }



    /**
     * Maps the item's action code to the button's text, colour, background and enabled state; the
     * onError callback also calls it to restore the button after a failed request.
     */
    private void generateAction() {
        // action: 0 get, 1 update, 2 installed
        if (gameDetailsItems.get(position).getAction()==1){
            btnGetPlus.setVisibility(View.INVISIBLE);
            lblUpdateVersion.setVisibility(View.VISIBLE);
            lblUpdateDetails.setVisibility(View.VISIBLE);
            btnDownload.setTextColor(Color.WHITE);
            downloadBackground.setBackgroundResource(R.drawable.border_update);
            btnDownload.setText("UPDATE");
        }
        else if(gameDetailsItems.get(position).getAction()==0){
            btnGetPlus.setVisibility(View.VISIBLE);
            btnDownload.setTextColor(Color.parseColor("#0079FD"));
            downloadBackground.setBackgroundResource(R.drawable.border_get);
            btnDownload.setText("GET");
        }
        else if(gameDetailsItems.get(position).getAction()==2){
            downloadBackground.setBackgroundResource(R.drawable.border_after_get);
            btnDownload.setTextColor(Color.WHITE);
            btnGetPlus.setVisibility(View.INVISIBLE);
            btnDownload.setText("INSTALLED");
            // Disabling the background keeps onClick from starting another download of an app that
            // is already current.
            downloadBackground.setEnabled(false);
            lblDownloadProgress.setText("Installed latest version.");
        }
    }


    @Override
    public void onClick(View v) {

// Only the download background and the back area have this activity as their listener, so these
// two ids are the only branches.
if (v.getId() ==R.id.downloadBackground){


    // checkConnectivity shows its own toast when offline, so nothing else happens here in that
    // case.
    if (checkConnectivity()){
//        android m and above need user grant permission
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
          // WRITE_EXTERNAL_STORAGE is needed because the APK is written to the public Download
          // folder by getApkFile.
          if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                  == PackageManager.PERMISSION_GRANTED){
              Log.v("lys", "Permission is granted2");
              Log.i("lys","get what is downloaded "+downloaded);
              if (!downloaded){
                  // The button is disabled and greyed before the request so a second tap cannot
                  // start a parallel download; the download callback enables it again once the
                  // file size is known.
                  downloadBackground.setEnabled(false);
                  downloadBackground.setBackgroundResource(R.drawable.border_after_get);
                  btnDownload.setTextColor(Color.WHITE);
                  btnGetPlus.setVisibility(View.INVISIBLE);
                  getDownloadPath();
                  // Marks a download in progress so that onBack asks before leaving and can remove
                  // the partial file.
                  downloadFinish=false;
              }
              else{
                  downloadBackground.setEnabled(true);

                  // A file already present skips the network and goes straight to the
                  // install-permission check and installer.
                  setInstallPermission();
              }
          }
           else {
              Log.v("lys", "Permission is revoked2");
              // The answer arrives in onRequestPermissionsResult, which repeats this click if the
              // permission is granted.
              ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION);
          }

      }
       else {
           Log.i("lys","<23 ");
          // Before Android 6 storage permission was granted at install, so the download starts
          // without the check; the button look is left unchanged here.
          downloadBackground.setEnabled(false);
          downloadFinish=false;
          getDownloadPath();
      }

    }

}




        else if (v.getId() == R.id.ivBack){
            onBack();

        }
    }
    @Override
    public void onBackPressed() {
       onBack();
    }
    /**
     * Leaving during a download asks first; otherwise the caller gets the installed flag and the
     * list position under result code 1004.
     */
    public void onBack(){
        if (!downloadFinish){
            new AlertDialog.Builder(context)
                    .setTitle("Are you sure want to leave this page?")
                    .setMessage("Please stay at this page before this application download finish.\n" +
                            "You'll lose this download before it download finish. ")
                    .setPositiveButton("Stay" , new DialogInterface.OnClickListener() {
                        // Stay does nothing, so the dialog closes and the download keeps writing.
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setNegativeButton("Leave", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // fos is non-null only once writing has begun, so the partial file
                                // is deleted only when there is one to remove; the activity
                                // finishes without setting a result.
                                if (fos!=null){
                                    fos.close();
                                    File mypath = getApkFile();
                                    if (mypath.exists()){
                                        boolean deleted = mypath.delete();
                                        Log.i("download", "deleted at ivBack "+deleted );
                                    }
                                }

                            } catch (IOException e) {
                                Log.i("download","stop inputstream error "+e );
                                e.printStackTrace();
                            }
                            Log.i("lys","not else iv back ");
                            finish();

                        }
                    }).show();

        }
        else{
            Intent intent = new Intent();
            // The caller uses this flag with position_list to update the row that opened this
            // page.
            if(installed){
                intent.putExtra("installed", true);
            }
            else{
                intent.putExtra("installed", false);
            }
            intent.putExtra("position_list", position_list);
            setResult(REQUEST_CODE_GAME_DETAILS, intent);
            finish();
        }
    }

   /**
    * Posts the APK path of the item to the "download" endpoint with the default parameters; the
    * callback either gets a JSON reply, a stream with its byte length, or an error.
    */
   public void getDownloadPath(){

        JSONObject obj = App.generateDefaultAPIParam();
        try {
            // If put fails the request is still sent, just without the "file" key.
            obj.put("file",gameDetailsItems.get(position).getApkPath());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new API().CallApi(App.apiPath + "download", obj,
                gameDetailsItems.get(position).getTitle(),  RequestMethod.POST , new APICallback() {
            @Override
            public void response(JSONObject obj, String[] urlParts) {
                if (App.isAPIObjectSuccess(obj, urlParts,
                        gameDetailsItems.get(position).getTitle())) {
                    Log.i("download","obj downoad "+obj);

                }
            }

            @Override
            public void download(final InputStream input, String[] urlParts, final int fileSize) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        downloadBackground.setEnabled(true);


                        // Bytes to MB by dividing by 1048576 (1024 × 1024); for example 3670016
                        // bytes gives 3.5 and shows "File size : 3.5 MB".
                        double size=fileSize;
                        size=size/1048576;
                        lblFileSize.setText("File size : "+df2.format(size)+" MB");
                    }
                });


                // Stored in fields so the READ_PERMISSION answer can call downloadProgressNew
                // again with the same stream and length.
                GameDetails.this.input=input;
                sizeForDownloadFile=fileSize;

                downloadProgressNew(input, fileSize);

            }

            // A failed request gives the button back, so GET can be tapped again.
            @Override
            public void error(String objError, String[] urlParts) {
                // Set before the UI work so onBack no longer asks for confirmation once the
                // request has failed.
                downloadFinish = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        generateAction();
                        downloadBackground.setEnabled(true);
                        Toast.makeText(context, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Copies the response stream into the APK file in 4 KB chunks and posts the percentage to the
     * label, then moves on to the install step; a file already on disk with exactly the expected
     * length is installed without reading the stream.
     */
    private void downloadProgressNew(InputStream input, int lengthOfFile){
        Log.i("download","check total file size");
        // Byte count already on disk; stays 0 for a new file, which makes the copy loop below run.
        int total =0;

        /*Make file Path*/


        File f = getApkFile();
         this.is=input;


        Log.i("download","check total filesize "+lengthOfFile );
        // A file left from an earlier run is either complete or replaced; partial files are
        // deleted and written again from zero, not appended to.
        if (f.exists()){
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(f));
                total = (int) f.length();

                // Equal sizes mean the earlier download finished, so the stream is closed unread
                // and installation starts; total then equals lengthOfFile and the copy below is
                // skipped.
                if (total == lengthOfFile ){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblDownloadProgress.setText("Installing "+gameDetailsItems.get(position).getTitle());
                        }
                    });
                    downloadFinish=true;
                    is.close();
                    setInstallPermission();
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblDownloadProgress.setText("Resuming download ...");
                        }
                    });
                    // The file is deleted first, so opening it in append mode afterwards still
                    // starts an empty file; total is reset to match.
                    boolean isDelete = f.delete();
                    Log.i("download","delete is "+isDelete);
                    fos = new FileOutputStream(f,true);
                    total =0;
                }
                // Reads from the reader only for the log; br was opened on the file before it was
                // deleted or installed.
                Log.i("download","downloaded "+total+"  readline "+br.readLine()+"  read "+br.read());

                br.close();

            } catch (FileNotFoundException e) {
                Log.i("download","Error from file not found "+e );
                e.printStackTrace();
            } catch (IOException e) {
                Log.i("download","Error from file not found IOE "+e );
                e.printStackTrace();
            }


        }
        else{
            try {
                // A missing file is opened fresh; if that fails fos stays null and the write in
                // the loop throws.
                fos = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                Log.i("download","Error from file out put stream "+e );
                e.printStackTrace();
            }
        }
        Log.i("download", "DONE FILE PART \n"+"size downloaded "+total+"\n total file size "+ lengthOfFile );

        // Skipped only when the existing file already matched the full size; in every other case
        // the stream is copied.
        if(total != lengthOfFile) {
            try {
                byte data[] = new byte[1024 * 4];
                long count1 = 0;
                int read;
                while ((read = is.read(data)) != -1) {
                    count1 += read;
                    // For example, after 2097152 of 4194304 bytes this is 50.0 and the label shows
                    // "50%".
                    final double percent = (count1 * 100.0 / lengthOfFile);

                    // A length of 0 or less means the size is unknown, so no percentage is shown,
                    // though the bytes are still written.
                    if (lengthOfFile > 0) {
                        final String status = df2.format(percent) + "%";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblDownloadProgress.setText(status);
                            }
                        });

                    }
                    // Writes only the bytes filled by this read, since the last chunk is usually
                    // shorter than 4096.
                    fos.write(data, 0, read);
                }
//                    done download
                fos.close();
                is.close();
                // Completion clears the in-progress flag before installing, so leaving afterwards
                // returns the result directly.
                downloadFinish = true;
                setInstallPermission();
            } catch (IOException ioe) {
                Log.i("download", "Error" + ioe);
                ioe.printStackTrace();
            }

        }
    }

    /**
     * Counts the device as online only when an active network exists and reports both connected
     * and available; in all other cases it shows a toast and returns false.
     */
    private boolean checkConnectivity(){

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
            return true;
        }

        else {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return false;
        }

    }
    /**
     * Compares the installed version code of the item's package with the store version; only an
     * equal version marks the app as installed, updates the button and removes the downloaded APK.
     */
    public void isPackageInstalled() {
//            check is there any previous apk exist

        File mypath = getApkFile();
        PackageInfo packageInfo=null;
        boolean found=true;
        PackageManager packageManager=this.getPackageManager();
        try {
            // getPackageUid throws NameNotFoundException for a package not on the device, so found
            // says whether to read the version at all.
            packageManager.getPackageUid(gameDetailsItems.get(position).getPackage_name(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
//                found package
        if (found){

            try {
                packageInfo=getPackageManager().getPackageInfo(gameDetailsItems.get(position).getPackage_name(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageInfo!=null){
                long installedversion = 0;
                // From Android 9 the long version code is used; older versions only have the int
                // versionCode field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    installedversion=packageInfo.getLongVersionCode();

                }
                else {
                    installedversion=packageInfo.versionCode;
                }

                // An older installed version only logs, leaving the button as generateAction set
                // it; a newer installed version changes nothing either.
                if (installedversion < gameDetailsItems.get(position).getVersion_code()){
                    // apk installed in phone and older than the store version
                   Log.i("lys", "installed and vercode is bigger "+gameDetailsItems.get(position).getPackage_name() +"  "+
                           installedversion +"  "+gameDetailsItems.get(position).getVersion_code());

                }
                else if (installedversion == gameDetailsItems.get(position).getVersion_code()){
                    //apk installed in phone and equal with store apk
                    installed=true;
                    Log.i("lys","installed and vercode is same version "+installedversion +"  "+gameDetailsItems.get(position).getVersion_code());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            downloadBackground.setBackgroundResource(R.drawable.border_after_get);
                            btnDownload.setTextColor(Color.WHITE);
                            btnGetPlus.setVisibility(View.INVISIBLE);
                            btnDownload.setText("INSTALLED");
                            downloadBackground.setEnabled(false);
                            lblDownloadProgress.setText("Installed latest version.");

                        }
                    }) ;
                    // The APK is no longer needed once the same version is installed, so it is
                    // deleted to free storage.
                    if (mypath.exists()){
                        System.gc();
                      boolean result = mypath.delete();
                        mypath.delete();
                        Log.i("lys","detelted "+result);

                    }
                }
            }
        }

    }

    /**
     * Builds the APK path as the item's title inside the Download folder of external storage, for
     * example "Download/Game.apk" for the title "Game.apk".
     */
    private File getApkFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        File file = new File(dir, gameDetailsItems.get(position).getTitle());
        try {
            // Canonical paths resolve ".." and links, so a title that would land outside the
            // Download folder, such as "../x", throws IllegalArgumentException instead of
            // returning that file.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IllegalArgumentException("Invalid file name: " + gameDetailsItems.get(position).getTitle());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return file;
    }

//open the package installer for the downloaded apk
private void installAPK(){
    Log.i("lys", "install apk ");
    File file = getApkFile();
    // Installing needs the file on disk; if it is missing the user only gets a toast.
    if (file.exists()) {

        Log.i("lys","install file "+file);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Log.i("lys","my path is bigger than N "+file );
            installIntent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            installIntent.setDataAndType(FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName()+".provider"
                    ,file), "application/vnd.android.package-archive");


        } else {
            Log.i("lys","smaller than 8");
            installIntent.setDataAndType( Uri.fromFile(file),
                    "application/vnd.android.package-archive");

            //let user set permission for installing the apk; before Android 8 it is under security

            Log.i("lys","my path is smaller than N "+Environment.getExternalStorageDirectory() + "/Download/" +   gameDetailsItems.get(position).getTitle());
           // Before Android 7 the security settings screen is opened first, where unknown sources
           // can be allowed, and the installer is then started on top of it.
           Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            startActivity(intent);

        }
//                last step install apk


        install = true;
        lblDownloadProgress.setText("Installing apk.");
        // Request code 100 lets onActivityResult tell the installer's answer apart from the
        // unknown-sources settings page.
        startActivityForResult(installIntent, 100);
    } else {
        Log.i("lys","mypath not esists");
        Toast.makeText(context, "Please Download the app", Toast.LENGTH_LONG).show();

    }

}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from the unknown-sources setting: install if it is allowed now, else ask again.
        if (requestCode == INSTALL_PERMISS_CODE) {
            setInstallPermission();
        }
        // RESULT_FIRST_USER from the installer request keeps install set; RESULT_CANCELED resets
        // the button to GET so the user can try again, while other result codes leave the page
        // unchanged.
        if (resultCode == RESULT_FIRST_USER) {
            if (requestCode == 100) {
                Log.i("lys","installed");

                install=true;

            }
        } else if (resultCode == RESULT_CANCELED) {
            Log.i("lys","check request code"+ requestCode);

            if (requestCode == 100) {

                Log.i("lys","fail install");
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        downloadBackground.setEnabled(true);
                        btnGetPlus.setVisibility(View.VISIBLE);
                        btnDownload.setTextColor(Color.parseColor("#0079FD"));
                        downloadBackground.setBackgroundResource(R.drawable.border_get);
                        btnDownload.setText("GET");
                        // The APK is kept on disk, so the next tap can reach the install step
                        // without downloading again when downloaded is set.
                        lblDownloadProgress.setText("Click GET to install "+gameDetailsItems.get(position).getTitle());


                    }
                });
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("lys","onResume");
        // Only after an install attempt, so returning from other screens does not repeat the
        // version check.
        if (install){
            isPackageInstalled();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Log.i("lys", "accept from request permisison ");
                // Replays the tap on the download button now that storage access is granted.
                onClick(downloadBackground);

            } else{
                Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();

            }
        }
        else if (requestCode == INSTALL_PERMISS_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("lys", "accept from request permisison install");


                installAPK();


            }
            else{
                Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
                Log.i("lys", "Deny from request permisison install");

                // A denial starts the permission check again, which on Android 8 and above shows
                // the explanation dialog once more.
                setInstallPermission();

            }
        }

        else if (requestCode == READ_PERMISSION){
            Log.i("lys", "Request code back from read permision");
            // Restarts writing with the stream and size kept from the download callback.
            downloadProgressNew(input, sizeForDownloadFile);
        }
    }



    /**
     * Opens the "install unknown apps" settings page for this app only; its return comes to
     * onActivityResult under INSTALL_PERMISS_CODE.
     */
    private void toInstallPermissionSettingIntent() {
       Uri packageURI = Uri.parse("package:" + this.getPackageName());
        Log.i("lys","runing this install permisison ");
       Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
        startActivityForResult(intent, INSTALL_PERMISS_CODE);
    }

    /**
     * Decides how to reach the installer: from Android 8 each app needs the unknown-sources
     * permission, so without it a dialog leads to the settings page, and with it installAPK runs
     * at once.
     */
    public void setInstallPermission() {
        Log.i("lys", "ask install permision");

        // Posted to the UI thread because it is called from the download thread in
        // downloadProgressNew as well as from UI callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //    call when download file to storage
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();


                    if (!haveInstallPermission){
                        Log.i("lys","no install permision");

                        new AlertDialog.Builder(context)
                                .setTitle("Please allow permission")
                                .setMessage("MRC App Centre required 'install unknowns app' permission for install application")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            Log.i("lys","runing this ");
                                            toInstallPermissionSettingIntent();
                                            // The label is set when the settings page opens; if
                                            // the permission is then given, the return from
                                            // settings calls this method again and installs.
                                            lblDownloadProgress.setText("Click GET to install application.");
                                        }

                                    }
                                }).show();
                    }
                    else if (haveInstallPermission){
                        Log.i("lys","got install permision");
                        installAPK();
                    }
                }
                else{
                    // Before Android 8 there is no per-app install permission to check, so the
                    // installer starts directly.
                    installAPK();
                }
            }
        });



    }









    /**
     * Asks for both storage permissions at start-up under request code 200, which
     * onRequestPermissionsResult does not match, so the answer triggers no follow-up here.
     */
    protected void askPermissions() {
        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",

        };
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
    }
}
