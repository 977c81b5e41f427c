package app.config;

import web.browser.app.BrowserActivity;

public class ActivityHolder implements a.m.b.n.a {
    public final BrowserActivity activity;

    public ActivityHolder(BrowserActivity activity) {
        this.activity = activity;
    }
}
