/*
 * Unchecked; raised when a durable token is requested from an expired session token.
 */
package com.ro.lib.auth.service.exception;

public class BadTokenException extends RuntimeException {

private static final long serialVersionUID = 1L;

public BadTokenException(final String message) {
	super(message);
}
}
