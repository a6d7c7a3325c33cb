/*
 * Draws a square avatar whose side is the size given to init. It is a filled circle in one of
 * seven colours, chosen by the id, with up to two uppercase initials centred on it. init must run
 * before layout, because onMeasure reports that size, which is 0 until then. bind sets the
 * initials and the colour and repaints, and bind(UserVM) passes the user's name and id with no
 * avatar.
 */
package com.seltarel.im.view.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.seltarel.core.viewmodel.UserVM;

/** A user's avatar: the initials of the name on a circle whose colour comes from the user's id. */
public class AvatarView2 extends View {
    private static final int[] COLORS = {0xff5c6bc0, 0xff26a69a, 0xffef6c00, 0xffab47bc, 0xff8d6e63, 0xffec407a, 0xff43a047};
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letters = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;
    private String initials = "";

    public AvatarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        letters.setColor(Color.WHITE);
        letters.setTextAlign(Paint.Align.CENTER);
    }

    public void init(int size, float textSize) {
        this.size = size;
        // The text size is given in dp and scaled by the display density, for example 18 at
        // density 2 becomes 36 px.
        letters.setTextSize(textSize * getResources().getDisplayMetrics().density);
    }

    public void bind(UserVM user) {
        bind(null, user.getName().get(), (int) user.getId());
    }

    public void bind(String avatar, String title, int id) {
        StringBuilder builder = new StringBuilder();
        // Takes the first code point of each word until two chars are collected. "ann  lee" gives
        // "AL". A blank title splits into one empty word, which is skipped, so no initials are
        // drawn. A first letter outside the BMP fills both chars by itself.
        for (String word : title.trim().split("\\s+"))
            if (!word.isEmpty() && builder.length() < 2)
                builder.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
        initials = builder.toString();
        // The id picks a colour by remainder, for example id 9 gives 9 % 7 = 2, the third colour;
        // the same id always gets the same colour.
        circle.setColor(COLORS[Math.abs(id) % COLORS.length]);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout's requested size is ignored; the view is always size by size.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, circle);
        // Moving the baseline down by half of ascent plus descent centres the letters vertically
        // on the circle.
        canvas.drawText(initials, size / 2f, size / 2f - (letters.descent() + letters.ascent()) / 2, letters);
    }
}
