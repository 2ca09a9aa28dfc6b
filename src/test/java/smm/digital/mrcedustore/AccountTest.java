package smm.digital.mrcedustore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import smm.digital.mrcedustore.include.App;

/** Auto-login, login and change password against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    @Test
    public void savedTokenThatAuthAcceptsOpensMain() throws Exception {
        preferences().edit().putString("token", signIn("alice", "alice123")).commit();
        Splash2Activity splash2 = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        waitFor(() -> shadowOf(splash2).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash2).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectedTokenIsRemovedAndLoginOpens() throws Exception {
        preferences().edit().putString("token", "stale-token").commit();
        Splash2Activity splash2 = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            return shadowOf(splash2).peekNextStartedActivity() != null;
        });
        assertEquals(Login.class.getName(), shadowOf(splash2).getNextStartedActivity().getComponent().getClassName());
        assertFalse(preferences().contains("token"));
    }

    @Test
    public void emptySavedTokenOpensLogin() {
        preferences().edit().putString("token", "").commit();
        Splash2Activity splash2 = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(Login.class.getName(), shadowOf(splash2).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerOpensLoginAndEachFormSaysSo() throws Exception {
        preferences().edit().putString("token", signIn("alice", "alice123")).commit();
        server.stop();
        Splash2Activity splash2 = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        waitFor(() -> shadowOf(splash2).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(splash2).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preferences().contains("token"));

        Login login = typeLogin("alice", "alice123");
        waitFor(() -> "Please check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());

        ShadowToast.reset();
        ChangePassword screen = fillChangePassword("150505-10-5678", "800101-01-1234", "new-pass", "new-pass");
        waitFor(() -> "Please check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    private Login typeLogin(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void loginSavesTokenAndOpensMain() throws Exception {
        Login login = typeLogin("alice", "alice123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String token = preferences().getString("token", "");
        assertFalse(token.isEmpty());
        assertEquals(token, App.token);
    }

    @Test
    public void wrongPasswordShowsToastAndSavesNothing() throws Exception {
        Login login = typeLogin("alice", "wrong");
        waitFor(() -> "Invalid username or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(preferences().contains("token"));
    }

    @Test
    public void focusSwapsFieldBackgrounds() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText username = login.findViewById(R.id.etUsername);
        EditText password = login.findViewById(R.id.etPassword);
        username.requestFocus();
        password.requestFocus();
        assertEquals(R.drawable.border_edit_text_on_focus, shadowOf(password.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.border_edit_text_on_dispatch, shadowOf(username.getBackground()).getCreatedFromResId());
    }

    @Test
    public void forgotPasswordOpensChangePassword() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tvForgotPassword).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), next.getComponent().getClassName());
    }

    private ChangePassword fillChangePassword(String childIc, String parentIc, String password, String confirm) {
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.etChildrenIC)).setText(childIc);
        ((EditText) screen.findViewById(R.id.etParentIC)).setText(parentIc);
        ((EditText) screen.findViewById(R.id.etNewPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.etConPassword)).setText(confirm);
        screen.findViewById(R.id.btnSubmit).performClick();
        return screen;
    }

    @Test
    public void changePasswordChecksFieldsThenChangesIt() throws Exception {
        fillChangePassword("150505-10-5678", "", "new-pass", "new-pass");
        assertEquals("Please fill in the parent IC.", ShadowToast.getTextOfLatestToast());
        fillChangePassword("150505-10-5678", "800101-01-1234", "new-pass", "other");
        assertEquals("Please make sure confirm password same as new password.", ShadowToast.getTextOfLatestToast());
        ChangePassword unmatched = fillChangePassword("150505-10-5678", "000000-00-0000", "new-pass", "new-pass");
        waitFor(() -> "IC not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unmatched.isFinishing());
        assertNull(unmatched.findViewById(R.id.lblLogout));
        assertNotNull(signIn("alice", "alice123"));
        unmatched.findViewById(R.id.ivBack).performClick();
        assertTrue(unmatched.isFinishing());

        ChangePassword screen = fillChangePassword("150505-10-5678", "800101-01-1234", "new-pass", "new-pass");
        waitFor(() -> "Password updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        assertNotNull(signIn("alice", "new-pass"));
        assertNull(signIn("alice", "alice123"));
    }
}
