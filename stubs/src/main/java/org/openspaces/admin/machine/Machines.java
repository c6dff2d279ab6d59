/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): its one machine.
 */
package org.openspaces.admin.machine;

import java.util.concurrent.TimeUnit;

import org.openspaces.admin.InProcessGrid;

public class Machines
{
    private final InProcessGrid grid;

    public Machines(InProcessGrid grid)
    {
        this.grid = grid;
    }

    public int getSize()
    {
        return getMachines().length;
    }

    public Machine[] getMachines()
    {
        return new Machine[] { grid.getMachine() };
    }

    /**
     * @return the machine with this host address or name, or null when none appears in time
     */
    public Machine waitFor(String host, long timeout, TimeUnit unit)
    {
        return grid.waitFor(() -> {
            Machine machine = grid.getMachine();
            return host.equals(machine.getHostAddress()) || host.equals(machine.getHostName()) ? machine : null;
        }, timeout, unit);
    }

    /**
     * @return whether at least this many machines are there within the timeout
     */
    public boolean waitFor(int count, long timeout, TimeUnit unit)
    {
        return grid.waitFor(() -> getSize() >= count ? Boolean.TRUE : null, timeout, unit) != null;
    }
}
