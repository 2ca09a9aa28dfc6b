/*
 * Base class for the app's screen tests. Before each test it starts StubServer on the files under
 * stubs/data, points the static App.apiPath at it, clears App.token and sends every AsyncTask to
 * one paused executor; after each test it stops the server. Helpers sign in through RestClient,
 * register packages with the package manager shadow, and open MainActivity and GameList. Because
 * tasks only run when waitFor drains the executor, any screen that loads over the network settles
 * only inside a waitFor loop whose condition the test chooses.
 */
package smm.digital.mrcedustore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;
import smm.digital.mrcedustore.include.App;
import smm.digital.mrcedustore.libs.restclient.RequestMethod;
import smm.digital.mrcedustore.libs.restclient.RestClient;

/** Starts the stand-in server on 127.0.0.1 and points App.apiPath at it. */
public abstract class ServerTest {
    StubServer server;
    /** The app's AsyncTasks wait here until waitFor runs them, so they never race the main looper. */
    static final PausedExecutorService tasks = new PausedExecutorService();

    @Before
    public void startServer() throws Exception {
        // The relative path is resolved against the working directory of the test run.
        server = new StubServer(new File("stubs/data"));
        App.apiPath = server.apiPath();
        // App.token is static and would otherwise carry a token over from an earlier test.
        App.token = "";
        // This must be in place before any activity is built, or its tasks would run on the
        // default executor, outside waitFor's control.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    SharedPreferences preferences() {
        // signInAlice stores the token in this preferences file, so activities built afterwards
        // find the user signed in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("smm.digital.appcentre", Context.MODE_PRIVATE);
    }

    /** Signs in through the app's RestClient; returns the token, or null when refused. */
    String signIn(String username, String password) throws Exception {
        RestClient client = new RestClient();
        // The default API parameters plus the credentials go as a single data form field, the
        // shape the server reads.
        client.addParams("data", App.generateDefaultAPIParam().put("username", username).put("password", password).toString());
        client.Execute(RequestMethod.POST, App.apiPath + "login", false, "login");
        JSONObject response = client.getObjContent();
        // A true status is expected to carry data.token, and getJSONObject throws if data is
        // missing.
        return response.getBoolean("status") ? response.getJSONObject("data").getString("token") : null;
    }

    /** Signs alice in and saves her token, as Login does. */
    void signInAlice() throws Exception {
        App.token = signIn("alice", "alice123");
        // commit writes synchronously, so the token is saved before the next activity is created.
        preferences().edit().putString("token", App.token).commit();
    }

    /** Installs a package on the device at the given version. */
    static void install(String packageName, long version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The long version code is what the app sees when it compares the installed version with
        // the catalogue's.
        info.setLongVersionCode(version);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    MainActivity openMain() throws Exception {
        signInAlice();
        // setup takes the activity through create, start and resume, but its loading task stays
        // queued until waitFor runs it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        // Four rows is what the catalogue under stubs/data is expected to produce.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return main;
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate and bind a new row on every call.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    GameList openGameList(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.list);
        // The row index doubles as the item id. The click only records the started intent, so the
        // next line builds GameList from it to carry the same extras.
        list.performItemClick(row(list, row), row, row);
        GameList gameList = Robolectric.buildActivity(GameList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling lets the fragments attach and post their work. Their network tasks still wait for
        // waitFor.
        ShadowLooper.idleMainLooper();
        return gameList;
    }

    static ListView pageList(GameList gameList, int page) {
        for (Fragment fragment : gameList.getSupportFragmentManager().getFragments()) {
            // Only a page whose view exists is returned, so this gives null until that fragment
            // has created its view.
            if (fragment.getArguments().getInt("program_id") == page && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    /** Runs the app's queued tasks and the main looper until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition gets ten seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Tasks must run first, because their results are posted to the main looper, and the
            // idle that follows delivers them.
            tasks.runAll();
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is the only way out of the loop other than
                // the condition holding.
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}
