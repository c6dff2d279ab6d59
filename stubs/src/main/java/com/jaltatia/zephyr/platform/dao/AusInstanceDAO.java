/*
 * STAND-IN for the platform's instance DAO, over PlatformConfig (keys cluster.id, my.instance.id
 * and instance.<id>.host/ip/lu_order).
 */
package com.jaltatia.zephyr.platform.dao;

import com.jaltatia.zephyr.platform.dal.api.objectapi.AusInstance;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class AusInstanceDAO
{
    public long getMyClusterId()
    {
        return Long.parseLong(PlatformConfig.read().getProperty("cluster.id", "0").trim());
    }

    public long getMyInstanceId()
    {
        return Long.parseLong(PlatformConfig.read().getProperty("my.instance.id", "0").trim());
    }

    public AusInstance getMyAusInstance()
    {
        Properties config = PlatformConfig.read();
        return instance(config, config.getProperty("my.instance.id", "0").trim());
    }

    public String getMyIp()
    {
        return getMyAusInstance().getIp();
    }

    public List<AusInstance> getAusInstances()
    {
        Properties config = PlatformConfig.read();
        TreeSet<String> ids = new TreeSet<String>();
        for (String key : config.stringPropertyNames())
        {
            if (key.startsWith("instance.") && key.indexOf('.', "instance.".length()) > 0)
            {
                ids.add(key.substring("instance.".length(), key.indexOf('.', "instance.".length())));
            }
        }
        List<AusInstance> instances = new ArrayList<AusInstance>();
        for (String id : ids)
        {
            instances.add(instance(config, id));
        }
        return instances;
    }

    /**
     * The instances that run a lookup service (lu_order above 0), in lookup order.
     */
    public List<AusInstance> getLookUpService()
    {
        List<AusInstance> lookupServices = new ArrayList<AusInstance>();
        for (AusInstance instance : getAusInstances())
        {
            if (instance.getLu_order() > 0)
            {
                lookupServices.add(instance);
            }
        }
        lookupServices.sort(Comparator.comparingInt(AusInstance::getLu_order));
        return lookupServices;
    }

    private static AusInstance instance(Properties config, String id)
    {
        String prefix = "instance." + id + ".";
        if (config.getProperty(prefix + "host") == null)
        {
            throw new IllegalStateException("instance " + id + " is not configured");
        }
        return new AusInstance(config.getProperty(prefix + "host").trim(),
                config.getProperty(prefix + "ip", "").trim(),
                Integer.parseInt(config.getProperty(prefix + "lu_order", "0").trim()));
    }
}
