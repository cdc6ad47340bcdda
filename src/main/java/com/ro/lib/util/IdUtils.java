package com.ro.lib.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids are the current time in milliseconds shifted left by 20 bits, counted up when two calls
 * meet in the same millisecond, so each call gets a new positive long that is larger than the last.
 */
public final class IdUtils {

private static final AtomicLong lastId = new AtomicLong();

private IdUtils() {
}

public static long newID() {
	return lastId.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() << 20));
}
}
