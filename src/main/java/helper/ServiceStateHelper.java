package helper;

import android.content.Context;
import android.content.Intent;

public final class ServiceStateHelper {

    public static final String ACTION_SERVICE_DESTROY_AND_RELEASE = "com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE";

    private ServiceStateHelper() {
    }

    /**
     * Tells the maker's other apps that this app's effect is gone, so they may reopen theirs.
     */
    public static void onServiceDestroyed(Context context) {
        context.sendBroadcast(new Intent(ACTION_SERVICE_DESTROY_AND_RELEASE)
                .putExtra("packageName", context.getPackageName()));
    }
}
