/*
 * Tracks two things for its owner: the audio session that other players announce, and whether
 * music is playing. The owner registers getSessionReceiver(), for example through
 * SessionReceiverRegistrar, and gets each open or close as a session id, where 0 means the output
 * mix. Separately, start() begins a one-second poll of AudioManager on the given handler. The poll
 * reports only changes, both to the listener and as the in-app playing broadcast, and stop()
 * cancels it.
 */
package session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Handler;
import android.os.Looper;

import shared.BroadcastActions;

/**
 * Follows the audio session of the playing app (from the players' open and close session
 * broadcasts) and, between start() and stop(), whether music is playing.
 */
public class AudioSessionMonitor {

    static final long POLL_INTERVAL_MS = 1000;

    public interface OnSessionChangedListener {
        void onSessionChanged(int sessionId);
    }

    public interface OnMusicActiveListener {
        void onMusicActive(boolean isPlaying);
    }

    private final Context context;
    private final Handler handler;
    private final AudioManager audioManager;
    private OnSessionChangedListener sessionListener;
    private OnMusicActiveListener musicActiveListener;
    /**
     * Last reported playing state. It starts false, so a first poll that finds music already
     * playing reports true, while one that finds silence reports nothing.
     */
    private boolean musicActive;
    private boolean running;

    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing session extra falls back to 0.
            int sessionId = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0);
            if (AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION.equals(intent.getAction())) {
                // back to the output mix
                sessionId = 0;
            }
            if (sessionListener != null) {
                sessionListener.onSessionChanged(sessionId);
            }
        }
    };

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // Compared with the previous poll, so the listener and the broadcast fire only on a
            // change, e.g. once when playback starts, not every second.
            boolean active = audioManager.isMusicActive();
            if (active != musicActive) {
                musicActive = active;
                if (musicActiveListener != null) {
                    musicActiveListener.onMusicActive(active);
                }
                // Limited to this app's package, carrying the new state under isPlaying.
                Intent intent = new Intent(BroadcastActions.Playback.playingAction(context))
                        .setPackage(context.getPackageName())
                        .putExtra("isPlaying", active);
                context.sendBroadcast(intent);
            }
            // Reschedules itself each time; only stop() removing the pending callback ends the
            // loop.
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    /**
     * @param handler where the polling runs; null for the main thread
     */
    public AudioSessionMonitor(Context context, Handler handler) {
        this.context = context;
        // Without a handler, the poll and the listener calls it makes run on the main looper.
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnSessionChangedListener(OnSessionChangedListener listener) {
        sessionListener = listener;
    }

    public void setOnMusicActiveListener(OnMusicActiveListener listener) {
        musicActiveListener = listener;
    }

    public BroadcastReceiver getSessionReceiver() {
        return sessionReceiver;
    }

    public void start() {
        // The running flag keeps a second start() from posting a second, parallel poll loop.
        if (!running) {
            running = true;
            handler.post(poll);
        }
    }

    public void stop() {
        running = false;
        // Removes the pending run but keeps musicActive, so a later start() reports only a change
        // from the last known state.
        handler.removeCallbacks(poll);
    }
}
