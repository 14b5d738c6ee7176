// Stand-in for the maker's promotion and update service, which is not rebuilt: the promotion slot
// shows one placeholder entry, and checking for an update opens the app's store page.
package promotion;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import util.RateHelper;
import volumebooster.sound.speaker.R;

public final class UpdateHelper {

    private UpdateHelper() {
    }

    public static void showPromotion(Activity activity, ViewGroup layout, ImageView icon, TextView text) {
        icon.setImageResource(R.drawable.ic_gift);
        text.setText(R.string.promotion_entry);
        layout.setVisibility(View.VISIBLE);
    }

    public static void checkUpdate(Activity activity) {
        RateHelper.openRating(activity);
    }
}
