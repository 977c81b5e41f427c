package app.config;

import web.browser.app.BrowserActivity;

public class ActivityHolder implements a.m.b.n.a {
    public final BrowserActivity activity;

    public ActivityHolder(BrowserActivity activity) {
        this.activity = activity;
    }

    // The page was pulled down: reload it.
    @Override
    public void a() {
        activity.webView.reload();
    }
}
