/*
 * Reads the application's manifest meta-data Bundle once, in the constructor, into public fields
 * that the rest of the app reads directly. Booleans and the int come straight from the Bundle, so
 * a missing key gives false or 0. Text values go through text(), so a missing key gives an empty
 * string. The password's SHA-256 hex is kept beside it in expectedHash. If the Bundle cannot be
 * had, the constructor returns early and every field keeps its Java default.
 */
package app.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// The app's settings: the application's <meta-data> entries in the manifest, one per field.
public class ConfigLoader {
    /**
     * Set true only as the constructor's last step, so false means the early return left every
     * other field at its default.
     */
    public boolean loaded;
    public String url;
    public boolean trial;
    public Date expiryDate;
    public boolean locked;
    public boolean customTitle;
    public String version;
    public boolean active;
    public boolean activeOption;
    public boolean rewarded;
    public boolean cacheEnabled;
    public boolean debug;
    public String region;
    public String label;
    public boolean offline;
    public String password;
    public String expectedHash;
    public boolean toast;
    public int timeout;
    public boolean logging;
    public boolean gestureEnabled;
    public boolean autoUpdate;
    /**
     * A boxed Boolean: null when the constructor returned early, otherwise the Bundle's value
     * autoboxed, and false when the key is absent.
     */
    public Boolean expired;
    public boolean verbose;
    public boolean strict;

    public ConfigLoader(Context context) {
        Bundle meta;
        try {
            meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (meta == null) {
            return;
        }
        url = text(meta, "url");
        trial = meta.getBoolean("trial");
        try {
            // SimpleDateFormat is lenient by default and parse reads only from the start of the
            // text, so out-of-range parts roll over and trailing text is ignored; an empty or
            // non-matching value throws and leaves the field null.
            expiryDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text(meta, "expiryDate"));
        } catch (ParseException e) {
            // Left null: a trial build with no readable date does not start.
        }
        locked = meta.getBoolean("locked");
        customTitle = meta.getBoolean("customTitle");
        version = text(meta, "version");
        active = meta.getBoolean("active");
        activeOption = meta.getBoolean("activeOption");
        rewarded = meta.getBoolean("rewarded");
        cacheEnabled = meta.getBoolean("cacheEnabled");
        debug = meta.getBoolean("debug");
        region = text(meta, "region");
        label = text(meta, "label");
        offline = meta.getBoolean("offline");
        password = text(meta, "password");
        // Computed from the password read just above, so this line must stay after it; the hash is
        // always set once the constructor gets this far.
        expectedHash = hashHex(context, password);
        toast = meta.getBoolean("toast");
        // getInt gives 0 when the key is missing or holds a value that is not an int.
        timeout = meta.getInt("timeout");
        logging = meta.getBoolean("logging");
        gestureEnabled = meta.getBoolean("gestureEnabled");
        autoUpdate = meta.getBoolean("autoUpdate");
        expired = meta.getBoolean("expired");
        verbose = meta.getBoolean("verbose");
        strict = meta.getBoolean("strict");
        loaded = true;
    }

    // aapt stores a value that reads as a number as one, so strings are taken whatever their type.
    private static String text(Bundle meta, String key) {
        Object value = meta.get(key);
        // toString turns a stored number such as the float 2.5 into "2.5"; a missing key becomes
        // an empty string rather than null.
        return value == null ? "" : value.toString();
    }

    // The SHA-256 digest of the text, in lower-case hex.
    public static String hashHex(Context context, String text) {
        try {
            // UTF-8 is named so the digest does not depend on the device's default charset; the
            // 32-byte digest becomes 64 hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads to two digits and treats a negative byte as unsigned: (byte) 10 gives
                // "0a" and (byte) -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
