/*
 * Ends a pull-to-refresh when the WebView reports a finished page: the client keeps the
 * SwipeRefreshLayout it was built with and turns off its spinner in onPageFinished.
 */
package app.browser.config;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.ConfigLoader;
import web.browser.app.BrowserActivity;

public class BrowserWebClient extends WebViewClient {
    /**
     * Set once in the constructor and never checked for null, so a null layout makes
     * onPageFinished throw.
     */
    public final SwipeRefreshLayout swipeRefresh;

    public BrowserWebClient(Context context, ConfigLoader settings, BrowserActivity activity, WebView webView,
                            SwipeRefreshLayout swipeRefresh) {
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The page is in: the pull-to-refresh spinner stops.
        swipeRefresh.setRefreshing(false);
    }
}
