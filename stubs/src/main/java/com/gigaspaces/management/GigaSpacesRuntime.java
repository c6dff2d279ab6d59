/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name: the client
 * runtime. The in-process grid keeps no client threads or connections, so shutting it down
 * releases nothing.
 */
package com.gigaspaces.management;

public final class GigaSpacesRuntime
{
    private GigaSpacesRuntime()
    {
    }

    public static void shutdown()
    {
    }
}
