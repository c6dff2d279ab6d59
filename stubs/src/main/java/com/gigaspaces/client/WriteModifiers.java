/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name: how a write
 * behaves. The in-process space only adds entries, so NONE is the one modifier offered.
 */
package com.gigaspaces.client;

public final class WriteModifiers
{
    public static final WriteModifiers NONE = new WriteModifiers();

    private WriteModifiers()
    {
    }
}
