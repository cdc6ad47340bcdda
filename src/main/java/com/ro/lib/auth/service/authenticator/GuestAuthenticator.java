/*
 * Binds the GUEST method with the default expiration offset. validate accepts when the loaded
 * principal's id equals the id in the request used to find it.
 */
package com.ro.lib.auth.service.authenticator;

import com.ro.lib.auth.entity.PrincipalEntity;
import com.ro.lib.auth.service.AuthenticationMethod;
import com.ro.lib.auth.service.request.AuthenticationRequest;

import org.springframework.stereotype.Component;

@Component
public class GuestAuthenticator extends AbstractAuthenticator
{
	protected GuestAuthenticator()
	{
		super( AuthenticationMethod.GUEST );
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
