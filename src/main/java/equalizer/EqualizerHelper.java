package equalizer;

import android.media.audiofx.Equalizer;

/**
 * An Equalizer on the output mix, held while the service runs.
 */
public class EqualizerHelper {

    private Equalizer equalizer;

    public void init() {
        try {
            equalizer = new Equalizer(0, 0);
            equalizer.setEnabled(true);
        } catch (RuntimeException e) {
            // the audio system refused the effect
            e.printStackTrace();
        }
    }

    public void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }
}
