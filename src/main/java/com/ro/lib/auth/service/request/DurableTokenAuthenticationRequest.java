/*
 * Request for signing in with a durable token; its principal id is read from the token, so the two
 * always agree.
 */
package com.ro.lib.auth.service.request;

import com.ro.lib.auth.service.AuthenticationMethod;
import com.ro.lib.auth.service.DurableAuthenticationToken;

public class DurableTokenAuthenticationRequest extends AbstractAuthenticationRequest {

private static final long serialVersionUID = 1L;
private final DurableAuthenticationToken token;

public DurableTokenAuthenticationRequest(final DurableAuthenticationToken token) {
	// A null token fails here, before the field is set.
	super(AuthenticationMethod.DURABLE_TOKEN, token.getPrincipalId());
	this.token = token;
}

public DurableAuthenticationToken getToken() {
	return token;
}
}
