/*
 * Unchecked, message-only exception; callers need no throws clause to let it propagate.
 */
package com.ro.lib.auth.service.exception;

public class BadCredentialsException extends RuntimeException {

private static final long serialVersionUID = 1L;

public BadCredentialsException(final String message) {
	super(message);
}
}
