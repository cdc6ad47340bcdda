/*
 * Session token whose signed payload holds only the principal id and expiration, rebuilt from
 * those fields each time it is asked for.
 */
package com.ro.lib.auth.service;

import com.ro.lib.util.PrimitiveUtils;

/**
 * Layout: bytes 0-7 principalId, 8-15 expiration, then the signature.
 */
public class SessionAuthenticationToken
extends AuthenticationToken {

public SessionAuthenticationToken(final long principalId, final long expiration, final byte[] signature) {
	super(principalId, expiration, signature);
}

@Override
public byte[] getPayload() {
	return calculatePayload(principalId, expiration);
}

/**
 * Example: principal 1 and expiration 2 give bytes 0-6 zero, byte 7 one, bytes 8-14 zero and byte
 * 15 two.
 */
public static byte[] calculatePayload(final long principalId, final long expiration) {
	final byte[] bytes = new byte[16];
	PrimitiveUtils.putLong(bytes, principalId, 0);
	PrimitiveUtils.putLong(bytes, expiration, 8);
	return bytes;
}
}
