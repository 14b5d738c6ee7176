package shared;

import android.content.Context;

public final class BroadcastActions {

    private BroadcastActions() {
    }

    public static final class Playback {

        private Playback() {
        }

        /**
         * Sent within the app when music starts or stops, with the extra "isPlaying".
         */
        public static String playingAction(Context context) {
            return context.getPackageName() + ".PLAYING_ACTION";
        }
    }
}
