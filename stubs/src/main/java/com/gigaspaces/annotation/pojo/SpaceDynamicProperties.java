/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name: marks the getter
 * of an entry's dynamic properties.
 */
package com.gigaspaces.annotation.pojo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface SpaceDynamicProperties
{
}
