/*
 * Queues a Runnable on the main thread's looper; it runs later, even when the caller is already on
 * the main thread.
 */
package com.seltarel.runtime;

import android.os.Handler;
import android.os.Looper;

public class Runtime {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postToMainThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
