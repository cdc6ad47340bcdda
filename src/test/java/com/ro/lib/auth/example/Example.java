/*
 * Drives the library end to end. It stores a principal, signs it in through the guest and Google
 * authenticators, builds session details and places them in AuthContext, and calls the guarded
 * ExampleService. It then issues a durable token, decodes it from Base64, signs in with it,
 * expires it and signs out. Each outcome, refusals included, is printed instead of thrown by
 * routing risky calls through attempt. The tests reuse storePrincipal and request for their own
 * setup.
 */
package com.ro.lib.auth.example;

import com.ro.lib.auth.entity.PrincipalEntity;
import com.ro.lib.auth.entity.PrincipalPermissionEntity;
import com.ro.lib.auth.entity.SecurityRoleEntity;
import com.ro.lib.auth.repo.PrincipalRepository;
import com.ro.lib.auth.service.AuthContext;
import com.ro.lib.auth.service.AuthenticationDetails;
import com.ro.lib.auth.service.AuthenticationDetailsFactory;
import com.ro.lib.auth.service.AuthenticationMethod;
import com.ro.lib.auth.service.AuthenticationTokenFactory;
import com.ro.lib.auth.service.AuthenticationType;
import com.ro.lib.auth.service.DurableAuthenticationToken;
import com.ro.lib.auth.service.authenticator.Authenticator;
import com.ro.lib.auth.service.authenticator.DurableTokenAuthenticator;
import com.ro.lib.auth.service.authenticator.GoogleAuthenticator;
import com.ro.lib.auth.service.authenticator.GuestAuthenticator;
import com.ro.lib.auth.service.request.AbstractAuthenticationRequest;
import com.ro.lib.auth.service.request.AuthenticationRequest;
import com.ro.lib.auth.service.request.DurableTokenAuthenticationRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.commons.codec.binary.Base64;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Runs the library's jobs as a host application would, printing what each step gets back.
 */
public class Example {

public static void main(final String[] args) throws Exception {
	// Closing the context at the end of the try releases its beans even when a step throws.
	try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfig.class)) {
		// READ on 5 and 9 and WRITE on 5 give later calls both owned and unowned targets.
		final PrincipalEntity principal = storePrincipal(context, "USER", "READ", 5, "READ", 9, "WRITE", 5);
		final long id = principal.getPrincipalId();
		System.out.println("stored: " + principal);

		final Authenticator guest = context.getBean(GuestAuthenticator.class);
		final Authenticator google = context.getBean(GoogleAuthenticator.class);
		final PrincipalEntity signedIn = guest.authenticate(request(AuthenticationMethod.GUEST, id));
		System.out.println("guest sign-in: " + signedIn + ", loaded with " + signedIn.getRoles().size() + " role(s) and permissions " + toString(signedIn.getMappedPermissions()));
		System.out.println("google sign-in: " + google.authenticate(request(AuthenticationMethod.GOOGLE, id)));
		// Principal 42 was never stored; attempt prints whatever the authenticator raises instead
		// of ending the run.
		System.out.println("guest sign-in of unknown principal 42: " + attempt(() -> guest.authenticate(request(AuthenticationMethod.GUEST, 42))));

		final AuthenticationDetailsFactory detailsFactory = context.getBean(AuthenticationDetailsFactory.class);
		final AuthenticationDetails details = detailsFactory.createAuthenticationDetails(signedIn, AuthenticationType.SESSION);
		final AuthContext authContext = context.getBean(AuthContext.class);
		// Guarded calls consult these details, so the reads below run as this principal until the
		// context is cleared.
		authContext.setAuthenticationDetails(details);
		System.out.println("AuthContext: principal " + authContext.getAuthenticatedPrincipalId() + ", " + authContext.getAuthenticationType()
				+ ", roles " + Arrays.toString(details.getRoles()) + ", hasRole(USER) " + authContext.hasRole("USER") + ", READ targets " + Arrays.toString(authContext.getPermissionedTargets("READ"))
				+ ", token " + authContext.getAuthenticationToken());

		final ExampleService service = context.getBean(ExampleService.class);
		// 9 is a READ target and 7 is not, so the two reads differ; the null given to writable is
		// replaced by the WRITE targets.
		System.out.println("read(9): " + attempt(() -> service.read(9)));
		System.out.println("read(7): " + attempt(() -> service.read(7)));
		System.out.println("writable(): " + attempt(() -> service.writable(null)));

		final AuthenticationTokenFactory tokenFactory = context.getBean(AuthenticationTokenFactory.class);
		// Durable tokens are issued only from a valid session token, here the one just placed in
		// the details.
		final String text = tokenFactory.createDurableAuthenticationToken(details.getToken()).getBase64();
		System.out.println("durable token: " + text);
		// Rebuilding the token from its Base64 text must give one that still validates.
		final DurableAuthenticationToken durable = new DurableAuthenticationToken(Base64.decodeBase64(text));
		System.out.println("decoded durable token valid: " + tokenFactory.validate(durable));
		final Authenticator durableAuthenticator = context.getBean(DurableTokenAuthenticator.class);
		final AuthenticationRequest durableRequest = new DurableTokenAuthenticationRequest(durable);
		// The type shown comes from new details built with DURABLE, not from the durable sign-in's
		// result.
		System.out.println("durable sign-in: " + durableAuthenticator.authenticate(durableRequest) + ", type "
				+ detailsFactory.createAuthenticationDetails(signedIn, AuthenticationType.DURABLE).getAuthenticationType());
		// Expiring deletes the token's stored row; the retry below runs through attempt, so a
		// refusal is printed.
		tokenFactory.expireDurableAuthenticationToken(durable);
		System.out.println("durable sign-in after expiry: " + attempt(() -> durableAuthenticator.authenticate(durableRequest)));

		authContext.clearAuthenticationDetails();
		// With the details cleared, the guarded read is refused and the context token reads as an
		// empty string.
		System.out.println("read(9) signed out: " + attempt(() -> service.read(9)) + ", token \"" + authContext.getAuthenticationToken() + "\"");
	}
}

/**
 * Stores the role and an enabled principal with it and the given (permission, target) pairs.
 */
public static PrincipalEntity storePrincipal(final ApplicationContext context, final String roleName, final Object... permissionTargets) {
	// The role is committed in its own transaction before the principal that links to it is saved.
	final EntityManager entityManager = context.getBean(EntityManagerFactory.class).createEntityManager();
	final SecurityRoleEntity role = new SecurityRoleEntity();
	role.setRole(roleName);
	entityManager.getTransaction().begin();
	// Uses merge rather than persist, so storing the same role name again updates the existing row
	// instead of failing on a duplicate key.
	entityManager.merge(role);
	entityManager.getTransaction().commit();
	entityManager.close();

	final PrincipalEntity principal = new PrincipalEntity();
	principal.setEnabled(true);
	principal.setRoles(List.of(role));
	// Arguments alternate name and target; integer division drops an odd trailing name, so 5
	// arguments give 2 permissions.
	final PrincipalPermissionEntity[] permissions = new PrincipalPermissionEntity[permissionTargets.length / 2];
	for (int i = 0; i < permissions.length; i++) {
		permissions[i] = new PrincipalPermissionEntity();
		permissions[i].setPermission((String) permissionTargets[2 * i]);
		// Any Number is accepted, so int literals such as 5 are widened to 5L.
		permissions[i].setTargetId(((Number) permissionTargets[2 * i + 1]).longValue());
	}
	principal.setPermissions(Arrays.asList(permissions));
	// The returned entity is the one the repository saved, carrying the generated principal id.
	return context.getBean(PrincipalRepository.class).save(principal);
}

public static AuthenticationRequest request(final AuthenticationMethod method, final long principalId) {
	// An anonymous subclass that adds only a serial version carries just the method and principal
	// id.
	return new AbstractAuthenticationRequest(method, principalId) {
		private static final long serialVersionUID = 1L;
	};
}

/**
 * Returns the result as text ("null" for null), or a line starting with "refused:" that names the
 * exception's simple class and message.
 */
private static String attempt(final Callable<Object> call) {
	try {
		return String.valueOf(call.call());
	} catch (final Exception e) {
		return "refused: " + e.getClass().getSimpleName() + " (" + e.getMessage() + ")";
	}
}

private static String toString(final Map<String, long[]> permissions) {
	final StringBuilder text = new StringBuilder("{");
	// A comma goes before every entry after the first, detected by the builder holding more than
	// the opening brace, giving text like {A=[1, 2], B=[3]}.
	permissions.forEach((name, targets) -> text.append(text.length() > 1 ? ", " : "").append(name).append('=').append(Arrays.toString(targets)));
	return text.append('}').toString();
}
}
