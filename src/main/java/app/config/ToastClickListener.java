/*
 * Refuses the page's pending permission request and tells the user with a short toast.
 */
package app.config;

import android.content.DialogInterface;
import android.widget.Toast;

// The microphone rationale's negative button: the user declined, so the page's request is denied.
public class ToastClickListener implements DialogInterface.OnClickListener {
    public final BrowserChromeClient client;

    public ToastClickListener(BrowserChromeClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The client must have set pendingPermissionRequest before this dialog shows; a null there
        // throws before the toast appears.
        client.pendingPermissionRequest.deny();
        Toast.makeText(client.context, "Permission denied", Toast.LENGTH_SHORT).show();
    }
}
