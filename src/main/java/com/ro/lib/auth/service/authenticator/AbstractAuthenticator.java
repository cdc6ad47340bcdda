/*
 * Base for authenticators that are each bound to one AuthenticationMethod. authenticate checks
 * that the request uses this method, loads the principal by the request's id and returns it when
 * the subclass's validate accepts. Lombok @Data generates accessors for the injected collaborators
 * and for the configured method and expiration offset.
 */
package com.ro.lib.auth.service.authenticator;

import com.ro.lib.auth.entity.PrincipalEntity;
import com.ro.lib.auth.repo.PrincipalRepository;
import com.ro.lib.auth.service.AuthenticationDetailsFactory;
import com.ro.lib.auth.service.AuthenticationMethod;
import com.ro.lib.auth.service.exception.AuthenticationRequestException;
import com.ro.lib.auth.service.exception.BadCredentialsException;
import com.ro.lib.auth.service.request.AuthenticationRequest;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;

@Data
public abstract class AbstractAuthenticator implements Authenticator
{
	@Autowired
	private AuthenticationDetailsFactory	authenticationDetailsFactory;
	@Autowired
	private PrincipalRepository				principalRepo;

	private final AuthenticationMethod		authenticationMethod;
	/**
	 * Only stored here; apart from the generated getter, nothing in this class reads it.
	 */
	private final int						expirationOffset;

	protected AbstractAuthenticator( AuthenticationMethod supportedAuthenticationMethod )
	{
		// Uses the default offset of 7200000.
		this( supportedAuthenticationMethod, 7200000 );
	}

	protected AbstractAuthenticator( AuthenticationMethod supportedAuthenticationMethod, int expirationOffset )
	{
		this.authenticationMethod = supportedAuthenticationMethod;
		this.expirationOffset = expirationOffset;
	}

	@Override
	public PrincipalEntity authenticate( AuthenticationRequest request )
	{
		if( request == null )
		{
			throw new AuthenticationRequestException( "Invalid Authentication Request" );
		}

		// A request sent to the wrong subclass is rejected before any repository lookup.
		if( !request.getAuthenticationMethod().equals( authenticationMethod ) )
		{
			throw new AuthenticationRequestException( "Invalid Authenticator" );
		}

		// Find target principal
		PrincipalEntity principalEntity = principalRepo.findOne( request.getPrincipalId() );
		// A missing principal gives the same durable-token message whatever the request's method.
		if( principalEntity == null )
		{
			throw new BadCredentialsException( "Invalid Durable Token" );
		}

		// Facebook requests are accepted without validation
		if( request.getAuthenticationMethod().equals( AuthenticationMethod.FACEBOOK ) || validate( principalEntity, request ) )
		{
			return principalEntity;
		}

		// Only PASSWORD failures get the email/password message, and every other method gets the
		// address-in-use message.
		if( request.getAuthenticationMethod().equals( AuthenticationMethod.PASSWORD ) )
		{
			throw new BadCredentialsException( "Invalid email/password" );
		}
		else
		{
			throw new BadCredentialsException( "This Email address is already used" );
		}
	}

	/**
	 * Called only after the principal has been found and only for methods other than FACEBOOK.
	 * Return true to accept the principal.
	 */
	protected abstract boolean validate( PrincipalEntity principal, AuthenticationRequest authenticationRequest );
}
