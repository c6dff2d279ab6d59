/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): the deployed processing units.
 */
package org.openspaces.admin.pu;

import java.util.concurrent.TimeUnit;

import org.openspaces.admin.InProcessGrid;

public class ProcessingUnits
{
    private final InProcessGrid grid;

    public ProcessingUnits(InProcessGrid grid)
    {
        this.grid = grid;
    }

    /**
     * @return the processing unit of this name, or null when none is deployed within the timeout
     */
    public ProcessingUnit waitFor(String name, long timeout, TimeUnit unit)
    {
        return grid.waitFor(() -> grid.getProcessingUnit(name), timeout, unit);
    }
}
