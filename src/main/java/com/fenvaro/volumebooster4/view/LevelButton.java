package com.fenvaro.volumebooster4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import volumebooster.sound.speaker.R;

/**
 * A preset level: its background and text colour show whether it is the selected level.
 */
public class LevelButton extends AppCompatTextView {

    public LevelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.bg_level_button);
        setTextColor(ContextCompat.getColorStateList(context, R.color.level_button_text));
    }
}
