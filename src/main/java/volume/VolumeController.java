package volume;

import android.content.Context;
import android.media.AudioManager;

import com.fenvaro.volumebooster4.service.VbService;

import startup.AppContextInitializer;

/**
 * Static entry point of the screens and widgets to the running VbService.
 */
public final class VolumeController {

    private VolumeController() {
    }

    public static void setAdjusting(boolean adjusting) {
        VbService service = VbService.getInstance();
        if (service != null) {
            service.setAdjusting(adjusting);
        }
    }

    /**
     * Sets the music stream for the 0–200 progress, then the boost above 100.
     */
    public static void setVolume(int progress, boolean fromUser) {
        VbService service = VbService.getInstance();
        if (service != null) {
            service.setSystemVolume(progress);
            service.applyVolumeProgress(progress, fromUser);
        }
    }

    /**
     * The stream index that VbService.setSystemVolume sets for this progress.
     */
    public static int volumeFromProgress(int progress) {
        int maxVolume = audioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (progress > 100) {
            return maxVolume;
        }
        return Math.min((int) Math.rint(progress * maxVolume / 100f), maxVolume);
    }

    /**
     * The service's 0–200 level, or the stream's percentage while the service is not running.
     */
    public static int getVolumePercent() {
        VbService service = VbService.getInstance();
        if (service != null) {
            return service.getVolumeLevel();
        }
        AudioManager audioManager = audioManager();
        return (int) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    private static AudioManager audioManager() {
        return (AudioManager) AppContextInitializer.getContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
