/*
 * Paints a filled circle behind its text.
 */
package com.seltarel.im.controllers.whatsapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** A text on a circle of a solid colour. */
public class CircularTextView extends AppCompatTextView {
    private final Paint solid = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSolidColor(int color) {
        solid.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centred, with a radius of half the shorter side, so a 120 by 80 view gets a circle of
        // radius 40; it is drawn before super.onDraw, so the text lies on top.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, solid);
        super.onDraw(canvas);
    }
}
