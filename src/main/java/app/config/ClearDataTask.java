/*
 * Wipes all web storage and cookies, then returns the page to a usable state: one step back when
 * there is history, otherwise the configured start URL is loaded. It runs as a Runnable and
 * reaches the web view and configuration through the owner it was built with.
 */
package app.config;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import android.webkit.WebView;

import web.browser.app.BrowserActivity.ClearDataOwner;

public class ClearDataTask implements Runnable {
    public final ClearDataOwner owner;

    public ClearDataTask(ClearDataOwner owner) {
        this.owner = owner;
    }

    public static boolean hasBackHistory(WebView webView) {
        return webView.canGoBack();
    }

    public static void clearCookies(CookieManager cookies, ValueCallback callback) {
        cookies.removeAllCookies(callback);
    }

    @Override
    public void run() {
        WebStorage.getInstance().deleteAllData();
        CookieManager cookieManager = CookieManager.getInstance();
        // Null means no completion callback; cookie removal runs asynchronously, so the navigation
        // below may start before it finishes.
        clearCookies(cookieManager, null);
        owner.browser.webView.getSettings().setAppCacheEnabled(true);
        if (!hasBackHistory(owner.browser.webView)) {
            owner.browser.webView.loadUrl(owner.browser.appConfig.url);
        } else {
            owner.browser.webView.goBack();
        }
    }
}
