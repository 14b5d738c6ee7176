package util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import config.AppConfigProvider;

/**
 * Opens the app's store page: in the store app, or on the web when no store app takes it.
 */
public final class RateHelper {

    private RateHelper() {
    }

    public static void openRating(Activity activity) {
        String appId = ((AppConfigProvider) activity.getApplicationContext()).getAppIdAndEmail().first;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
        }
        activity.startActivity(intent);
    }
}
