package com.ro.lib.auth.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Guards a method: the caller must own role, when given, and permission over the parameter marked
 * with @PermCheck or @PermInject, when given.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Secured {

String role() default "";

String permission() default "";
}
