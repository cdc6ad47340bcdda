/*
 * Unchecked and message-only, so it propagates through callers without any throws clause.
 */
package com.ro.lib.auth.service.exception;

public class AuthenticationRequestException extends RuntimeException {

private static final long serialVersionUID = 1L;

public AuthenticationRequestException(final String message) {
	super(message);
}
}
