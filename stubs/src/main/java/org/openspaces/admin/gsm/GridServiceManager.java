/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): the manager that deploys processing
 * units and spaces.
 */
package org.openspaces.admin.gsm;

import java.util.concurrent.TimeUnit;

import org.openspaces.admin.InProcessGrid;
import org.openspaces.admin.machine.Machine;
import org.openspaces.admin.pu.ProcessingUnit;
import org.openspaces.admin.pu.ProcessingUnitAlreadyDeployedException;
import org.openspaces.admin.pu.ProcessingUnitDeployment;
import org.openspaces.admin.space.SpaceDeployment;

public class GridServiceManager
{
    private final InProcessGrid grid;
    private final Machine machine;

    public GridServiceManager(InProcessGrid grid, Machine machine)
    {
        this.grid = grid;
        this.machine = machine;
    }

    public Machine getMachine()
    {
        return machine;
    }

    /**
     * Both deploy methods ignore the timeout and return the registered unit at once, whereas XAP's
     * manager waits up to the timeout for the deployed unit to be discovered.
     */
    public ProcessingUnit deploy(SpaceDeployment deployment, long timeout, TimeUnit unit)
    {
        return register(new ProcessingUnit(grid, deployment, true));
    }

    public ProcessingUnit deploy(ProcessingUnitDeployment deployment, long timeout, TimeUnit unit)
    {
        if (!deployment.getArchive().exists())
        {
            throw new IllegalArgumentException("processing unit archive " + deployment.getArchive() + " does not exist");
        }
        return register(new ProcessingUnit(grid, deployment, false));
    }

    private ProcessingUnit register(ProcessingUnit processingUnit)
    {
        synchronized (grid)
        {
            if (grid.getProcessingUnit(processingUnit.getName()) != null)
            {
                throw new ProcessingUnitAlreadyDeployedException(processingUnit.getName());
            }
            grid.addProcessingUnit(processingUnit);
        }
        return processingUnit;
    }
}
