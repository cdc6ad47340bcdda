/*
 * Sign-in request contract: the method used and the principal id claimed, and every request must
 * be Serializable.
 */
package com.ro.lib.auth.service.request;

import com.ro.lib.auth.service.AuthenticationMethod;

import java.io.Serializable;

public interface AuthenticationRequest extends Serializable {

AuthenticationMethod getAuthenticationMethod();

long getPrincipalId();
}
