/*
 * Starts another app on a fixed decoded URI when the view is clicked, using an intent whose action
 * is also decoded.
 */
package app.config;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import web.browser.app.BrowserActivity;

import lib.text.StringDecoder;

public class OpenUrlClickListener implements View.OnClickListener {
    public final BrowserActivity activity;

    public OpenUrlClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Uri uri = Uri.parse(StringDecoder.decode(""));
        String action = StringDecoder.decode("");
        Intent intent = new Intent(action, uri);
        // startActivity throws ActivityNotFoundException when no installed app handles the intent.
        activity.startActivity(intent);
    }
}
