package smm.digital.mrcedustore;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;
import smm.digital.mrcedustore.include.App;
import smm.digital.mrcedustore.libs.restclient.RequestMethod;
import smm.digital.mrcedustore.libs.restclient.RestClient;

/** Starts the stand-in server on 127.0.0.1 and points App.apiPath at it. */
public abstract class ServerTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(new File("stubs/data"));
        App.apiPath = server.apiPath();
        App.token = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("smm.digital.appcentre", Context.MODE_PRIVATE);
    }

    /** Signs in through the app's RestClient; returns the token, or null when refused. */
    String signIn(String username, String password) throws Exception {
        RestClient client = new RestClient();
        client.addParams("data", App.generateDefaultAPIParam().put("username", username).put("password", password).toString());
        client.Execute(RequestMethod.POST, App.apiPath + "login", false, "login");
        JSONObject response = client.getObjContent();
        return response.getBoolean("status") ? response.getJSONObject("data").getString("token") : null;
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
