/*
 * Keeps a colour resource id and resolves it to a colour value for the given context on each call.
 */
package com.seltarel.im.controllers.activity.color;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class MaterialColor {
    private final int actionBarColor;

    public MaterialColor(int actionBarColor) {
        this.actionBarColor = actionBarColor;
    }

    public int toActionBarColor(Context context) {
        return ContextCompat.getColor(context, actionBarColor);
    }
}
