/*
 * Binds the GOOGLE method with the default expiration offset. validate accepts when the loaded
 * principal's id equals the id in the request that was used to load it.
 */
package com.ro.lib.auth.service.authenticator;

import com.ro.lib.auth.entity.PrincipalEntity;
import com.ro.lib.auth.service.AuthenticationMethod;
import com.ro.lib.auth.service.request.AuthenticationRequest;

import org.springframework.stereotype.Component;

@Component
public class GoogleAuthenticator extends AbstractAuthenticator
{
	protected GoogleAuthenticator()
	{
		super( AuthenticationMethod.GOOGLE );
	}

	@Override
	protected boolean validate( PrincipalEntity principal, AuthenticationRequest authenticationRequest )
	{
		if( principal.getPrincipalId() == authenticationRequest.getPrincipalId() )
		{
			return true;
		}
		return false;
	}

}
