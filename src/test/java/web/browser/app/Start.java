/*
 * Runs the app the way the launcher would under Robolectric, and prints what appears instead of
 * checking it. It asks the package manager for the launch intent and builds that activity. It then
 * lets three seconds pass on the main looper so the splash hands over. Finally it builds
 * BrowserActivity from the intent the splash started and prints the loaded URL, the title and the
 * content view tree.
 */
package web.browser.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

// The start: Robolectric plays the Android host that starts the manifest's launcher activity.
// Run it with `mvn -q test -Dtest=Start`; it prints what the app shows and asserts nothing.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(launcherClass(launch), launch).setup().get();
        // Three seconds reaches the splash's hand-over, as BrowserActivityTest checks; with less
        // time, next would be null.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash " + launch.getComponent().getShortClassName()
                + " finished: " + splash.isFinishing() + ", started: " + next.getComponent().getShortClassName());
        // Robolectric does not start the next activity by itself, so it is built by hand from the
        // splash's intent.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        System.out.println("WebView loaded: " + shadowOf(browser.webView).getLastLoadedUrl());
        System.out.println("title: " + browser.getTitle());
        print(browser.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent launch) {
        try {
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked exception, so start() need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Prints one line per view, depth first, indented two spaces per level; any view that is not
     * VISIBLE, whether INVISIBLE or GONE, is marked hidden.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
