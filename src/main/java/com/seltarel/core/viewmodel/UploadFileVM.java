package com.seltarel.core.viewmodel;

/** A callback bound to the messenger; detach() stops it. */
public class UploadFileVM {
    private final Runnable detach;

    public UploadFileVM(Runnable detach) {
        this.detach = detach;
    }

    public void detach() {
        if (detach != null)
            detach.run();
    }
}
