package smm.digital.mrcedustore;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import smm.digital.mrcedustore.include.App;
import smm.digital.mrcedustore.include.CoreActivity;
import smm.digital.mrcedustore.libs.restclient.API;
import smm.digital.mrcedustore.libs.restclient.APICallback;
import smm.digital.mrcedustore.libs.restclient.RequestMethod;
import smm.digital.mrcedustore.model.gameDetailsItem;

/**
 * Home screen that lists app categories built from the "apps" API response. Each category row
 * shows how many installed apps in it have a newer version on the server.
 */
public class MainActivity extends CoreActivity implements View.OnClickListener {


    private TextView lblTitle,      //declare text view to display and set the text
                lblLogout;
    private TextView tvBack;
    private ConstraintLayout              //backbutton for jump the pervious page
            ivBack,
            constraint_loading;
    private ListView list;                  //declare list
    /**
     * Numeric key of the programme currently being parsed. bindObject copies it into every item it
     * adds, so it must be set before that programme's apps are bound.
     */
    private int program;

    private ArrayList<gameDetailsItem> gameDetailsItems;        //declare arraylist for add the new item for each position
    private ArrayList<categoriesItem> categoriesItems;          //declare arrayList for each category of game list


    private Context context;                //Context declaring for context of app
    SharedPreferences preferences;          //shared preference to save the user token

    ArrayList<String> categoryString = new ArrayList<>();   //arraylist for save the category string name
    ArrayList<Integer> categoryInteger = new ArrayList<>();

    //below are all the item count for each category need to show on the top corner of ui.
    private int                                             //counts the installed apps that have a newer version
            item_count_1 = 0,
            item_count_2 = 0,
            item_count_3 = 0,
            item_count_4 = 0;

    private categoriesAdapter adapter;          //adapter for list

    /**
     * Passed to GameList as the request code. onActivityResult compares the returned result code,
     * not the request code, against this value.
     */
    private int RESULT_CODE_GAME_LIST = 100;    //request code for GameList activity, also the result code it returns

    boolean doubleBackToExitPressedOnce=false;          //boolean to check wether double back will exit the app

    /**
     * Set to the tapped row's category id. After a permission grant, this value is sent to
     * GameList as the category id.
     */
    private int category_id = 0;                      //category id of the selected row

    String selected ="";
    private boolean first_resume = true;

    static final int WRITE_PERMISSION = 1001;
    static final int READ_PERMISSION = 1002;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;

        // Runtime permission requests exist only from API 23, so older devices skip them.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            askPermissions();
        }

        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }

        preferences = getSharedPreferences("smm.digital.appcentre", Context.MODE_PRIVATE);

        lblTitle = findViewById(R.id.lblTitle);
        ivBack = findViewById(R.id.ivBack);
        list = findViewById(R.id.list);
        tvBack = findViewById(R.id.tvBack);
        lblLogout = findViewById(R.id.lblLogout);
        constraint_loading = findViewById(R.id.constraint_loading);             //loading overlay shown while the app list is fetched

        tvBack.setVisibility(View.INVISIBLE);
        lblTitle.setText("Categories");
        ivBack.setVisibility(View.INVISIBLE);

        categoriesItems = new ArrayList<>();

        // Every tap checks write permission again. Without it, the request goes out with
        // WRITE_PERMISSION, and onRequestPermissionsResult opens GameList once it is granted.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {                 //At each category, user have choose one then can check which activity need to jump- here is setup for On item click list
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selected = categoriesItems.get(position).getTitle();
                category_id = categoriesItems.get(position).getCategory_id();

                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent1 = new Intent(MainActivity.this, GameList.class);
                    Bundle bundle = new Bundle();
                    // Passes the whole parsed app list, not only this category's items, along with
                    // the category id of the tapped row.
                    bundle.putSerializable("items", gameDetailsItems);
                    bundle.putString("game_type", selected);
                    bundle.putInt("category_id", categoriesItems.get(position).getCategory_id());
                    intent1.putExtras(bundle);
                    startActivityForResult(intent1, RESULT_CODE_GAME_LIST);
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION);
                }
            }
        });

        // Must exist before generateAppList runs, because its callback appends into this list.
        gameDetailsItems = new ArrayList<gameDetailsItem>();

        generateAppList();

        lblLogout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data ){
        super.onActivityResult(requestCode, resultCode, data);

        // Rebuilds the list so the update counts reflect installs made in GameList. It is cleared
        // first because bindObject only appends.
        if( resultCode == RESULT_CODE_GAME_LIST){
            Log.i("apps", "result from code game list");
            if (gameDetailsItems.size() > 0) {
                gameDetailsItems.clear();
            }
            generateAppList();
        }
    }

    @Override
    public void onClick(View view) {
        if( view.getId() == R.id.lblLogout){
            // commit() writes synchronously, so the token is gone before Login starts.
            preferences.edit().remove("token").commit();
            startActivity(new Intent(MainActivity.this, Login.class));
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms finishes this activity and brings up the home screen. The
        // first press only sets the flag.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();

            Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // After 2000 ms the flag clears, so a later single press only shows the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //Generate the application list from server
    public void generateAppList() {


        // Reset before every fetch; otherwise a reload would add to the previous counts.
        item_count_1 = 0;
        item_count_2 = 0;
        item_count_3 = 0;
        item_count_4 = 0;

        // Stays visible until the UI runnable after a programme hides it.
        constraint_loading.setVisibility(View.VISIBLE);
        JSONObject obj = App.generateDefaultAPIParam();
        Log.i("apps", "params for app api " + obj);

        API api = new API();
        // In this callback, views are touched only through runOnUiThread.
        api.CallApi(App.apiPath + "apps", obj, "app", RequestMethod.POST, new APICallback() {
            @Override
            public void response(JSONObject obj, String[] paramaters) {

                //if statement , then the response will go to next page call getJson, if return got error when reponse after API call, then the line below will display the alertDialog to inform user is it wrong token or account had used to login on other device or direct log out in backend
                if (App.isAPIObjectSuccess(obj, paramaters, "app")) {
                    try{
                        // "data" is an object keyed by numeric programme id. Each value holds a
                        // "programme" name and an "apps" object with one entry per app, e.g. {"3":
                        // {"programme": ..., "apps": {"a": {...}}}}.
                        String dataString = String.valueOf(obj.get("data"));      //app data from obj
                        JSONObject objData = new JSONObject(dataString);
                        Log.i("apps", "get objData " + objData);
                        Iterator<String> keys = objData.keys();

                        while( keys.hasNext() ) {


                            // Integer.valueOf throws NumberFormatException for a non-numeric key.
                            // That is not a JSONException, so the catch below does not take it.
                            program = Integer.valueOf(keys.next());//need to check the key for program
                            Log.i("apps", "get key for program " + program);
                            String programString = String.valueOf(objData.get(String.valueOf(program)));//convert got program json object

                            JSONObject objPrograms = new JSONObject(programString);              //convert app string into json object
                            Log.i("apps", "get objPrograms " + objPrograms);

                            String programme = objPrograms.getString("programme");        //programme name

                            String appsString = String.valueOf(objPrograms.get("apps"));
                            JSONObject objApps =  new JSONObject(appsString);

                            Log.i("apps", "get objApps " + objApps);

                            Iterator<String> keysApp = objApps.keys();          //the apps may be more than one, so need to check for the key

                            while (keysApp.hasNext()) {

                                String key = keysApp.next();                //app json object key to get the value for each app name, file, status and etc
                                Log.i("apps", "get key " + key);
                                String Application = String.valueOf(objApps.get(key));          //get each app json object

                                JSONObject objApplication = new JSONObject(Application);
                                Log.i("apps", "type is " + programme + " name is " + App.ValidationField(objApplication, "name", App.DataType.String).getString() );
                                bindObject(objApplication, gameDetailsItems);
                            }

                            // Recreates the adapter after each programme, so the list shows
                            // categoriesItems as built so far. If "data" is empty this never runs
                            // and the loading overlay stays visible.
                            runOnUiThread(new Runnable() {           //for run on UI thread then can let app send signal to adapter
                                public void run() {

                                    Log.i("cate", "size of cate " + categoriesItems.size());
                                    adapter = new categoriesAdapter(context, categoriesItems);     //categories adapter declare above
                                    list.setAdapter(adapter);                                                   //set the adapter to the list

                                    constraint_loading.setVisibility(View.GONE);
                                }
                            });
                        }


                   }catch (JSONException e) {
                        e.printStackTrace();
                        error(String.valueOf(e), paramaters);
                    }

                } else {        //below is when response got error
                    Log.i("apps", "get stauts " + obj);

                    // Only status "false" together with the exact message "Invalid token" shows
                    // the re-login dialog. Any other failure shows nothing.
                    if (App.ValidationField(obj, "status", App.DataType.String).getString().equals("false") && App.ValidationField(obj, "message", App.DataType.String).getString().equals("Invalid token")) {      //what message got when token is expired from the server or other device had logged on
                        runOnUiThread(new Runnable() {           //for run on UI thread then can let app send signal to adapter
                            public void run() {

                                //alertDialog for when the token is expired
                                new AlertDialog.Builder(context)
                                        .setTitle("Account had login on other device")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Removes the token before Login opens. This
                                                // activity is not finished.
                                                preferences.edit().remove("token").commit();
                                                Intent intent = new Intent(MainActivity.this, Login.class);
                                                startActivity(intent);
                                            }
                                        }).show();
                            }
                        });
                    }
                }
            }

            // A failed request or an unreadable answer hides the loading overlay and says so.
            @Override
            public void error(String errorType, String[] paramaters) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        constraint_loading.setVisibility(View.GONE);
                        Toast.makeText(context, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void download(InputStream is, String[] paramaters, int filesize) {
            }
        });

    }


    /**
     * Reads one app object into a gameDetailsItem. Missing fields keep their defaults of 0 or "".
     * Only apps with status "1" are added and get a category row; all others are skipped.
     */
    private void bindObject(JSONObject objApplication, ArrayList<gameDetailsItem> gameDetailsItems) {

        Log.i("item_count", "bind data  ");
        String photoThumb = "";
        // If the photo has no "thumb" or fails to parse, photoThumb stays "".
        if (objApplication.has("photo")) {
            Log.i("photos", " got photo ");
            try {
                String objPhotoString = String.valueOf(objApplication.get("photo"));
                JSONObject objPhoto = new JSONObject(objPhotoString);
                Log.i("photos", " obj photo " + objPhoto);
                if (objPhoto.has("thumb"))
                    photoThumb = App.ValidationField(objPhoto, "thumb", App.DataType.String).getString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int category_id = 0;        //save the category_type
        String category = "";
        String app_name = "";
        String app_id = "";
        String app_file = "";
        String app_status = "";
        int app_version = 0;
        String level = "";



        String desc = "";

        if (objApplication.has("category_id"))
            category_id = App.ValidationField(objApplication, "category_id", App.DataType.Integer).getInt();

        if (objApplication.has("category"))
            category = App.ValidationField(objApplication, "category", App.DataType.String).getString();

        if (objApplication.has("name"))
            app_name = App.ValidationField(objApplication, "name", App.DataType.String).getString();

        if (objApplication.has("description"))
            desc = App.ValidationField(objApplication, "description", App.DataType.String).getString();

        if (objApplication.has("app_id"))
            app_id = App.ValidationField(objApplication, "app_id", App.DataType.String).getString();


        if (objApplication.has("file"))
            app_file = App.ValidationField(objApplication, "file", App.DataType.String).getString();

        if (objApplication.has("status"))
            app_status = App.ValidationField(objApplication, "status", App.DataType.String).getString();

        // Read as a string, then parsed. A non-numeric value throws NumberFormatException, which
        // is not caught here.
        if (objApplication.has("app_version"))
            app_version = Integer.parseInt(App.ValidationField(objApplication, "app_version", App.DataType.String).getString());

        if (objApplication.has("level"))
            level = App.ValidationField(objApplication, "level", App.DataType.String).getString();

        Log.i("item_count", "bind data " + app_id + " what is status " + app_status);

        if (app_status.equals("1")) {
            // Runs before the row is added, so item_count_N already includes this app when a new
            // categoriesItem is created.
            int update_status = checkForAppUpdate(app_id, app_version, category_id);
            gameDetailsItems.add(new gameDetailsItem(desc,category_id,program,photoThumb, app_name, level, app_file, category, app_id, app_version, update_status));     //update app detail to the items.

            // Only ids 1 to 4 get a row; other ids still go into gameDetailsItems. categoryInteger
            // keeps one row per id, and rows appear in the order their ids first occur in the
            // response.
            switch (category_id) {                                          //check and display app in different category according to the application downloaded
                case 1: {
                    if (!categoryInteger.contains(category_id)) {                   //use to check the string is same or not, here is check by category_id. If yes, don't add new item in the list.
                        categoryInteger.add(category_id);
                        addCategoryList(new categoriesItem("Visual Book", item_count_1, 1));      //add the item on categories list
                    }
                    Log.i("apps", "check for bind 1 size of cate" + categoriesItems.size() + " list how many list " + (list.getLastVisiblePosition() - list.getFirstVisiblePosition() - 1));
                    updateCategoryList(category_id, item_count_1, "Visual Book");                        //update it on ui threads if there have any new item
                    break;
                }
                case 2: {                                                       //same as case 1, visual book
                    if (!categoryInteger.contains(category_id)) {
                        categoryInteger.add(category_id);
                        addCategoryList(new categoriesItem("Spelling Game", item_count_2, 2));
                    }
                    updateCategoryList(category_id, item_count_2, "Spelling Game");
                    break;
                }
                case 3: {                                                    //same as case 1, visual book
                    if (!categoryInteger.contains(category_id)) {
                        categoryInteger.add(category_id);
                        addCategoryList(new categoriesItem("Augmented Reality", item_count_3, 3));
                    }
                    updateCategoryList(category_id, item_count_3, "Augmented Reality");
                    break;
                }
                case 4: {               //same as case 1, visual book
                    if (!categoryInteger.contains(category_id)) {
                        categoryInteger.add(category_id);
                        addCategoryList(new categoriesItem("Interactive Comic", item_count_4, 4));
                    }
                    Log.i("apps" ,"check for bind 4");
                    updateCategoryList(category_id, item_count_4, "Interactive Comic");
                    break;
                }
            }

        }

    }


    /**
     * Returns 0 when the app is not installed or its version is unknown, 1 when the installed
     * version is older than the server's, and 2 when it is equal or newer. For 1 it also
     * increments that category's count and refreshes the rows.
     */
    private int checkForAppUpdate(String app_id, int latest_app_version, int cate_id) {

        String version = "";
        long check_version_code = 0;

        try {
            PackageInfo info = getPackageManager().getPackageInfo(app_id, 0);    //throws NameNotFoundException when the app is not installed
            if (info != null) {
                //for checking the value have same or not at each condition
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    check_version_code = info.getLongVersionCode();
                    version = info.versionName;
                } else {
                    check_version_code = info.versionCode;
                }
            }

            Log.i("apps", "chec latest verision " + latest_app_version + " check app_id check app_version " + check_version_code + " verison string " + version);

            if (check_version_code != 0) {
                // Example: installed 5 and server 7 returns 1 and adds one to the count; installed
                // 7 returns 2.
                if (check_version_code < latest_app_version) {
                    switch (cate_id) {                                          //check and display app in different category according to the application downloaded
                        case 1: {                               //for when category type is 1, visual book
                            item_count_1++;
                            Log.i("apps", "in 1 " + item_count_1);
                            Log.i("apps", "check for update update 1");
                            updateCategoryList(cate_id, item_count_1, "Visual Book");                //retrun the cate id and item count to update the list show item counts
                            break;
                        }
                        case 2: {                                   // check for the category type is 2, spelling game
                            item_count_2++;
                            Log.i("apps", "in 1 " + item_count_2);
                            updateCategoryList(cate_id, item_count_2, "Spelling Game");              //retrun the cate id and item count to update the list show item counts
                            break;
                        }
                        case 3: {                               //for when category type is 3, Augmented Reality
                            item_count_3++;
                            Log.i("apps", "in 1 " + item_count_3);
                            updateCategoryList(cate_id, item_count_3, "Augmented Reality");          //retrun the cate id and item count to update the list show item counts
                            break;
                        }
                        case 4: {                                   //for when category type  is 4, interactive comic
                            item_count_4++;
                            Log.i("apps", "in 1 " + item_count_4);
                            Log.i("apps", "check for update update 4");
                            updateCategoryList(cate_id, item_count_4, "Interactive Comic");            //retrun the cate id and item count to update the list show item counts
                            break;
                        }
                    }
                    return 1;           //wrong version, then send back to update the version
                } else {
                    return 2;           //same version
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;       //not installed or version unknown
    }

    /**
     * Adds a category row on the UI thread, where the list's adapter reads categoriesItems.
     */
    private void addCategoryList(final categoriesItem item) {
        runOnUiThread(new Runnable() {
            public void run() {
                categoriesItems.add(item);
            }
        });
    }

    /*
    Sets each category row's item count from item_count_1 to item_count_4
    and refreshes the list, which hides the count when it is 0.
    */

    private void updateCategoryList(int cate, int item_count, String category) {
        runOnUiThread(new Runnable() {           //for run on UI thread then can let app send signal to adapter
            public void run() {

                // Walks every row of categoriesItems, whether or not it is laid out.
                for (int i = 0; i < categoriesItems.size(); i++) {
                    Log.i("update", " position " + i);
                    // Rows are matched by their title, so these strings must equal the
                    // titles used in bindObject.
                    switch (categoriesItems.get(i).getTitle()) {
                        case "Visual Book": {
                            Log.i("update", "at visual book "+item_count_1);
                            categoriesItems.set(i, new categoriesItem("Visual Book", item_count_1, 1));                  //set the category name and item count on the   list.
                            break;
                        }
                        case "Spelling Game": {
                            Log.i("update", "at sp");
                            categoriesItems.set(i, new categoriesItem("Spelling Game", item_count_2, 2));
                            break;
                        }
                        case "Augmented Reality": {
                            Log.i("update", "at ar");
                            categoriesItems.set(i, new categoriesItem("Augmented Reality", item_count_3, 3));
                            break;
                        }
                        case "Interactive Comic": {
                            Log.i("update", "at IC"+item_count_4);
                            categoriesItems.set(i, new categoriesItem("Interactive Comic", item_count_4, 4));
                            break;
                        }
                    }
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();


            }
        });
    }
     //This is for got the permission to extremal stroage
    protected void askPermissions() {
        // Uses request code 200, which onRequestPermissionsResult does not handle. The grant only
        // takes effect through later permission checks.
        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Make sure it's our WRITE_EXTERNAL_STORAGE request
        if (requestCode == WRITE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("lys", "accept from request permisison ");

                Intent intent1 = new Intent(MainActivity.this, GameList.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("items", gameDetailsItems);
                bundle.putString("game_type", selected);
                // category_id holds the tapped row's category id.
                bundle.putInt("category_id", category_id);
                intent1.putExtras(bundle);
                startActivityForResult(intent1, RESULT_CODE_GAME_LIST);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Please check allow to access files on your device");
                builder.setMessage("Allow that permission for able download application from MRC App Centre.\n\nStep to allow this permission. System > Apps > MRC App Centre > Permissions > Storage > Allow");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}
