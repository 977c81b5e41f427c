/*
 * Button listener for a script alert dialog; it keeps the chrome client it was made for but acts
 * only on the dialog it is handed.
 */
package app.config;

import android.content.DialogInterface;

// The script alert's button: closes the dialog.
public class AlertOkListener implements DialogInterface.OnClickListener {
    public final BrowserChromeClient client;

    public AlertOkListener(BrowserChromeClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
