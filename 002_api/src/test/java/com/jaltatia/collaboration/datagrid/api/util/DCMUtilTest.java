/*
 * Tests DCMUtil, a single shared instance that reads cluster facts from the platform
 * configuration, runs host scripts through a replaceable CmdExecutor, and gives access to the
 * grid's Admin, processing units and platform space. Configurations are swapped with
 * PlatformConfigFixture and reset after each test. The command executor is swapped only inside a
 * try block that puts a real one back, because a stub left in the singleton would affect every
 * later caller.
 */
package com.jaltatia.collaboration.datagrid.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.collaboration.datagrid.api.PlatformConfigFixture;
import com.jaltatia.collaboration.datagrid.api.exception.DCMException;
import com.jaltatia.collaboration.datagrid.api.grid.GridManagerImpl;
import com.jaltatia.collaboration.datagrid.api.grid.PUStatus;
import com.jaltatia.collaboration.datagrid.api.grid.SLA;
import com.jaltatia.collaboration.datagrid.api.space.SpaceProxy;
import com.jaltatia.collaboration.datagrid.api.space.entry.Entry;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.openspaces.admin.Admin;

/**
 * The cluster facts and grid access of DCMUtil, read from the platform configuration.
 */
public class DCMUtilTest {

    private final DCMUtil util = DCMUtil.getInstance();

    @AfterEach
    public void resetConfig() {
        PlatformConfigFixture.reset();
    }

    @Test
    public void clusterFactsOfAThreeNodeCluster() throws Exception {
        // Three instances, with this host as instance 2, whose lu_order is 0.
        PlatformConfigFixture.use("cluster.id=7", "my.instance.id=2",
                "instance.1.host=hostA", "instance.1.ip=198.51.100.1", "instance.1.lu_order=2",
                "instance.2.host=hostB", "instance.2.ip=198.51.100.2", "instance.2.lu_order=0",
                "instance.3.host=hostC", "instance.3.ip=198.51.100.3", "instance.3.lu_order=1",
                "attribute.GridRequired=true", "attribute.GridCentralizeDeployment=true",
                "attribute.GridDeployManagerModule=True", "attribute.PortsToOpen=5000-5100",
                "attribute.GridSecure=yes", "attribute.GridPassword=pw");
        assertTrue(util.isGridRequired());
        // Three configured instances make the cluster highly available. Instance 2 has lu_order 0
        // and is not a lookup host.
        assertTrue(util.isHA());
        assertFalse(util.isLUSHost());
        assertTrue(util.isCentralizeGSDeployment());
        // "True" with a capital T is read as false here, while the lower-case "true" above counts.
        assertFalse(util.isGridDeployManagerModule());
        assertEquals(3, util.numberOfInstancesInCluster());
        // Only instances with a non-zero lu_order become locators, sorted by lu_order (hostC is 1,
        // hostA is 2), each with the first port of PortsToOpen.
        assertEquals("hostC:5000,hostA:5000", util.getLookupLocatorsStr());
        // The LRMI bind range begins 53 above the start of PortsToOpen, 5000 becomes 5053, and
        // ends at the range end, 5100.
        assertEquals("5053-5100", util.getGSPorts().get("gsLRMIBindPortRange"));
        assertEquals("dcmuser", util.createUserInfo().getUserName());
        assertEquals("pw", util.createUserInfo().getPassword());
        // The address comes from the instance whose id matches my.instance.id, here instance 2.
        assertEquals("198.51.100.2", util.getMyHostAddress());
        assertEquals(2, util.getMyInstanceId());
        // No PlatformSpaceHeapSize is set, so the default of 200 applies.
        assertEquals(200, util.getPlatformSpaceContainerHeapSize());
        // with more than two nodes the active manager is waited for
        assertNotNull(util.waitForActiveGsm(util.getAdmin(), 1));

        // One instance, which is a lookup host because its lu_order is 1. PortsToOpen is a single
        // port, not a range.
        PlatformConfigFixture.use("cluster.id=7", "my.instance.id=1", "instance.1.host=hostA",
                "instance.1.lu_order=1", "attribute.GridRequired=false", "attribute.PlatformSpaceHeapSize=300",
                "attribute.PortsToOpen=5000");
        assertFalse(util.isGridRequired());
        assertFalse(util.isHA());
        assertTrue(util.isLUSHost());
        assertFalse(util.isCentralizeGSDeployment());
        assertNull(util.createUserInfo());
        // A single port gives no port map, and this setup gives no locator string either.
        assertNull(util.getGSPorts());
        assertNull(util.getLookupLocatorsStr());
        assertEquals(300, util.getPlatformSpaceContainerHeapSize());

        // Cluster id 0 gives no locators and no user info, and the platform space can't be
        // obtained.
        PlatformConfigFixture.use("cluster.id=0", "my.instance.id=1", "instance.1.host=hostA");
        assertNull(util.getLookupLocatorsStr());
        assertNull(util.createUserInfo());
        assertEquals(200, util.getPlatformSpaceContainerHeapSize());
        assertThrows(DCMException.class, () -> util.getPlatformSpace());
    }

    @Test
    public void adminManagerAndProcessingUnitByName() throws Exception {
        Admin admin = util.getAdmin();
        assertNotNull(admin);
        // The Admin is cached, so repeated calls return the same object until clearGSResources.
        assertSame(admin, util.getAdmin());
        assertNotNull(util.waitForActiveGsm(admin, 1));

        SLA sla = new SLA("lookup", 64, 64);
        sla.setDeploymentZone("lookup");
        sla.setNumberOfContainersPerNode(1);
        GridManagerImpl.getInstance().getGrid().deploySpace("lookup", sla);
        // For a File, the processing unit is looked up by the file name without its ".jar" ending,
        // wherever the file lies.
        assertEquals("lookup", util.getProcessingUnitByName(new File("/some/where/lookup.jar")).getName());
        assertNull(util.getProcessingUnitByName("absent"));
        GridManagerImpl.getInstance().getGrid().undeploy("lookup");

        util.clearGSResources();
        // Clearing the grid resources drops the cached Admin, so the next call builds a new one.
        assertNotSame(admin, util.getAdmin());
    }

    @Test
    public void hostFactsFromThePlatformScripts() throws Exception {
        // The expected FIPS state is read straight from the kernel, and a missing file counts as
        // off.
        String fips = Files.exists(Paths.get("/proc/sys/crypto/fips_enabled"))
                ? new String(Files.readAllBytes(Paths.get("/proc/sys/crypto/fips_enabled"))).trim() : "0";
        assertEquals("1".equals(fips), util.isFIPSMode());
        long memTotalKb = Files.readAllLines(Paths.get("/proc/meminfo")).stream().filter(l -> l.startsWith("MemTotal:"))
                .mapToLong(l -> Long.parseLong(l.replaceAll("[^0-9]", ""))).findFirst().getAsLong();
        // MemTotal in /proc/meminfo is in KB, so the expected megabytes are KB / 1024.
        assertEquals(memTotalKb / 1024, util.getTotalPhysicalMemory());
        assertTrue(util.getReservedMemory() >= 1380 + 256);

        try {
            // The stub answers only the memory and FIPS scripts and gives empty output for every
            // other command.
            util.setCmdExecutor(new CmdExecutor() {
                @Override
                public List<String> runCommand(String command, int timeout) {
                    return command.endsWith("calculateWASMemory.sh") ? Arrays.asList("2048 MB")
                            : command.startsWith("/opt/Jaltatia/bin/fips_mode.sh") ? Arrays.asList("enabled")
                            : Collections.<String> emptyList();
                }
            });
            assertTrue(util.isFIPSMode());
            // the base memory gives no figure, so its floor applies
            assertEquals(2048 + 1380, util.getReservedMemory());
            // With no output from its command, total memory comes out as 0, not as an error.
            assertEquals(0, util.getTotalPhysicalMemory());
        } finally {
            util.setCmdExecutor(new CmdExecutor());
        }

        assertFalse(util.isSSLFilterFactorySet());
        // The property only has to exist. Even an empty value counts as set.
        System.setProperty(DCMUtil.LRMI_FILTER_FACTORY_KEY, "");
        assertTrue(util.isSSLFilterFactorySet());
        System.clearProperty(DCMUtil.LRMI_FILTER_FACTORY_KEY);
    }

    @Test
    public void platformSpaceIsDeployedAndUsable() throws Exception {
        // Getting the platform space deploys it if needed, so its status is INTACT right after the
        // call.
        SpaceProxy platformSpace = util.getPlatformSpace();
        assertEquals(PUStatus.INTACT, GridManagerImpl.getInstance().getGrid().getPUStatus(DCMUtil.getPlatformSpaceName()));
        Entry entry = new Entry();
        entry.setDynamicAttributes(Collections.<String, Object> singletonMap("owner", "platform"));
        platformSpace.write(entry);
        assertSame(entry, platformSpace.read(new Entry()));
        // The proxy is cached, so a second call returns the same object.
        assertSame(platformSpace, util.getPlatformSpace());
        GridManagerImpl.getInstance().getGrid().undeploy(DCMUtil.getPlatformSpaceName());
    }

    @Test
    public void puFilePathAndLoggingProperties() {
        // Service name and version are joined with '-' to form the directory. An empty version
        // leaves the name alone.
        assertEquals("/var/jaltatia/.deployed_svars/CE-3.0/pu/", util.getPUFilepath("CE", "3.0"));
        assertEquals("/var/jaltatia/.deployed_svars/CE/pu/", util.getPUFilepath("CE", ""));
        List<String> properties = util.getDefaultLoggingProperties("CE", "3.0");
        assertTrue(properties.contains("-DPU_LOGGING_OUTPUT_DIRECTORY=/var/log/Jaltatia/dcm/pu/CE"));
        assertTrue(properties.contains("-DSERVICE_VERSION=3.0"));
        // The logback file path is the PU path with "/config/application-logback.xml" appended.
        assertTrue(properties.contains(
                "-Dlogback.configurationFile=/var/jaltatia/.deployed_svars/CE-3.0/pu//config/application-logback.xml"));
    }
}
