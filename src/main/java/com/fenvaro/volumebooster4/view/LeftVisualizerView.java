package com.fenvaro.volumebooster4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import volumebooster.sound.speaker.R;

/**
 * Horizontal bars, one a row, whose lengths are the levels (0–1) that setLevels hands in. The
 * bars grow from the left edge.
 */
public class LeftVisualizerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] levels = new float[0];

    public LeftVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setLevels(float[] levels) {
        this.levels = levels.clone();
        invalidate();
    }

    /** Whether the bars grow from the right edge instead. */
    protected boolean isMirrored() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (levels.length == 0) {
            return;
        }
        float rowHeight = getHeight() / (float) levels.length;
        for (int i = 0; i < levels.length; i++) {
            float length = getWidth() * Math.min(Math.max(levels[i], 0f), 1f);
            float left = isMirrored() ? getWidth() - length : 0;
            float top = i * rowHeight;
            canvas.drawRect(left, top + rowHeight * 0.2f, left + length, top + rowHeight * 0.8f, paint);
        }
    }
}
