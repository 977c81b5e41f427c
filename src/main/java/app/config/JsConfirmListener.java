/*
 * One listener is made for each confirm() call and holds that call's JsResult; the positive click
 * completes it so the waiting script can go on.
 */
package app.config;

import android.content.DialogInterface;
import android.webkit.JsResult;

// The script confirm's positive button: the page's confirm() returns true.
public class JsConfirmListener implements DialogInterface.OnClickListener {
    public final BrowserChromeClient client;
    public final JsResult result;

    public JsConfirmListener(BrowserChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
