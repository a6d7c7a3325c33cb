/*
 * Adds no behaviour; the type marks a FileVM returned for an upload binding.
 */
package com.seltarel.core.viewmodel;

/** An upload callback bound to the messenger; detach() stops it. */
public class UploadFileVM extends FileVM {
    public UploadFileVM(Runnable detach) {
        super(detach);
    }
}
