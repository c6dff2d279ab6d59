/*
 * STAND-IN for the platform's configuration database: a properties file read anew on every call,
 * as the real DAOs query the database. The file is the one named by the system property
 * aus.config, else aus.properties on the classpath. Keys:
 *   cluster.id, my.instance.id
 *   instance.<id>.host, instance.<id>.ip, instance.<id>.lu_order (0: no lookup service there)
 *   attribute.<name> (GridRequired, GridSecure, GridPassword, PortsToOpen, PlatformSpaceHeapSize, ...)
 */
package com.jaltatia.zephyr.platform.dao;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

final class PlatformConfig
{
    private PlatformConfig()
    {
    }

    static Properties read()
    {
        Properties properties = new Properties();
        String file = System.getProperty("aus.config");
        try (InputStream in = file != null ? new FileInputStream(file)
                : PlatformConfig.class.getClassLoader().getResourceAsStream("aus.properties"))
        {
            if (in == null)
            {
                throw new IOException("no aus.properties on the classpath");
            }
            properties.load(in);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("cannot read the platform configuration", e);
        }
        return properties;
    }
}
