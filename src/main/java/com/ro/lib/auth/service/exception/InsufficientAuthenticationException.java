/*
 * Unchecked; the guards raise it when the signed-in caller lacks a required role or permission.
 */
package com.ro.lib.auth.service.exception;

public class InsufficientAuthenticationException extends RuntimeException {

private static final long serialVersionUID = 1L;

public InsufficientAuthenticationException(final String message) {
	super(message);
}
}
