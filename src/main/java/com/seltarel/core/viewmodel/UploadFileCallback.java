/*
 * Answers a one-time request for an upload's state; a failed upload calls onNotUploading.
 */
package com.seltarel.core.viewmodel;

public interface UploadFileCallback {
    void onNotUploading();

    void onUploading(float progress);

    void onUploaded();
}
