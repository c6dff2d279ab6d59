/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name. It serves the
 * one in-process grid of this JVM (see org.openspaces.admin.InProcessGrid): a view of that grid.
 */
package org.openspaces.admin;

import org.openspaces.admin.gsm.GridServiceManagers;
import org.openspaces.admin.machine.Machines;
import org.openspaces.admin.pu.ProcessingUnits;

public class Admin
{
    private final InProcessGrid grid;

    Admin(InProcessGrid grid)
    {
        this.grid = grid;
    }

    public ProcessingUnits getProcessingUnits()
    {
        return new ProcessingUnits(grid);
    }

    public Machines getMachines()
    {
        return new Machines(grid);
    }

    public GridServiceManagers getGridServiceManagers()
    {
        return new GridServiceManagers(grid);
    }

    /**
     * Nothing is held open for a view of the in-process grid.
     */
    public void close()
    {
    }
}
