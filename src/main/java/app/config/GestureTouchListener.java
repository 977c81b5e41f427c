/*
 * Feeds each touch event on a view to a GestureDetector that reports gestures to a
 * SwipeNavListener wrapping the given BrowserHost.
 */
package app.config;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;

    public GestureTouchListener(final Context context, final BrowserHost browserHost) {
        this.gestureDetector = new GestureDetector(context, new SwipeNavListener(browserHost));
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // The detector's return value decides whether the view consumes the event.
        return this.gestureDetector.onTouchEvent(motionEvent);
    }
}
