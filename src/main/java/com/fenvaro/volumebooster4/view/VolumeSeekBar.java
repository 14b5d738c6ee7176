/*
 * Draws and drives a volume control that shows one integer progress value from 0 to max, either as
 * a vertical slider or as a 240-degree dial, chosen with setVertical. Bitmaps are decoded once at
 * construction. onSizeChanged and setVertical then compute a fitting matrix and scaled sizes for
 * the current mode, and each bitmap draw step re-sets the shared matrix before painting. Touch
 * input, setProgress, setProgressAnimated and setMax all lead into setProgressInternal or
 * applyAngleDelta, which clamp the value, keep progress and the dial angle in step, notify the
 * OnSeekBarListener and request a redraw. The fromUser and animating flags, set by touch handling
 * and animations, decide which listener callbacks fire on each change.
 */
package com.fenvaro.volumebooster4.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;

import androidx.core.content.ContextCompat;

import util.DisplayUtils;

import volumebooster.sound.speaker.R;

public class VolumeSeekBar extends View {

    /**
     * Shared by layout and by every bitmap draw step. Each step calls setRectToRect on it first,
     * because the previous step may have left a CENTER or a START mapping in it.
     */
    private Matrix matrix;
    private TextPaint textPaint;
    private Paint arcPaint;
    /**
     * srcRect holds the bounds of the mode's base background bitmap, and dstRect the inset area it
     * is fitted into. Both are replaced by layoutVertical or layoutRound and stay null until one
     * of them runs with a nonzero size.
     */
    private RectF srcRect;
    private RectF dstRect;
    /**
     * Screen bounds of the round background after mapping, so the progress wedge drawn in
     * drawRoundBackground covers exactly the same area as the bitmap.
     */
    private RectF arcRect;
    /**
     * Adds anti-aliasing and bitmap filtering to every paint used in onDraw, including the null
     * paints passed to drawBitmap, so the scaled bitmaps are smoothed.
     */
    private PaintFlagsDrawFilter drawFilter;
    private OnSeekBarListener listener;

    private final String label = "VOLUME";
    private int progress = 0;
    private int max = 200;
    /**
     * Makes the first value that is set notify the listener, even when it equals the initial 0.
     */
    private boolean progressUnset = true;
    /**
     * While true, a progress change does not fire onStopTrackingTouch. It is set during a vertical
     * drag, and during setProgressAnimated until the animated value reaches its target.
     */
    private boolean animating;
    private boolean fromUser;
    private boolean vertical = true;
    /**
     * Offset applied while shake runs. It shifts the vertical knob, icon and value by pixels along
     * y, and adds degrees to the dial knob rotation.
     */
    private int shakeOffset = 0;

    private ValueAnimator animator;
    /**
     * Touch angle from the previous ACTION_DOWN or ACTION_MOVE in round mode, in degrees as
     * returned by computeAngle.
     */
    private float lastAngle;
    private int minDegree = 0;
    /**
     * Dial range in degrees. angle stays within minDegree..sweepDegree and maps linearly onto
     * 0..max, so 120 degrees is progress 100 when max is 200.
     */
    private int sweepDegree = 240;

    /**
     * Dial angle in degrees. setProgressInternal also keeps it current in vertical mode, so
     * switching modes shows the same value.
     */
    private float angle = 0;

    private int viewWidth, viewHeight;

    private float scaledBgWidth;
    private float scaledBgHeight;
    /**
     * Usable knob travel in pixels, 81.2% of the scaled vertical background height, centered
     * vertically in the view.
     */
    private float trackLength;
    private float scaledKnobWidth;
    private float scaledKnobHeight;
    private float scaledIconWidth;
    private float scaledIconHeight;
    /**
     * Insets of 25dp and 30dp that shrink dstRect from the view edges. START-fitted draws subtract
     * them again in canvas.translate, because the matrix already shifts by dstRect's left and top.
     */
    private float offsetX;
    private float offsetY;
    private float centerX;
    private float centerY;
    /**
     * Half the scaled round background width. A touch counts as on the dial when it lies between
     * 30% and 100% of this distance from the center.
     */
    private float ringRadius;

    /**
     * pressed chooses the highlighted knob bitmaps. touching records whether the current gesture
     * began on the knob or the ring; MOVE events are ignored when it is false.
     */
    private boolean pressed;
    private boolean touching;

    /**
     * Cap for the measured height, 400dp. It is also compared with the view height to pick the
     * larger text sizes.
     */
    private int maxHeight;

    private Bitmap knobDefaultV;
    private Bitmap knobScheduleV;
    private Bitmap progressBar;
    private Bitmap bgDefault;
    private Bitmap bgBottom;
    private Bitmap iconMute;
    private Bitmap iconOn;
    private Bitmap iconBoost;
    private Bitmap bgRoundTop;
    private Bitmap knobDefault;
    private Bitmap knobSchedule;
    private Bitmap bgRoundSchedule;
    private Bitmap bgRoundDefault;

    /**
     * Inflation constructor; it delegates with no default style attribute.
     */
    public VolumeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Decodes all bitmaps and creates the paints here, so layout and draw code can rely on
        // them being non-null.
        loadBitmaps();
    }

    /**
     * Returns the current maximum value.
     *
     * @return The current maximum value.
     */
    public int getMax() {
        return max;
    }

    /**
     * @return The current progress.
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Lets a caller mark following programmatic changes as user-made. Touch handling overwrites
     * the flag on each DOWN, MOVE, UP and CANCEL.
     */
    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }

    /**
     * Registers a callback to be invoked when the progress level changes.
     *
     * @param l The callback that will run.
     */
    public void setOnSeekBarListener(OnSeekBarListener l) {
        listener = l;
    }


    /**
     * Clamps newValue to 0..max, so with max 200 the value 250 becomes 200 and -5 becomes 0. On a
     * real change, or on the first call, it stores the value and calls onProgressChanged, then
     * onStopTrackingTouch unless animating, then onBoundReached when fromUser, and finally
     * requests a redraw.
     */
    private void setProgressInternal(int newValue) {
        newValue = Math.min(Math.max(newValue, 0), max);
        if (progressUnset || progress != newValue) {
            progressUnset = false;
            progress = newValue;
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
                if (!animating) {
                    listener.onStopTrackingTouch(this);
                }
                if (fromUser) {
                    listener.onBoundReached();
                }
            }
            invalidate();
        }

        // Rebuilds the dial angle from zero so it matches the clamped value; 100 of 200 gives 120
        // degrees. In round mode, applyAngleDelta turns that angle back into the same progress, so
        // the listener normally hears of the change only once.
        angle = 0;
        applyAngleDelta(newValue * 1f * sweepDegree / max);
    }

    public void setMax(int value) {
        max = value;
        postInvalidate();
        // progress is assigned before the call, so setProgressInternal sees no change and only
        // re-derives the angle. The listener is not notified unless no value had been set yet.
        if (progress > value) {
            progress = value;
            setProgressInternal(value);
        }
    }

    /**
     * 设置是不是竖直显示
     *
     * @param vertical <code>true</code> 默认竖直显示<br/>
     *                 <code>false</code> 环形显示
     */
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        // Recomputes layout for the new mode. Before the view has a size, the layout methods
        // return early and onSizeChanged does the work later.
        if (vertical) {
            layoutVertical();
        } else {
            layoutRound();
        }
        invalidate();
    }

    /**
     * 设置进度
     *
     * @param value   值
     * @param animate 是否使用动画
     */
    public void setProgressAnimated(int value, boolean animate) {
        if (animate) {
            // end() jumps the running animation to its last value, so an interrupted animation
            // still lands on its target before the new one starts. Its last frame clears
            // animating, so the flag is set only after it.
            if (animator != null && animator.isRunning()) {
                animator.end();
            }
            animating = true;
            // Animates from the current progress to value over 300 ms, and each frame runs
            // setProgressInternal. For a target within 0..max, animating stays true until the
            // frame that reaches value, so onStopTrackingTouch fires only then.
            animator = ValueAnimator.ofInt(progress, value);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int progress = (Integer) animation.getAnimatedValue();
                    if (progress == value) {
                        animating = false;
                    }
                    setProgressInternal(progress);
                }
            });
            animator.setDuration(300L).start();
        } else {
            // Without animation, the listener sees a single change. It also gets
            // onStopTrackingTouch, unless a drag or an animation has left animating set.
            setProgressInternal(value);
        }
    }

    public void setProgress(int value) {
        setProgressInternal(value);
    }

    /**
     * 震动效果
     */
    public void shake() {
        // Reports onBoundReached even when a shake is already running. The shake itself starts
        // only if nothing is running on the shared animator, which includes a progress animation.
        if (listener != null) {
            listener.onBoundReached();
        }
        if (animator != null && animator.isRunning()) return;
        // The keyframes are stepped through with a three-cycle CycleInterpolator over 500 ms. Each
        // frame stores the value in shakeOffset and redraws.
        animator = ValueAnimator.ofInt(0, -3, 0, 3, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shakeOffset = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setInterpolator(new CycleInterpolator(3));
        animator.setDuration(500L).start();
    }


    public boolean isFromUser() {
        return fromUser;
    }

    /**
     * 垂直方向上滑动来改变滑块的位置
     *
     * @param y 触摸点的y坐标
     */
    private void setProgressFromY(float y) {
        // Computes the fraction of the track that lies below y; the track bottom is at (viewHeight
        // + trackLength) / 2. With viewHeight 800 and trackLength 500 the bottom is 650, so y 400
        // gives 0.5 and progress 100 of 200. Points outside the track give fractions outside 0..1,
        // which setProgressInternal clamps.
        float progress = ((viewHeight + trackLength) / 2 - y) / trackLength;
        setProgressInternal((int) (progress * max));
    }

    /**
     * 环形方向上滑动改变滑块位置
     *
     * @param deltaAngle 角度差
     */
    private void applyAngleDelta(float deltaAngle) {
        // Accumulates the drag and clamps it to minDegree..sweepDegree, so dragging past either
        // end stops there instead of wrapping around.
        angle += deltaAngle;
        if (angle > sweepDegree) {
            angle = sweepDegree;
        }
        if (angle < minDegree) {
            angle = minDegree;
        }

        // 如果是竖直的,则不需要重绘
        if (vertical) return;

        // Converts the angle back to progress, rounding to the nearest step. With max 200, 121
        // degrees gives round(100.8) = 101.
        int progress = 0;
        try {
            progress = Math.round(max * 1f * angle / sweepDegree);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the same notification order as setProgressInternal. The redraw below runs even
        // without a step change, so the knob follows small drags between steps.
        if (this.progress != progress || progressUnset) {
            this.progress = progress;
            progressUnset = false;
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
                if (!animating) {
                    listener.onStopTrackingTouch(this);
                }
                if (fromUser) {
                    listener.onBoundReached();
                }
            }
        }
        invalidate();
    }

    /**
     * Hit test with a square whose half-size is 0.54 times the scaled knob height. The square is
     * centered on the knob, which sits at the horizontal center and trackLength * progress / max
     * above the track bottom.
     */
    private boolean hitsKnob(float touchPointX, float touchPointY) {
        float x = viewWidth * 0.5f;
        float y = (viewHeight + trackLength) / 2 - progress * trackLength / max;
        float r = scaledKnobHeight * 0.54f;
        return touchPointX >= x - r && touchPointX <= x + r &&
                touchPointY >= y - r && touchPointY <= y + r;
    }

    /**
     * Returns true for touches in the ring between 30% and 100% of ringRadius from the view
     * center, so the central text area and the corners do not start a drag.
     */
    private boolean isInRing(float touchPointX, float touchPointY) {
        double distanceToCenter = Math.sqrt(
                    (touchPointX - 0.5f * getWidth()) * (touchPointX - 0.5f * getWidth())
                            + (touchPointY - 0.5f * getHeight()) * (touchPointY - 0.5f * getHeight()));
        return distanceToCenter < ringRadius && distanceToCenter > ringRadius * 0.3f;
    }

    /**
     * Returns the angle of the touch point around the center in degrees, clockwise from the
     * positive x axis because screen y grows downward, within 0..360. A point straight right is 0
     * and one straight below is 90. On the vertical line through the center it returns -90 above,
     * which the wrap in onTouchEvent treats like 270: going from 271 to -90 gives -361, corrected
     * to -1.
     */
    private float computeAngle(float centerX, float centerY, float touchPointX, float touchPointY) {
        double radian;
        float a = touchPointX - centerX;
        float b = touchPointY - centerY;
        if (a != 0) {
            float f = Math.abs(b / a);
            if (a > 0) {
                if (b >= 0) {
                    radian = Math.atan(f);
                } else {
                    radian = Math.PI * 2 - Math.atan(f);
                }
            } else {
                if (b >= 0) {
                    radian = Math.PI - Math.atan(f);
                } else {
                    radian = Math.atan(f) + Math.PI;
                }
            }
        } else {
            radian = b > 0 ? Math.PI / 2 : -Math.PI / 2;
        }
        return (float) (radian * 180 / Math.PI);
    }

    //==================== override =========================================================
    @Override
    protected void onDetachedFromWindow() {
        // Ending a running animation jumps it to its final value, so a pending progress animation
        // still applies its target when the view is detached.
        super.onDetachedFromWindow();
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until onSizeChanged has supplied a size, because srcRect and the scaled
        // sizes are only set by the layout methods.
        if (viewWidth <= 0 || viewHeight <= 0) return;
        canvas.setDrawFilter(drawFilter);
        // Steps run back to front, so later ones paint over earlier ones; in round mode
        // drawRoundTop overlays everything.
        if (vertical) {
            drawVerticalBottom(canvas);
            drawProgressBackground(canvas);
            drawVerticalKnob(canvas);
            drawVerticalIcon(canvas);
            drawVerticalValue(canvas);
            drawScale(canvas);
            drawVerticalLabel(canvas);
        } else {
            drawRoundBackground(canvas);
            drawRoundKnob(canvas);
            drawVolumeIcon(canvas);
            drawValueText(canvas);
            drawVolumeLabel(canvas);
            drawRoundTop(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Caps the measured height at maxHeight while keeping the measured width.
        if (maxHeight >= 0) {
            int height = getMeasuredHeight();
            if (getMeasuredHeight() > maxHeight) {
                height = maxHeight;
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (vertical) {
            layoutVertical();
        } else {
            layoutRound();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes the event by returning true, without changing progress.
        if (!isEnabled()) return true;
        if (vertical) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture clears fromUser and animating. Only a DOWN on the knob starts
                    // a drag and stops the parent from intercepting the following events.
                    fromUser = false;
                    animating = false;
                    touching = hitsKnob(event.getX(), event.getY());
                    if (touching) {
                        pressed = true;
                        invalidate();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    fromUser = true;
                    // animating stays true for the whole drag. Changes fire onProgressChanged and
                    // onBoundReached, but onStopTrackingTouch waits for ACTION_UP.
                    animating = true;
                    if (touching) {
                        setProgressFromY(event.getY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel always report onStopTrackingTouch, even for a gesture that
                    // never touched the knob.
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                    fromUser = false;
                    animating = false;
                    pressed = false;
                    invalidate();
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    fromUser = false;
                    touching = isInRing(event.getX(), event.getY());

                    if (touching) {
                        pressed = true;
                        invalidate();
                        // Records the starting touch angle. Later moves apply only the difference,
                        // so grabbing the ring anywhere does not make the value jump.
                        lastAngle = computeAngle(centerX, centerY, event.getX(), event.getY());
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Round mode does not set animating here, so each step change during the drag
                    // also fires onStopTrackingTouch, unless animating is still set.
                    fromUser = true;
                    if (touching) {
                        float thisAngle = computeAngle(centerX, centerY, event.getX(), event.getY());
                        // Undoes the jump across the 0/360 seam: moving from 355 to 5 degrees
                        // gives -350, which is corrected to +10.
                        float deltaAngle = thisAngle - lastAngle;
                        if (deltaAngle < -270) {
                            deltaAngle += 360;
                        } else if (deltaAngle > 270) {
                            deltaAngle -= 360;
                        }
                        lastAngle = thisAngle;
                        applyAngleDelta(deltaAngle);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                    fromUser = false;
                    pressed = false;
                    invalidate();
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }

        return true;
    }


    //==================== private ==============================================================

    /**
     * 加载图片
     */
    private void loadBitmaps() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the decoded pixel size independent of screen density; the matrices
        // scale each bitmap to the view instead.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        bgBottom = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_vertica_bottoml, options);
        bgDefault = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_vertical_default, options);
        progressBar = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_vertical_schedule, options);
        knobDefaultV = BitmapFactory.decodeResource(getResources(), R.drawable.btn_vol_default, options);
        knobScheduleV = BitmapFactory.decodeResource(getResources(), R.drawable.btn_vol_schedule, options);

        iconMute = BitmapFactory.decodeResource(getResources(), R.drawable.ic_volume_mute, options);
        iconOn = BitmapFactory.decodeResource(getResources(), R.drawable.ic_volume_on, options);
        iconBoost = BitmapFactory.decodeResource(getResources(), R.drawable.ic_volume_boost, options);

        bgRoundDefault = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_round_bottom_default, options);
        bgRoundSchedule = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_round_bottom_schedule, options);
        knobDefault = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_round_default, options);
        knobSchedule = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_round_schedule, options);
        bgRoundTop = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_round_top, options);

        matrix = new Matrix();
        textPaint = new TextPaint();
        arcPaint = new Paint();
        arcRect = new RectF();

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        offsetX = DisplayUtils.dpToPx(getContext(), 25);
        offsetY = DisplayUtils.dpToPx(getContext(), 30);
        maxHeight = DisplayUtils.dpToPx(getContext(), 400);
    }

    private void layoutRound() {
        if (viewWidth <= 0 || viewHeight <= 0) return;
        // Fits the round background, centered and with its aspect ratio kept, into the view inset
        // by offsetY at top and bottom. arcRect receives the resulting screen bounds.
        srcRect = new RectF(0, 0, bgRoundSchedule.getWidth(), bgRoundSchedule.getHeight());
        dstRect = new RectF(0, offsetY, viewWidth, viewHeight - offsetY);

        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(arcRect, srcRect);

        // The shader samples the highlighted background through the same matrix, so the wedge from
        // drawArc shows the matching part of that bitmap in place.
        Shader shader = new BitmapShader(bgRoundSchedule, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        arcPaint.setShader(shader);

        // getValues fills the first nine entries. The aspect-preserving CENTER fit makes scaleX
        // equal to scaleY.
        float[] values = new float[10];
        matrix.getValues(values);

        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        scaledBgWidth = bgRoundSchedule.getWidth() * scaleX;
        scaledBgHeight = bgRoundSchedule.getHeight() * scaleY;

        scaledIconWidth = iconOn.getWidth() * scaleX;
        scaledIconHeight = iconOn.getHeight() * scaleY;

        ringRadius = scaledBgWidth * 0.5f;

        centerX = viewWidth * 0.5f;
        centerY = viewHeight * 0.5f;
    }

    private void layoutVertical() {
        if (viewWidth <= 0 || viewHeight <= 0) return;
        // Fits the vertical background inside the view minus offsetX and offsetY on each side. The
        // knob and icon sizes reuse the same scale, so all parts keep their relative proportions.
        srcRect = new RectF(0, 0, bgBottom.getWidth(), bgBottom.getHeight());
        dstRect = new RectF(offsetX, offsetY, viewWidth - offsetX, viewHeight - offsetY);

        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);

        float[] values = new float[10];
        matrix.getValues(values);

        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        scaledBgWidth = bgBottom.getWidth() * scaleX;
        scaledBgHeight = bgBottom.getHeight() * scaleY;

        scaledKnobWidth = knobScheduleV.getWidth() * scaleX;
        scaledKnobHeight = knobScheduleV.getHeight() * scaleY;

        scaledIconWidth = iconOn.getWidth() * scaleX;
        scaledIconHeight = iconOn.getHeight() * scaleY;

        trackLength = scaledBgHeight * .812f;
    }

    /**
     * Draws background.
     */
    private void drawProgressBackground(Canvas canvas) {
        // Draws the empty track, then the filled track clipped to the area below the knob height.
        // At max the clip starts at 0, so the whole bar shows; at 0 the filled bitmap is skipped.
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bgDefault, matrix, null);

        // draw progressBar
        canvas.save();
        canvas.clipRect(new Rect(0,
                progress == max ? 0 : (int) ((viewHeight + scaledBgHeight) / 2 - trackLength * progress / max - offsetY),
                viewWidth,
                viewHeight));
        if (progress > 0) {
            canvas.drawBitmap(progressBar, matrix, null);
        }
        canvas.restore();
    }

    /**
     * Draws knob.
     */
    private void drawVerticalKnob(Canvas canvas) {
        // START places the scaled bitmap at dstRect's top-left corner, (offsetX, offsetY). The
        // translate subtracts those again, so the knob lands centered horizontally with its middle
        // on the track position.
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);

        canvas.save();
        float y = progress * trackLength / max;
        // Truncates to whole pixels. With viewHeight 800, trackLength 500 and progress 100 of 200,
        // this gives 650 - 250 - offsetY.
        y = (int) ((viewHeight + trackLength) / 2 - y - offsetY);
        canvas.translate((viewWidth - scaledKnobWidth) / 2 - offsetX, y - scaledKnobHeight / 2 + shakeOffset);
        canvas.drawBitmap(pressed ? knobScheduleV : knobDefaultV, matrix, null);
        canvas.restore();
    }

    private void drawVerticalIcon(Canvas canvas) {
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);

        canvas.save();
        float y = progress * trackLength / max;
        y = (int) ((viewHeight + trackLength) / 2 - y - offsetY);
        // Uses the same positioning as the knob, shifted left from center by one icon width.
        canvas.translate((viewWidth - scaledIconWidth) / 2 - offsetX - scaledIconWidth, y - scaledIconHeight / 2 + shakeOffset);
        // The icon choice uses fixed thresholds that do not depend on max: above 100 shows boost,
        // 1 to 100 shows on, and 0 shows mute.
        canvas.drawBitmap(progress > 100 ?
                iconBoost : progress > 0 ?
                iconOn : iconMute, matrix, null);
        canvas.restore();
    }

    /**
     * draws current value
     */
    private void drawVerticalValue(Canvas canvas) {
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        // Uses the larger size only when the view is at least maxHeight tall, which onMeasure sets
        // as the cap.
        if (viewHeight < maxHeight) {
            textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 15));
        } else {
            textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 18));
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        float y = progress * trackLength / max;
        // offsetY is not subtracted here, because text is drawn without the matrix.
        y = (int) ((viewHeight + trackLength) / 2 - y);
        String value = String.valueOf(progress);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The baseline shift centers the digits on y. ascent is negative, so with ascent -20 and
        // descent 5 the baseline moves 7.5 pixels down. The text starts at the horizontal center
        // and is painted over the knob.
        canvas.drawText(value, viewWidth * 0.5f, y - (fontMetrics.descent + fontMetrics.ascent) / 2 + shakeOffset, textPaint);
    }

    /**
     * Draws scale.
     */
    private void drawScale(Canvas canvas) {
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorLevel));
        textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 10));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // Scale labels sit right-aligned 5dp left of the background. They are fixed strings spaced
        // at quarters of the track, with 0 at the bottom and 200 at the top, not derived from max.
        float x = (viewWidth - scaledBgWidth) / 2 - DisplayUtils.dpToPx(getContext(), 5);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // This local shadows the field and only centers the text vertically on each tick.
        float offsetY = -((fontMetrics.descent + fontMetrics.ascent) / 2);

        String[] labels = new String[]{"0", "50", "100", "150", "200"};
        for (int i = 0; i < 5; i++) {
            canvas.drawText(labels[i], x, (viewHeight + trackLength) / 2 - i * trackLength / 4 + offsetY, textPaint);
        }

        x = (viewWidth + scaledBgWidth) / 2 + DisplayUtils.dpToPx(getContext(), 5);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // MAX and MIN sit 5dp right of the background, at the top and bottom ends of the track.
        canvas.drawText("MAX", x, (viewHeight - trackLength) / 2 + offsetY, textPaint);
        canvas.drawText("MIN", x, (viewHeight + trackLength) / 2 + offsetY, textPaint);
    }

    /**
     * Draws label
     */
    private void drawVerticalLabel(Canvas canvas) {
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 14));
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Places the label baseline 10dp plus one line height below the bottom of the scaled
        // background.
        float y = (viewHeight + scaledBgHeight) / 2;
        y += DisplayUtils.dpToPx(getContext(), 10);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        y += fontMetrics.descent - fontMetrics.ascent;
        float x = (viewWidth - textPaint.measureText(label)) * 0.5f;
        canvas.drawText(label, x, y, textPaint);
    }

    /**
     * 绘制底部状态
     *
     * @param canvas
     */
    private void drawVerticalBottom(Canvas canvas) {
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bgBottom, matrix, null);
    }


    //==================== round ==========================================================

    /**
     * 绘制环形background
     *
     * @param canvas
     */
    private void drawRoundBackground(Canvas canvas) {
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bgRoundDefault, matrix, null);

        // Between the ends, a wedge starting at -90 - sweepDegree / 2 (that is -210 degrees, lower
        // left) and sweeping clockwise by angle reveals the highlighted bitmap. At max the whole
        // highlighted bitmap is drawn; at 0 only the plain background shows.
        if (progress > 0 && progress < max) {
            canvas.drawArc(arcRect, -90 - 0.5f * sweepDegree, angle, true, arcPaint);
        } else if (progress == max) {
            canvas.drawBitmap(bgRoundSchedule, matrix, null);
        }
    }

    /**
     * 绘制环形knob
     *
     * @param canvas
     */
    private void drawRoundKnob(Canvas canvas) {
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);

        canvas.save();
        // Rotates about the view center by angle - sweepDegree / 2, so the knob turns from -120
        // degrees at 0 to +120 at the end, passing 0 halfway, plus any shake offset in degrees.
        canvas.rotate(angle - 0.5f * sweepDegree + shakeOffset, getWidth() * 0.5f, getHeight() * 0.5f);
        canvas.drawBitmap(pressed ? knobSchedule : knobDefault, matrix, null);
        canvas.restore();
    }

    private void drawVolumeIcon(Canvas canvas) {
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);

        canvas.save();
        // The local offsetY pushes the icon down by 6.5% of the scaled background height.
        // Subtracting this.offsetY cancels the top inset that the START matrix adds.
        float offsetY = (scaledBgHeight * 0.26f) / 4;
        canvas.translate((viewWidth - scaledIconWidth) / 2, (viewHeight - scaledIconHeight) / 2 - this.offsetY + offsetY);
        canvas.drawBitmap(progress > 100 ?
                iconBoost : progress > 0 ?
                iconOn : iconMute, matrix, null);
        canvas.restore();
    }

    /**
     * draw current value
     *
     * @param canvas
     */
    private void drawValueText(Canvas canvas) {
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        if (viewHeight < maxHeight) {
            // Uses the larger size only when the view is at least maxHeight tall.
            textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 22));
        } else {
            textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 25));
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        String value = String.valueOf(progress);

        // Centers the value horizontally by its measured width, with the baseline at the view's
        // vertical center.
        float x = (viewWidth - textPaint.measureText(value)) * 0.5f;
        canvas.drawText(value, x, viewHeight * 0.5f, textPaint);
    }

    /**
     * draw label
     *
     * @param canvas
     */
    private void drawVolumeLabel(Canvas canvas) {
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 14));
        textPaint.setTextAlign(Paint.Align.LEFT);

        float x = (viewWidth - textPaint.measureText(label)) * 0.5f;
        // Puts the baseline on the bottom edge of the scaled round background.
        float y = (viewHeight + scaledBgHeight) / 2;
        canvas.drawText(label, x, y, textPaint);
    }

    /**
     * 绘制顶部栏
     *
     * @param canvas
     */
    private void drawRoundTop(Canvas canvas) {
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        // Drawn last, so it overlays the wedge, knob, icon and text.
        canvas.drawBitmap(bgRoundTop, matrix, null);
    }

    /**
     * Callbacks come from setProgressInternal and applyAngleDelta on each progress change.
     * onStopTrackingTouch is also sent on every touch release, and onBoundReached on every shake
     * call.
     */
    public interface OnSeekBarListener {
        /**
         * Notification that the progress level has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those
         * that occurred programmatically.
         *
         * @param seekBar  The SeekBar whose progress has changed
         * @param progress The current progress level. This will be in the range
         *                 0..max where max was set by
         *                 {@link com.fenvaro.volumebooster4.view.VolumeSeekBar}. (The default value for max is 200.)
         * @param fromUser True if the progress change was initiated by the user.
         */
        void onProgressChanged(VolumeSeekBar seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has ended a touch gesture, or that a
         * progress change outside of a drag or animation has been applied.
         *
         * @param seekBar The SeekBar whose tracking ended
         */
        void onStopTrackingTouch(VolumeSeekBar seekBar);

        /**
         * Notification that bound reached
         */
        void onBoundReached();
    }
}
