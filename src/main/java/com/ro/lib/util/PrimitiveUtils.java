package com.ro.lib.util;

import java.nio.ByteBuffer;

/**
 * Reads and writes longs as 8 big-endian bytes at an offset of an array.
 */
public final class PrimitiveUtils {

private PrimitiveUtils() {
}

public static long getLong(final byte[] bytes, final int offset) {
	return ByteBuffer.wrap(bytes).getLong(offset);
}

public static void putLong(final byte[] bytes, final long value, final int offset) {
	ByteBuffer.wrap(bytes).putLong(offset, value);
}
}
