/*
 * Issues and checks signed tokens, using an injected Mac over each token's payload bytes. Session
 * tokens are not stored. A durable token is created only from a valid session token and is saved
 * as a DurableTokenEntity row, which expireDurableAuthenticationToken later deletes. validate
 * checks only expiry and the signature, not whether that row exists.
 */
package com.ro.lib.auth.service;

import com.ro.lib.auth.entity.DurableTokenEntity;
import com.ro.lib.auth.entity.PrincipalEntity;
import com.ro.lib.auth.repo.DurableTokenRepository;
import com.ro.lib.auth.service.exception.BadTokenException;
import com.ro.lib.util.IdUtils;
import com.springcryptoutils.core.mac.Mac;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationTokenFactory {

@Autowired
private Mac mac;
@Autowired
private DurableTokenRepository durableTokenRepo;

public boolean validate(final AuthenticationToken token) {
	if (token == null) {
		return false;
	}
	// Expiry is checked first, and the && skips the MAC for expired tokens. Any change to a
	// payload field changes the recomputed MAC, so the comparison fails.
	if (!token.isExpired() && Arrays.equals(this.getSignature(token.getPayload()), token.getSignature())) {
		return true;
	}
	return false;
}

protected SessionAuthenticationToken createSessionAuthenticationToken(final PrincipalEntity principal) {
	final long principalId = principal.getPrincipalId();
	// 86400000 ms is 24 hours from now.
	final long expiration = System.currentTimeMillis() + 86400000L;
	final byte[] payload = SessionAuthenticationToken.calculatePayload(principalId, expiration);
	final byte[] signature = this.getSignature(payload);
	return new SessionAuthenticationToken(principalId, expiration, signature);
}

/**
 * The caller chooses the expiration, and it is signed as given. A value already in the past yields
 * a token that validate rejects.
 */
protected SessionAuthenticationToken createSessionAuthenticationToken(final PrincipalEntity principal, final long expiration) {
	final long principalId = principal.getPrincipalId();
	final byte[] payload = SessionAuthenticationToken.calculatePayload(principalId, expiration);
	final byte[] signature = this.getSignature(payload);
	return new SessionAuthenticationToken(principalId, expiration, signature);
}

public DurableAuthenticationToken createDurableAuthenticationToken(final SessionAuthenticationToken token) {
	if (!this.validate(token)) {
		throw new BadTokenException("Invalid / Expired token");
	}
	final long identifier = IdUtils.newID();
	final long principalId = token.getPrincipalId();
	// 2419200000 ms is 28 days, that is 28 × 86400000.
	final long expiration = System.currentTimeMillis() + 2419200000L;
	final byte[] payload = DurableAuthenticationToken.calculatePayload(principalId, expiration, identifier);
	final byte[] signature = this.getSignature(payload);
	final DurableTokenEntity entity = new DurableTokenEntity();
	entity.setIdentifier(identifier);
	entity.setPrincipalId(principalId);
	entity.setExpiration(expiration);
	// The token is returned only after its row is saved. A null result from save makes this method
	// return null instead.
	if (durableTokenRepo.save(entity) != null) {
		return new DurableAuthenticationToken(principalId, expiration, identifier, signature);
	} else {
		return null;
	}
}

public void expireDurableAuthenticationToken(final DurableAuthenticationToken token) {
	if (token != null && this.validate(token)) {
		final long identifier = token.getIdentifier();
		final long principalId = token.getPrincipalId();
		final long expiration = token.getExpiration();
		// Looks the row up by all three payload fields. A null token, an invalid token or a
		// missing row each leave everything unchanged and raise no error.
		final DurableTokenEntity entity = durableTokenRepo.findToken(principalId, expiration, identifier);
		if (entity != null) {
			durableTokenRepo.delete(entity);
		}
	}
}

private final byte[] getSignature(final byte[] payload) {
	return mac.digest(payload);
}

}
