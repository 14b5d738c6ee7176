package attrs;

import volumebooster.sound.speaker.R;

/**
 * The AdLayout attributes that choose how its ad slot loads.
 */
public final class AdLayoutAttrs {

    public static final int[] ATTRS = R.styleable.AdLayout;
    public static final int LOAD_ON_ATTACH = R.styleable.AdLayout_loadOnAttach;
    public static final int OBSERVE_ACTIVITY = R.styleable.AdLayout_observeActivity;
    public static final int USE_ALT_AD_TYPE = R.styleable.AdLayout_useAltAdType;
    public static final int USE_SECONDARY_AD_TYPE = R.styleable.AdLayout_useSecondaryAdType;

    private AdLayoutAttrs() {
    }
}
