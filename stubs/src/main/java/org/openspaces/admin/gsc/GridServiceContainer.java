/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): a container started by the agent.
 */
package org.openspaces.admin.gsc;

import java.util.List;

import org.openspaces.admin.gsa.GridServiceAgent;
import org.openspaces.admin.zone.config.ExactZonesConfig;

public class GridServiceContainer
{
    private final GridServiceAgent agent;
    private final int agentId;
    private final ExactZonesConfig zones;

    public GridServiceContainer(GridServiceAgent agent, int agentId, List<String> zones)
    {
        this.agent = agent;
        this.agentId = agentId;
        this.zones = new ExactZonesConfig(zones);
    }

    public String getUid()
    {
        return "gsc-" + agentId;
    }

    public int getAgentId()
    {
        return agentId;
    }

    public GridServiceAgent getGridServiceAgent()
    {
        return agent;
    }

    public ExactZonesConfig getExactZones()
    {
        return zones;
    }
}
