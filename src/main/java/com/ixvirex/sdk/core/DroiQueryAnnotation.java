/*
 * Marks a class for which the processor generates a Q-prefixed query helper class.
 */
package com.ixvirex.sdk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DroiQueryAnnotation {

}
