/*
 * Turns a stored principal into the details of a signed-in caller. Both public overloads get a
 * session token from AuthenticationTokenFactory and differ only in whether the expiration is the
 * default or chosen by the caller. Both then share one private builder that adds the role names,
 * the grouped permissions and the sign-in type.
 */
package com.ro.lib.auth.service;

import com.ro.lib.auth.entity.PrincipalEntity;
import com.ro.lib.auth.entity.SecurityRoleEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds a caller's details: a signed session token, the role names and the permission map.
 */
@Component
public class AuthenticationDetailsFactory {

@Autowired
private AuthenticationTokenFactory authenticationTokenFactory;

/**
 * The session token expires in 24 hours.
 */
public AuthenticationDetails createAuthenticationDetails(final PrincipalEntity principal, final AuthenticationType authenticationType) {
	return this.createAuthenticationDetails(principal, this.authenticationTokenFactory.createSessionAuthenticationToken(principal), authenticationType);
}

/**
 * The expiration is an epoch millisecond value and is used as given, even when it already lies in
 * the past.
 */
public AuthenticationDetails createAuthenticationDetails(final PrincipalEntity principal, final long expiration, final AuthenticationType authenticationType) {
	return this.createAuthenticationDetails(principal, this.authenticationTokenFactory.createSessionAuthenticationToken(principal, expiration), authenticationType);
}

private AuthenticationDetails createAuthenticationDetails(final PrincipalEntity principal, final SessionAuthenticationToken token, final AuthenticationType authenticationType) {
	// Role names follow the order of the principal's role list.
	final String[] roles = principal.getRoles().stream().map(SecurityRoleEntity::getRole).toArray(String[]::new);
	final AuthenticationDetails details = new AuthenticationDetails(token, roles, principal.getMappedPermissions());
	details.setAuthenticationType(authenticationType);
	return details;
}
}
