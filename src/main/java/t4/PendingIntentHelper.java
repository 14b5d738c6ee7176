package t4;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class PendingIntentHelper {

    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    private PendingIntentHelper() {
    }

    public static PendingIntent getActivityIntent(Context context, Class<?> cls) {
        return PendingIntent.getActivity(context, 0, new Intent(context, cls), FLAGS);
    }

    /**
     * Starts the service with the action (as a foreground service on O and later); each action
     * gets its own PendingIntent.
     */
    public static PendingIntent getServiceIntent(Context context, String action, Class<?> cls) {
        Intent intent = new Intent(context, cls).setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, action.hashCode(), intent, FLAGS);
        }
        return PendingIntent.getService(context, action.hashCode(), intent, FLAGS);
    }
}
