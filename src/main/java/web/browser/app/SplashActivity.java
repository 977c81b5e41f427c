/*
 * Waits three seconds after creation, then starts BrowserActivity and finishes itself; queued
 * callbacks are cleared on destroy.
 */
package web.browser.app;

import a.b.c.n;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends n {
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, BrowserActivity.class));
                finish();
            }
        }, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued callbacks stops the delayed launch when the splash is destroyed early.
        handler.removeCallbacksAndMessages(null);
    }
}
