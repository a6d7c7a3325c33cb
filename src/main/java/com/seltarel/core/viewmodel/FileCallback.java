/*
 * The three download states a file can report, with progress as a fraction from 0 to 1.
 */
package com.seltarel.core.viewmodel;

import com.seltarel.runtime.files.FileSystemReference;

public interface FileCallback {
    void onNotDownloaded();

    void onDownloading(float progress);

    void onDownloaded(FileSystemReference reference);
}
