/*
 * STAND-IN for the platform's instance record: one node of the cluster as PlatformConfig lists it.
 */
package com.jaltatia.zephyr.platform.dal.api.objectapi;

public class AusInstance
{
    private final String hostName;
    private final String ip;
    private final int luOrder;

    public AusInstance(String hostName, String ip, int luOrder)
    {
        this.hostName = hostName;
        this.ip = ip;
        this.luOrder = luOrder;
    }

    public String getManagementAccessPointHostName()
    {
        return hostName;
    }

    public String getIp()
    {
        return ip;
    }

    /**
     * The position of this node's lookup service, or 0 when it runs none.
     */
    public int getLu_order()
    {
        return luOrder;
    }
}
