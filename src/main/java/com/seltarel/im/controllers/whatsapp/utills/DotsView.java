/*
 * Draws the dots of a reaction: one dot for each of the seven colours, spaced evenly round the
 * centre. As the progress goes from 0 to 1, the dots move outward and shrink. The DOTS_PROGRESS
 * property lets an animator set the progress, and setCurrentProgress stores it and invalidates to
 * trigger onDraw.
 */
package com.seltarel.im.controllers.whatsapp.utills;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

/** The dots of a reaction: a ring of coloured dots that fly out from the centre and shrink away. */
public class DotsView extends View {
    private static final int[] COLORS = {0xffffc107, 0xffff5722, 0xffe91e63, 0xff03a9f4, 0xff8bc34a, 0xff9c27b0, 0xffff9800};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float currentProgress;

    public static final Property<DotsView, Float> DOTS_PROGRESS = new Property<DotsView, Float>(Float.class, "dotsProgress") {
        @Override
        public Float get(DotsView view) {
            return view.currentProgress;
        }

        @Override
        public void set(DotsView view, Float value) {
            view.setCurrentProgress(value);
        }
    };

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentProgress(float progress) {
        currentProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At 0 or below, and at 1 or above, the view is blank, so the dots show only while an
        // animation is running.
        if (currentProgress <= 0 || currentProgress >= 1)
            return;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // Example: in a 100 by 100 view at progress 0.5, maxRadius is 50, each dot has a radius of
        // 50 / 10 * 0.5 = 2.5, and each dot sits 25 px from the centre.
        float dotRadius = maxRadius / 10 * (1 - currentProgress);
        for (int i = 0; i < COLORS.length; i++) {
            // The angles step by 2π/7, so the seven dots are about 51 degrees apart, starting to
            // the right of the centre.
            double angle = 2 * Math.PI * i / COLORS.length;
            paint.setColor(COLORS[i]);
            canvas.drawCircle(getWidth() / 2f + (float) Math.cos(angle) * maxRadius * currentProgress,
                    getHeight() / 2f + (float) Math.sin(angle) * maxRadius * currentProgress, dotRadius, paint);
        }
    }
}
