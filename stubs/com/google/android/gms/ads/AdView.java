// Stand-in for the ad service's banner (ads are not part of this code): the ad slot shows a plain "Ad" label.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFF8E1);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
