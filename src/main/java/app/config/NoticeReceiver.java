package app.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import web.browser.app.BrowserActivity;

import lib.text.StringDecoder;

public class NoticeReceiver extends BroadcastReceiver {
    public final BrowserActivity.ReceiverHost host;

    public NoticeReceiver(final BrowserActivity.ReceiverHost host) {
        super();
        this.host = host;
    }

    public static String decodeString(String str) {
        return StringDecoder.decode(str);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final BrowserActivity activity = this.host.activity;
        // Only notify when the activity holds a valid request id
        if (activity.downloadId != -1) {
            // Toast text is kept encoded and decoded on each show. The application context keeps
            // the toast from depending on the activity window.
            Toast.makeText(activity.getApplicationContext(), decodeString("pdXEp_j1p_vIq_7-pu3PpcvT"), Toast.LENGTH_LONG).show();
        }
    }
}
