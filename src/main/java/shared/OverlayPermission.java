package shared;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps, and whether its overlay was shown.
 */
public final class OverlayPermission {

    private OverlayPermission() {
    }

    public static boolean canDraw(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static void setShown(Context context, boolean shown) {
        context.getSharedPreferences("overlay", Context.MODE_PRIVATE).edit().putBoolean("shown", shown).apply();
    }
}
