/*
 * Draws a one-by-one home-screen widget that shows the current volume percent, supplying its
 * layout through getLayoutId and filling a RemoteViews in updateViews, both overrides of
 * BaseWidget. A tap on the whole layout opens MainActivity, and a tap on the background image
 * sends a close-volume action to VbService. The background, icon and label colour are all chosen
 * from the single value VolumeController.getVolumePercent returns.
 */
package com.fenvaro.volumebooster4.widget;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.fenvaro.volumebooster4.activity.MainActivity;
import com.fenvaro.volumebooster4.service.VbService;

import r4.BaseWidget;

import t4.PendingIntentHelper;

import volume.VolumeController;

import volumebooster.sound.speaker.R;

public class Widget1x1 extends BaseWidget {

    /**
     * Volatile so that the double-checked lazy setup in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile Widget1x1 instance;

    /**
     * Lazy singleton; the second null check inside the lock stops two threads that both saw null
     * from each creating an instance.
     */
    public static Widget1x1 getInstance() {
        if (instance == null) {
            synchronized (Widget1x1.class) {
                if (instance == null) {
                    instance = new Widget1x1();
                }
            }
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_1x1;
    }

    @Override
    protected void updateViews(Context context, RemoteViews rv) {
        rv.setOnClickPendingIntent(R.id.widget_layout, PendingIntentHelper.getActivityIntent(context, MainActivity.class));
        rv.setOnClickPendingIntent(R.id.iv_bg, PendingIntentHelper.getServiceIntent(context, "volumebooster.sound.speaker.WIDGET_CLOSE_VOL_ACTION", VbService.class));
        int volumeNowValue = VolumeController.getVolumePercent();
        // Only zero or below picks the off background, so 1% already shows the on background.
        int bgDrawable = volumeNowValue > 0 ? R.drawable.bg_widget_1_1_volume_on : R.drawable.bg_widget_1_1_volume_off;
        try {
            rv.setImageViewResource(R.id.iv_bg, bgDrawable);
            // above 100% the volume is boosted
            int vol_drawable;
            // Three tiers, e.g. 150 gives the boost icon, 40 the on icon, and 0 the off icon.
            if (volumeNowValue > 100){
                vol_drawable = R.drawable.ic_vol_boost;
            } else if (volumeNowValue > 0){
                vol_drawable = R.drawable.ic_vol_on;
            } else {
                vol_drawable = R.drawable.ic_vol_off;
            }
            rv.setImageViewResource(R.id.iv_vol, vol_drawable);
            // The label is accent-coloured for any positive percent and uses the default colour at
            // 0%.
            int color = volumeNowValue > 0 ? R.color.colorAccent : R.color.colorDefault;
            rv.setTextColor(R.id.tv_value, ContextCompat.getColor(context,color));
            rv.setTextViewText(R.id.tv_value, volumeNowValue + "%");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
