package core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings: the seek bar style and the vibration at the bound.
 */
public final class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();
    private static final String PREFS = "settings";
    private static final String KEY_ROUND_THEME = "roundTheme";
    private static final String KEY_VIBRATION = "vibrationEnabled";

    public boolean roundTheme = true;
    public boolean vibrationEnabled = true;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        SharedPreferences prefs = prefs(context);
        roundTheme = prefs.getBoolean(KEY_ROUND_THEME, true);
        vibrationEnabled = prefs.getBoolean(KEY_VIBRATION, true);
    }

    public void setRoundTheme(Context context, boolean roundTheme) {
        this.roundTheme = roundTheme;
        prefs(context).edit().putBoolean(KEY_ROUND_THEME, roundTheme).apply();
    }

    public void setVibration(Context context, boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
        prefs(context).edit().putBoolean(KEY_VIBRATION, vibrationEnabled).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
