/*
 * Drives the notification permission flow in three steps that the screen calls in order.
 * register() requests POST_NOTIFICATIONS on API 33 and later when it is missing,
 * onPermissionsResult() reacts to a refusal by opening the settings page, and
 * handleActivityResult() recognises the return from that page. The two request codes differ from
 * PermissionManager's 1001, so each result can be routed to the right helper.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the notification permission (API 33+); when it is refused, opens the app's
 * notification settings, whose result the screen then hands back here.
 */
public final class ActivityResultHelper {

    static final int REQUEST_NOTIFICATIONS = 1002;
    static final int REQUEST_NOTIFICATION_SETTINGS = 1003;

    private ActivityResultHelper() {
    }

    public static void register(Activity activity) {
        // Below API 33 there is no runtime notification permission, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
        }
    }

    public static void onPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_NOTIFICATIONS) {
            return;
        }
        // An empty result array, as when the request is cancelled, counts as a refusal.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivityForResult(intent, REQUEST_NOTIFICATION_SETTINGS);
        }
    }

    /**
     * Whether the result is the one of the notification settings.
     */
    public static boolean handleActivityResult(Activity activity, int requestCode) {
        return requestCode == REQUEST_NOTIFICATION_SETTINGS;
    }
}
