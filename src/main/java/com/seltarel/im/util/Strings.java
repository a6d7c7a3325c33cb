/*
 * Counts calendar days between two instants in the device's default time zone.
 */
package com.seltarel.im.util;

import java.util.TimeZone;

public class Strings {
    /** How many calendar days, in this time zone, lie from one moment to a later one: 0 the same day, 1 the next. */
    public static long diffDays(long from, long to) {
        TimeZone zone = TimeZone.getDefault();
        long day = 24 * 60 * 60 * 1000L;
        // Each instant is moved to local time by its own offset before being floor-divided into
        // whole days. Example at offset 0: 23:00 (82,800,000 ms) and 01:00 the next day
        // (90,000,000 ms) give 0 and 1, so the result is 1. floorDiv keeps times before 1970 on
        // the right day.
        return Math.floorDiv(to + zone.getOffset(to), day) - Math.floorDiv(from + zone.getOffset(from), day);
    }
}
