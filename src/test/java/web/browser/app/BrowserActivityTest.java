/*
 * Robolectric tests that start BrowserActivity under different manifest settings and check what
 * onCreate makes of them: the first page loaded, the title and action bar, window flags and
 * orientation, the password dialog and the settings toast. Each test edits the package's meta-data
 * Bundle through meta() and then builds a fresh activity with start(), so ConfigLoader reads the
 * new values. Robolectric rebuilds the application for every test, so an edit lasts only within
 * one test.
 */
package web.browser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

// Jobs 1 and 5 to 8 of ../shared/jobs.md: the start and the settings that onCreate reads.
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    // The manifest's <meta-data>, as ConfigLoader reads it; change before start().
    static Bundle meta() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("web.browser.app").applicationInfo.metaData;
    }

    static BrowserActivity start() {
        // setup() runs create, start, post-create, resume and visible, so onCreate has already
        // read the settings by the time the activity is returned.
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    @Test
    public void splashOpensTheBrowserAfterThreeSecondsAndTheConfiguredPageLoads() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds in, the splash must not have started anything yet; one more second reaches
        // its three-second hand-over.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The browser is built from the intent the splash started, so anything the splash put in
        // that intent reaches it.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        assertEquals("http://localhost:8080/", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void customTitleSetsTheTitleWhichMayBeANumberOtherwiseTheActionBarHides() {
        meta().putBoolean("customTitle", true);
        meta().putFloat("version", 2.5f);  // aapt stores "2.5" as a number
        // ConfigLoader.text turns the stored float back into "2.5", and that text becomes the
        // title.
        BrowserActivity titled = start();
        assertEquals("2.5", titled.getTitle().toString());
        assertTrue(titled.getActionBar().isShowing());

        // Edits pile up within a test: customTitle is turned off again while version still holds
        // its float.
        meta().putBoolean("customTitle", false);
        assertFalse(start().getActionBar().isShowing());
    }

    @Test
    public void windowOptionsFollowTheSettings() {
        // With the manifest's own values there is no fullscreen, no keep-screen-on and no fixed
        // orientation.
        BrowserActivity plain = start();
        int plainFlags = plain.getWindow().getAttributes().flags;
        assertEquals(0, plainFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0, plainFlags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, plain.getRequestedOrientation());

        // All five settings change together, so this part shows their joint effect, not which key
        // drives which flag or colour.
        meta().putBoolean("active", true);
        meta().putBoolean("cacheEnabled", true);
        meta().putBoolean("debug", true);
        meta().putString("region", "#FF112233");
        meta().putString("label", "Suffix/1");
        BrowserActivity set = start();
        int flags = set.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, set.getRequestedOrientation());
        assertEquals(Color.parseColor("#FF112233"), set.getWindow().getStatusBarColor());
        assertTrue(set.webView.getSettings().getUserAgentString().endsWith("Suffix/1"));
    }

    @Test
    public void passwordLockAsksUntilTheRightPasswordThenNoMore() {
        // A non-empty password makes onCreate show a dialog holding an EditText; ConfigLoader
        // keeps the password's hash in expectedHash.
        meta().putString("password", "Secret1");
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();

        input.setText("wrong");
        // A wrong entry gives one toast and leaves the dialog up, so the user can try again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(dialog.isShowing());

        input.setText("Secret1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        // The unlock outlives this activity: counting shown dialogs before and after a second
        // start() proves no new password dialog appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void settingsToastListsTheValuesOnlyWhenAskedFor() {
        start();
        // With the manifest's values the toast setting is off, so no toast shows at all.
        assertEquals(0, ShadowToast.shownToastCount());

        meta().putBoolean("toast", true);
        start();
        // Of the values listed in the toast, only the configured URL is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("http://localhost:8080/"));
    }
}
