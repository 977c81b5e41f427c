// Stand-in for an obfuscated support library's action bar, which no registry serves under this name:
// it wraps the platform action bar.
package a.b.c;

import android.app.ActionBar;

public class s0 extends a_2 {
    // True once the app has hidden the bar.
    public boolean hiddenByApp;
    private final ActionBar platformBar;

    public s0(ActionBar platformBar) {
        this.platformBar = platformBar;
    }

    // Shows or hides the platform action bar.
    public void updateVisibility(boolean show) {
        if (show) {
            platformBar.show();
        } else {
            platformBar.hide();
        }
    }
}
