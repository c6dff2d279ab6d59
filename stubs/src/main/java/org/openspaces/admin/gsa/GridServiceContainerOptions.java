/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): the JVM arguments and environment of
 * a container to start. The in-process container has no environment of its own, so environment
 * variables are accepted and not kept.
 */
package org.openspaces.admin.gsa;

import java.util.ArrayList;
import java.util.List;

public class GridServiceContainerOptions
{
    private final List<String> vmInputArguments = new ArrayList<String>();

    public GridServiceContainerOptions vmInputArgument(String argument)
    {
        vmInputArguments.add(argument);
        return this;
    }

    /**
     * The in-process agent has no default JVM arguments of its own, so there is nothing for the
     * container's arguments to replace.
     */
    public GridServiceContainerOptions overrideVmInputArguments()
    {
        return this;
    }

    public GridServiceContainerOptions environmentVariable(String name, String value)
    {
        return this;
    }

    public List<String> getVmInputArguments()
    {
        return vmInputArguments;
    }
}
