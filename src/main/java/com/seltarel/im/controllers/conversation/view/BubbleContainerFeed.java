/*
 * Builds a vertical layout that holds a date line and an unread line, both added in the
 * constructor, ahead of the bubble views inflated into it. Callers can hide either line or turn
 * the bubble into an inbound one.
 */
package com.seltarel.im.controllers.conversation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarel.messenger.R;

/**
 * A comment as a chat bubble (the layout's fl_bubble holding tv_name, tv_text and tv_time), under a date and an
 * unread divider as in a conversation; the feed shows it as an inbound bubble without the dividers.
 */
public class BubbleContainerFeed extends LinearLayout {
    /**
     * The sender's id picks the name colour: uid 7 or -7 gives 7 % 6 = 1, the second colour, so a
     * sender always gets the same colour.
     */
    private static final int[] NAME_COLORS = {0xff3949ab, 0xff00897b, 0xffe65100, 0xff8e24aa, 0xff6d4c41, 0xffd81b60};
    private final TextView dateDiv;
    private final TextView unreadDiv;

    public BubbleContainerFeed(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The dividers are added during construction, so they come before the children inflated
        // into this layout and show above the bubble.
        addView(dateDiv = new TextView(context));
        addView(unreadDiv = new TextView(context));
        unreadDiv.setText("Unread messages");
        dateDiv.setGravity(Gravity.CENTER);
        unreadDiv.setGravity(Gravity.CENTER);
    }

    public void hideDate() {
        dateDiv.setVisibility(GONE);
    }

    public void hideUnread() {
        unreadDiv.setVisibility(GONE);
    }

    /** Puts the bubble at the start, with the sender's name above the text, coloured by the sender's id. */
    public void makeInboundBubble(boolean showName, int uid, String name) {
        ((LayoutParams) findViewById(R.id.fl_bubble).getLayoutParams()).gravity = Gravity.START;
        TextView nameView = findViewById(R.id.tv_name);
        nameView.setVisibility(showName ? VISIBLE : GONE);
        nameView.setText(name);
        nameView.setTextColor(NAME_COLORS[Math.abs(uid) % NAME_COLORS.length]);
        // requestLayout applies the gravity change made through the layout params, which writing
        // the field alone does not trigger.
        requestLayout();
    }
}
