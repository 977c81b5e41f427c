/*
 * Takes over the positive button of the password dialog once it is shown, so a tap checks the
 * typed password instead of closing the dialog automatically.
 */
package app.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import web.browser.app.BrowserActivity;

public class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final BrowserActivity activity;
    public final EditText passwordInput;

    public DialogShowListener(BrowserActivity activity, AlertDialog dialog, EditText passwordInput) {
        this.activity = activity;
        this.dialog = dialog;
        this.passwordInput = passwordInput;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // A button listener set here replaces AlertDialog's default one, which always dismisses;
        // getButton returns the button only once the dialog is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new PasswordConfirmClickListener(this));
    }
}
