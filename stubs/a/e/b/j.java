// Stand-in for obfuscated support library window and task helpers, which no registry serves under this name.
package a.e.b;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class j {
    // Turns the activity's window full screen on or off; keepAlive keeps the screen on.
    public static void setFullScreen(Context context, boolean enable, boolean keepAlive) {
        Window window = ((Activity) context).getWindow();
        if (enable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (keepAlive) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // Ends the app's task.
    public static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }
}
