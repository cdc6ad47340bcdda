/*
 * Accepts DURABLE_TOKEN requests when the repository holds a token matching the request token's
 * principal id, expiration and identifier.
 */
package com.ro.lib.auth.service.authenticator;

import com.ro.lib.auth.entity.DurableTokenEntity;
import com.ro.lib.auth.entity.PrincipalEntity;
import com.ro.lib.auth.repo.DurableTokenRepository;
import com.ro.lib.auth.service.AuthenticationMethod;
import com.ro.lib.auth.service.DurableAuthenticationToken;
import com.ro.lib.auth.service.request.AuthenticationRequest;
import com.ro.lib.auth.service.request.DurableTokenAuthenticationRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DurableTokenAuthenticator extends AbstractAuthenticator
{
	@Autowired
	private DurableTokenRepository durableTokenRepo;

	protected DurableTokenAuthenticator()
	{
		super( AuthenticationMethod.DURABLE_TOKEN );
	}

	@Override
	protected boolean validate( PrincipalEntity principal, AuthenticationRequest authenticationRequest )
	{
		// The cast relies on the base class having already confirmed the DURABLE_TOKEN method.
		DurableAuthenticationToken token = ( (DurableTokenAuthenticationRequest) authenticationRequest ).getToken();

		// Any matching row is enough. The loaded principal is not compared with the token's
		// principal id here.
		DurableTokenEntity tokenEntity = this.durableTokenRepo.findToken( token.getPrincipalId(), token.getExpiration(), token.getIdentifier() );

		if( tokenEntity != null )
		{
			return true;
		}
		return false;
	}

}
