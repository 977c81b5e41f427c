/*
 * Application subclass that only runs the default startup and adds no behavior.
 */
package web.browser.app;

import android.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
