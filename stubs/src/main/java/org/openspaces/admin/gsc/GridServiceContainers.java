/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): the containers of the agent.
 */
package org.openspaces.admin.gsc;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GridServiceContainers
{
    private final List<GridServiceContainer> containers;

    public GridServiceContainers(List<GridServiceContainer> containers)
    {
        this.containers = containers;
    }

    public Map<String, GridServiceContainer> getUids()
    {
        Map<String, GridServiceContainer> uids = new LinkedHashMap<String, GridServiceContainer>();
        for (GridServiceContainer container : containers)
        {
            uids.put(container.getUid(), container);
        }
        return uids;
    }
}
