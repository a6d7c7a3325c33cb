/*
 * Wraps a descriptor string that is fixed when the object is made and returned unchanged by
 * getDescriptor.
 */
package com.seltarel.runtime.files;

/** A file that is on this device. */
public class FileSystemReference {
    private final String descriptor;

    public FileSystemReference(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
