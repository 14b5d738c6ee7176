/*
 * Keeps the music stream volume and a loudness boost in step with one progress value: up to 100 is
 * a share of the maximum music volume, and anything above 100 means full volume plus a loudness
 * gain for the excess. Commands from the notification arrive as broadcasts to volumeReceiver, and
 * commands from the widgets arrive as start intents to onStartCommand. Both paths end in
 * setVolumeAndNotify, which sets the system volume and records the progress. Notification and
 * widget refreshes are debounced through a main-looper handler. The loudness effect is reapplied
 * when the audio session changes, when music starts or when the base effect service asks for it.
 */
package com.fenvaro.volumebooster4.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fenvaro.volumebooster4.widget.Widget1x1;
import com.fenvaro.volumebooster4.widget.Widget2x1;

import audioeffect.BaseEffectService;

import equalizer.EqualizerHelper;

import helper.ServiceStateHelper;
import helper.VolumeHelper;

import java.lang.ref.WeakReference;

import loudness.LoudnessEffect;

import message.MasterMessage;

import notification.VolumeNotification;

import receiver.SessionReceiverRegistrar;

import session.AudioSessionMonitor;

import volumebooster.sound.speaker.R;

/**
 * Background service that powers volume boosting.
 */
public class VbService extends BaseEffectService {
    private static final String TAG = "xxx";
    /**
     * Debounce window for the notification; calls within 300 ms collapse into one update because
     * the pending task is removed before it is posted again.
     */
    private static final int NOTIFICATION_UPDATE_DELAY_MS = 300;
    /**
     * Delay between a session change and applying loudness to the new session; a burst of changes
     * leads to only one application.
     */
    private static final int LOUDNESS_UPDATE_DELAY_MS = 200;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not running.
     */
    private static VbService instance;
    private ServiceHandler handler;
    private SessionReceiverRegistrar sessionReceiverRegistrar;
    private VolumeNotification volumeNotification;
    private EqualizerHelper equalizerHelper;
    private AudioManager audioManager;
    private AudioSessionMonitor sessionMonitor;
    private LoudnessEffect loudnessEffect;
    /**
     * Last session id reported by the session monitor; loudnessUpdateTask applies the effect to
     * this session.
     */
    private int audioSessionId;
    /**
     * Combined progress: at or below 100 it maps to the stream index, and above 100 the stream
     * sits at maximum with a loudness level of progress minus 100.
     */
    private int volumeLevel;
    /**
     * Boost above full volume; the effect gain is this times 100, so level 30 gives gain 3000.
     */
    private int loudnessLevel;
    /**
     * Progress remembered by the widget close toggle so that a second press can restore it;
     * setVolumeLevel resets it to 0.
     */
    private int savedVolume;
    /**
     * Player used only by playTone; it is released after 200 ms or in onDestroy.
     */
    private MediaPlayer tonePlayer;
    /**
     * True while stepVolumeTo is changing the stream, so volumeReceiver can tell its own changes
     * apart from outside ones.
     */
    private boolean adjusting = false;
    /**
     * Worker thread from the latest stepVolumeTo call; a newer call interrupts it.
     */
    private Thread volumeThread;
    private Runnable notificationUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (volumeNotification != null) {
                volumeNotification.update();
            }
        }
    };
    private Runnable widgetUpdateTask = new Runnable() {
        @Override
        public void run() {
            Widget1x1.getInstance().update(VbService.this);
            Widget2x1.getInstance().update(VbService.this);
        }
    };
    /**
     * Skipped when the loudness level is 0, so a session change never opens the effect with no
     * boost.
     */
    private Runnable loudnessUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (loudnessEffect != null && loudnessLevel > 0) {
                loudnessEffect.applyToSession(audioSessionId, isLoudnessEnabled());
            }
        }
    };
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Closing from the notification releases the slave effect before stopping, then tells
            // the app UI to exit.
            if ("volumebooster.sound.speaker.NOTIFY_CLOSE_ACTION".equals(action)) {
                releaseSlaveAudioEffect();
                stopSelf();
                sendBroadcast(new Intent("volumebooster.sound.speaker.MAIN_EXIT_ACTION"));
            } else if ("volumebooster.sound.speaker.NOTIFY_LEVEL_ACTION".equals(action)) {
                // A missing level extra gives 0; setVolumeAndNotify clamps any value to 0 to 200.
                int manualVolume = intent.getIntExtra("level", 0);
                setVolumeAndNotify(manualVolume);
            } else if ("volumebooster.sound.speaker.NOTIFY_REDUCE_VOL_ACTION".equals(action)) {
                // Steps of 10 progress; clamping keeps the result in range, so 195 plus 10 becomes
                // 200 and 5 minus 10 becomes 0.
                setVolumeAndNotify(volumeLevel - 10);
            } else if ("volumebooster.sound.speaker.NOTIFY_ADD_VOL_ACTION".equals(action)) {
                setVolumeAndNotify(volumeLevel + 10);
            } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                // Skips broadcasts caused by the service's own stepping, and changes on streams
                // other than music.
                if (adjusting) {
                    return;
                }
                if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
                    notifyVolumeChanged(false);
                }
            } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                // A plug event goes through the same re-read as an outside volume change, but
                // without the stream type check.
                notifyVolumeChanged(false);
            } else if ("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE".equals(action)) {
                // Only broadcasts naming another package reopen the loudness effect with its
                // current enabled state; broadcasts naming this package are ignored.
                if (!TextUtils.equals(intent.getStringExtra("packageName"), context.getPackageName())) {
                    refreshLoudnessEffect(isLoudnessEnabled());
                }
            }
        }
    };

    /**
     * Returns the active service instance, or null if not running.
     */
    public static VbService getInstance() {
        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Log.d(TAG, "onStartCommand: " + action);
            if ("volumebooster.sound.speaker.NOTIFY_REDUCE_VOL_ACTION".equals(action)) {
                setVolumeAndNotify(volumeLevel - 10);
            } else if ("volumebooster.sound.speaker.NOTIFY_ADD_VOL_ACTION".equals(action)) {
                setVolumeAndNotify(volumeLevel + 10);
            } else if ("volumebooster.sound.speaker.WIDGET_CLOSE_VOL_ACTION".equals(action)) {
                // Toggle example: at progress 70 the first press sets 0 and keeps 70. The next
                // press sees 0 and restores 70. With nothing kept, it opens at 10. savedVolume is
                // assigned after setVolumeAndNotify because setVolumeLevel clears it.
                int previousVolume = volumeLevel;
                if (previousVolume > 0) {
                    setVolumeAndNotify(0);
                    savedVolume = previousVolume;
                } else if (savedVolume > 0) {
                    setVolumeAndNotify(savedVolume);
                } else {
                    setVolumeAndNotify(10);
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the night bits of uiMode are compared, so the notification is rebuilt when night
        // mode switches either way and not for an undefined mode.
        int uiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            //夜间模式
            scheduleNotificationUpdate();
        } else if (uiMode == Configuration.UI_MODE_NIGHT_NO) {
            //日常模式
            scheduleNotificationUpdate();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "service onCreate: ");
        // Published first, so code reached from the calls below can already find the service
        // through getInstance.
        instance = this;
        volumeNotification = new VolumeNotification(this);
        volumeNotification.show();
        equalizerHelper = new EqualizerHelper();
        equalizerHelper.init();
        loudnessEffect = new LoudnessEffect();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The handler must exist before the listeners and delayed start below, which post to it.
        handler = new ServiceHandler(this);
        playToneInBackground();
        sessionMonitor = new AudioSessionMonitor(this, null);
        // Each new session cancels the pending loudness task and posts it again, so only the last
        // session in a burst gets the effect.
        sessionMonitor.setOnSessionChangedListener(new AudioSessionMonitor.OnSessionChangedListener() {
            @Override
            public void onSessionChanged(int sessionId) {
                audioSessionId = sessionId;
                if (handler != null) {
                    handler.removeCallbacks(loudnessUpdateTask);
                    handler.postDelayed(loudnessUpdateTask, LOUDNESS_UPDATE_DELAY_MS);
                }
            }
        });
        sessionMonitor.setOnMusicActiveListener(new AudioSessionMonitor.OnMusicActiveListener() {
            @Override
            public void onMusicActive(boolean isPlaying) {
                Log.d(TAG, "onMusicActive: " + isPlaying + " " + isLoudnessEnabled());
                // Music starting reopens the effect only when loudness is enabled and a boost is
                // set.
                if (isPlaying && isLoudnessEnabled() && loudnessLevel > 0) {
                    refreshLoudnessEffect(true);
                }
            }
        });
        // The monitor starts 500 ms later on the main looper, after both listeners are attached.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sessionMonitor.start();
            }
        }, 500);
        // Needs sessionMonitor already created, because its session receiver is registered here.
        registerReceivers();
        // Reads the stream volume and saved loudness off the main thread, then sets volumeLevel
        // and the effect.
        syncVolumeInBackground();
        registerEffectClient(this);
    }

    @Override
    public IBinder createBinder() {
        return new Binder();
    }

    @Override
    public void otherEqStopService() {
        Log.d(TAG, "otherEqStopService: ");
        stopSelf();
        sendBroadcast(new Intent("volumebooster.sound.speaker.MAIN_EXIT_ACTION"));
    }

    @Override
    public void onOpenSlaveAudioEffect(boolean isOpen, int openMode) {
        Log.d(TAG, "onOpenSlaveAudioEffect: " + isOpen + " " + openMode);
        // Mode 99 is the mode refreshLoudnessEffect passes; other modes leave loudness untouched.
        if (openMode == 99) {
            setLoudnessEnabled(isOpen);
        }
    }

    @Override
    public void onReceiveMasterMessage(MasterMessage message) {
        Log.d(TAG, "onReceiveMasterMessage: " + message);
        // REFRESH_VB is the only message acted on, and only when a positive boost is enabled.
        if (message == MasterMessage.REFRESH_VB) {
            if (isLoudnessEnabled() && loudnessLevel > 0) {
                refreshLoudnessEffect(true);
            }
        }
    }

    @Override
    public void onRefreshAudioEffect() {
        Log.d(TAG, "onRefreshAudioEffect: ");
        if (isLoudnessEnabled() && loudnessLevel > 0) {
            refreshLoudnessEffect(true);
        }
    }

    @Override
    public void onReleaseSlaveAudioEffect() {
        Log.d(TAG, "onReleaseSlaveAudioEffect: ");
        if (loudnessEffect != null) {
            loudnessEffect.release();
        }
        // Once the effect is released, a boost cannot be heard, so progress above 100 drops to
        // 100. That also persists loudness 0 before the current volume is broadcast as a user
        // change.
        if (volumeLevel > 100) {
            applyVolumeProgress(100, false);
        }
        notifyVolumeChanged(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "service onDestroy: ");
        // A throw from any of these three calls skips the rest of this block but not the cleanup
        // that follows.
        try {
            sessionMonitor.stop();
            unregisterReceiver(volumeReceiver);
            sessionReceiverRegistrar.unregister(this, sessionMonitor.getSessionReceiver());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            // Clears every pending task, including the debounced updates and the delayed monitor
            // start, so none runs after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (tonePlayer != null) {
            tonePlayer.release();
            tonePlayer = null;
        }
        // Stops any stepping still in progress.
        if (volumeThread != null && !volumeThread.isInterrupted()) {
            volumeThread.interrupt();
        }
        if (volumeNotification != null) {
            volumeNotification.release();
            volumeNotification = null;
        }
        if (loudnessEffect != null) {
            loudnessEffect.release();
        }
        if (equalizerHelper != null) {
            equalizerHelper.release();
        }
        // The static instance is cleared before the widgets are refreshed with this context.
        ServiceStateHelper.onServiceDestroyed(this);
        instance = null;
        Widget1x1.getInstance().update(this);
        Widget2x1.getInstance().update(this);
    }

    private void registerReceivers() {
        sessionReceiverRegistrar = new SessionReceiverRegistrar();
        // Registered through the registrar, which is also used in onDestroy to unregister it.
        sessionReceiverRegistrar.register(this, sessionMonitor.getSessionReceiver());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("volumebooster.sound.speaker.NOTIFY_CLOSE_ACTION"); //通知栏关闭按钮点击事件
        intentFilter.addAction("volumebooster.sound.speaker.NOTIFY_LEVEL_ACTION");
        intentFilter.addAction("volumebooster.sound.speaker.NOTIFY_REDUCE_VOL_ACTION"); // -10
        intentFilter.addAction("volumebooster.sound.speaker.NOTIFY_ADD_VOL_ACTION"); // +10
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION"); // Received when the volume level has been changed.
        intentFilter.addAction("android.intent.action.HEADSET_PLUG"); //headset plugged in or unplugged
        intentFilter.addAction("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE");
        registerReceiver(volumeReceiver, intentFilter);
    }

    private void syncVolumeInBackground() {
        new Thread(() -> syncVolumeState()).start();
    }

    private void playToneInBackground() {
        new Thread(() -> playTone()).start();
    }

    /**
     * Plays the tone muted for about 200 ms, and only when no music is already active; any failure
     * is only printed.
     */
    private void playTone() {
        try {
            if (audioManager == null || !audioManager.isMusicActive()) {
                tonePlayer = MediaPlayer.create(this, R.raw.tone);
                tonePlayer.start();
                tonePlayer.setVolume(0f, 0f);
                Thread.sleep(200L);
                if (tonePlayer != null) {
                    tonePlayer.release();
                    tonePlayer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncVolumeState() {
        // Example: maximum 15 and current 9 give progress 60 with loudness 0. At maximum with a
        // saved level of 40, progress becomes 140.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int progress;
        if (currentVolume == maxVolume) {
            loudnessLevel = VolumeHelper.getLoudnessLevel(this);
            progress = loudnessLevel + 100;
        } else {
            loudnessLevel = 0;
            progress = (int) (100f * currentVolume / maxVolume);
        }
        setVolumeLevel(progress);
        if (loudnessEffect != null) {
            // Enables the effect only for a positive level, with gain level times 100, on session
            // 0.
            loudnessEffect.setup(loudnessLevel > 0, loudnessLevel * 100, 0);
        }
    }

    private void notifyVolumeChanged(boolean fromUser) {
        // The audio manager is fetched again if unset, because this can be reached from
        // broadcasts.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Dropping below maximum ends any boost, and the level of 0 is persisted as well.
        if (currentVolume < maxVolume && loudnessLevel > 0) {
            persistLoudnessLevel(0);
        }
        if (fromUser) {
            Intent intent = new Intent("volumebooster.sound.speaker.VOLUME_CHANGED");
            intent.putExtra("fromUser", fromUser);
            intent.putExtra("currentVolume", currentVolume);
            sendBroadcast(intent);
        } else if (loudnessLevel == 0) {
            int expectedVolume = (int) Math.rint(volumeLevel * maxVolume / 100f);
            if (expectedVolume != currentVolume) {
                int progress = (int) (100f * currentVolume / maxVolume);
                setVolumeLevel(progress);
                Intent intent = new Intent("volumebooster.sound.speaker.VOLUME_CHANGED");
                intent.putExtra("fromUser", fromUser);
                intent.putExtra("currentVolume", currentVolume);
                sendBroadcast(intent);
            }
        }
    }

    public boolean isLoudnessEnabled() {
        if (loudnessEffect != null) {
            return loudnessEffect.isEnabled();
        }
        return false;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    /**
     * Clears savedVolume, so any new progress ends the close toggle's restore state; it also
     * schedules both UI refreshes.
     */
    public void setVolumeLevel(int progress) {
        volumeLevel = progress;
        savedVolume = 0;
        scheduleNotificationUpdate();
        scheduleWidgetUpdate();
    }

    /**
     * A released effect is reopened only for a positive level, while a live effect just takes the
     * new gain. With a released effect and level 0, nothing happens.
     */
    public void setLoudnessLevel(int level) {
        loudnessLevel = level;
        if (loudnessEffect != null) {
            if (loudnessEffect.isReleased()) {
                if (level > 0) {
                    refreshLoudnessEffect(true);
                }
            } else {
                loudnessEffect.setGain(level * 100);
            }
        }
    }

    /**
     * Example: progress 150 gives a loudness level of 50 and 80 gives 0. A user drag only changes
     * the live gain, while other callers persist the level and record the progress.
     */
    public void applyVolumeProgress(int progress, boolean fromUser) {
        int loudnessDelta = progress > 100 ? progress - 100 : 0;
        if (fromUser) {
            setLoudnessLevel(loudnessDelta);
        } else {
            persistLoudnessLevel(loudnessDelta);
            setVolumeLevel(progress);
        }
    }

    /**
     * Enabling calls setup again with the current gain and the effect's own session id.
     */
    public void setLoudnessEnabled(boolean enabled) {
        Log.d(TAG, "setLoudnessEnableBase: " + enabled);
        if (loudnessEffect != null) {
            if (enabled) {
                loudnessEffect.setup(true, loudnessLevel * 100, loudnessEffect.getSessionId());
            } else {
                loudnessEffect.setEnabled(false);
            }
        }
    }


    /**
     * Mode 99 is the mode onOpenSlaveAudioEffect checks for.
     */
    public void refreshLoudnessEffect(boolean force) {
        openSlaveAudioEffect(force, 99);
    }

    public void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
    }

    /**
     * Returns the stream index it aimed for. Above 100 the target is the maximum; otherwise it is
     * the rounded share, so progress 50 with maximum 15 gives rint of 7.5, which is 8.
     */
    public int setSystemVolume(int desiredProgress) {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        int beforeVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int targetVolume;
        if (desiredProgress > 100) {
            targetVolume = maxVolume;
            if (beforeVolume < maxVolume) {
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // rint rounds halves to even, so 7.5 becomes 8 and 6.5 becomes 6.
            targetVolume = (int) Math.rint(desiredProgress * maxVolume / 100f);
            // Also caps the index at the maximum.
            targetVolume = Math.min(targetVolume, maxVolume);
            if (beforeVolume != targetVolume) {
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The volume is read back, because the set may throw or leave a different index; any gap
        // is closed one step at a time.
        int afterVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (targetVolume != afterVolume) {
            stepVolumeTo(targetVolume, afterVolume);
        }
        return targetVolume;
    }

    /**
     * Steps the music stream one unit at a time from currentVolume towards targetVolume.
     */
    private void stepVolumeTo(int targetVolume, int currentVolume) {
        // Set before the thread starts. The receiver then ignores the VOLUME_CHANGED broadcasts
        // that these steps raise, so it does not overwrite volumeLevel with intermediate values.
        // It is cleared only when the last step of a thread that was not interrupted finishes.
        setAdjusting(true);
        // Interrupts any earlier stepping thread, so only the newest target keeps driving the
        // stream.
        if (volumeThread != null && !volumeThread.isInterrupted()) {
            volumeThread.interrupt();
        }
        volumeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (targetVolume > currentVolume) {
                    // Raises the stream one index per iteration, target minus current times in
                    // total unless interrupted.
                    for (int v = currentVolume; v < targetVolume && !Thread.currentThread().isInterrupted(); v++) {
                        try {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (targetVolume < currentVolume) {
                    // Lowers the stream one index per iteration, current minus target times in
                    // total unless interrupted.
                    for (int v = targetVolume; v < currentVolume && !Thread.currentThread().isInterrupted(); v++) {
                        try {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An interrupted thread stops stepping and leaves the flag to the thread that
                // replaced it.
                if (!Thread.currentThread().isInterrupted()) {
                    setAdjusting(false);
                }
            }
        });
        volumeThread.start();
    }

    /**
     * Writes the level through VolumeHelper before applying it to the effect, so syncVolumeState
     * reads the same level later.
     */
    public void persistLoudnessLevel(int level) {
        VolumeHelper.saveLoudnessLevel(this, level);
        setLoudnessLevel(level);
    }

    public void scheduleNotificationUpdate() {
        // Removing the pending task first makes a burst of calls produce one notification update,
        // 300 ms after the last one.
        if (handler != null) {
            handler.removeCallbacks(notificationUpdateTask);
            handler.postDelayed(notificationUpdateTask, NOTIFICATION_UPDATE_DELAY_MS);
        }
    }

    public void setVolumeAndNotify(int desiredProgress) {
        // Example: minus 10 becomes 0 and 210 becomes 200. The system volume is set before the
        // progress is recorded, and the UI is then sent the clamped value.
        int clamped = Math.min(Math.max(desiredProgress, 0), 200);
        setSystemVolume(clamped);
        applyVolumeProgress(clamped, false);
        Intent intent = new Intent("volumebooster.sound.speaker.UPDATE_UI_VOLUME_PROGRESS");
        intent.putExtra("progress", clamped);
        sendBroadcast(intent);
    }

    public void scheduleWidgetUpdate() {
        if (handler != null) {
            handler.removeCallbacks(widgetUpdateTask);
            // The widgets refresh 50 ms after the last call in a burst.
            handler.postDelayed(widgetUpdateTask, 50);
        }
    }

    /**
     * A static class holding a weak reference, so pending tasks do not keep the service alive; on
     * the main looper, every posted task runs on the UI thread.
     */
    private static class ServiceHandler extends Handler {
        private WeakReference<VbService> serviceRef;

        public ServiceHandler(VbService service) {
            super(Looper.getMainLooper());
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
