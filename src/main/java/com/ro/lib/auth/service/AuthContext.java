/*
 * Exposes the current thread's authentication state through a static ThreadLocal. Every
 * AuthContext instance, and the static getCurrentAuthenticationDetails, therefore see the same
 * per-thread AuthenticationDetails. Code that authenticates work calls setAuthenticationDetails
 * before that work runs on the thread and clearAuthenticationDetails afterwards. When nothing is
 * set, the role, permission and token queries return false, an empty array or "".
 */
package com.ro.lib.auth.service;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.stereotype.Component;

@Component
public class AuthContext {

private static final ThreadLocal<AuthenticationDetails> authenticationDetailsThreadLocal = new ThreadLocal<AuthenticationDetails>();

public void setAuthenticationDetails(final AuthenticationDetails authenticationDetails) {
	AuthContext.authenticationDetailsThreadLocal.set(authenticationDetails);
}

public void clearAuthenticationDetails() {
	AuthContext.authenticationDetailsThreadLocal.set(null);
}

/**
 * Callers must check isAuthenticated first. This method and getAuthenticationType dereference the
 * details directly, so with none set they throw a NullPointerException.
 */
public long getAuthenticatedPrincipalId() {
	return this.getAuthenticationDetails().getPrincipalId();
}

public AuthenticationType getAuthenticationType() {
	return this.getAuthenticationDetails().getAuthenticationType();
}

public boolean isAuthenticated() {
	return (this.getAuthenticationDetails() != null) ? true : false;
}

public boolean hasRole(final String role) {
	if (this.isAuthenticated()) {
		return this.getAuthenticationDetails().hasRole(role);
	}
	return false;
}

public boolean isPermissioned(final String permission, final long target) {
	if (this.isAuthenticated()) {
		return this.getAuthenticationDetails().isPermissioned(permission, target);
	}
	return false;
}

public long[] getPermissionedTargets(final String permission) {
	if (this.isAuthenticated()) {
		return this.getAuthenticationDetails().getPermissionedTargets(permission);
	}
	return ArrayUtils.EMPTY_LONG_ARRAY;
}

public Long getPermissionedTarget(final String permission) {
	final long[] permissionedTargets = this.getPermissionedTargets(permission);
	// Returns only the first target, or null when there are none or the thread is not
	// authenticated. For example, targets [5,7] give 5.
	return permissionedTargets.length > 0 ? new Long(permissionedTargets[0]) : null;
}

/**
 * Gives "" when unauthenticated; otherwise it gives the URL-safe Base64 form of the session token.
 */
public String getAuthenticationToken() {
	if (this.isAuthenticated()) {
		return this.getAuthenticationDetails().getToken().getBase64();
	}
	return "";
}

private AuthenticationDetails getAuthenticationDetails() {
	return AuthContext.authenticationDetailsThreadLocal.get();
}

public static AuthenticationDetails getCurrentAuthenticationDetails() {
	return AuthContext.authenticationDetailsThreadLocal.get();
}
}
