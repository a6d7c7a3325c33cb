/*
 * Returns the platform sans-serif typeface in its normal weight.
 */
package com.seltarel.im.util;

import android.graphics.Typeface;

public class Fonts {
    public static Typeface regular() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
