/*
 * Checks the password typed into the dialog against the configured hash. A match closes the dialog
 * and stores a true flag in private shared preferences; a mismatch keeps the dialog open and shows
 * a short toast whose text depends on the strict setting.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import web.browser.app.BrowserActivity;

import lib.text.StringDecoder;

public class PasswordConfirmClickListener implements View.OnClickListener {
    public final DialogShowListener dialogHost;

    public PasswordConfirmClickListener(DialogShowListener dialogHost) {
        this.dialogHost = dialogHost;
    }

    public static String getPrefKey(String key) {
        return StringDecoder.decode(key);
    }

    @Override
    public void onClick(View v) {
        String pwd = dialogHost.passwordInput.getText().toString();
        BrowserActivity act = dialogHost.activity;
        ConfigLoader cfg = act.appConfig;

        // The comparison ignores case, so the stored hash and the computed value match regardless
        // of letter case.
        if (cfg.expectedHash.equalsIgnoreCase(cfg.hashHex(act, pwd))) {
            dialogHost.dialog.dismiss();
            SharedPreferences prefs = dialogHost.activity.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getPrefKey(""), true);
            // commit writes synchronously, so the flag is on disk before onClick returns.
            editor.commit();
        } else {
            String toastMsg;
            // settings.strict only picks which decoded message the toast shows.
            if (!dialogHost.activity.appConfig.strict) {
                toastMsg = StringDecoder.decode("");
            } else {
                toastMsg = StringDecoder.decode("");
            }
            Toast.makeText(dialogHost.activity, toastMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
