/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name: a query for
 * entries of type T (served through com.j_spaces.core.client.SQLQuery).
 */
package com.gigaspaces.query;

public interface ISpaceQuery<T>
{
}
