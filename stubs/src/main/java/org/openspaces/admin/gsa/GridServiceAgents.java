/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): its one agent.
 */
package org.openspaces.admin.gsa;

import java.util.concurrent.TimeUnit;

import org.openspaces.admin.InProcessGrid;

public class GridServiceAgents
{
    private final InProcessGrid grid;

    public GridServiceAgents(InProcessGrid grid)
    {
        this.grid = grid;
    }

    public GridServiceAgent waitForAtLeastOne(long timeout, TimeUnit unit)
    {
        return grid.waitFor(grid::getAgent, timeout, unit);
    }
}
