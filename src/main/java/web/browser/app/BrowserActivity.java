/*
 * Builds a single-screen web browser around one WebView, driven by the flags a ConfigLoader
 * exposes. onCreate builds the layout in code inside the content view's first child: a
 * SwipeRefreshLayout holding the WebView, a thin progress bar, a hidden full-screen container, and
 * an optional trial banner and four-button toolbar along the bottom. When appConfig.loaded is set,
 * it configures WebView settings, cookies, cache, two JavaScript bridges, download handling and
 * the web and chrome clients, then loads appConfig.url. The chrome client is shared state that the
 * back, stop, activity-result and permission callbacks read and clear. Pause and resume are
 * forwarded to the WebView.
 */
package web.browser.app;

import a.b.c.n;
import a.b.c.s0;
import a.e.b.d;
import a.e.b.j;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedDispatcher;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.ActivityHolder;
import app.config.BrowserChromeClient;
import app.config.BrowserHost;
import app.browser.config.BrowserWebClient;
import app.config.ClearDataTask;
import app.config.ConfigLoader;
import app.config.DialogShowListener;
import app.config.GestureTouchListener;
import app.config.NoticeReceiver;
import app.config.OpenUrlClickListener;

import app.util.text.format.FileNameFormatter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

import lib.text.StringDecoder;

/**
 * The activity is its own click listener for the toolbar buttons, and it is passed as this to the
 * config-driven helpers created in onCreate.
 */
public class BrowserActivity extends n implements View.OnClickListener, BrowserHost {
    /**
     * The toolbar and the four buttons below exist only when appConfig.locked is set and stay null
     * otherwise; onClick is registered only on these four buttons in this class.
     */
    public LinearLayout toolbar;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton reloadButton;
    public ImageButton homeButton;
    /**
     * The WebView is created on every onCreate, before any config check, so the lifecycle and back
     * handlers can reach it even when appConfig.loaded is false.
     */
    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public FrameLayout customViewContainer;
    /**
     * Assigned only on the appConfig.loaded path; onBackPressed and onStop test it for null before
     * reading customView.
     */
    public BrowserChromeClient chromeClient;
    public ProgressBar progressBar;
    /**
     * Set only when appConfig.trial is true; the toolbar layout reads its id in that same case.
     */
    public TextView infoBanner;
    public ConfigLoader appConfig;
    public DownloadManager downloadManager;
    /**
     * Each enqueue overwrites this, so it holds only the id of the most recent download.
     */
    public long downloadId;
    /**
     * One animation instance is shared by all four toolbar buttons; it fades from full opacity to
     * 0.8 alpha, and no duration is set here.
     */
    public AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.8f);

    // The page's script object that ClearDataTask serves.
    public class ClearDataOwner {
        /**
         * Gives code that receives only the bridge object a reference back to the enclosing
         * activity.
         */
        public final BrowserActivity browser = BrowserActivity.this;
    }

    // The download listener that NoticeReceiver reports to.
    public abstract class ReceiverHost implements DownloadListener {
        /**
         * Lets NoticeReceiver, which is built from the anonymous download listener, reach the
         * enclosing activity.
         */
        public final BrowserActivity activity = BrowserActivity.this;
    }

    /**
     * Every static helper from here through setPasswordDialogTitle forwards exactly one call to
     * its argument and returns that call's result unchanged. The decode helpers all pass their
     * argument straight to StringDecoder.decode.
     */
    public static StringBuilder appendText(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static String decodeButtonText(String value) {
        return StringDecoder.decode(value);
    }

    public static AlertDialog.Builder setDialogTitle(AlertDialog.Builder builder, CharSequence title) {
        return builder.setTitle(title);
    }

    public static void goBackWebView(WebView view) {
        view.goBack();
    }

    public static void setWebViewLayoutParams(WebView view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
    }

    public static String decodeBannerText(String value) {
        return StringDecoder.decode(value);
    }

    public static void invokeGeolocationCallback(GeolocationPermissions.Callback callback, String origin, boolean allow, boolean retain) {
        callback.invoke(origin, allow, retain);
    }

    public static void setBannerLayoutParams(TextView view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
    }

    public static void addWindowFlags(Window window, int flags) {
        window.addFlags(flags);
    }

    public static int parseColorString(String color) {
        return Color.parseColor(color);
    }

    public static void resumeWebView(WebView view) {
        view.onResume();
    }

    public static String builderToString(StringBuilder builder) {
        return builder.toString();
    }

    public static String decodePermissionGrantedText(String value) {
        return StringDecoder.decode(value);
    }

    public static StringBuilder appendBoolean(StringBuilder builder, boolean value) {
        return builder.append(value);
    }

    public static DisplayMetrics getDisplayMetricsOf(Resources resources) {
        return resources.getDisplayMetrics();
    }

    public static Resources getActivityResources(n activity) {
        return activity.getResources();
    }

    public static String decodeServiceName(String value) {
        return StringDecoder.decode(value);
    }

    public static void addLayoutRule(RelativeLayout.LayoutParams params, int verb, int subject) {
        params.addRule(verb, subject);
    }

    public static String decodeDialogPositiveText(String value) {
        return StringDecoder.decode(value);
    }

    /**
     * onCreate casts the returned action bar to s0 before touching its hiddenByApp flag.
     */
    public static a.b.c.a_2 getActivityActionBar(n activity) {
        return activity.getSupportActionBar();
    }

    public static String decodePermissionName(String value) {
        return StringDecoder.decode(value);
    }

    public static void setButtonClickListener(ImageButton button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /**
     * Despite the name, this is plain createMenuButton; which drawable the button shows depends
     * only on drawableId.
     */
    public static ImageButton createBackButton(BrowserActivity activity, Context context, int drawableId, LinearLayout layout) {
        return activity.createMenuButton(context, drawableId, layout);
    }

    public static void goForwardWebView(WebView view) {
        view.goForward();
    }

    public static int generateLayoutViewId() {
        return View.generateViewId();
    }

    public static Method findDeclaredMethod(Class<?> type, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        return type.getDeclaredMethod(name, parameterTypes);
    }

    public static int getTextViewId(TextView view) {
        return view.getId();
    }

    public static String getIntentDataString(Intent intent) {
        return intent.getDataString();
    }

    public static String decodeActiveLabel(String value) {
        return StringDecoder.decode(value);
    }

    public static int getViewIdOf(View view) {
        return view.getId();
    }

    public static void updateActionBar(s0 actionBar, boolean value) {
        actionBar.updateVisibility(value);
    }

    public static void setAllowContentAccess(WebSettings settings, boolean allow) {
        settings.setAllowContentAccess(allow);
    }

    public static void dispatchBackPressed(OnBackPressedDispatcher dispatcher) {
        dispatcher.onBackPressed();
    }

    public static CookieManager getCookieManagerInstance() {
        return CookieManager.getInstance();
    }

    public static AlertDialog.Builder setDialogCancelable(AlertDialog.Builder builder, boolean cancelable) {
        return builder.setCancelable(cancelable);
    }

    public static void setWindowStatusBarColor(Window window, int color) {
        window.setStatusBarColor(color);
    }

    public static void setGroupLayoutParams(ViewGroup group, ViewGroup.LayoutParams params) {
        group.setLayoutParams(params);
    }

    public static void addToolbarView(LinearLayout layout, View view) {
        layout.addView(view);
    }

    public static Uri parseUriString(String value) {
        return Uri.parse(value);
    }

    public static void showDialog(AlertDialog dialog) {
        dialog.show();
    }

    public static void setAllowFileAccessFromFileUrls(WebSettings settings, boolean allow) {
        settings.setAllowFileAccessFromFileURLs(allow);
    }

    public static AlertDialog.Builder setDialogView(AlertDialog.Builder builder, View view) {
        return builder.setView(view);
    }

    public static void setAppCacheOn(WebSettings settings, boolean enabled) {
        settings.setAppCacheEnabled(enabled);
    }

    public static String decodeOfflineLabel(String value) {
        return StringDecoder.decode(value);
    }

    public static ViewGroup.LayoutParams getGroupLayoutParams(ViewGroup group) {
        return group.getLayoutParams();
    }

    public static AlertDialog.Builder setPasswordDialogTitle(AlertDialog.Builder builder, CharSequence title) {
        return builder.setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Make a String constructor of a class looked up by name accessible
        try {
            Class<?> reflectedClass = Class.forName(StringDecoder.decode(""));
            Constructor<?> constructor = reflectedClass.getDeclaredConstructor(String.class);
            // Only the accessibility flag is changed; no instance is constructed in this block.
            constructor.setAccessible(true);
        } catch (Exception e) {
            // Any lookup or access failure is printed and ignored, so onCreate continues with the
            // layout setup.
            e.printStackTrace();
        }
        // Fetch an instance through a static no-arg method and set one of its boolean fields
        try {
            Class<?> singletonClass = Class.forName(StringDecoder.decode(""));
            Method instanceMethod = findDeclaredMethod(singletonClass, StringDecoder.decode(""), new Class[0]);
            instanceMethod.setAccessible(true);
            // invoke with a null receiver works only for a static method; its return value is the
            // object whose boolean field is then set.
            Object instance = instanceMethod.invoke(null);
            Field flagField = singletonClass.getDeclaredField(StringDecoder.decode(""));
            flagField.setAccessible(true);
            flagField.setBoolean(instance, true);
        } catch (Exception e) {
            // As above, a reflective failure here is printed and does not stop onCreate.
            e.printStackTrace();
        }
        Context context = getApplicationContext();
        // Every later branch in onCreate reads this config object's flags, so it must be built
        // before any of them.
        appConfig = new ConfigLoader(context);
        // Kept in a field because the download listener enqueues requests on it.
        downloadManager = (DownloadManager) getSystemService(decodeServiceName(""));
        if (appConfig.active) {
            j.setFullScreen(this, true, appConfig.activeOption);
        }
        // A trial build stops working two days after its configured date
        if (appConfig.trial) {
            // Two days in milliseconds is 2*24*60*60*1000 = 172,800,000. That value fits in int
            // arithmetic and is then added to the long from getTime. For an expiryDate of noon on
            // day D, the limit is noon on day D+2.
            long targetTime = appConfig.expiryDate.getTime() + 2 * 24 * 60 * 60 * 1000;
            Date now = new Date();
            Date expiryLimit = new Date(targetTime);
            // before() is strict, so at exactly the limit the app still starts; only a limit
            // earlier than now ends it.
            if (expiryLimit.before(now)) {
                // Same shutdown sequence as quitApp: finish the activity, kill this process's pid,
                // then exit with status 1.
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
        setContentView(R.layout.main);
        ViewGroup rootView = findViewById(android.R.id.content);
        // Assumes the first child of the inflated main layout is a RelativeLayout; any other view
        // type makes this cast throw ClassCastException.
        RelativeLayout rootLayout = (RelativeLayout) rootView.getChildAt(0);
        swipeRefresh = new SwipeRefreshLayout(this);
        RelativeLayout.LayoutParams swipeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setGroupLayoutParams(swipeRefresh, swipeParams);
        // In a RelativeLayout, later children draw above earlier ones. Adding the swipe layout
        // first therefore puts the progress bar and full-screen container over the WebView.
        rootLayout.addView(swipeRefresh);
        webView = new WebView(this);
        setWebViewLayoutParams(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefresh.addView(webView);
        // Pull-to-refresh is enabled only when appConfig.logging is true; ActivityHolder receives
        // the refresh callbacks.
        swipeRefresh.setEnabled(appConfig.logging);
        swipeRefresh.setOnRefreshListener(new ActivityHolder(this));
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Converts 3dp to pixels and truncates, e.g. density 2.0 gives 6 px and density 1.5 gives
        // 4 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getActivityResources(this).getDisplayMetrics());
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        addLayoutRule(progressParams, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The bar starts hidden and is later handed to BrowserChromeClient together with the
        // full-screen container.
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(progressParams);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
        rootLayout.addView(progressBar);
        // bringToFront keeps the progress bar above the WebView even though both are children of
        // the same root.
        progressBar.bringToFront();
        customViewContainer = new FrameLayout(this);
        RelativeLayout.LayoutParams customParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after the progress bar, so when made visible this full-size container covers the
        // WebView and the bar.
        customViewContainer.setVisibility(View.GONE);
        customViewContainer.setLayoutParams(customParams);
        rootLayout.addView(customViewContainer);

        if (appConfig.trial) {
            TextView activationInfo = new TextView(context);
            // The banner is 25dp tall, e.g. 75 px at density 3.0.
            int pixelsHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixelsHeight);
            addLayoutRule(infoParams, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            activationInfo.setBackgroundColor(Color.parseColor(StringDecoder.decode("")));
            activationInfo.setText(decodeBannerText(""));
            activationInfo.setGravity(Gravity.CENTER);
            activationInfo.setTextColor(parseColorString(StringDecoder.decode("")));
            setBannerLayoutParams(activationInfo, infoParams);
            // Tapping the banner is handled by OpenUrlClickListener, built with this activity.
            activationInfo.setOnClickListener(new OpenUrlClickListener(this));
            rootLayout.addView(activationInfo);
            // The id is generated before any ABOVE rule refers to it; RelativeLayout can anchor
            // only to views with ids.
            activationInfo.setId(View.generateViewId());
            infoBanner = activationInfo;
            // The rule is added in place to the swipe layout's own params object, which is what
            // lifts the swipe layout above the banner. The same object is then also set on the
            // WebView.
            RelativeLayout.LayoutParams swipeLayoutParams = (RelativeLayout.LayoutParams) getGroupLayoutParams(swipeRefresh);
            addLayoutRule(swipeLayoutParams, RelativeLayout.ABOVE, getTextViewId(infoBanner));
            this.webView.setLayoutParams(swipeLayoutParams);
        }
        if (appConfig.locked) {
            toolbar = new LinearLayout(this);
            // The toolbar is 45dp tall, e.g. 90 px at density 2.0.
            int pixH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getDisplayMetricsOf(getResources()));
            RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixH);
            toolbar.setId(generateLayoutViewId());
            // Without a banner the toolbar sits on the parent's bottom edge. With a banner,
            // subject 0 clears the bottom rule and the toolbar stacks directly above the banner,
            // so the banner stays lowest.
            if (!appConfig.trial) {
                toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                toolbarParams.addRule(RelativeLayout.ABOVE, infoBanner.getId());
            }
            toolbar.setLayoutParams(toolbarParams);
            rootLayout.addView(toolbar);
            RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) this.swipeRefresh.getLayoutParams();
            // addRule with the same verb replaces the earlier ABOVE banner rule on this params
            // object. The result is a column of WebView area, then toolbar, then banner.
            webParams.addRule(RelativeLayout.ABOVE, toolbar.getId());
            this.webView.setLayoutParams(webParams);
            // Buttons are added left to right as back, home, reload, forward, and each takes an
            // equal weighted share of the toolbar width.
            backButton = createBackButton(this, this, R.drawable.ic_menu_back, toolbar);
            homeButton = createMenuButton(this, R.drawable.ic_menu_home, toolbar);
            reloadButton = createMenuButton(this, R.drawable.ic_menu_refresh, toolbar);
            forwardButton = createMenuButton(this, R.drawable.ic_menu_forward, toolbar);
            setButtonClickListener(homeButton, this);
            backButton.setOnClickListener(this);
            forwardButton.setOnClickListener(this);
            reloadButton.setOnClickListener(this);
        }
        // With customTitle, a non-empty version string becomes the window title. Without it, the
        // support action bar, if present, is hidden.
        if (appConfig.customTitle) {
            if (!appConfig.version.isEmpty()) {
                setTitle(appConfig.version);
            }
        } else {
            if (getActivityActionBar(this) != null) {
                s0 actionBar = (s0) getSupportActionBar();
                // The hiddenByApp test makes the hide run at most once, even if the flag is
                // already set.
                if (!actionBar.hiddenByApp) {
                    actionBar.hiddenByApp = true;
                    updateActionBar(actionBar, false);
                }
            }
        }
        // Every WebView setting, bridge, client and the initial load is gated here. If loaded is
        // false, the page stays blank and chromeClient remains null.
        if (appConfig.loaded) {
            if (appConfig.cacheEnabled) {
                // Under this code, the cacheEnabled flag controls keeping the screen on.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            if (appConfig.debug) {
                // The debug flag locks the activity to landscape, following the sensor between the
                // two landscape directions.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            if (appConfig.autoUpdate) {
                // Exposes this activity itself, so its @JavascriptInterface methods refreshPage
                // and quitApp become callable from page script only when autoUpdate is set.
                this.webView.addJavascriptInterface(this, StringDecoder.decode(""));
            }
            WebSettings settings = this.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            setAllowContentAccess(settings, false);
            setAllowFileAccessFromFileUrls(settings, true);
            settings.setAllowUniversalAccessFromFileURLs(true);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setGeolocationEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDatabaseEnabled(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setBuiltInZoomControls(true);
            settings.setSaveFormData(true);
            settings.setSupportZoom(false);
            // Of the two setBuiltInZoomControls calls, this later one decides: built-in zoom ends
            // up off.
            settings.setBuiltInZoomControls(false);
            settings.setDisplayZoomControls(false);
            // Fixes page text at 100 percent regardless of the system font scale.
            settings.setTextZoom(100);
            getCookieManagerInstance().setAcceptCookie(true);
            Window window = getWindow();
            // A custom status bar color takes effect only with system-bar background drawing on
            // and translucent status off, hence these two flag changes first.
            addWindowFlags(window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // appConfig.region must be a color string Color.parseColor accepts; otherwise it
            // throws IllegalArgumentException and onCreate fails.
            setWindowStatusBarColor(window, Color.parseColor(appConfig.region));
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            // Both branches use LOAD_NO_CACHE. The offline branch also turns app cache off and
            // wipes all web storage and cookies on every onCreate; removeAllCookies gets no
            // completion callback.
            if (!appConfig.offline) {
                settings.setAppCacheEnabled(true);
                settings.setAppCachePath(getCacheDir().getAbsolutePath());
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                setAppCacheOn(settings, false);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                WebStorage.getInstance().deleteAllData();
                CookieManager.getInstance().removeAllCookies(null);
            }
            String customUA = webView.getSettings().getUserAgentString();
            // The WebView is new on each onCreate, so the label is appended once to the stock user
            // agent, not stacked on earlier runs.
            settings.setUserAgentString(customUA + StringDecoder.decode("") + appConfig.label);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // A second bridge whose refresh posts a ClearDataTask to the WebView. Posting is
            // needed because JavascriptInterface calls arrive on a background thread, while the
            // WebView must be used from its own thread.
            this.webView.addJavascriptInterface(new ClearDataOwner() {
                public static boolean postToView(WebView view, Runnable runnable) {
                    return view.post(runnable);
                }

                @JavascriptInterface
                public void refresh() {
                    postToView(webView, new ClearDataTask(this));
                }
            }, StringDecoder.decode(""));
            if (appConfig.gestureEnabled) {
                // The touch listener is installed only when gestureEnabled and receives this
                // activity as both of its arguments.
                this.webView.setOnTouchListener(new GestureTouchListener(this, this));
            }
            if (appConfig.trial) {
                Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
            }
            // The password gate applies only to a non-null, non-empty password and only while the
            // stored preference flag is false; this code reads that flag but never writes it.
            if (appConfig.password != null && !appConfig.password.isEmpty()) {
                SharedPreferences prefs = getSharedPreferences(StringDecoder.decode(""), MODE_PRIVATE);
                boolean accessGranted = prefs.getBoolean(StringDecoder.decode(""), false);
                if (!accessGranted) {
                    String title, okButtonText;
                    if (appConfig.strict) {
                        title = StringDecoder.decode("");
                        okButtonText = StringDecoder.decode("");
                    } else {
                        title = StringDecoder.decode("");
                        okButtonText = StringDecoder.decode("");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    setPasswordDialogTitle(builder, title);
                    EditText input = new EditText(this);
                    // The class and variation flags combine to mask the typed characters.
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    setDialogView(builder, input);
                    // No click listener is given here; DialogShowListener receives the dialog and
                    // the input field when the dialog appears.
                    builder.setPositiveButton(okButtonText, null);
                    // Not cancelable, so the back key and outside taps do not dismiss the gate.
                    setDialogCancelable(builder, false);
                    AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(new DialogShowListener(this, dialog, input));
                    showDialog(dialog);
                }
            }
            if (appConfig.toast) {
                // Only whether a password exists goes into the message, never the password itself.
                boolean existPswd = appConfig.password != null && !appConfig.password.isEmpty();
                Context appContext = getApplicationContext();
                // The message strings config values together in a fixed order, with a decoded
                // label before each one. It is shown only when appConfig.toast is true.
                StringBuilder configInfo = FileNameFormatter.newBuilder(StringDecoder.decode(""));
                configInfo.append(appConfig.url);
                configInfo.append(decodeActiveLabel(""));
                configInfo.append(appConfig.active);
                configInfo.append(StringDecoder.decode(""));
                configInfo.append(appConfig.verbose);
                configInfo.append(StringDecoder.decode(""));
                configInfo.append(appConfig.debug);
                configInfo.append(StringDecoder.decode(""));
                appendBoolean(configInfo, appConfig.cacheEnabled);
                configInfo.append(StringDecoder.decode(""));
                configInfo.append(appConfig.customTitle);
                configInfo.append(StringDecoder.decode(""));
                configInfo.append(appConfig.expired);
                configInfo.append(StringDecoder.decode(""));
                configInfo.append(appConfig.version);
                appendText(configInfo, decodeOfflineLabel(""));
                configInfo.append(appConfig.offline);
                configInfo.append(StringDecoder.decode(""));
                configInfo.append(appConfig.region);
                configInfo.append(StringDecoder.decode(""));
                configInfo.append(appConfig.timeout);
                configInfo.append(StringDecoder.decode(""));
                configInfo.append(appConfig.gestureEnabled);
                configInfo.append(StringDecoder.decode(""));
                configInfo.append(appConfig.logging);
                configInfo.append(StringDecoder.decode(""));
                configInfo.append(appConfig.autoUpdate);
                configInfo.append(StringDecoder.decode(""));
                configInfo.append(existPswd);
                String infoMessage = builderToString(configInfo);
                Toast.makeText(appContext, infoMessage, Toast.LENGTH_LONG).show();
            }
            this.webView.setDownloadListener(new ReceiverHost() {
                public static CookieManager getCookieManager() {
                    return CookieManager.getInstance();
                }

                public static Uri parseUri(String value) {
                    return Uri.parse(value);
                }

                public static Intent registerDownloadReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
                    return context.registerReceiver(receiver, filter);
                }

                public static DownloadManager.Request setRequestMimeType(DownloadManager.Request request, String mimeType) {
                    return request.setMimeType(mimeType);
                }

                public static String decodeDownloadToastText(String value) {
                    return StringDecoder.decode(value);
                }

                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    // Only URLs that start with one of the two decoded prefixes are downloaded;
                    // any other download request is ignored without feedback.
                    if (url.startsWith(StringDecoder.decode("")) || url.startsWith(StringDecoder.decode(""))) {
                        // A fresh NoticeReceiver is registered on the application context for
                        // every accepted download.
                        NoticeReceiver receiver = new NoticeReceiver(this);
                        String action = StringDecoder.decode("");
                        registerDownloadReceiver(getApplicationContext(), receiver, new IntentFilter(action));
                        Uri uri = parseUri(url);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        setRequestMimeType(request, mimeType);
                        CookieManager cookieManager = getCookieManager();
                        // The page's cookie and the WebView's user agent are copied onto the
                        // request, so the download is made with the same session as the page.
                        // getCookie can return null when no cookie is stored.
                        String cookie = cookieManager.getCookie(url);
                        request.addRequestHeader(StringDecoder.decode(""), cookie);
                        request.addRequestHeader(StringDecoder.decode(""), userAgent);
                        request.setDescription(StringDecoder.decode(""));
                        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                        // When the URL has no recognizable extension, the MIME type is passed as
                        // guessFileName's third argument instead.
                        if (extension.isEmpty())
                            extension = mimeType;
                        String fileName = android.webkit.URLUtil.guessFileName(url, contentDisposition, extension);
                        try {
                            // URL-decodes the guessed name for the notification title, e.g.
                            // my%20file.pdf becomes my file.pdf; on failure the undecoded name is
                            // kept.
                            fileName = java.net.URLDecoder.decode(fileName, java.nio.charset.StandardCharsets.UTF_8.name());
                        } catch (Exception exception) {
                        }
                        request.setTitle(fileName);
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // The stored file name is guessed again, this time with the raw mimeType
                        // and without the URL-decoding step, so it can differ from the title.
                        request.setDestinationInExternalFilesDir(BrowserActivity.this, Environment.DIRECTORY_DOWNLOADS, android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType));
                        // enqueue returns the new download's id, which is saved in the activity's
                        // downloadId field.
                        downloadId = downloadManager.enqueue(request);
                        Toast.makeText(BrowserActivity.this.getApplicationContext(), decodeDownloadToastText(""), Toast.LENGTH_LONG).show();
                    }
                }
            });
            webView.setWebViewClient(new BrowserWebClient(this.getApplicationContext(), appConfig, this, webView, swipeRefresh));
            // The chrome client is stored in the field before it is installed, so the back, result
            // and permission handlers can reach its state.
            chromeClient = new BrowserChromeClient(this, appConfig, this, progressBar, customViewContainer);
            webView.setWebChromeClient(chromeClient);
            // Loading starts only after both clients are installed, so the first page's events
            // already pass through them.
            webView.loadUrl(appConfig.url);
        }
    }

    /**
     * Callable from page script only when onCreate registered this activity as a bridge.
     */
    @JavascriptInterface
    public void refreshPage() {
        // The bridge call arrives off the WebView's thread, so the load is posted; it reloads the
        // configured start URL, not the current page.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(appConfig.url);
            }
        });
    }

    @JavascriptInterface
    public void quitApp() {
        // Same three-step shutdown as the trial expiry path in onCreate.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * Each button has weight 1 inside the horizontal toolbar, so the toolbar's width is split
     * equally among all of them. The generated id is what onClick compares against.
     */
    public final ImageButton createMenuButton(Context context, int drawableId, LinearLayout toolbar) {
        ImageButton button = new ImageButton(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        button.setImageResource(drawableId);
        button.setBackgroundColor(Color.parseColor(StringDecoder.decode("")));
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setLayoutParams(params);
        button.setId(View.generateViewId());
        addToolbarView(toolbar, button);
        return button;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by id; each branch plays the shared click animation before acting.
        int viewId = getViewIdOf(v);
        if (viewId == homeButton.getId()) {
            v.startAnimation(clickAnimation);
            webView.loadUrl(appConfig.url);
        } else if (viewId == backButton.getId()) {
            v.startAnimation(clickAnimation);
            // Back and forward move only when history allows it; otherwise the tap just animates.
            if (webView.canGoBack()) {
                goBackWebView(webView);
            }
        } else if (viewId == forwardButton.getId()) {
            v.startAnimation(clickAnimation);
            if (webView.canGoForward()) {
                goForwardWebView(webView);
            }
        } else if (viewId == reloadButton.getId()) {
            v.startAnimation(clickAnimation);
            webView.reload();
        }
    }


    /**
     * Back presses are handled in priority order: leave full-screen custom view, step back in
     * history, pass the press on when verbose is off, and otherwise ask for confirmation.
     */
    @Override
    public void onBackPressed() {
        boolean fullScreen = chromeClient != null && chromeClient.customView != null;
        if (fullScreen) {
            chromeClient.onHideCustomView();
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (!appConfig.verbose) {
            // With verbose off, the press goes to the dispatcher and no confirmation dialog is
            // shown.
            dispatchBackPressed(onBackPressedDispatcher);
            return;
        }
        String title, positiveText, negativeText;
        if (appConfig.strict) {
            title = StringDecoder.decode("");
            positiveText = StringDecoder.decode("");
            negativeText = decodeButtonText("");
        } else {
            title = StringDecoder.decode("");
            positiveText = decodeDialogPositiveText("");
            negativeText = StringDecoder.decode("");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        setDialogTitle(builder, title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts; the negative button's empty listener just
                        // lets the dialog close.
                        j.finishAffinity(BrowserActivity.this);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri[] results = null;
        // Request code 1 is the file chooser. On cancel or another code, results stays null, and
        // passing null tells the WebView that no file was picked.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (chromeClient.filePathCallback == null) return;
            // Without returned data, the chooser may have been a camera capture, so the stored
            // cameraPhotoPath is offered as the single result.
            if (data == null || data.getData() == null) {
                if (chromeClient.cameraPhotoPath != null) {
                    results = new Uri[]{
                            parseUriString(chromeClient.cameraPhotoPath)
                    };
                }
            } else {
                String dataString = getIntentDataString(data);
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        chromeClient.filePathCallback.onReceiveValue(results);
        // Cleared after use so a later chooser request starts without a stale callback.
        chromeClient.filePathCallback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 99 answers the location request; code 101 answers a pending WebView media
        // permission request.
        if (requestCode == 99) {
            String toastText;
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!appConfig.toast) {
                    return;
                }
                toastText = StringDecoder.decode("");
            } else {
                // If this further check on the decoded permission does not report
                // PERMISSION_GRANTED, the pending geolocation request is left untouched.
                if (d.checkSelfPermission(this, decodePermissionName("")) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (chromeClient.geoCallback != null && chromeClient.geoOrigin != null) {
                    // Allows the stored origin and asks the WebView to retain that decision.
                    invokeGeolocationCallback(chromeClient.geoCallback, chromeClient.geoOrigin, true, true);
                }
                // Both fields are cleared whether or not a callback was waiting, so a stale
                // callback is never answered twice.
                chromeClient.geoCallback = null;
                chromeClient.geoOrigin = null;
                // Toasts for either outcome appear only when appConfig.toast is true.
                if (!appConfig.toast) {
                    return;
                }
                toastText = decodePermissionGrantedText("");
            }
            Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        } else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Grants only the one stored resource; on denial nothing is called on the request
                // here.
                chromeClient.pendingPermissionRequest.grant(
                        new String[]{chromeClient.pendingResource}
                );
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaves full-screen custom view when the activity stops, so it does not remain shown when
        // the user returns.
        boolean fullScreen = chromeClient != null && chromeClient.customView != null;
        if (fullScreen) {
            chromeClient.onHideCustomView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the WebView; onResume below forwards the resume the same way.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWebView(webView);
    }

}
