/*
 * Marks a field as exposed: the processor emits a path constant and query conditions for it.
 */
package com.ixvirex.sdk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DroiExpose {

}
