/*
 * A durable token whose signed payload is 24 bytes: principal id at offset 0, expiration at 8 and
 * the identifier of its DurableTokenEntity row at 16, each written as a long by PrimitiveUtils.
 * The byte-array constructor reads the fields back from the same offsets that getPayload writes
 * and treats the rest as the signature. calculatePayload builds the same bytes without an
 * instance, and the factory signs them before constructing the token.
 */
package com.ro.lib.auth.service;

import com.ro.lib.util.PrimitiveUtils;

import org.apache.commons.lang3.ArrayUtils;

public class DurableAuthenticationToken
extends AuthenticationToken {
public static final int TOKEN_PRINCIPAL_ID_INDEX = 0;

public static final int TOKEN_EXPIRATION_INDEX = 8;

public static final int TOKEN_IDENTIFIER_INDEX = 16;

public static final int TOKEN_PAYLOAD_LENGTH = 24;

private final long identifier;

/**
 * Expects at least 24 bytes for the three longs. For example, a 56-byte input leaves a 32-byte
 * signature.
 */
public DurableAuthenticationToken(final byte[] bytes) {
	// Every byte from offset TOKEN_PAYLOAD_LENGTH onward is taken as the signature.
	this(PrimitiveUtils.getLong(bytes, TOKEN_PRINCIPAL_ID_INDEX), PrimitiveUtils.getLong(bytes, TOKEN_EXPIRATION_INDEX), PrimitiveUtils.getLong(bytes, TOKEN_IDENTIFIER_INDEX), ArrayUtils.subarray(bytes, TOKEN_PAYLOAD_LENGTH, bytes.length));
}

public DurableAuthenticationToken(final long principalId, final long expiration, final long identifier, final byte[] signature) {
	super(principalId, expiration, signature);
	this.identifier = identifier;
}

@Override
public byte[] getPayload() {
	final byte[] bytes = new byte[TOKEN_PAYLOAD_LENGTH];
	PrimitiveUtils.putLong(bytes, principalId, TOKEN_PRINCIPAL_ID_INDEX);
	PrimitiveUtils.putLong(bytes, expiration, TOKEN_EXPIRATION_INDEX);
	PrimitiveUtils.putLong(bytes, identifier, TOKEN_IDENTIFIER_INDEX);
	return bytes;
}

/**
 * Must stay byte-for-byte equal to getPayload, because the factory signs this output and validate
 * later recomputes the MAC over getPayload().
 */
public static byte[] calculatePayload(final long principalId, final long expiration, final long identifier) {
	final byte[] bytes = new byte[TOKEN_PAYLOAD_LENGTH];
	PrimitiveUtils.putLong(bytes, principalId, TOKEN_PRINCIPAL_ID_INDEX);
	PrimitiveUtils.putLong(bytes, expiration, TOKEN_EXPIRATION_INDEX);
	PrimitiveUtils.putLong(bytes, identifier, TOKEN_IDENTIFIER_INDEX);
	return bytes;
}

public long getIdentifier() {
	return identifier;
}

@Override
public String toString() {
	return "DurableAuthenticationToken(identifier=" + this.getIdentifier() + ")";
}

/**
 * Adds the identifier to the base comparison, so tokens that differ only in identifier are
 * unequal.
 */
@Override
public boolean equals(final Object o) {
	if (o == this) return true;
	if (!(o instanceof DurableAuthenticationToken)) return false;
	final DurableAuthenticationToken other = (DurableAuthenticationToken)o;
	if (!other.canEqual(this)) return false;
	if (!super.equals(o)) return false;
	if (this.getIdentifier() != other.getIdentifier()) return false;
	return true;
}

@Override
protected boolean canEqual(final Object other) {
	return other instanceof DurableAuthenticationToken;
}

@Override
public int hashCode() {
	final int PRIME = 59;
	int result = 1;
	result = result * PRIME + super.hashCode();
	final long $identifier = this.getIdentifier();
	result = result * PRIME + (int)($identifier >>> 32 ^ $identifier);
	return result;
}
}
