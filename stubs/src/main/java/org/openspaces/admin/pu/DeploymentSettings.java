/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): what a space or processing unit
 * deployment asks of the grid. The in-process grid uses the zones, the backups and the security
 * settings; the rest is kept as given and shown by toString.
 */
package org.openspaces.admin.pu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class DeploymentSettings<D extends DeploymentSettings<D>>
{
    private final Map<String, String> contextProperties = new LinkedHashMap<String, String>();
    private final Map<String, Object> layout = new LinkedHashMap<String, Object>();
    private final List<String> zones = new ArrayList<String>();
    private int numberOfBackups = 0;
    private boolean secured = false;
    private String userName;
    private String password;

    @SuppressWarnings("unchecked")
    private D self()
    {
        return (D) this;
    }

    public D setContextProperty(String key, String value)
    {
        contextProperties.put(key, value);
        return self();
    }

    public D addZone(String zone)
    {
        if (!zones.contains(zone))
        {
            zones.add(zone);
        }
        return self();
    }

    public D primaryZone(String zone)
    {
        layout.put("primaryZone", zone);
        return self();
    }

    public D maxInstancesPerVM(int maxInstances)
    {
        layout.put("maxInstancesPerVM", maxInstances);
        return self();
    }

    public D maxInstancesPerMachine(int maxInstances)
    {
        layout.put("maxInstancesPerMachine", maxInstances);
        return self();
    }

    public D maxInstancesPerZone(String zone, int maxInstances)
    {
        layout.put("maxInstancesPerZone." + zone, maxInstances);
        return self();
    }

    public D partitioned(int partitions, int backups)
    {
        layout.put("partitions", partitions);
        numberOfBackups = backups;
        return self();
    }

    public D numberOfInstances(int instances)
    {
        layout.put("instances", instances);
        return self();
    }

    public D numberOfBackups(int backups)
    {
        numberOfBackups = backups;
        return self();
    }

    public D secured(boolean secured)
    {
        this.secured = secured;
        return self();
    }

    public D userDetails(String userName, String password)
    {
        this.userName = userName;
        this.password = password;
        return self();
    }

    public List<String> getZones()
    {
        return zones;
    }

    public int getNumberOfBackups()
    {
        return numberOfBackups;
    }

    /**
     * Whether these credentials may use what is deployed: any, unless it was deployed secured.
     */
    public boolean admits(String userName, String password)
    {
        return !secured || (this.userName != null && this.userName.equals(userName) && this.password != null
                && this.password.equals(password));
    }

    @Override
    public String toString()
    {
        return "zones=" + zones + ", backups=" + numberOfBackups + ", secured=" + secured + ", layout=" + layout
                + ", contextProperties=" + contextProperties;
    }
}
