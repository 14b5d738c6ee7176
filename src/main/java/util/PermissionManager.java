/*
 * Gates an action on RECORD_AUDIO. checkPermissions() runs the action at once when the permission
 * is granted; otherwise it keeps the action and asks. handleResult(), fed from the activity's
 * permission callback, runs it only if the first result is a grant.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for RECORD_AUDIO, which the visualizer needs, and runs the given action once it is
 * granted.
 */
public class PermissionManager {

    static final int REQUEST_CODE = 1001;
    private static final String PERMISSION = Manifest.permission.RECORD_AUDIO;

    private final Activity activity;
    private Runnable onGranted;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager create(Activity activity) {
        return new PermissionManager(activity);
    }

    public void checkPermissions(Runnable onGranted) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            if (onGranted != null) {
                onGranted.run();
            }
        } else {
            // Only one pending action is kept; a second call before the answer replaces it.
            this.onGranted = onGranted;
            ActivityCompat.requestPermissions(activity, new String[]{PERMISSION}, REQUEST_CODE);
        }
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An empty result, as on a cancelled dialog, counts as a denial.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted && onGranted != null) {
            onGranted.run();
        }
        // Cleared on grant and on denial alike, so one grant runs the action once.
        onGranted = null;
    }
}
