/*
 * Each way a caller can sign in; every request names one.
 */
package com.ro.lib.auth.service;

public enum AuthenticationMethod {
	DURABLE_TOKEN, FACEBOOK, GOOGLE, GUEST, PASSWORD, TOKEN, TWITTER
}
