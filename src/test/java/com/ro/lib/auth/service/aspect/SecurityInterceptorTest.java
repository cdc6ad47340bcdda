/*
 * Tests for the aspect behind @Secured and @SecuredGroup, driven through the Guarded bean so each
 * test can read off from the return value what the aspect let through or injected. A new principal
 * with role USER, READ on 5 and 9 and WRITE on 7 is signed in before each test and signed out
 * after. Refusals show up as three exceptions: nobody signed in, a missing role or permission, and
 * a declaration the aspect cannot apply.
 */
package com.ro.lib.auth.service.aspect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.ro.lib.auth.example.Example;
import com.ro.lib.auth.example.ExampleConfig;
import com.ro.lib.auth.service.AuthContext;
import com.ro.lib.auth.service.AuthenticationDetailsFactory;
import com.ro.lib.auth.service.AuthenticationType;
import com.ro.lib.auth.service.PermCheck;
import com.ro.lib.auth.service.PermInject;
import com.ro.lib.auth.service.Secured;
import com.ro.lib.auth.service.SecuredGroup;
import com.ro.lib.auth.service.exception.InsufficientAuthenticationException;
import com.ro.lib.auth.service.exception.MethodAuthenticationException;
import com.ro.lib.auth.service.exception.NotAuthenticatedUserException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@ContextConfiguration(classes = ExampleConfig.class)
public class SecurityInterceptorTest {

/**
 * Guarded methods that return what reached them.
 */
@Component
public static class Guarded {

	@Secured(role = "USER")
	public boolean user() { return true; }

	@Secured(role = "ADMIN")
	public boolean admin() { return true; }

	@Secured(permission = "READ")
	public long checkLong(@PermCheck final long target) { return target; }

	@Secured(permission = "READ")
	public Long checkBoxed(@PermCheck final Long target) { return target; }

	@Secured(permission = "READ")
	public long[] checkArray(@PermCheck final long[] targets) { return targets; }

	@Secured(permission = "READ")
	public Long[] checkBoxedArray(@PermCheck final Long[] targets) { return targets; }

	@Secured(permission = "READ")
	public long injectLong(@PermInject final long target) { return target; }

	@Secured(permission = "READ")
	public Long injectBoxed(@PermInject final Long target) { return target; }

	@Secured(permission = "READ")
	public long[] injectArray(@PermInject final long[] targets) { return targets; }

	@Secured(permission = "READ")
	public Long[] injectBoxedArray(@PermInject final Long[] targets) { return targets; }

	/**
	 * The caller has no DELETE target: the long form is refused, while the Long form receives
	 * null.
	 */
	@Secured(permission = "DELETE")
	public long injectNoLong(@PermInject final long target) { return target; }

	@Secured(permission = "DELETE")
	public Long injectNoBoxed(@PermInject final Long target) { return target; }

	/**
	 * ADMIN is not owned, so the first entry is skipped; USER is, so WRITE applies and 7 is
	 * injected, and the third entry is never reached.
	 */
	@SecuredGroup({ @Secured(role = "ADMIN", permission = "READ"), @Secured(role = "USER", permission = "WRITE"), @Secured(permission = "READ") })
	public long groupOwnedRole(@PermInject final long target) { return target; }

	/**
	 * ADMIN is not owned, so the blank-role entry applies and READ's target 5 is injected.
	 */
	@SecuredGroup({ @Secured(role = "ADMIN", permission = "WRITE"), @Secured(permission = "READ") })
	public long groupBlankRole(@PermInject final long target) { return target; }

	/**
	 * Neither role is owned and no entry is blank, so nothing applies and the call is refused.
	 */
	@SecuredGroup({ @Secured(role = "ADMIN"), @Secured(role = "AUDITOR") })
	public boolean groupNone() { return true; }

	/**
	 * A permission without any marked parameter cannot be checked.
	 */
	@Secured(permission = "READ")
	public boolean unmarked(final long target) { return true; }

	/**
	 * String is none of the supported parameter types.
	 */
	@Secured(permission = "READ")
	public boolean wrongType(@PermCheck final String target) { return true; }
}

@Autowired
private ApplicationContext context;
@Autowired
private AuthContext authContext;
@Autowired
private Guarded guarded;

@Before
public void signIn() {
	authContext.setAuthenticationDetails(context.getBean(AuthenticationDetailsFactory.class)
			.createAuthenticationDetails(Example.storePrincipal(context, "USER", "READ", 5, "READ", 9, "WRITE", 7), AuthenticationType.SESSION));
}

@After
public void signOut() {
	authContext.clearAuthenticationDetails();
}

@Test
public void refusesWithoutCallerOrRole() {
	assertEquals(true, guarded.user());
	assertThrows(InsufficientAuthenticationException.class, () -> guarded.admin());
	authContext.clearAuthenticationDetails();
	// With nobody signed in, the call is refused before any role is weighed, even for a group with
	// a blank-role entry.
	assertThrows(NotAuthenticatedUserException.class, () -> guarded.user());
	assertThrows(NotAuthenticatedUserException.class, () -> guarded.groupBlankRole(0));
}

@Test
public void permCheckChecksEveryTarget() {
	assertEquals(9, guarded.checkLong(9));
	assertThrows(InsufficientAuthenticationException.class, () -> guarded.checkLong(7));
	assertEquals(Long.valueOf(5), guarded.checkBoxed(5L));
	assertThrows(InsufficientAuthenticationException.class, () -> guarded.checkBoxed(7L));
	assertArrayEquals(new long[] { 5, 9 }, guarded.checkArray(new long[] { 5, 9 }));
	assertThrows(InsufficientAuthenticationException.class, () -> guarded.checkArray(new long[] { 5, 7 }));
	// A null element is let through, while {null, 7} is refused because of 7.
	assertArrayEquals(new Long[] { 5L, null }, guarded.checkBoxedArray(new Long[] { 5L, null }));
	assertThrows(InsufficientAuthenticationException.class, () -> guarded.checkBoxedArray(new Long[] { null, 7L }));
}

@Test
public void permInjectFillsTheCallersTargets() {
	// Passed values are ignored: 0 becomes 5, and null becomes the full target list {5, 9} in
	// either array form.
	assertEquals(5, guarded.injectLong(0));
	assertEquals(Long.valueOf(5), guarded.injectBoxed(null));
	assertArrayEquals(new long[] { 5, 9 }, guarded.injectArray(null));
	assertArrayEquals(new Long[] { 5L, 9L }, guarded.injectBoxedArray(null));
	// Without DELETE targets the long parameter is refused, while the Long parameter gets null in
	// place of the passed 1.
	assertThrows(InsufficientAuthenticationException.class, () -> guarded.injectNoLong(0));
	assertNull(guarded.injectNoBoxed(1L));
}

@Test
public void securedGroupAppliesTheFirstEntryWithBlankOrOwnedRole() {
	assertEquals(7, guarded.groupOwnedRole(0));
	assertEquals(5, guarded.groupBlankRole(0));
	assertThrows(InsufficientAuthenticationException.class, () -> guarded.groupNone());
	// An ADMIN principal with READ on 3 makes the first entry of groupOwnedRole apply, so 3 is
	// injected.
	authContext.setAuthenticationDetails(context.getBean(AuthenticationDetailsFactory.class)
			.createAuthenticationDetails(Example.storePrincipal(context, "ADMIN", "READ", 3), AuthenticationType.SESSION));
	assertEquals(3, guarded.groupOwnedRole(0));
}

@Test
public void refusesDeclarationsThatCannotBeChecked() {
	// Both declarations are refused when called, not when the context starts.
	assertThrows(MethodAuthenticationException.class, () -> guarded.unmarked(5));
	assertThrows(MethodAuthenticationException.class, () -> guarded.wrongType("5"));
}
}
