/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): the agent that starts and kills the
 * containers of this machine.
 */
package org.openspaces.admin.gsa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.openspaces.admin.InProcessGrid;
import org.openspaces.admin.gsc.GridServiceContainer;
import org.openspaces.admin.gsc.GridServiceContainers;
import org.openspaces.admin.machine.Machine;

public class GridServiceAgent
{
    private static final String ZONES_ARGUMENT = "-Dcom.gs.zones=";

    private final InProcessGrid grid;
    private final Machine machine;

    public GridServiceAgent(InProcessGrid grid, Machine machine)
    {
        this.grid = grid;
        this.machine = machine;
    }

    public String getUid()
    {
        return "gsa-" + machine.getHostAddress();
    }

    public Machine getMachine()
    {
        return machine;
    }

    public GridServiceContainers getGridServiceContainers()
    {
        return new GridServiceContainers(grid.getContainers());
    }

    /**
     * Starts a container in the zones of its -Dcom.gs.zones= argument (comma separated).
     */
    public GridServiceContainer startGridServiceAndWait(GridServiceContainerOptions options, long timeout, TimeUnit unit)
    {
        List<String> zones = new ArrayList<String>();
        for (String argument : options.getVmInputArguments())
        {
            if (argument.startsWith(ZONES_ARGUMENT) && argument.length() > ZONES_ARGUMENT.length())
            {
                zones.addAll(Arrays.asList(argument.substring(ZONES_ARGUMENT.length()).split(",")));
            }
        }
        return grid.addContainer(zones);
    }

    public void killByAgentId(int agentId)
    {
        grid.removeContainer(agentId);
    }
}
