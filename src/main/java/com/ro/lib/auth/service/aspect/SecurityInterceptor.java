/*
 * Guards methods annotated with @Secured or @SecuredGroup by rejecting unauthenticated callers,
 * checking roles through AuthContext and, when a permission is named, running a per-method
 * processor over the call's arguments before proceeding. The processors are built lazily by
 * processMethod, which scans the parameter annotations for @PermCheck or @PermInject. They are
 * cached in a concurrent map keyed by method and permission. Check processors throw when a target
 * id lacks the permission. Inject processors overwrite the annotated argument with ids from
 * AuthContext, and the advice passes that same, possibly modified, argument array to proceed.
 */
package com.ro.lib.auth.service.aspect;

import com.ro.lib.auth.service.AuthContext;
import com.ro.lib.auth.service.PermCheck;
import com.ro.lib.auth.service.PermInject;
import com.ro.lib.auth.service.Secured;
import com.ro.lib.auth.service.SecuredGroup;
import com.ro.lib.auth.service.exception.InsufficientAuthenticationException;
import com.ro.lib.auth.service.exception.MethodAuthenticationException;
import com.ro.lib.auth.service.exception.NotAuthenticatedUserException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class SecurityInterceptor
{
	/**
	 * Common base of the four strategies, holding the permission string that each subclass hands
	 * to AuthContext.
	 */
	private abstract class PermProcessor
	{
		protected String permission;

		public PermProcessor( String permission )
		{
			this.permission = permission;

		}

		public abstract void process( Object[] joinPointArguments ) throws MethodAuthenticationException;
	}

	/**
	 * Checks each element of an array parameter of long or Long ids. The constructor rejects any
	 * other parameter type, so a wrong signature fails when the processor is built, before the
	 * method body runs.
	 */
	private class PermCheckArray extends PermProcessor
	{
		private final int checkIndex;
		private final boolean primitive;

		public PermCheckArray( Method method, String permission, int checkIndex )
		{
			super( permission );
			this.checkIndex = checkIndex;

			Class<?> parameterType = method.getParameterTypes()[checkIndex];
			if( !parameterType.isArray() )
			{
				throw new MethodAuthenticationException( "@PermCheck must be an array object" );
			}

			Class<?> componentType = parameterType.getComponentType();
			if( componentType == Long.class || componentType == long.class )
			{
				// Decides which cast process uses: long[] for a primitive component type, Long[]
				// for the boxed one.
				primitive = componentType.isPrimitive();
			}
			else
			{
				throw new MethodAuthenticationException( "Invalid @PermCheck ComponentType" );
			}
		}

		@Override
		public void process( Object[] joinPointArguments )
				throws MethodAuthenticationException
		{
			if( primitive )
			{
				// An empty array passes with no permission lookups.
				long[] targets = ( (long[]) joinPointArguments[checkIndex] );
				for( long target : targets )
				{
					if( !authContext.isPermissioned( permission, target ) )
					{
						throw new InsufficientAuthenticationException( "Authenticated User does not have the required SecurityPermission over the specified Target" );
					}
				}
			}
			else
			{
				Long[] targets = ( (Long[]) joinPointArguments[checkIndex] );
				for( Long target : targets )
				{
					// Null elements are skipped, so {5L, null} checks only 5.
					if( target != null && !authContext.isPermissioned( permission, target ) )
					{
						throw new InsufficientAuthenticationException( "Authenticated User does not have the required SecurityPermission over the specified Target" );
					}
				}
			}
		}
	}

	/**
	 * Checks a single long or Long id. The empty block accepts just those two types, and any other
	 * type throws.
	 */
	private class PermCheckObject extends PermProcessor
	{
		private int checkIndex;

		public PermCheckObject( Method method, String permission, int checkIndex )
		{
			super( permission );
			this.checkIndex = checkIndex;

			Class<?> parameterType = method.getParameterTypes()[checkIndex];
			if( parameterType == Long.class || parameterType == long.class )
			{}
			else
			{
				throw new MethodAuthenticationException( "Invalid PermCheck Type" );
			}
		}

		@Override
		public void process( Object[] joinPointArguments )
				throws MethodAuthenticationException
		{
			// getArgs reports a primitive long argument boxed, so this cast covers both accepted
			// parameter types.
			Long target = (Long) joinPointArguments[checkIndex];
			if( !authContext.isPermissioned( this.permission, target ) )
			{
				throw new InsufficientAuthenticationException( "Authenticated User does not have the required SecurityPermission over the specified Target" );
			}
		}
	}

	/**
	 * Replaces an array argument with the ids AuthContext reports for the permission, whatever the
	 * caller passed.
	 */
	private class PermInjectArray extends PermProcessor
	{
		private final int injectIndex;
		private final boolean primitive;

		public PermInjectArray( Method method, String permission, int injectIndex )
		{
			super( permission );
			this.injectIndex = injectIndex;

			Class<?> parameterType = method.getParameterTypes()[injectIndex];
			if( !parameterType.isArray() )
			{
				throw new MethodAuthenticationException( "@PermInject must be an array object" );
			}

			Class<?> componentType = parameterType.getComponentType();
			if( componentType == Long.class || componentType == long.class )
			{}
			else
			{
				throw new MethodAuthenticationException( "Invalid @PermInject ComponentType" );
			}
			primitive = componentType.isPrimitive();
		}

		@Override
		public void process( Object[] joinPointArguments )
				throws MethodAuthenticationException
		{
			if( primitive )
			{
				joinPointArguments[injectIndex] = authContext.getPermissionedTargets( this.permission );
			}
			else
			{
				// Long[] parameters need the boxed copy that ArrayUtils.toObject builds from the
				// long[] result.
				joinPointArguments[injectIndex] = ArrayUtils.toObject( authContext.getPermissionedTargets( this.permission ) );
			}
		}

	}

	/**
	 * Injects one permissioned id into a long or Long parameter.
	 */
	private class PermInjectObject extends PermProcessor
	{
		private final int injectIndex;
		private final boolean primitive;

		public PermInjectObject( Method method, String permission, int injectIndex )
		{
			super( permission );
			this.injectIndex = injectIndex;

			Class<?> parameterType = method.getParameterTypes()[injectIndex];
			if( parameterType == Long.class || parameterType == long.class )
			{}
			else
			{
				throw new MethodAuthenticationException( "Invalid @PermInject object type" );
			}
			primitive = parameterType.isPrimitive();
		}

		@Override
		public void process( Object[] joinPointArguments )
				throws MethodAuthenticationException
		{
			long[] targets = authContext.getPermissionedTargets( this.permission );
			// A long parameter cannot hold null, so it fails here. A Long parameter gets null and
			// the method still runs.
			if( targets == null || targets.length == 0 )
			{
				if( primitive )
				{
					throw new InsufficientAuthenticationException( "Authenticated User does not have any Targets with required permission" );
				}
				else
				{
					joinPointArguments[injectIndex] = null;
					return;
				}
			}
			// Only the first id is used: for targets {7, 9} the argument becomes 7.
			joinPointArguments[injectIndex] = targets[0];
		}

	}

	/**
	 * Processor cache shared by all calls through this aspect. Racing threads may each build an
	 * equivalent processor, and the later put replaces the earlier one.
	 */
	private Map<Pair<Method, String>, PermProcessor> permProcessMap;

	@Autowired
	private AuthContext authContext;

	public SecurityInterceptor()
	{
		this.permProcessMap = new ConcurrentHashMap<Pair<Method, String>, SecurityInterceptor.PermProcessor>();
	}

	/**
	 * Tries the group's entries in order, and the first one that matches decides the call. For
	 * example, with entries {role ADMIN} and {blank role, permission X}, an admin proceeds with no
	 * permission check, while any other user goes through X's processor.
	 */
	@Around("@annotation(securedGroup)") // Expression Pointcut
	public Object advice( ProceedingJoinPoint joinPoint, SecuredGroup securedGroup )
			throws Throwable
	{
		if( !authContext.isAuthenticated() )
		{
			throw new NotAuthenticatedUserException( "Not Authenticated" );
		}

		Object[] joinPointArguments = joinPoint.getArgs();

		// The first entry with no role or a role the user owns is applied
		for( Secured secured : securedGroup.value() )
		{
			// A blank role matches every authenticated user.
			if( !StringUtils.isNotBlank( secured.role() ) || authContext.hasRole( secured.role() ) )
			{
				if( StringUtils.isNotBlank( secured.permission() ) )
				{
					if( !( joinPoint.getSignature() instanceof MethodSignature ) )
					{
						throw new MethodAuthenticationException( "Invalid Authentication Point" );
					}
					Method method = ( (MethodSignature) joinPoint.getSignature() ).getMethod();

					PermProcessor processor = permProcessMap.get( Pair.of( method, secured.permission() ) );
					if( processor == null )
					{
						processor = this.processMethod( method, secured.permission() );
					}
					// The processor either throws, which stops the call before proceed, or
					// rewrites joinPointArguments in place, so that array must be the one passed
					// on.
					processor.process( joinPointArguments );
				}

				return joinPoint.proceed( joinPointArguments );
			}
		}

		throw new InsufficientAuthenticationException( "Authenticated User does not own the required Security Role or Permission" );
	}

	@Around("@annotation(secured)") // Expression Pointcut
	public Object advice( ProceedingJoinPoint joinPoint, Secured secured )
			throws Throwable
	{
		if( !authContext.isAuthenticated() )
		{
			throw new NotAuthenticatedUserException( "Not Authenticated" );
		}

		Object[] joinPointArguments = joinPoint.getArgs();

		if( StringUtils.isNotBlank( secured.permission() ) )
		{
			if( !( joinPoint.getSignature() instanceof MethodSignature ) )
			{
				throw new MethodAuthenticationException( "Invalid Authentication Point" );
			}
			Method method = ( (MethodSignature) joinPoint.getSignature() ).getMethod();

			PermProcessor processor = permProcessMap.get( Pair.of( method, secured.permission() ) );
			if( processor == null )
			{
				processor = this.processMethod( method, secured.permission() );
			}
			processor.process( joinPointArguments );
		}

		if( StringUtils.isNotBlank( secured.role() ) )
		{
			if( !authContext.hasRole( secured.role() ) )
			{
				throw new InsufficientAuthenticationException( "Authenticated User does not own the required Security Role" );
			}
		}

		return joinPoint.proceed( joinPointArguments );
	}

	/**
	 * The first parameter that carries either annotation decides the processor, and its
	 * array-or-scalar type picks the class. If the constructor throws, nothing is cached, so the
	 * same error recurs on each call.
	 */
	private PermProcessor processMethod( Method method, String permission )
	{
		Pair<Method, String> key = Pair.of( method, permission );
		int parameterIndex = 0;
		outside: for( Annotation[] annotationArray : method.getParameterAnnotations() )
		{
			for( Annotation annotation : annotationArray )
			{
				Class<? extends Annotation> annotationType = annotation.annotationType();
				if( annotationType.equals( PermCheck.class ) )
				{
					if( method.getParameterTypes()[parameterIndex].isArray() )
					{
						permProcessMap.put( key, new PermCheckArray( method, permission, parameterIndex ) );
					}
					else
					{
						permProcessMap.put( key, new PermCheckObject( method, permission, parameterIndex ) );
					}
					// Leaves both loops once a processor has been stored for this key.
					break outside;
				}
				else if( annotationType.equals( PermInject.class ) )
				{
					if( method.getParameterTypes()[parameterIndex].isArray() )
					{
						permProcessMap.put( key, new PermInjectArray( method, permission, parameterIndex ) );
					}
					else
					{
						permProcessMap.put( key, new PermInjectObject( method, permission, parameterIndex ) );
					}
					break outside;
				}
			}

			if( permProcessMap.containsKey( key ) )
			{
				break;
			}
			// Keeps the index in step with the order of getParameterAnnotations so it can be used
			// with getParameterTypes.
			parameterIndex++;
		}

		// With no annotated parameter nothing is cached, so this error is thrown again on every
		// call of the method.
		if( !permProcessMap.containsKey( key ) )
		{
			throw new MethodAuthenticationException( "@Secured method with a permission target must have a parameter annotated with @PermCheck or @PermInject" );
		}

		return permProcessMap.get( key );
	}
}
