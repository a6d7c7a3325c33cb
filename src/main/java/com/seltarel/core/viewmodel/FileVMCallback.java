package com.seltarel.core.viewmodel;

/** Hears a bound file's state now and each change until its FileVM is detached. */
public interface FileVMCallback extends FileCallback {
}
