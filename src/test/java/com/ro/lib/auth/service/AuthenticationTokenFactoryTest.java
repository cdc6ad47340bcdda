/*
 * Tests for issuing, validating and expiring tokens and for the per-thread AuthContext, each
 * starting from a newly stored principal with role USER, READ on 5 and 9 and WRITE on 5. They
 * check that session tokens carry a 24-hour default expiry and stop validating when any signed
 * field changes or time passes the expiration. They also check that durable tokens come only from
 * valid session tokens, survive their Base64 form and are backed by a database row that expiry
 * deletes.
 */
package com.ro.lib.auth.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ro.lib.auth.entity.PrincipalEntity;
import com.ro.lib.auth.example.Example;
import com.ro.lib.auth.example.ExampleConfig;
import com.ro.lib.auth.repo.DurableTokenRepository;
import com.ro.lib.auth.service.exception.BadTokenException;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.DateTimeUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@ContextConfiguration(classes = ExampleConfig.class)
public class AuthenticationTokenFactoryTest {

@Autowired
private ApplicationContext context;
@Autowired
private AuthenticationDetailsFactory detailsFactory;
@Autowired
private AuthenticationTokenFactory tokenFactory;
@Autowired
private DurableTokenRepository durableTokenRepo;

private PrincipalEntity principal;

@Before
public void storePrincipal() {
	// Runs before each test, so every test works with a new principal id while the USER role row
	// is only merged.
	principal = Example.storePrincipal(context, "USER", "READ", 5, "READ", 9, "WRITE", 5);
}

/**
 * Shortcut for a default-expiry session token taken from freshly built details.
 */
private SessionAuthenticationToken sessionToken() {
	return detailsFactory.createAuthenticationDetails(principal, AuthenticationType.SESSION).getToken();
}

@Test
public void detailsCarrySignedTokenRolesPermissionsAndType() {
	final long before = System.currentTimeMillis();
	final AuthenticationDetails details = detailsFactory.createAuthenticationDetails(principal, AuthenticationType.SESSION);
	assertTrue(tokenFactory.validate(details.getToken()));
	assertEquals(principal.getPrincipalId(), details.getPrincipalId());
	// The default expiry must land between before + 86400000 ms and now + 86400000 ms, the 24-hour
	// window around the call.
	assertTrue(details.getExpiration() >= before + 86400000L && details.getExpiration() <= System.currentTimeMillis() + 86400000L);
	assertArrayEquals(new String[] { "USER" }, details.getRoles());
	assertEquals(principal.getMappedPermissions(), details.getPermissions());
	assertEquals(AuthenticationType.SESSION, details.getAuthenticationType());

	// An explicit expiration, here before + 1000, is kept exactly.
	final AuthenticationDetails durable = detailsFactory.createAuthenticationDetails(principal, before + 1000, AuthenticationType.DURABLE);
	assertEquals(before + 1000, durable.getExpiration());
	assertEquals(AuthenticationType.DURABLE, durable.getAuthenticationType());
}

@Test
public void contextAnswersForTheCallerOnItsThread() {
	final AuthContext authContext = context.getBean(AuthContext.class);
	final AuthenticationDetails details = detailsFactory.createAuthenticationDetails(principal, AuthenticationType.SESSION);
	authContext.setAuthenticationDetails(details);
	// The finally block clears the context even when an assertion fails, so no later test on this
	// thread inherits the caller.
	try {
		assertTrue(authContext.isAuthenticated());
		assertEquals(principal.getPrincipalId(), authContext.getAuthenticatedPrincipalId());
		assertEquals(AuthenticationType.SESSION, authContext.getAuthenticationType());
		assertTrue(authContext.hasRole("USER"));
		assertFalse(authContext.hasRole("ADMIN"));
		assertTrue(authContext.isPermissioned("READ", 9));
		assertFalse(authContext.isPermissioned("WRITE", 9));
		assertEquals(2, authContext.getPermissionedTargets("READ").length);
		// WRITE has the single target 5, and a permission the caller lacks gives null.
		assertEquals(Long.valueOf(5), authContext.getPermissionedTarget("WRITE"));
		assertNull(authContext.getPermissionedTarget("DELETE"));
		assertEquals(details.getToken().getBase64(), authContext.getAuthenticationToken());
	} finally {
		authContext.clearAuthenticationDetails();
	}
	// Once cleared, the context answers as for nobody: false, an empty array, null, and an empty
	// token string rather than null.
	assertFalse(authContext.isAuthenticated());
	assertFalse(authContext.hasRole("USER"));
	assertFalse(authContext.isPermissioned("READ", 9));
	assertEquals(0, authContext.getPermissionedTargets("READ").length);
	assertNull(authContext.getPermissionedTarget("READ"));
	assertEquals("", authContext.getAuthenticationToken());
}

@Test
public void validateRefusesChangedExpiredAndNullTokens() {
	final SessionAuthenticationToken token = sessionToken();
	// Moving the principal id or the expiration by one breaks the signature, since both are in the
	// signed payload; null is refused rather than thrown on.
	assertFalse(tokenFactory.validate(new SessionAuthenticationToken(token.getPrincipalId() + 1, token.getExpiration(), token.getSignature())));
	assertFalse(tokenFactory.validate(new SessionAuthenticationToken(token.getPrincipalId(), token.getExpiration() + 1, token.getSignature())));
	assertFalse(tokenFactory.validate(null));
	// Fixing Joda-Time's clock at the expiration shows the bound is inclusive: valid at that
	// millisecond, invalid one later.
	DateTimeUtils.setCurrentMillisFixed(token.getExpiration());
	try {
		assertTrue(tokenFactory.validate(token));
		DateTimeUtils.setCurrentMillisFixed(token.getExpiration() + 1);
		assertFalse(tokenFactory.validate(token));
	} finally {
		// Restores the system clock so later tests see real time.
		DateTimeUtils.setCurrentMillisSystem();
	}
}

@Test
public void durableTokenIsIssuedOnlyFromAValidSessionToken() {
	final DurableAuthenticationToken token = tokenFactory.createDurableAuthenticationToken(sessionToken());
	assertTrue(tokenFactory.validate(token));
	assertEquals(principal.getPrincipalId(), token.getPrincipalId());
	// Issuing also stores a row that the three-value lookup finds.
	assertNotNull(durableTokenRepo.findToken(token.getPrincipalId(), token.getExpiration(), token.getIdentifier()));

	// An expiration one millisecond in the past gives a properly signed but already expired
	// session token.
	final SessionAuthenticationToken expired = detailsFactory.createAuthenticationDetails(principal, System.currentTimeMillis() - 1, AuthenticationType.SESSION).getToken();
	assertThrows(BadTokenException.class, () -> tokenFactory.createDurableAuthenticationToken(expired));
}

@Test
public void durableTokenSurvivesItsTextForm() {
	final DurableAuthenticationToken token = tokenFactory.createDurableAuthenticationToken(sessionToken());
	assertEquals(token.getBase64(), token.getToken());
	// Decoding the Base64 text must give a token equal to the original, with the same identifier
	// and still valid.
	final DurableAuthenticationToken decoded = new DurableAuthenticationToken(Base64.decodeBase64(token.getBase64()));
	assertEquals(token, decoded);
	assertEquals(token.getIdentifier(), decoded.getIdentifier());
	assertTrue(tokenFactory.validate(decoded));
}

@Test
public void expiringDeletesTheRowAndIgnoresInvalidTokensAndMissingRows() {
	final DurableAuthenticationToken token = tokenFactory.createDurableAuthenticationToken(sessionToken());
	// A copy whose signature is replaced is not honored, so the row survives.
	tokenFactory.expireDurableAuthenticationToken(new DurableAuthenticationToken(token.getPrincipalId(), token.getExpiration(), token.getIdentifier(), new byte[32]));
	assertNotNull(durableTokenRepo.findToken(token.getPrincipalId(), token.getExpiration(), token.getIdentifier()));

	tokenFactory.expireDurableAuthenticationToken(token);
	assertNull(durableTokenRepo.findToken(token.getPrincipalId(), token.getExpiration(), token.getIdentifier()));
	// Expiring with the row already gone, or with null, must not throw.
	tokenFactory.expireDurableAuthenticationToken(token);
	tokenFactory.expireDurableAuthenticationToken(null);
}
}
