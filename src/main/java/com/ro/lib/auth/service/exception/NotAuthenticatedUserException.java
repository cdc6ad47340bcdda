/*
 * Unchecked; raised when a guarded method is called with nobody signed in.
 */
package com.ro.lib.auth.service.exception;

public class NotAuthenticatedUserException extends RuntimeException {

private static final long serialVersionUID = 1L;

public NotAuthenticatedUserException(final String message) {
	super(message);
}
}
