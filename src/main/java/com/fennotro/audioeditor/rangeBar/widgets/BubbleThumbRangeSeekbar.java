/*
 * Draws a bar with two round thumbs over values from 0 to maxValue and moves them by touch. The
 * setters only store settings; apply() places the thumbs from the start values, so it comes after
 * them. Both drawing and touch use one mapping between a value and an x position, and the change
 * listener gets values together with the thumbs' left x positions so it can place views beside
 * them. The final-value listener fires when a touch ends or is cancelled.
 */
package com.fennotro.audioeditor.rangeBar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import listeners.OnRangeSeekbarChangeListener;
import listeners.OnRangeSeekbarFinalValueListener;

/**
 * A range seekbar from 0 to a max value with two round thumbs; the dragged one swells into a
 * bubble. A touch moves the nearer thumb; values snap to steps and stay at least gap apart.
 */
public class BubbleThumbRangeSeekbar extends View {
    /**
     * 24 dp in pixels, for example 72 px at density 3.
     */
    private final float thumbSize = 24 * getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF leftThumb = new RectF(), rightThumb = new RectF(), bar = new RectF();
    private float maxValue = 100, steps, gap, cornerRadius, minStartValue, maxStartValue = 100;
    private float selectedMin, selectedMax;
    private int barColor = Color.GRAY, barHighlightColor = Color.BLUE;
    /**
     * Points at leftThumb or rightThumb and is compared by identity; null while no touch is
     * active.
     */
    private RectF dragged;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public BubbleThumbRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    /** The whole track's length: the bar spans it. */
    public void setTotalDuration(int duration) {
        // Sets the same maxValue as setMaxValue.
        maxValue = duration;
    }

    public void setSteps(float steps) {
        this.steps = steps;
    }

    public void setGap(float gap) {
        this.gap = gap;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public void setBarHighlightColor(int barHighlightColor) {
        this.barHighlightColor = barHighlightColor;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
    }

    public void setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
    }

    /** Puts the thumbs at the start values, within 0..max. */
    public void apply() {
        // For example with max 100, min start 120 and max start 50, both thumbs end at 100,
        // because the max is never below the min.
        selectedMin = Math.max(0, Math.min(minStartValue, maxValue));
        selectedMax = Math.max(selectedMin, Math.min(maxStartValue, maxValue));
        invalidate();
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    public RectF getLeftThumbRect() {
        return thumbRect(leftThumb, selectedMin);
    }

    private RectF thumbRect(RectF rect, float value) {
        // Maps the value across the width minus one thumb, so a thumb never leaves the view: width
        // 1000, thumb 72 and value 50 of 100 give left 464.
        float left = value / maxValue * (getWidth() - thumbSize);
        rect.set(left, (getHeight() - thumbSize) / 2, left + thumbSize, (getHeight() + thumbSize) / 2);
        return rect;
    }

    /** Tells the listener the current values at once, as later while a thumb moves. */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        // Called immediately so the new listener learns the current values without waiting for a
        // touch.
        notifyValueChanged();
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    private void notifyValueChanged() {
        if (changeListener != null)
            changeListener.valueChanged(selectedMin, selectedMax, getLeftThumbRect().left, thumbRect(rightThumb, selectedMax).left);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The thumbs have their places only once the bar has a size; the listener's views follow
        // after this layout pass.
        post(() -> {
            if (changeListener != null)
                changeListener.positionChanged(getLeftThumbRect().left, thumbRect(rightThumb, selectedMax).left);
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width offered; the height asks for 1.5 thumbs, which leaves room for the
        // swollen thumb of 1.5 thumb sizes.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbSize * 1.5f), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Inverse of thumbRect, clamped to 0..max: width 1000, thumb 72 and x 500 give (464 / 928)
        // * 100 = 50.
        float value = Math.max(0, Math.min(maxValue, (event.getX() - thumbSize / 2) / (getWidth() - thumbSize) * maxValue));
        // Snaps to the nearest step: with steps 5, 52.4 becomes round(10.48) * 5 = 50.
        if (steps > 0) value = Math.round(value / steps) * steps;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken, and a tie goes to the left thumb.
                dragged = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax) ? leftThumb : rightThumb;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: the touched point moves the thumb at once
            case MotionEvent.ACTION_MOVE:
                // The left value stays gap below the right one and never below 0: with max 60 and
                // gap 10, a touch at 55 gives 50.
                if (dragged == leftThumb) selectedMin = Math.max(0, Math.min(value, selectedMax - gap));
                else if (dragged == rightThumb) selectedMax = Math.min(maxValue, Math.max(value, selectedMin + gap));
                notifyValueChanged();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                if (finalValueListener != null) finalValueListener.finalValue(selectedMin, selectedMax);
                break;
        }
        invalidate();
        // Every event is consumed, so the whole gesture comes to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f, left = getLeftThumbRect().centerX(), right = thumbRect(rightThumb, selectedMax).centerX();
        // The grey bar runs from one half-thumb in from each end, a quarter of a thumb tall.
        bar.set(thumbSize / 2, centerY - thumbSize / 8, getWidth() - thumbSize / 2, centerY + thumbSize / 8);
        paint.setColor(barColor);
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, paint);
        // The same rect, narrowed to span the two thumb centres, draws the highlight.
        bar.left = left;
        bar.right = right;
        paint.setColor(barHighlightColor);
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, paint);
        paint.setColor(Color.WHITE);
        // Radius is half a thumb, so the circle is a thumb wide, and three quarters of a thumb
        // while that thumb is dragged.
        canvas.drawCircle(left, centerY, thumbSize * (dragged == leftThumb ? 0.75f : 0.5f), paint);
        canvas.drawCircle(right, centerY, thumbSize * (dragged == rightThumb ? 0.75f : 0.5f), paint);
    }
}
