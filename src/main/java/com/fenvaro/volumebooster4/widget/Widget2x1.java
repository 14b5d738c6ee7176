/*
 * Draws a two-by-one volume widget with minus, plus and toggle buttons around a percent label. A
 * tap on the layout opens MainActivity, and the three buttons send reduce, add and close actions
 * to VbService. The toggle image, the volume icon, the button tints and the label colour are all
 * derived from VolumeController.getVolumePercent. As in the one-by-one widget, a lazily created
 * singleton serves every caller.
 */
package com.fenvaro.volumebooster4.widget;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import ca.BitmapUtils;

import com.fenvaro.volumebooster4.activity.MainActivity;
import com.fenvaro.volumebooster4.service.VbService;

import r4.BaseWidget;

import t4.PendingIntentHelper;

import volume.VolumeController;

import volumebooster.sound.speaker.R;

public class Widget2x1 extends BaseWidget {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile Widget2x1 instance;
    public static Widget2x1 getInstance() {
        if (instance == null) {
            synchronized (Widget2x1.class) {
                if (instance == null) {
                    instance = new Widget2x1();
                }
            }
        }
        return instance;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.widget_2x1;
    }

    @Override
    protected void updateViews(Context context, RemoteViews rv) {
        rv.setOnClickPendingIntent(R.id.widget_layout, PendingIntentHelper.getActivityIntent(context, MainActivity.class));
        // The three service intents all target VbService and differ only in their action string.
        rv.setOnClickPendingIntent(R.id.iv_reduce_volume, PendingIntentHelper.getServiceIntent(context, "volumebooster.sound.speaker.NOTIFY_REDUCE_VOL_ACTION", VbService.class));
        rv.setOnClickPendingIntent(R.id.iv_add_volume, PendingIntentHelper.getServiceIntent(context, "volumebooster.sound.speaker.NOTIFY_ADD_VOL_ACTION", VbService.class));
        rv.setOnClickPendingIntent(R.id.iv_btn, PendingIntentHelper.getServiceIntent(context, "volumebooster.sound.speaker.WIDGET_CLOSE_VOL_ACTION", VbService.class));

        int volumeNowValue = VolumeController.getVolumePercent();
        // The toggle button shows its on image for any positive percent and its off image at 0%.
        int btnDrawable = volumeNowValue > 0 ? R.drawable.ic_widget_2_1_volume_on : R.drawable.ic_widget_2_1_volume_off;
        try {
            rv.setImageViewResource(R.id.iv_btn, btnDrawable);

            // above 100% the volume is boosted
            int vol_drawable;
            // For example, 120 shows the boost icon, 80 the on icon, and 0 the off icon.
            if (volumeNowValue > 100){
                vol_drawable = R.drawable.ic_vol_boost;
            } else if (volumeNowValue > 0){
                vol_drawable = R.drawable.ic_vol_on;
            } else {
                vol_drawable = R.drawable.ic_vol_off;
            }
            rv.setImageViewResource(R.id.iv_vol, vol_drawable);

            // the add button is greyed out once the maximum of 200% is reached
            rv.setImageViewBitmap(R.id.iv_reduce_volume, BitmapUtils.getTintedBitmap(context, R.drawable.btn_notification03,
                    ContextCompat.getColor(context, volumeNowValue > 0 ?
                            R.color.notify_color_dark_on : R.color.notify_color_dark_off)));
            // The minus button above takes the off tint at 0% and below; the plus button takes the
            // off tint from 200% up, so 200 gives off and 199 gives on.
            rv.setImageViewBitmap(R.id.iv_add_volume, BitmapUtils.getTintedBitmap(context, R.drawable.btn_notification04,
                    ContextCompat.getColor(context, volumeNowValue >= 200 ?
                            R.color.notify_color_dark_off : R.color.notify_color_dark_on)));
            // Unlike the one-by-one widget, a positive percent gives a white label rather than the
            // accent colour.
            int color = volumeNowValue > 0 ? R.color.white : R.color.colorDefault;
            rv.setTextColor(R.id.tv_value, ContextCompat.getColor(context,color));
            rv.setTextViewText(R.id.tv_value, volumeNowValue + "%");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
