package com.jaltatia.collaboration.datagrid.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Points the stand-in platform configuration at a file of the given lines, and back at the
 * one-node cluster on the classpath.
 */
public final class PlatformConfigFixture {

    public static final String ONE_NODE = "cluster.id=1\nmy.instance.id=1\ninstance.1.host=localhost\n"
            + "instance.1.ip=127.0.0.1\ninstance.1.lu_order=1\nattribute.GridRequired=true\n"
            + "attribute.PortsToOpen=4174-4300\n";

    private PlatformConfigFixture() {
    }

    public static void use(String... lines) throws IOException {
        File file = File.createTempFile("aus", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines));
        System.setProperty("aus.config", file.getPath());
    }

    public static void reset() {
        System.clearProperty("aus.config");
    }
}
