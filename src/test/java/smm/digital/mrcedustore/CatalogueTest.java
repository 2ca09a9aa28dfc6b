package smm.digital.mrcedustore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import smm.digital.mrcedustore.model.gameDetailsItem;

/** Categories, programme tabs and game lists, signed in as a stand-in user. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends ServerTest {

    @Test
    public void categoriesInFirstSeenOrderWithUpdateCounts() throws Exception {
        install("smm.demo.animalar", 4);   // older than the server's 5
        install("smm.demo.planetar", 1);   // older, but its status is not "1"
        install("smm.demo.storybook", 1);  // older than 2
        install("smm.demo.comicheroes", 7); // the server's version
        install("smm.demo.robotar", 5);    // older than 6, and not the first Augmented Reality app
        MainActivity main = openMain();
        ListView list = main.findViewById(R.id.list);
        String[] titles = {"Augmented Reality", "Visual Book", "Spelling Game", "Interactive Comic"};
        String[] counts = {"2", "1", "0", "0"};
        for (int i = 0; i < titles.length; i++) {
            View row = row(list, i);
            assertEquals(titles[i], text(row, R.id.lblCategoriesTitle));
            assertEquals(counts[i], text(row, R.id.numberCount));
            assertEquals(counts[i].equals("0") ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.numberCount).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.constraint_loading).getVisibility());
    }

    @Test
    public void signedInElsewhereAsksToLoginAgain() throws Exception {
        signInAlice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn("alice", "alice123");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Account had login on other device", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(preferences().contains("token"));
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerHidesTheLoadingOverlayAndSaysSo() throws Exception {
        signInAlice();
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.constraint_loading).getVisibility() == View.GONE);
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAndDoubleBack() throws Exception {
        MainActivity main = openMain();
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        main = openMain();
        main.findViewById(R.id.lblLogout).performClick();
        assertFalse(preferences().contains("token"));
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedTapOpensGameListForTheRow() throws Exception {
        grantStorage();
        MainActivity main = openMain();
        ListView list = main.findViewById(R.id.list);
        list.performItemClick(row(list, 1), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameList.class.getName(), intent.getComponent().getClassName());
        assertEquals("Visual Book", intent.getStringExtra("game_type"));
        assertEquals(1, intent.getIntExtra("category_id", 0));
        assertEquals(6, ((ArrayList<?>) intent.getSerializableExtra("items")).size());
    }

    @Test
    public void tapWithoutPermissionAsksThenOpensTheSameCategoryOrAlerts() throws Exception {
        MainActivity main = openMain();
        ListView list = main.findViewById(R.id.list);
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals(MainActivity.WRITE_PERMISSION, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        main.onRequestPermissionsResult(MainActivity.WRITE_PERMISSION, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Spelling Game", intent.getStringExtra("game_type"));
        assertEquals(2, intent.getIntExtra("category_id", 0));

        list.performItemClick(row(list, 0), 0, 0);
        main.onRequestPermissionsResult(MainActivity.WRITE_PERMISSION, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please check allow to access files on your device", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void programmeTabsListTheirAppsAndBackReloads() throws Exception {
        grantStorage();
        install("smm.demo.animalar", 4);
        MainActivity main = openMain();
        GameList gameList = openGameList(main, 0);
        TabLayout tabs = gameList.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("MRC KIDS", tabs.getTabAt(0).getText());
        assertEquals("MRC WHOLE BRAIN", tabs.getTabAt(1).getText());

        ListView kids = pageList(gameList, 3);
        assertEquals(1, kids.getAdapter().getCount());
        View animal = row(kids, 0);
        assertEquals("Animal AR", text(animal, R.id.lblApkTitle));
        assertEquals("Level 1", text(animal, R.id.lblApkLevel));
        assertEquals("UPDATE", text(animal, R.id.btnDownload));
        waitFor(() -> ((ImageView) animal.findViewById(R.id.ivIcon)).getDrawable() != null);

        ((androidx.viewpager2.widget.ViewPager2) gameList.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        ListView wholeBrain = pageList(gameList, 1);
        assertEquals(2, wholeBrain.getAdapter().getCount());
        assertEquals("Dino AR", text(row(wholeBrain, 0), R.id.lblApkTitle));
        assertEquals("GET", text(row(wholeBrain, 0), R.id.btnDownload));

        gameList.findViewById(R.id.tvBack).performClick();
        assertEquals(100, shadowOf(gameList).getResultCode());
        assertTrue(gameList.isFinishing());

        // Back in MainActivity the list is fetched again, so a later install shows in the items.
        install("smm.demo.spellingbee", 3);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 100, shadowOf(gameList).getResultIntent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.constraint_loading).getVisibility());
        waitFor(() -> main.findViewById(R.id.constraint_loading).getVisibility() == View.GONE);
        GameList spelling = openGameList(main, 2);
        assertEquals("UPDATE", text(row(pageList(spelling, 1), 0), R.id.btnDownload));
    }

    @Test
    public void refreshShowsTheNewActionOfAReturnedApp() throws Exception {
        grantStorage();
        MainActivity main = openMain();
        GameList gameList = openGameList(main, 1);
        ListView page = pageList(gameList, 3);
        row(page, 0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(gameList).getNextStartedActivityForResult();
        assertEquals(1004, started.requestCode);
        Intent details = started.intent;
        ArrayList<gameDetailsItem> rows = (ArrayList<gameDetailsItem>) details.getSerializableExtra("item");
        assertEquals("Story Book", rows.get(details.getIntExtra("position", -1)).getTitle());
        int positionList = details.getIntExtra("position_list", -1);
        assertEquals("Story Book", ((ArrayList<gameDetailsItem>) gameList.getIntent().getSerializableExtra("items")).get(positionList).getTitle());

        install("smm.demo.storybook", 2);
        Intent result = new Intent().putExtra("position_list", positionList).putExtra("installed", true);
        shadowOf(gameList).receiveResult(details, 1004, result);
        ShadowLooper.idleMainLooper();
        assertEquals("INSTALLED", text(row(pageList(gameList, 3), 0), R.id.btnDownload));
    }

    /** Taps a page's first row, returns from its details screen, and gives that row's action then. */
    static String actionAfterDetails(GameList gameList, int page) {
        row(pageList(gameList, page), 0).performClick();
        Intent details = shadowOf(gameList).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("position_list", details.getIntExtra("position_list", -1));
        shadowOf(gameList).receiveResult(details, 1004, result);
        ShadowLooper.idleMainLooper();
        return text(row(pageList(gameList, page), 0), R.id.btnDownload);
    }

    @Test
    public void refreshGoesToTheShownPage() throws Exception {
        grantStorage();
        MainActivity main = openMain();
        GameList gameList = openGameList(main, 0);
        ViewPager2 pager = gameList.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        install("smm.demo.animalar", 5);
        assertEquals("INSTALLED", actionAfterDetails(gameList, 3));
    }

    @Test
    public void aNewerInstalledVersionStaysInstalledOnRefresh() throws Exception {
        grantStorage();
        install("smm.demo.dinoar", 3);     // newer than the server's 2
        MainActivity main = openMain();
        GameList gameList = openGameList(main, 0);
        ((ViewPager2) gameList.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertEquals("INSTALLED", actionAfterDetails(gameList, 1));
    }
}
