/*
 * Names one feed file for download: the id from its location keys the Download in Messenger, and
 * the file name sets both the server path and the local file name.
 */
package com.seltarel.core.entity;

import com.seltarel.core.api.ApiFileLocation;

public class FileReference {
    private final ApiFileLocation fileLocation;
    private final String fileName;
    private final int fileSize;

    public FileReference(ApiFileLocation fileLocation, String fileName, int fileSize) {
        this.fileLocation = fileLocation;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public long getFileId() {
        return fileLocation.getFileId();
    }

    public String getFileName() {
        return fileName;
    }
}
