/*
 * Reloads the browser activity's web view whenever the swipe-to-refresh gesture fires, using the
 * activity passed in at construction.
 */
package app.config;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import web.browser.app.BrowserActivity;

public class ActivityHolder implements SwipeRefreshLayout.OnRefreshListener {
    public final BrowserActivity activity;

    public ActivityHolder(BrowserActivity activity) {
        this.activity = activity;
    }

    // The page was pulled down: reload it.
    @Override
    public void onRefresh() {
        activity.webView.reload();
    }
}
