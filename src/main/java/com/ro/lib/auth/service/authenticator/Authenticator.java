/*
 * Contract for one sign-in strategy: resolve a request to the principal it names.
 */
package com.ro.lib.auth.service.authenticator;

import com.ro.lib.auth.entity.PrincipalEntity;
import com.ro.lib.auth.service.request.AuthenticationRequest;

public interface Authenticator {

PrincipalEntity authenticate(AuthenticationRequest request);
}
