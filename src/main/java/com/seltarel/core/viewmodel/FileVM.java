/*
 * Wraps the action that unbinds a callback; with a null action, detach does nothing.
 */
package com.seltarel.core.viewmodel;

/** A callback bound to the messenger; detach() stops it. */
public class FileVM {
    private final Runnable detach;

    public FileVM(Runnable detach) {
        this.detach = detach;
    }

    public void detach() {
        if (detach != null)
            detach.run();
    }
}
