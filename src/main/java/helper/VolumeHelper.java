package helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the boost above 100 (0–100) that is applied while the music stream is at its maximum.
 */
public final class VolumeHelper {

    private static final String PREFS = "volume";
    private static final String KEY_LOUDNESS_LEVEL = "loudness_level";

    private VolumeHelper() {
    }

    public static int getLoudnessLevel(Context context) {
        return prefs(context).getInt(KEY_LOUDNESS_LEVEL, 0);
    }

    public static void saveLoudnessLevel(Context context, int level) {
        prefs(context).edit().putInt(KEY_LOUDNESS_LEVEL, level).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
