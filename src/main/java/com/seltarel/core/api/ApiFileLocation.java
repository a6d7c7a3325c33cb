/*
 * Pairs a file's id with an access hash; only the id can be read back, and FileReference uses it
 * as the download key.
 */
package com.seltarel.core.api;

public class ApiFileLocation {
    private final long fileId;
    private final long accessHash;

    public ApiFileLocation(long fileId, long accessHash) {
        this.fileId = fileId;
        this.accessHash = accessHash;
    }

    public long getFileId() {
        return fileId;
    }
}
