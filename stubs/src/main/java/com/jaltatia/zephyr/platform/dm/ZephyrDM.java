/*
 * STAND-IN for the platform's data manager: gives the DAOs that read the platform configuration
 * (see PlatformConfig).
 */
package com.jaltatia.zephyr.platform.dm;

import com.jaltatia.zephyr.platform.dao.AusInstanceDAO;
import com.jaltatia.zephyr.platform.dao.ClusterAttributeDAO;

public class ZephyrDM
{
    private final AusInstanceDAO ausInstanceDAO = new AusInstanceDAO();
    private final ClusterAttributeDAO clusterAttributeDAO = new ClusterAttributeDAO();

    public AusInstanceDAO getAusInstanceDAO()
    {
        return ausInstanceDAO;
    }

    public ClusterAttributeDAO getClusterAttributeDAO()
    {
        return clusterAttributeDAO;
    }
}
