/*
 * When the rationale's positive button is clicked, starts the system request for the permission
 * name given by BrowserChromeClient.audioPermissionName, from the client's activity.
 */
package app.config;

import android.content.DialogInterface;

// The microphone rationale's positive button: asks for the permission that onPermissionRequest checks.
public class PermissionClickListener implements DialogInterface.OnClickListener {
    public final BrowserChromeClient client;

    public PermissionClickListener(BrowserChromeClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String audioPerm = BrowserChromeClient.audioPermissionName("");
        // Request code 101 must match the code the activity's permission result handling checks,
        // or the page's pending request is never granted.
        a.e.b.d.requestPermissions(client.activity, new String[]{audioPerm}, 101);
    }
}
