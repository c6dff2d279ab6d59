/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): thrown when a name is deployed twice.
 */
package org.openspaces.admin.pu;

public class ProcessingUnitAlreadyDeployedException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ProcessingUnitAlreadyDeployedException(String name)
    {
        super("processing unit " + name + " is already deployed");
    }
}
