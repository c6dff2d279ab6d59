/*
 * STAND-IN for the platform's cluster attribute DAO, over PlatformConfig (keys attribute.<name>).
 */
package com.jaltatia.zephyr.platform.dao;

public class ClusterAttributeDAO
{
    public String getClusterAttribute(String name)
    {
        return PlatformConfig.read().getProperty("attribute." + name);
    }

    /**
     * The configuration file holds the value in clear, so it is handed on as it is.
     */
    public String getClusterEncryptedAttribute(String name)
    {
        return getClusterAttribute(name);
    }
}
