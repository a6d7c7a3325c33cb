/*
 * Holds a user's id and name; the name sits in an AtomicReference, so it can be replaced and read
 * from any thread.
 */
package com.seltarel.core.viewmodel;

import java.util.concurrent.atomic.AtomicReference;

public class UserVM {
    private final long id;
    private final AtomicReference<String> name;

    public UserVM(long id, String name) {
        this.id = id;
        this.name = new AtomicReference<>(name);
    }

    public long getId() {
        return id;
    }

    public AtomicReference<String> getName() {
        return name;
    }
}
