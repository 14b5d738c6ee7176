package loudness;

import android.media.audiofx.LoudnessEnhancer;

/**
 * A LoudnessEnhancer on one audio session (0: the output mix), with its gain in millibels. A gain
 * of 0 turns it off.
 */
public class LoudnessEffect {

    private LoudnessEnhancer enhancer;
    private int sessionId;
    private int gain;

    /**
     * Builds the effect anew on the session.
     */
    public void setup(boolean enabled, int gainMb, int sessionId) {
        release();
        this.sessionId = sessionId;
        this.gain = gainMb;
        try {
            enhancer = new LoudnessEnhancer(sessionId);
            enhancer.setTargetGain(gainMb);
            enhancer.setEnabled(enabled);
        } catch (RuntimeException e) {
            // the session is gone or the audio system refused the effect
            e.printStackTrace();
            enhancer = null;
        }
    }

    /**
     * Moves the effect to the session, with the current gain.
     */
    public void applyToSession(int sessionId, boolean enabled) {
        if (enhancer == null || this.sessionId != sessionId) {
            setup(enabled, gain, sessionId);
        } else {
            setEnabled(enabled);
        }
    }

    public void setGain(int gainMb) {
        gain = gainMb;
        if (enhancer != null) {
            enhancer.setTargetGain(gainMb);
            enhancer.setEnabled(gainMb > 0);
        }
    }

    public void setEnabled(boolean enabled) {
        if (enhancer != null) {
            enhancer.setEnabled(enabled);
        }
    }

    public boolean isEnabled() {
        return enhancer != null && enhancer.getEnabled();
    }

    public void release() {
        if (enhancer != null) {
            enhancer.release();
            enhancer = null;
        }
    }

    public boolean isReleased() {
        return enhancer == null;
    }

    public int getSessionId() {
        return sessionId;
    }
}
