/*
 * Draws the burst behind a reaction as two centred circles, an orange one with a white one painted
 * over it. Each circle's radius is its progress times half of the view's smaller side. An animator
 * drives the two progresses through the two Property objects, and each setter stores its value and
 * invalidates so that onDraw repaints. Once the inner progress reaches 1 the view draws nothing,
 * so it ends up clear rather than showing a white disc.
 */
package com.seltarel.im.controllers.whatsapp.utills;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

/** The burst behind a reaction: a coloured circle that grows, hollowed by an inner circle that grows after it. */
public class CircleViewAnim extends View {
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float outerCircleRadiusProgress;
    private float innerCircleRadiusProgress;

    /**
     * Lets an ObjectAnimator read and set the inner progress frame by frame, going through the
     * setter so that each change repaints.
     */
    public static final Property<CircleViewAnim, Float> INNER_CIRCLE_RADIUS_PROGRESS =
            new Property<CircleViewAnim, Float>(Float.class, "innerCircleRadiusProgress") {
                @Override
                public Float get(CircleViewAnim view) {
                    return view.innerCircleRadiusProgress;
                }

                @Override
                public void set(CircleViewAnim view, Float value) {
                    view.setInnerCircleRadiusProgress(value);
                }
            };

    /**
     * Does the same for the outer progress; it is animated separately, so the two circles can grow
     * at different times.
     */
    public static final Property<CircleViewAnim, Float> OUTER_CIRCLE_RADIUS_PROGRESS =
            new Property<CircleViewAnim, Float>(Float.class, "outerCircleRadiusProgress") {
                @Override
                public Float get(CircleViewAnim view) {
                    return view.outerCircleRadiusProgress;
                }

                @Override
                public void set(CircleViewAnim view, Float value) {
                    view.setOuterCircleRadiusProgress(value);
                }
            };

    public CircleViewAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        outerPaint.setColor(Color.parseColor("#FF5722"));
        innerPaint.setColor(Color.WHITE);
    }

    public void setInnerCircleRadiusProgress(float progress) {
        innerCircleRadiusProgress = progress;
        invalidate();
    }

    public void setOuterCircleRadiusProgress(float progress) {
        outerCircleRadiusProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At an inner progress of 1 or more, drawing stops outright; the white disc would
        // otherwise stay on screen over the orange one.
        if (innerCircleRadiusProgress >= 1)
            return;
        // Example: a 200 by 120 view gives a radius of 60, so an outer progress of 0.5 draws a
        // circle of 30 px.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, outerCircleRadiusProgress * radius, outerPaint);
        // The inner circle is drawn second so it covers the middle of the outer one, leaving a
        // ring (outer minus inner) times the radius wide, for example (0.8 - 0.5) * 60 = 18 px.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, innerCircleRadiusProgress * radius, innerPaint);
    }
}
