/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): the deployment of a space, named by
 * the space.
 */
package org.openspaces.admin.space;

import org.openspaces.admin.pu.DeploymentSettings;

public class SpaceDeployment extends DeploymentSettings<SpaceDeployment>
{
    private final String spaceName;

    public SpaceDeployment(String spaceName)
    {
        this.spaceName = spaceName;
    }

    public String getName()
    {
        return spaceName;
    }

    @Override
    public String toString()
    {
        return "SpaceDeployment [" + spaceName + ", " + super.toString() + "]";
    }
}
