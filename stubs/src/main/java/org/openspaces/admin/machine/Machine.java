/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): this host.
 */
package org.openspaces.admin.machine;

import org.openspaces.admin.InProcessGrid;
import org.openspaces.admin.gsa.GridServiceAgents;

public class Machine
{
    private final InProcessGrid grid;
    private final String hostName;
    private final String hostAddress;

    public Machine(InProcessGrid grid, String hostName, String hostAddress)
    {
        this.grid = grid;
        this.hostName = hostName;
        this.hostAddress = hostAddress;
    }

    public String getUid()
    {
        return "machine-" + hostAddress;
    }

    public String getHostName()
    {
        return hostName;
    }

    public String getHostAddress()
    {
        return hostAddress;
    }

    public GridServiceAgents getGridServiceAgents()
    {
        return new GridServiceAgents(grid);
    }
}
