package com.ro.lib.auth.service;

/**
 * SESSION: signed in through any authenticator but the durable token. DURABLE: the session was
 * opened from a durable token.
 */
public enum AuthenticationType {
	SESSION, DURABLE
}
