/*
 * Turns horizontal fling gestures into web view history navigation: a rightward swipe goes back
 * and a leftward one goes forward when the history allows it. The owner is cast to BrowserActivity
 * to reach its web view.
 */
package app.config;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import web.browser.app.BrowserActivity;

public class SwipeNavListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Must be a BrowserActivity at runtime; onFling casts it inside its try block, so a
     * ClassCastException is logged and the fling reported as unhandled.
     */
    public BrowserHost owner;

    public SwipeNavListener(BrowserHost owner) {
        this.owner = owner;
    }

    public static float getEventX(MotionEvent e) {
        return e.getX();
    }

    public static boolean webCanGoBack(WebView webView) {
        return webView.canGoBack();
    }

    public static void goForwardPage(WebView webView) {
        webView.goForward();
    }

    public static float absFloat(float value) {
        return Math.abs(value);
    }

    public static void logException(Exception e) {
        e.printStackTrace();
    }

    @Override
    public boolean onDown(MotionEvent e){
        return false;
    }

    /**
     * Example: e1 at (100,200), e2 at (300,220), velocityX 800 gives diffX 200 and diffY 20; the
     * swipe is horizontal and clears both thresholds of 50, and a positive diffX goes back if
     * history allows.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - getEventX(e1);

            // A mostly horizontal, fast enough swipe navigates back or forward
            if (Math.abs(diffX) > Math.abs(diffY) ) {
                // Both the distance and the speed must exceed 50, so a slow drag or a short flick
                // does nothing.
                if (Math.abs(diffX) > 50 && absFloat(velocityX) > 50) {
                    if (diffX > 0) {
                        if (webCanGoBack(((BrowserActivity) owner).webView)) {
                            ((BrowserActivity) owner).webView.goBack();
                        }
                    } else {
                        if (((BrowserActivity) owner).webView.canGoForward()) {
                            goForwardPage(((BrowserActivity) owner).webView);
                        }
                    }
                    // The fling counts as handled even when no history step was possible.
                    result = true;
                }
            }
        } catch (Exception exception) {
            // Any exception, such as a null first event, is logged and false is returned.
            logException(exception);
        }
        return result;
    }
    }
