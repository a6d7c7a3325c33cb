/*
 * Converts dp to whole pixels by the system display density.
 */
package com.seltarel.im.util;

import android.content.res.Resources;

public class Screen {
    public static int dp(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 10 dp at
        // density 1.5 gives 15.5, which becomes 15.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
