// Stand-in for an obfuscated support library's permission helpers, which no registry serves under this name.
package a.e.b;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class d {
    // PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process.
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    // Asks for the permissions; the answer comes back to onRequestPermissionsResult with requestCode.
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
