/*
 * Wraps a user's unique id; the private constructor leaves fromUniqueId as the only way to make
 * one.
 */
package com.seltarel.core.entity;

/** Whom a message goes to: a user, by unique id. */
public class Peer {
    private final long uniqueId;

    private Peer(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public static Peer fromUniqueId(long uniqueId) {
        return new Peer(uniqueId);
    }
}
