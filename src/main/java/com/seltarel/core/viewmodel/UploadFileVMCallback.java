/*
 * Bound upload listener; progress is 0 to 100 for posts and 0 to 1 for reactions.
 */
package com.seltarel.core.viewmodel;

public interface UploadFileVMCallback {
    void onNotUploaded();

    void onUploading(float progress);

    void onUploaded();
}
