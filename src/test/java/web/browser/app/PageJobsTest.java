/*
 * Robolectric tests that play the web page and the user. They call the WebView's clients,
 * listeners and JavaScript bridge that BrowserActivity installs, and feed in touch events and
 * activity results. They then check the WebView shadow, dialogs, toasts and permission requests
 * that follow. Settings are changed through BrowserActivityTest.meta() before start(), as in that
 * class. Dialog buttons are clicked and the main looper is idled so that posted work and listeners
 * have run before each assertion.
 */
package web.browser.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static web.browser.app.BrowserActivityTest.meta;
import static web.browser.app.BrowserActivityTest.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebViewClient;

import app.config.NoticeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

// Jobs 9 to 20 of ../shared/jobs.md: the page's side is played through the clients and
// listeners that BrowserActivity.onCreate set.
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

    /**
     * obtain's first argument is the down time, fixed at 0; the second is this event's own time,
     * which sets the gesture's speed; the meta state is 0.
     */
    private static MotionEvent touch(int action, long time, float x, float y) {
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    /**
     * A straight downward drag at x 100 from y 10 to toY, ending 60 ms after it began; the second
     * of idling lets the layout's animations and callbacks finish.
     */
    private static void pull(BrowserActivity activity, float toY) {
        activity.swipeRefresh.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 10));
        activity.swipeRefresh.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, toY));
        activity.swipeRefresh.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 100, toY));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    // SwipeRefreshLayout calls its listener when the spinner's animation ends, which takes drawn frames.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingDownReloadsAndTheFinishedPageStopsTheSpinner() {
        // Both switches are static, so the finally block resets them to keep other tests on
        // Robolectric's defaults even when an assertion fails.
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        try {
            pullingDownReloads();
        } finally {
            ShadowView.setUseRealViewAnimations(false);
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    private void pullingDownReloads() {
        BrowserActivity activity = start();
        ShadowWebView web = shadowOf(activity.webView);
        // A 20-pixel pull, from 10 to 30, stays short of the refresh distance and must not reload.
        pull(activity, 30);
        assertEquals(0, web.getReloadInvocations());

        // A 390-pixel pull fires the listener, which reloads and leaves the spinner running until
        // the page finishes.
        pull(activity, 400);
        assertEquals(1, web.getReloadInvocations());
        assertTrue(activity.swipeRefresh.isRefreshing());
        WebViewClient client = web.getWebViewClient();
        // Calls the installed BrowserWebClient as the WebView would when the reload ends.
        client.onPageFinished(activity.webView, "http://localhost:8080/");
        assertFalse(activity.swipeRefresh.isRefreshing());

        // With logging off, the same long pull must not reload the new activity's WebView.
        meta().putBoolean("logging", false);
        BrowserActivity off = start();
        pull(off, 400);
        assertEquals(0, shadowOf(off.webView).getReloadInvocations());
    }

    /**
     * Sends a down at (100, 300), then four moves, each a quarter further in distance and time,
     * then an up at the end, straight to the WebView's touch listener.
     */
    private static void fling(BrowserActivity activity, float dx, float dy, long millis) {
        View.OnTouchListener listener = shadowOf(activity.webView).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        listener.onTouch(activity.webView, touch(MotionEvent.ACTION_DOWN, t, 100, 300));
        for (int i = 1; i <= 4; i++) {
            listener.onTouch(activity.webView,
                    touch(MotionEvent.ACTION_MOVE, t + millis * i / 4, 100 + dx * i / 4, 300 + dy * i / 4));
        }
        listener.onTouch(activity.webView, touch(MotionEvent.ACTION_UP, t + millis, 100 + dx, 300 + dy));
    }

    @Test
    public void aFastHorizontalFlingGoesBackButNotASlowOrVerticalOne() {
        BrowserActivity activity = start();
        ShadowWebView web = shadowOf(activity.webView);
        // History is marked as non-empty so that only the gesture decides whether goBack runs.
        web.setCanGoBack(true);
        // 300 pixels over ten seconds is 30 px/s, too slow; 300 across with 400 down is mostly
        // vertical; 40 pixels in 20 ms is fast (2000 px/s) but short. None of these may go back.
        fling(activity, 300, 10, 10_000);
        fling(activity, 300, 400, 100);
        fling(activity, 40, 0, 20);
        assertEquals(0, web.getGoBackInvocations());

        // 300 pixels in 100 ms is 3000 px/s and nearly flat, so it gives exactly one goBack.
        fling(activity, 300, 10, 100);
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void scriptBridgeReloadsTheUrlAndClearsDataThenGoesBackOrReloads() throws Exception {
        BrowserActivity activity = start();
        ShadowWebView web = shadowOf(activity.webView);
        // The test navigates away first so that reloading the configured URL can be told apart
        // from staying put.
        activity.webView.loadUrl("http://localhost:8080/other");
        activity.refreshPage();
        // The main looper is idled after each call so any posted work has run before the last
        // loaded URL is read.
        ShadowLooper.idleMainLooper();
        assertEquals("http://localhost:8080/", web.getLastLoadedUrl());

        // The bridge object is looked up by its registered name, and its refresh method is called
        // by reflection, as the page's script would call it.
        Object owner = web.getJavascriptInterface("");
        Method refresh = owner.getClass().getMethod("refresh");
        // setAccessible lets the call through even when the bridge's class is not public.
        refresh.setAccessible(true);
        activity.webView.loadUrl("http://localhost:8080/other");
        refresh.invoke(owner);
        ShadowLooper.idleMainLooper();
        assertEquals("http://localhost:8080/", web.getLastLoadedUrl());

        // With history present, the same bridge call goes back instead of loading the URL again.
        web.setCanGoBack(true);
        refresh.invoke(owner);
        ShadowLooper.idleMainLooper();
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void progressBarShowsBelowAHundredAndHidesAtAHundred() {
        BrowserActivity activity = start();
        // Drives the chrome client directly with a progress value in the range 0 to 100.
        activity.chromeClient.onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
        activity.chromeClient.onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // With expired set to false, the bar stays hidden even partway through a load.
        meta().putBoolean("expired", false);
        BrowserActivity off = start();
        off.chromeClient.onProgressChanged(off.webView, 40);
        assertEquals(View.GONE, off.progressBar.getVisibility());
    }

    @Test
    public void scriptAlertShowsTheMessageAndConfirmAnswersEitherWay() {
        BrowserActivity activity = start();
        List<JsResult> answered = new ArrayList<>();
        // Each JsResult reports to the list when it completes, so the list's order shows which
        // results were answered and in what order.
        JsResult alert = new JsResult(answered::add);
        activity.chromeClient.onJsAlert(activity.webView, "", "Hello page", alert);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello page", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        JsResult yes = new JsResult(answered::add);
        activity.chromeClient.onJsConfirm(activity.webView, "", "Sure?", yes);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The alert and the confirmed yes are the only completions so far, in that order.
        assertEquals(List.of(alert, yes), answered);

        JsResult no = new JsResult(answered::add);
        activity.chromeClient.onJsConfirm(activity.webView, "", "Sure?", no);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A negative click cancels the result, which the shadow's flag shows, and the list stays
        // at two entries.
        assertTrue(shadowOf(no).wasCancelled());
        assertEquals(2, answered.size());

        JsResult dismissed = new JsResult(answered::add);
        activity.chromeClient.onJsConfirm(activity.webView, "", "Sure?", dismissed);
        // Cancelling the dialog, as Back would, must also answer false, just as the negative
        // button does.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(dismissed).wasCancelled());
    }

    @Test
    public void fileChooserHandsThePickedFileOrPhotoOrNothingBackToThePage() {
        BrowserActivity activity = start();
        List<Uri[]> received = new ArrayList<>();
        // Null file chooser params are accepted; the client starts a picker for a result with
        // request code 1.
        activity.chromeClient.onShowFileChooser(activity.webView, received::add, null);
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A picked file arrives as the result's data and is passed on as a one-element array.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/7")));
        assertArrayEquals(new Uri[]{Uri.parse("content://files/7")}, received.get(0));

        activity.chromeClient.onShowFileChooser(activity.webView, received::add, null);
        // With no data in the result, the path set as the camera photo is used instead, so a photo
        // taken with the camera reaches the page.
        activity.chromeClient.cameraPhotoPath = "file:/pictures/photo.jpg";
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.parse("file:/pictures/photo.jpg")}, received.get(1));

        activity.chromeClient.onShowFileChooser(activity.webView, received::add, null);
        // A cancelled pick still answers the page, with null, so its callback is not left waiting.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(received.get(2));
    }

    @Test
    public void locationIsAskedForThenTheGrantAnswersThePage() {
        meta().putBoolean("toast", true);
        BrowserActivity activity = start();
        List<String> answers = new ArrayList<>();
        // The geolocation callback records origin, allow and retain as one string.
        activity.chromeClient.onGeolocationPermissionsShowPrompt("http://localhost:8080",
                (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        // No permission is held yet, so the client asks the activity with request code 99.
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
        int toasts = ShadowToast.shownToastCount();
        // A denial leaves the page unanswered and, with the toast setting on, shows one toast.
        activity.onRequestPermissionsResult(99, new String[]{""}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(), answers);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // The permission that the code checks is a blank hidden string; grant it as it stands.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
        activity.onRequestPermissionsResult(99, new String[]{""}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the pending origin is allowed and remembered.
        assertEquals(List.of("http://localhost:8080 true true"), answers);

        // With the permission now held, a second prompt shows a dialog instead of a system
        // request; its negative button answers false and does not remember the choice.
        activity.chromeClient.onGeolocationPermissionsShowPrompt("http://localhost:8080",
                (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://localhost:8080 false false", answers.get(1));
    }

    /**
     * A PermissionRequest the test builds itself: it asks for two resources and records how it was
     * answered.
     */
    private static class PageRequest extends PermissionRequest {
        String answer;

        @Override public Uri getOrigin() { return Uri.parse("http://localhost:8080"); }
        // The microphone resource that onPermissionRequest compares is a blank hidden string.
        @Override public String[] getResources() { return new String[]{"", RESOURCE_VIDEO_CAPTURE}; }
        /**
         * Records only how many resources were granted, so "granted 1" shows that just one of the
         * two was passed on.
         */
        @Override public void grant(String[] resources) { answer = "granted " + resources.length; }
        @Override public void deny() { answer = "denied"; }
    }

    @Test
    public void microphoneRationaleAsksOrDeclinesAndTheResultGrants() {
        BrowserActivity activity = start();
        // With the rationale flag on for that name, the client shows its explanation dialog first.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("", true);
        PageRequest request = new PageRequest();
        activity.chromeClient.onPermissionRequest(request);
        // The positive click leads to a system request with code 101, the code
        // PermissionClickListener uses.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denied result leaves the page request unanswered; only the granted result that follows
        // grants it.
        activity.onRequestPermissionsResult(101, new String[]{""}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(request.answer);
        activity.onRequestPermissionsResult(101, new String[]{""}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted 1", request.answer);

        PageRequest declined = new PageRequest();
        activity.chromeClient.onPermissionRequest(declined);
        int toasts = ShadowToast.shownToastCount();
        // The negative click denies the request and shows one toast, as ToastClickListener does.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("denied", declined.answer);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // Once the permission is held, a new request is granted at once with no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
        PageRequest held = new PageRequest();
        activity.chromeClient.onPermissionRequest(held);
        assertEquals("granted 1", held.answer);
    }

    @Test
    public void videoGoesFullScreenInLandscapeAndBackReturns() {
        BrowserActivity activity = start();
        List<String> hidden = new ArrayList<>();
        View video = new View(activity);
        // onShowCustomView puts the video in the full-screen container, turns the screen to
        // landscape and sets the fullscreen flag.
        activity.chromeClient.onShowCustomView(video, () -> hidden.add("hidden"));
        assertEquals(View.VISIBLE, activity.customViewContainer.getVisibility());
        assertEquals(video, activity.customViewContainer.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Back while a video shows leaves full screen first: the container hides, the callback
        // runs once, and orientation is set to portrait rather than back to unspecified.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.customViewContainer.getVisibility());
        assertEquals(List.of("hidden"), hidden);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void downloadRegistersTheReceiverWhichToastsOnCompletion() {
        BrowserActivity activity = start();
        Application app = RuntimeEnvironment.getApplication();
        DownloadListener listener = shadowOf(activity.webView).getDownloadListener();
        // The download service's name is a blank hidden string: there is no DownloadManager to queue in.
        assertThrows(NullPointerException.class, () -> listener.onDownloadStart("http://localhost:8080/a.pdf",
                "agent", "attachment; filename=a.pdf", "application/pdf", 10));
        // The loop keeps the last registered receiver, which is the one the download start just
        // added.
        BroadcastReceiver receiver = null;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            receiver = wrapper.broadcastReceiver;
        }
        assertTrue(receiver instanceof NoticeReceiver);

        // With downloadId as the failed start left it, an empty intent gives one toast.
        receiver.onReceive(app, new Intent());
        assertEquals(1, ShadowToast.shownToastCount());
        // At -1 the same broadcast shows no toast.
        activity.downloadId = -1;
        receiver.onReceive(app, new Intent());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void backGoesBackInHistoryThenLeavesOrAsksToExit() {
        BrowserActivity activity = start();
        // With history present, Back goes back and the activity stays open.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // With verbose on, Back at the start of history asks before leaving; the negative button
        // keeps the activity open.
        meta().putBoolean("verbose", true);
        BrowserActivity asking = start();
        asking.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(asking.isFinishing());
        asking.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(asking.isFinishing());
    }

    @Test
    public void pauseAndResumeReachTheWebView() {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        ShadowWebView web = shadowOf(controller.get().webView);
        // setup() has resumed the WebView but not paused it.
        assertFalse(web.wasOnPauseCalled());
        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        assertTrue(web.wasOnResumeCalled());

        // With no settings to load there is no chrome client; stopping and Back still work.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("web.browser.app").applicationInfo.metaData = null;
        // ConfigLoader returns early on a null Bundle, so loaded stays false and every setting
        // keeps its default; Back then finishes at once, and stop() must not throw.
        ActivityController<BrowserActivity> unloaded = Robolectric.buildActivity(BrowserActivity.class).setup();
        unloaded.get().onBackPressed();
        assertTrue(unloaded.get().isFinishing());
        unloaded.stop();
    }
}
