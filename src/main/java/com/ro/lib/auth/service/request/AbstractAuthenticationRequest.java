/*
 * Stores the authentication method and principal id common to authentication requests and returns
 * them through the AuthenticationRequest getters.
 */
package com.ro.lib.auth.service.request;

import com.ro.lib.auth.service.AuthenticationMethod;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Lombok builds toString, equals and hashCode from the two fields here, so two requests with the
 * same method and principal id are equal.
 */
@ToString
@EqualsAndHashCode
public abstract class AbstractAuthenticationRequest implements AuthenticationRequest {

    private static final long serialVersionUID = -8325399602380321497L;
    private final AuthenticationMethod authenticationMethod;
    private final long principalId;

    /**
     * Both values are stored as given, and a null method is not rejected.
     */
    public AbstractAuthenticationRequest(AuthenticationMethod authenticationMethod,
                                         long principalId) {
        this.authenticationMethod = authenticationMethod;
        this.principalId = principalId;
    }

    @Override
    public AuthenticationMethod getAuthenticationMethod() {
        return authenticationMethod;
    }

    @Override
    public long getPrincipalId() {
        return principalId;
    }

}
