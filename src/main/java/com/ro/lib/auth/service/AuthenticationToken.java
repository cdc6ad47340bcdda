/*
 * Base for signed tokens. A subclass lays out its fields as a payload byte array, and the
 * signature is a MAC over that payload, supplied at construction. The string form is the payload
 * followed by the signature, Base64-encoded with the URL-safe alphabet and no padding.
 * AuthenticationTokenFactory accepts a token only when it has not expired and a MAC recomputed
 * over getPayload() matches getSignature().
 */
package com.ro.lib.auth.service;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTimeUtils;

public abstract class AuthenticationToken
{
protected final long principalId;
protected final long expiration;
protected final byte[] signature;

// ===========================================================
// =================== Constructors ===========================
// ===========================================================
protected AuthenticationToken(final long principalId, final long expiration, final byte[] signature)
{
	this.principalId = principalId;
	this.expiration = expiration;
	this.signature = signature;
}

public abstract byte[] getPayload();

/**
 * Produces the same string as getBase64. For example, a 24-byte payload plus a 32-byte signature
 * is 56 bytes, which encodes to 75 characters.
 */
public String getToken()
{
	final byte[] bytes = ArrayUtils.addAll(getPayload(), getSignature());
	return Base64.encodeBase64URLSafeString(bytes);
}

/**
 * Uses Joda's DateTimeUtils clock, which tests can fix. A token whose expiration equals the
 * current millisecond is not yet expired.
 */
public boolean isExpired()
{
	if (expiration < DateTimeUtils.currentTimeMillis())
	{
		return true;
	}
	return false;
}

/**
 * @return token in base64; but every + is replaced with a - and every / is replaced with a _
 */
public String getBase64()
{
	final byte[] bytes = ArrayUtils.addAll(getPayload(), getSignature());
	return Base64.encodeBase64URLSafeString(bytes);
}

public long getPrincipalId()
{
	return principalId;
}

public long getExpiration()
{
	return expiration;
}

public byte[] getSignature()
{
	return signature;
}

/**
 * Equality covers principalId, expiration and signature content. Fields that exist only in a
 * subclass are compared by that subclass's override.
 */
@Override
public boolean equals(final Object o) {
	if (o == this) return true;
	if (!(o instanceof AuthenticationToken)) return false;
	final AuthenticationToken other = (AuthenticationToken)o;
	if (!other.canEqual(this)) return false;
	if (this.getPrincipalId() != other.getPrincipalId()) return false;
	if (this.getExpiration() != other.getExpiration()) return false;
	if (!Arrays.equals(this.getSignature(), other.getSignature())) return false;
	return true;
}

protected boolean canEqual(final Object other) {
	return other instanceof AuthenticationToken;
}

@Override
public int hashCode() {
	final int PRIME = 59;
	int result = 1;
	final long $principalId = this.getPrincipalId();
	result = result * PRIME + (int)($principalId >>> 32 ^ $principalId);
	final long $expiration = this.getExpiration();
	result = result * PRIME + (int)($expiration >>> 32 ^ $expiration);
	result = result * PRIME + Arrays.hashCode(this.getSignature());
	return result;
}

@Override
public String toString() {
	return "AuthenticationToken(principalId=" + this.getPrincipalId() + ", expiration=" + this.getExpiration() + ", signature=" + Arrays.toString(this.getSignature()) + ")";
}
}
