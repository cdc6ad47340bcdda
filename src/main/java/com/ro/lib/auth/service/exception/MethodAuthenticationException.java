/*
 * Unchecked; raised for a guarded method whose parameter is unmarked or of an unsupported type.
 */
package com.ro.lib.auth.service.exception;

public class MethodAuthenticationException extends RuntimeException {

private static final long serialVersionUID = 1L;

public MethodAuthenticationException(final String message) {
	super(message);
}
}
