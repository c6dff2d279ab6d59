/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): a deployed space or processing unit,
 * whose status is worked out from the containers in its zones whenever it is asked.
 */
package org.openspaces.admin.pu;

import com.j_spaces.core.IJSpace;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.openspaces.admin.InProcessGrid;
import org.openspaces.admin.gsc.GridServiceContainer;
import org.openspaces.admin.space.SpaceDeployment;

public class ProcessingUnit
{
    private final InProcessGrid grid;
    private final String name;
    private final DeploymentSettings<?> deployment;
    private final IJSpace space;

    /**
     * @param holdsSpace whether the deployment holds a space that clients can find by its name
     */
    public ProcessingUnit(InProcessGrid grid, DeploymentSettings<?> deployment, boolean holdsSpace)
    {
        this.grid = grid;
        this.deployment = deployment;
        this.name = deployment instanceof SpaceDeployment ? ((SpaceDeployment) deployment).getName()
                : ((ProcessingUnitDeployment) deployment).getName();
        this.space = holdsSpace ? new IJSpace(deployment) : null;
    }

    public String getName()
    {
        return name;
    }

    public IJSpace getSpace()
    {
        return space;
    }

    /**
     * SCHEDULED while no container of its zones (of any zone, when it names none) runs; COMPROMISED
     * while fewer run than a primary and its backups need; INTACT after that.
     */
    public DeploymentStatus getStatus()
    {
        int containers = 0;
        for (GridServiceContainer container : grid.getContainers())
        {
            if (deployment.getZones().isEmpty()
                    || !Collections.disjoint(deployment.getZones(), container.getExactZones().getZones()))
            {
                containers++;
            }
        }
        if (containers == 0)
        {
            return DeploymentStatus.SCHEDULED;
        }
        return containers < 1 + deployment.getNumberOfBackups() ? DeploymentStatus.COMPROMISED : DeploymentStatus.INTACT;
    }

    public boolean undeployAndWait(long timeout, TimeUnit unit)
    {
        grid.removeProcessingUnit(this);
        return true;
    }
}
