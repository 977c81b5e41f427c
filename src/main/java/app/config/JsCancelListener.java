/*
 * Answers a script confirm with false whichever way the dialog closes without agreeing: a button
 * click, or a cancel such as Back. Both callbacks call cancel on the same JsResult.
 */
package app.config;

import android.content.DialogInterface;
import android.webkit.JsResult;

// The script confirm's negative button, or the dialog dismissed: the page's confirm() returns false.
public class JsCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final BrowserChromeClient client;
    public final JsResult result;

    public JsCancelListener(BrowserChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
