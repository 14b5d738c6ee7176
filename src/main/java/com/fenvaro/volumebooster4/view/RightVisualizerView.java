package com.fenvaro.volumebooster4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The mirror image of LeftVisualizerView: its bars grow from the right edge.
 */
public class RightVisualizerView extends LeftVisualizerView {

    public RightVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isMirrored() {
        return true;
    }
}
