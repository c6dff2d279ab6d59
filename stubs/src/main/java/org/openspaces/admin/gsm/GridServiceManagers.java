/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): its one, always active, manager.
 */
package org.openspaces.admin.gsm;

import java.util.concurrent.TimeUnit;

import org.openspaces.admin.InProcessGrid;

public class GridServiceManagers
{
    private final InProcessGrid grid;

    public GridServiceManagers(InProcessGrid grid)
    {
        this.grid = grid;
    }

    public boolean waitFor(int count, long timeout, TimeUnit unit)
    {
        return grid.waitFor(() -> count <= 1 ? Boolean.TRUE : null, timeout, unit) != null;
    }

    public GridServiceManager waitForActiveManager(long timeout, TimeUnit unit)
    {
        return grid.waitFor(grid::getManager, timeout, unit);
    }

    public GridServiceManager waitForAtLeastOne(long timeout, TimeUnit unit)
    {
        return grid.waitFor(grid::getManager, timeout, unit);
    }
}
