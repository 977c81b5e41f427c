// Stand-in for the obfuscated build of the support library's Back dispatcher, whose published
// version has no member a(): a() runs the default Back that the activity hands in.
package androidx.activity;

public class OnBackPressedDispatcher {
    private final Runnable defaultBack;

    public OnBackPressedDispatcher(Runnable defaultBack) {
        this.defaultBack = defaultBack;
    }

    public void a() {
        defaultBack.run();
    }
}
