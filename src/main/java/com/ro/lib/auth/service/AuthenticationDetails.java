/*
 * Holds what a principal may do, built from its session token, its role names and a map from
 * permission name to target ids. It answers role and permission checks against these. AuthContext
 * keeps one instance per thread and delegates its queries here. The principal id and expiration
 * are read from the token, and only authenticationType can be changed after construction. Because
 * it is Serializable, the token, roles and map must themselves be serializable for an instance to
 * be written out.
 */
package com.ro.lib.auth.service;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class AuthenticationDetails implements Serializable
{
	private static final long serialVersionUID = 6469453852777245649L;
	private final SessionAuthenticationToken token;
	private final String[] roles;
	private final Map<String, long[]> permissions;

	private AuthenticationType authenticationType;

	/**
	 * Protected, so instances come from this package or from subclasses. roles and permissions
	 * must be non-null, because hasRole and getPermissionedTargets use them without a null check.
	 */
	protected AuthenticationDetails(final SessionAuthenticationToken token, final String[] roles, final Map<String, long[]> permissions)
	{
		this.token = token;
		this.roles = roles;
		this.permissions = permissions;
	}

	public long getPrincipalId()
	{
		return token.getPrincipalId();
	}

	public long getExpiration()
	{
		return token.getExpiration();
	}

	/**
	 * A linear scan over the role names. StringUtils.equals treats two nulls as equal, so a null
	 * role matches a null entry.
	 */
	public boolean hasRole(final String role)
	{
		for (final String ownRole : roles)
		{
			if (StringUtils.equals(role, ownRole))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * True only if target appears in the permission's array. An unknown permission yields the
	 * empty array and therefore false. For example, with {read:[5,7]}, ("read",7) is true and
	 * ("write",5) is false.
	 */
	public boolean isPermissioned(final String permission, final long target)
	{
		for (final long ownTarget : this.getPermissionedTargets(permission))
		{
			if (target == ownTarget)
			{
				return true;
			}
		}
		return false;
	}

    /**
     * Falls back to a shared empty array when the key is absent, so callers can iterate the result
     * without a null check.
     */
    public long[] getPermissionedTargets(final String permission) {
        return permissions.containsKey(permission) ? permissions.get(permission) : ArrayUtils.EMPTY_LONG_ARRAY;
    }

    public SessionAuthenticationToken getToken()
	{
		return token;
	}

	public String[] getRoles()
	{
		return roles;
	}

	public Map<String, long[]> getPermissions()
	{
		return permissions;
	}

	/**
	 * @return the authenticationType
	 */
	public AuthenticationType getAuthenticationType()
	{
		return authenticationType;
	}

	/**
	 * @param authenticationType
	 *            the authenticationType to set
	 */
	public void setAuthenticationType(final AuthenticationType authenticationType)
	{
		this.authenticationType = authenticationType;
	}

	/**
	 * Compares the token, role contents in order, the permissions map and authenticationType, with
	 * null counted as equal to null.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof AuthenticationDetails)) return false;
		final AuthenticationDetails other = (AuthenticationDetails)o;
		if (!other.canEqual(this)) return false;
		final Object this$token = this.getToken();
		final Object other$token = other.getToken();
		if (this$token == null ? other$token != null : !this$token.equals(other$token)) return false;
		if (!Arrays.deepEquals(this.getRoles(), other.getRoles())) return false;
		final Object this$permissions = this.getPermissions();
		final Object other$permissions = other.getPermissions();
		if (this$permissions == null ? other$permissions != null : !this$permissions.equals(other$permissions)) return false;
		final Object this$authenticationType = this.getAuthenticationType();
		final Object other$authenticationType = other.getAuthenticationType();
		if (this$authenticationType == null ? other$authenticationType != null : !this$authenticationType.equals(other$authenticationType)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof AuthenticationDetails;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $token = this.getToken();
		result = result * PRIME + ($token == null ? 43 : $token.hashCode());
		result = result * PRIME + Arrays.deepHashCode(this.getRoles());
		final Object $permissions = this.getPermissions();
		result = result * PRIME + ($permissions == null ? 43 : $permissions.hashCode());
		final Object $authenticationType = this.getAuthenticationType();
		result = result * PRIME + ($authenticationType == null ? 43 : $authenticationType.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "AuthenticationDetails(token=" + this.getToken() + ", roles=" + Arrays.deepToString(this.getRoles()) + ", permissions=" + this.getPermissions() + ", authenticationType=" + this.getAuthenticationType() + ")";
	}
}
