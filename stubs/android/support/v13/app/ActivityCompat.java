package android.support.v13.app;

import android.app.Activity;

/**
 * Stand-in for support-v13's ActivityCompat, which no registry serves: hands the permission
 * request to the framework.
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
