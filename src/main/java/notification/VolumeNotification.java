/*
 * Keeps the owning service in the foreground with one ongoing notification that shows
 * VolumeController's level and offers three actions. show() must come first: on O and later it
 * registers the low-importance channel the notification posts to, then promotes the service.
 * update() rebuilds the same notification so the system replaces it, and release() drops the
 * foreground state and removes the notification. Every draw goes through build(), which reads the
 * level afresh, and the actions are broadcasts limited to the app's own package, so the service's
 * receiver must handle those action strings.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenvaro.volumebooster4.activity.MainActivity;

import t4.PendingIntentHelper;
import volume.VolumeController;
import volumebooster.sound.speaker.R;

/**
 * The service's foreground notification: the level in percent, with -10, +10 and close actions
 * that are broadcast to the service.
 */
public class VolumeNotification {

    /**
     * Shared by startForeground and notify, so update() replaces the foreground notification
     * instead of adding a second one.
     */
    static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "volume";

    private final Service service;

    public VolumeNotification(Service service) {
        this.service = service;
    }

    public void show() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW);
            service.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Comes after the channel is created, since on O and later a notification posted to a
        // missing channel is not shown.
        service.startForeground(NOTIFICATION_ID, build());
    }

    /**
     * Redraws the notification with the current level.
     */
    public void update() {
        service.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, build());
    }

    public void release() {
        // STOP_FOREGROUND_REMOVE also takes the notification away; the service itself is not
        // stopped by this call.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    private android.app.Notification build() {
        // Rebuilt from scratch on each call, so the text is the current level, e.g. 150% while
        // boosting; ongoing keeps it from being swiped away and only-alert-once keeps update()
        // redraws silent.
        return new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_vol_on)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(VolumeController.getVolumePercent() + "%")
                .setColor(ContextCompat.getColor(service, R.color.notify_color))
                .setContentIntent(PendingIntentHelper.getActivityIntent(service, MainActivity.class))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(R.drawable.btn_notification03, "-10", action("volumebooster.sound.speaker.NOTIFY_REDUCE_VOL_ACTION", 1))
                .addAction(R.drawable.btn_notification04, "+10", action("volumebooster.sound.speaker.NOTIFY_ADD_VOL_ACTION", 2))
                .addAction(R.drawable.ic_close, service.getString(R.string.notification_close),
                        action("volumebooster.sound.speaker.NOTIFY_CLOSE_ACTION", 3))
                .build();
    }

    private PendingIntent action(String action, int requestCode) {
        // setPackage limits delivery to this app's own receivers.
        Intent intent = new Intent(action).setPackage(service.getPackageName());
        // Request codes 1, 2 and 3 keep the three PendingIntents apart; FLAG_UPDATE_CURRENT
        // refreshes an existing one in place, and from API 31 a mutability flag such as
        // FLAG_IMMUTABLE must be given.
        return PendingIntent.getBroadcast(service, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
