package core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;

import androidx.core.content.ContextCompat;

import com.fenvaro.volumebooster4.view.LeftVisualizerView;
import com.fenvaro.volumebooster4.view.RightVisualizerView;

/**
 * Captures the output mix with a Visualizer and hands the level of each frequency band to the
 * two views. Without RECORD_AUDIO it does nothing.
 */
public class VisualizerController {

    private static final int BANDS = 16;
    /** Within the range every device takes (128 to 1024). */
    private static final int CAPTURE_SIZE = 256;

    private final Activity activity;
    private final LeftVisualizerView left;
    private final RightVisualizerView right;
    private Visualizer visualizer;

    public VisualizerController(Activity activity, LeftVisualizerView left, RightVisualizerView right) {
        this.activity = activity;
        this.left = left;
        this.right = right;
    }

    public void start() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            if (visualizer == null) {
                visualizer = new Visualizer(0);
                visualizer.setCaptureSize(CAPTURE_SIZE);
                visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                    }

                    @Override
                    public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                        float[] levels = toLevels(fft);
                        left.setLevels(levels);
                        right.setLevels(levels);
                    }
                }, Visualizer.getMaxCaptureRate() / 2, false, true);
            }
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // the audio system refused the capture: the bars stay still
            e.printStackTrace();
        }
    }

    public void stop() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
        }
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    /**
     * The FFT holds (real, imaginary) byte pairs after the DC and Nyquist terms; each band is the
     * largest magnitude of its share of the pairs, scaled to 0–1.
     */
    static float[] toLevels(byte[] fft) {
        float[] levels = new float[BANDS];
        int pairs = fft.length / 2 - 1;
        for (int k = 1; k <= pairs; k++) {
            int band = Math.min((k - 1) * BANDS / Math.max(pairs, 1), BANDS - 1);
            float magnitude = (float) Math.hypot(fft[2 * k], fft[2 * k + 1]) / 128f;
            levels[band] = Math.max(levels[band], Math.min(magnitude, 1f));
        }
        return levels;
    }
}
