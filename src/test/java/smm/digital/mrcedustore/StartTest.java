/*
 * Drives the launch sequence under Robolectric without signing anyone in. With a network,
 * SplashActivity moves to Splash2Activity, which moves to Login, and each finishes itself. Without
 * a network, the splash shows a dialog whose OK button closes it and starts nothing.
 */
package smm.digital.mrcedustore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher, as the device starts the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSplash2ThenLoginWithoutToken() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper's clock by 1.5 seconds runs the splash's delayed steps, on the
        // assumption that its delay fits within that time.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Splash2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building from the captured intent gives Splash2Activity the same extras the splash sent.
        Splash2Activity splash2 = Robolectric.buildActivity(Splash2Activity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(Login.class.getName(), shadowOf(splash2).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash2.isFinishing());
    }

    @Test
    public void withoutNetworkTheDialogShowsAndOkCloses() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is how the app is made to see no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog is expected during setup itself, with no time advanced.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Time is advanced in case finishing is posted rather than done at once.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        // Null means no activity was started after the dialog closed.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
