// Stand-in for an obfuscated support library's activity base class, which no registry serves
// under this name: a platform Activity with its action bar wrapper and the Back dispatcher.
package a.b.c;

import android.app.ActionBar;
import android.app.Activity;

import androidx.activity.OnBackPressedDispatcher;

public class n extends Activity {
    public OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(this::finish);
    private s0 actionBar;

    // The action bar, or null where the window has none.
    public a_2 getSupportActionBar() {
        ActionBar platformBar = getActionBar();
        if (actionBar == null && platformBar != null) {
            actionBar = new s0(platformBar);
        }
        return actionBar;
    }
}
