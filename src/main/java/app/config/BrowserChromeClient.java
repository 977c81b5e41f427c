/*
 * Handles the browser-chrome events of one activity's web view: a file chooser that can add a
 * camera capture option, microphone permission requests from pages, JavaScript alert and confirm
 * dialogs, the loading progress bar, geolocation prompts and fullscreen custom views. When a
 * permission is not yet granted, the page's request or callback is kept in fields
 * (pendingPermissionRequest and pendingResource, geoCallback and geoOrigin) that outlive the
 * callback that set them. The static one-line helpers wrap platform calls and string decoding used
 * by the event handlers. Several handlers branch on flags of the shared ConfigLoader settings.
 */
package app.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import web.browser.app.BrowserActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.text.StringDecoder;

public class BrowserChromeClient extends WebChromeClient {
    public Context context;
    public ConfigLoader settings;
    public BrowserActivity activity;
    /**
     * Non-null exactly while a fullscreen view is attached; onShowCustomView refuses a second view
     * and onHideCustomView returns early when it is null.
     */
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Callback of the latest file chooser request; a new request first answers the previous one
     * with null, so the earlier page request is not left pending.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public String cameraPhotoPath;
    public ProgressBar progressBar;
    public FrameLayout fullscreenContainer;
    /**
     * Set only when a page asks for the handled resource; onPermissionRequest compares against it
     * to decide whether to deny.
     */
    public PermissionRequest pendingPermissionRequest;
    public String pendingResource;
    /**
     * Filled only when location permission was missing at prompt time, holding the prompt that is
     * still unanswered.
     */
    public GeolocationPermissions.Callback geoCallback;
    public String geoOrigin;

    public BrowserChromeClient(Context context, ConfigLoader settings, BrowserActivity activity,
                               ProgressBar progressBar, FrameLayout fullscreenContainer) {
        this.context = context;
        this.settings = settings;
        this.activity = activity;
        this.progressBar = progressBar;
        this.fullscreenContainer = fullscreenContainer;
    }

    /**
     * Builds a name from a decoded prefix, the current date formatted by a decoded pattern and a
     * decoded suffix, then creates an empty file in the shared public Pictures directory; any
     * IOException reaches the caller.
     */
    public final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat(StringDecoder.decode("")).format(new Date());
        String imageFileName = tempFilePrefix("") + timeStamp + StringDecoder.decode("");
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return createTempImageFile(imageFileName, StringDecoder.decode(""), storageDir);
    }

    /**
     * File.createTempFile adds a random number between prefix and suffix, so two calls in the same
     * second still give distinct files; it throws IllegalArgumentException if the prefix is
     * shorter than three characters.
     */
    public static File createTempImageFile(String imageFileName, String suffix, File storageDir) throws IOException {
        return File.createTempFile(imageFileName, suffix, storageDir);
    }

    public static void grantPermission(PermissionRequest request, String[] resources) {
        request.grant(resources);
    }

    public static String intentActionString(String action) {
        return StringDecoder.decode(action);
    }

    /**
     * Every caller in this class compares the result with PackageManager.PERMISSION_GRANTED.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return a.e.b.d.checkSelfPermission(context, permission);
    }
    public static PackageManager getPackageManager(Activity activity) {
        return activity.getPackageManager();
    }

    public static String okButtonText(String key) {
        return StringDecoder.decode(key);
    }

    public static String rationaleTitle(String key) {
        return StringDecoder.decode(key);
    }

    public static String audioPermissionName(String key) {
        return StringDecoder.decode(key);
    }

    public static void setImmersiveMode(Context context, boolean enable, boolean keepAlive) {
        a.e.b.j.setFullScreen(context, enable, keepAlive);
    }

    public static String tempFilePrefix(String key) {
        return StringDecoder.decode(key);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static String[] getRequestedResources(PermissionRequest request) {
        return request.getResources();
    }

    public static void showDialog(AlertDialog dialog) {
        dialog.show();
    }

    /**
     * Auto-unboxing throws NullPointerException when value is null.
     */
    public static boolean isTrue(Boolean value) {
        return value;
    }

    /**
     * Both callers pass retain as false, so the user's choice is not remembered beyond this
     * prompt.
     */
    public static void invokeGeoCallback(GeolocationPermissions.Callback callback, String origin, boolean allow, boolean retain) {
        callback.invoke(origin, allow, retain);
    }

    public static String positiveButtonText(String key) {
        return StringDecoder.decode(key);
    }
    public static void notifyCustomViewHidden(WebChromeClient.CustomViewCallback callback) {
        callback.onCustomViewHidden();
    }

    public static String getFilePath(File file) {
        return file.getAbsolutePath();
    }

    public static int getProgressVisibility(ProgressBar progressBar) {
        return progressBar.getVisibility();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Answering with null tells the WebView the earlier chooser was cancelled before its
        // callback is replaced.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;

        // Runtime permission checks apply only from Android 6.0 (API 23) on; older versions grant
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String cameraPerm = StringDecoder.decode("");
            String storagePerm = StringDecoder.decode("");
            if (checkSelfPermission(activity, cameraPerm) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(activity, storagePerm) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{cameraPerm, storagePerm};
                // The chooser below is started in the same call, without waiting for any outcome
                // of this step.
                a.e.b.d.requestPermissions(activity, permissions, 1);
            }
        }

        Intent chooserIntent = null;
        String imageCapture = StringDecoder.decode("");
        Intent captureIntent = new Intent(imageCapture);
        // resolveActivity returns null when no installed app can handle the capture intent.
        if (captureIntent.resolveActivity(getPackageManager(activity)) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                captureIntent.putExtra(StringDecoder.decode(""), cameraPhotoPath);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // cameraPhotoPath is rebuilt from a decoded prefix plus the file's absolute path, and
            // the file is exposed through the authority package name plus ".fileprovider", which
            // must match a FileProvider declared for the app.
            if (photoFile != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(StringDecoder.decode(""));
                sb.append(getFilePath(photoFile));
                cameraPhotoPath = sb.toString();
                Uri photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
                captureIntent.putExtra(StringDecoder.decode(""), photoURI);
                chooserIntent = captureIntent;
            }
        } else {
            chooserIntent = captureIntent;
        }

        String getContent = intentActionString("");
        Intent contentIntent = new Intent(getContent);
        contentIntent.addCategory(StringDecoder.decode(""));
        contentIntent.setType(StringDecoder.decode(""));

        Intent[] intentArray;
        // chooserIntent is null only when a camera app exists but the image file could not be
        // created; the chooser then offers just the content intent.
        if (chooserIntent != null) {
            intentArray = new Intent[]{chooserIntent};
        } else {
            // Fallback or no camera intent
            intentArray = new Intent[0];
        }

        String chooser = StringDecoder.decode("");
        Intent chooserWrapper = new Intent(chooser);
        chooserWrapper.putExtra(StringDecoder.decode(""), contentIntent);
        chooserWrapper.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
        chooserWrapper.putExtra(StringDecoder.decode(""), intentArray);

        // The pick comes back to the activity's result handling under request code 1; returning
        // true tells the WebView the callback will be answered later.
        activity.startActivityForResult(chooserWrapper, 1);
        return true;
    }

    /**
     * Only one resource string is handled: if present, the request is stored as pending and
     * granted at once when the audio permission is already held, otherwise the permission is
     * sought directly or after a rationale dialog.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        for (String resource : getRequestedResources(request)) {
            if (resource.equals(StringDecoder.decode(""))) {
                this.pendingPermissionRequest = request;
                this.pendingResource = resource;
                String audioPerm = audioPermissionName("");
                if (checkSelfPermission(context, audioPerm) == PackageManager.PERMISSION_GRANTED) {
                    grantPermission(request, new String[]{resource});
                } else {
                    // Below API 23 there is no rationale to show; from API 23 on the rationale
                    // dialog appears only when the platform reports that the user declined before.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                            || !shouldShowRationale(activity, audioPerm)) {
                        a.e.b.d.requestPermissions(activity, new String[]{audioPerm}, 101);
                    } else {
                        new AlertDialog.Builder(context)
                                .setTitle(rationaleTitle(""))
                                .setMessage(StringDecoder.decode(""))
                                .setPositiveButton(positiveButtonText(""), new PermissionClickListener(this))
                                .setNegativeButton(StringDecoder.decode(""), new ToastClickListener(this))
                                .create()
                                .show();
                    }
                }
            }
        }
        // A request without the handled resource was never stored, so it is denied; a stored
        // request is not denied here, whether it was granted above or is still waiting.
        if (this.pendingPermissionRequest != request) {
            request.deny();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        String title;
        String buttonText;
        // settings.strict only chooses which decoded title and button label are shown.
        if (!settings.strict) {
            title = StringDecoder.decode("");
            buttonText = okButtonText("");
        } else {
            title = StringDecoder.decode("");
            buttonText = StringDecoder.decode("");
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, new AlertOkListener(this))
                .create()
                .show();
        // The JsResult is confirmed right away, before any tap, so the page's alert() returns
        // without waiting for the dialog.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        String title;
        String okText;
        String cancelText;
        if (!settings.strict) {
            title = StringDecoder.decode("");
            okText = StringDecoder.decode("");
            cancelText = StringDecoder.decode("");
        } else {
            title = StringDecoder.decode("");
            okText = StringDecoder.decode("");
            cancelText = StringDecoder.decode("");
        }
        // Separate listener instances handle the negative button and a dismissal by back key or
        // outside tap; both receive the same JsResult.
        showDialog(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new JsConfirmListener(this, result))
                .setNegativeButton(cancelText, new JsCancelListener(this, result))
                .setOnCancelListener(new JsCancelListener(this, result))
                .create()
        );
        // Returning true tells the WebView this client owns the dialog, so the page's confirm()
        // waits for the JsResult.
        return true;
    }

    /**
     * Example: progress 40 with the bar GONE and settings.expired true shows the bar at 40; a
     * later 100 sets 100 and then hides it, whatever the flag.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress < 100 && getProgressVisibility(progressBar) == View.GONE) {
            // Throws NullPointerException if settings.expired is null, since isTrue unboxes it.
            if (isTrue(settings.expired)) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * With location permission already held, the user is asked per origin in a dialog; otherwise
     * the callback and origin are stored and the call with code 99 is made, leaving the WebView
     * prompt unanswered for now.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        String perm = StringDecoder.decode("");
        if (checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED) {
            // Final copies let the anonymous listeners below capture the callback and origin.
            final GeolocationPermissions.Callback geoPrompt = callback;
            final String promptOrigin = origin;
            new AlertDialog.Builder(context)
                    .setMessage(origin)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            invokeGeoCallback(geoPrompt, promptOrigin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            invokeGeoCallback(geoPrompt, promptOrigin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling counts as a denial, so the prompt is answered however the
                            // dialog closes.
                            invokeGeoCallback(geoPrompt, promptOrigin, false, false);
                        }
                    })
                    .create()
                    .show();
        } else {
            // Stored before the call below so they are in place when any later code reads them.
            this.geoCallback = callback;
            this.geoOrigin = origin;
            a.e.b.d.requestPermissions(activity, new String[]{perm}, 99);
        }
    }
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second fullscreen request is refused by telling its callback the view is already
        // hidden, keeping the first view in place.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        fullscreenContainer.setVisibility(View.VISIBLE);
        fullscreenContainer.addView(view);
        this.customViewCallback = callback;
        a.e.b.j.setFullScreen(context, true, settings.rewarded);
        // Fullscreen content is forced to landscape until onHideCustomView restores an
        // orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        // Nothing to undo when no custom view is showing.
        if (customView == null) {
            return;
        }

        fullscreenContainer.setVisibility(View.GONE);
        customView.setVisibility(View.GONE);
        fullscreenContainer.removeView(customView);
        // The WebView is told the view is gone before the field is cleared, after which
        // onShowCustomView accepts a new view.
        notifyCustomViewHidden(customViewCallback);
        customView = null;
        if (!settings.active) {
            setImmersiveMode(context, false, false);
        }
        // settings.debug picks the orientation restored after fullscreen: portrait when false,
        // landscape when true.
        if (!settings.debug) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

}
