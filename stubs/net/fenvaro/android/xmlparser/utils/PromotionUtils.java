// Stand-in for the maker's cross-promotion service, which is not rebuilt: promotion is always on.
package net.fenvaro.android.xmlparser.utils;

import android.content.Context;

public final class PromotionUtils {

    private PromotionUtils() {
    }

    public static boolean shouldShowPromotion(Context context) {
        return true;
    }
}
