package com.ro.lib.auth.service.authenticator;

import static com.ro.lib.auth.example.Example.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ro.lib.auth.example.Example;
import com.ro.lib.auth.example.ExampleConfig;
import com.ro.lib.auth.service.AuthenticationDetailsFactory;
import com.ro.lib.auth.service.AuthenticationMethod;
import com.ro.lib.auth.service.AuthenticationTokenFactory;
import com.ro.lib.auth.service.AuthenticationType;
import com.ro.lib.auth.service.DurableAuthenticationToken;
import com.ro.lib.auth.service.exception.AuthenticationRequestException;
import com.ro.lib.auth.service.exception.BadCredentialsException;
import com.ro.lib.auth.service.request.DurableTokenAuthenticationRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@ContextConfiguration(classes = ExampleConfig.class)
public class AuthenticatorTest {

@Autowired
private ApplicationContext context;
@Autowired
private AuthenticationTokenFactory tokenFactory;
@Autowired
private DurableTokenAuthenticator durableTokenAuthenticator;

private long principalId;

@Before
public void storePrincipal() {
	principalId = Example.storePrincipal(context, "USER", "READ", 5).getPrincipalId();
}

@Test
public void eachAuthenticatorSignsInItsOwnMethodsPrincipal() {
	final Class<?>[] authenticators = { GuestAuthenticator.class, FacebookAuthenticator.class, GoogleAuthenticator.class, TwitterAuthenticator.class, TokenAuthenticator.class };
	final AuthenticationMethod[] methods = { AuthenticationMethod.GUEST, AuthenticationMethod.FACEBOOK, AuthenticationMethod.GOOGLE, AuthenticationMethod.TWITTER, AuthenticationMethod.TOKEN };
	for (int i = 0; i < methods.length; i++) {
		final Authenticator authenticator = (Authenticator) context.getBean(authenticators[i]);
		assertEquals(principalId, authenticator.authenticate(request(methods[i], principalId)).getPrincipalId());
	}
}

@Test
public void refusesNullRequestOtherMethodAndUnknownPrincipal() {
	final Authenticator guest = context.getBean(GuestAuthenticator.class);
	assertThrows(AuthenticationRequestException.class, () -> guest.authenticate(null));
	assertEquals("Invalid Authenticator", assertThrows(AuthenticationRequestException.class, () -> guest.authenticate(request(AuthenticationMethod.TOKEN, principalId))).getMessage());
	assertThrows(BadCredentialsException.class, () -> guest.authenticate(request(AuthenticationMethod.GUEST, principalId + 1)));
}

@Test
public void durableTokenSignsInWhileItsRowExists() {
	final DurableAuthenticationToken token = tokenFactory.createDurableAuthenticationToken(
			context.getBean(AuthenticationDetailsFactory.class).createAuthenticationDetails(Example.storePrincipal(context, "USER"), AuthenticationType.SESSION).getToken());
	final DurableTokenAuthenticationRequest request = new DurableTokenAuthenticationRequest(token);
	assertEquals(token.getPrincipalId(), durableTokenAuthenticator.authenticate(request).getPrincipalId());

	tokenFactory.expireDurableAuthenticationToken(token);
	assertThrows(BadCredentialsException.class, () -> durableTokenAuthenticator.authenticate(request));
	final DurableAuthenticationToken neverIssued = new DurableAuthenticationToken(principalId, token.getExpiration(), token.getIdentifier() + 1, token.getSignature());
	assertThrows(BadCredentialsException.class, () -> durableTokenAuthenticator.authenticate(new DurableTokenAuthenticationRequest(neverIssued)));
}
}
