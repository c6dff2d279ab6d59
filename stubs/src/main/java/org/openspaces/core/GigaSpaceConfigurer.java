/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name: gives the
 * GigaSpace over a space found by UrlSpaceConfigurer.
 */
package org.openspaces.core;

import com.j_spaces.core.IJSpace;

public class GigaSpaceConfigurer
{
    private final IJSpace space;

    public GigaSpaceConfigurer(IJSpace space)
    {
        this.space = space;
    }

    public GigaSpace gigaSpace()
    {
        return new GigaSpace(space);
    }
}
