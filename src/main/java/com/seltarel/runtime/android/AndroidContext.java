/*
 * Holds one Context in a static field; getContext returns null until setContext has been called.
 */
package com.seltarel.runtime.android;

import android.content.Context;

public class AndroidContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AndroidContext.context = context;
    }
}
