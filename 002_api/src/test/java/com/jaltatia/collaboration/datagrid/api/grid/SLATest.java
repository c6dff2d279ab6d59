/*
 * Tests how an SLA keeps its settings when copied or converted to deploy parameters or a string
 * map, how it parses memory sizes, and how SlaUtils derives partition counts, backups and memory
 * capacities. Backups depend on the cluster, so some tests switch PlatformConfigFixture to a
 * two-instance configuration, and resetConfig puts it back after each test.
 */
package com.jaltatia.collaboration.datagrid.api.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jaltatia.collaboration.datagrid.GsDeployParams;
import com.jaltatia.collaboration.datagrid.api.PlatformConfigFixture;
import com.jaltatia.collaboration.datagrid.api.util.SlaUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The constructors and conversions of SLA, and the capacity arithmetic of SlaUtils.
 */
public class SLATest {

	/**
	 * Runs after every test, so the second instance added by partitionsFromCapacity or
	 * capacityArithmetic can't change the backup count seen by later tests.
	 */
	@AfterEach
	public void resetConfig() {
		PlatformConfigFixture.reset();
	}

	private static SLA full() {
		// Every setting gets a non-default value, so a conversion that drops or resets any field
		// makes the round-trip comparison fail.
		SLA sla = new SLA("orders", 256, 1024);
		sla.setServiceName("shop");
		sla.setServiceVersion("1.2");
		sla.setPuPath("/opt/pu/orders.jar");
		sla.setDeploymentZone("ordersZone");
		sla.setDeploymentType(DeploymentType.STATELESS);
		sla.setHaStatus(HighlyAvailable.ALWAYS);
		sla.setMirrorAware(true);
		sla.setNumberOfPartitions(3);
		sla.setNumberOfContainersPerNode(2);
		sla.setDeterministicDeployment(true);
		sla.setNumberOfBackupContainersPerNode(1);
		sla.setEnvironmentVariables(Collections.singletonMap("LANG", "C"));
		sla.setMillisecToWait(1500);
		sla.setRedoLogCapacity(1000);
		sla.setDeploymentTimeoutInMinutes(7);
		sla.overrideVmInputArguments();
		sla.addCommandLineArgument("-Da=1");
		sla.setGscNodes(Arrays.asList("10.1.1.1", "10.1.1.2"));
		sla.setDependencies(Arrays.asList("base"));
		sla.setContextProperties(Collections.singletonMap("k", "v"));
		sla.setSensetiveContextProperties(Collections.singletonMap("secret", "x"));
		return sla;
	}

	private static void assertSameSettings(SLA expected, SLA actual) {
		// The string forms are compared first, and then the sensitive context properties are
		// compared on their own.
		assertEquals(expected.toString(), actual.toString());
		assertEquals(expected.getSensetiveContextProperties(), actual.getSensetiveContextProperties());
	}

	@Test
	public void conversionsRoundTrip() {
		SLA sla = full();
		// Each conversion is checked from the same full SLA: through GsDeployParams and back, and
		// through the copy constructor.
		assertSameSettings(sla, new SLA(sla.toGsDeployParams()));
		assertSameSettings(sla, new SLA(sla));
		// the parameter map has no key for deterministic deployment
		sla.setDeterministicDeployment(false);
		assertSameSettings(sla, new SLA(sla.toParamMap()));

		Map<String, String> map = sla.toParamMap();
		assertEquals("NonElastic", map.get("slaType"));
		// In list values each item is followed by ';', and map values are written as key=value
		// followed by ';'.
		assertEquals("10.1.1.1;10.1.1.2;", map.get("gscNodes"));
		assertEquals("k=v;", map.get("contextProperties"));

		// absent values keep the defaults
		SLA fromEmpty = new SLA(Collections.<String, String> emptyMap());
		assertEquals(5, fromEmpty.getDeploymentTimeoutInMinutes());
		assertEquals(DeploymentType.STATEFULL, fromEmpty.getDeploymentType());

		GsDeployParams params = sla.toGsDeployParams();
		params.setDeploymentTimeoutInMinutes("soon");
		// A timeout that isn't a number fails while the SLA is built, and nothing falls back to
		// the default.
		assertThrows(NumberFormatException.class, () -> new SLA(params));
	}

	@Test
	public void deploymentParameterAndMemoryText() {
		// The text is trimmed and split at the comma. The first part is the memory per container
		// and the second is the maximum, so "2g" becomes 2 × 1024 = 2048 MB.
		SLA sla = new SLA("orders", " 512 , 2g ");
		assertEquals(512, sla.getMemoryCapacityPerContainerMB());
		assertEquals(2048, sla.getMaxMemoryCapacityMB());
		assertEquals(256, new SLA("orders", "256").getMemoryCapacityPerContainerMB());
		// An empty memory text gives 0. A blank space name is rejected.
		assertEquals(0, new SLA("orders", "").getMemoryCapacityPerContainerMB());
		assertThrows(IllegalArgumentException.class, () -> new SLA(" ", "512"));

		// Worked conversions: 3 × 1024 = 3072 MB, 1024 KB / 1024 = 1 MB, and 1 TB = 1024 × 1024 =
		// 1048576 MB. An unknown suffix or no digits throws.
		assertEquals(3072, SLA.convertToMb("3GB"));
		assertEquals(1, SLA.convertToMb("1024k"));
		assertEquals(1048576, SLA.convertToMb("1t"));
		assertThrows(NumberFormatException.class, () -> SLA.convertToMb("12x"));
		assertThrows(NumberFormatException.class, () -> SLA.convertToMb("lots"));
	}

	@Test
	public void partitionsFromCapacity() throws Exception {
		// Partitions come from the maximum divided by the memory per container: 4096 / 512 = 8.
		// With one node there are no backups.
		assertEquals(8, new SLA("s", 512, 4096).getNumberOfPartitions());
		assertEquals(0, new SLA("s", 512, 4096).getNumberOfBackupsPerPartition());
		// Zero memory per container makes that division throw.
		assertThrows(ArithmeticException.class, () -> new SLA("s", 0, 4096));

		// With a second instance each partition gets one backup, so the memory per partition
		// doubles: 4096 / (512 × 2) = 4, and 1000 / 1024 truncates to 0.
		PlatformConfigFixture.use(PlatformConfigFixture.ONE_NODE, "instance.2.host=otherhost", "instance.2.lu_order=2");
		SLA highlyAvailable = new SLA("s", 512, 4096);
		assertEquals(1, highlyAvailable.getNumberOfBackupsPerPartition());
		assertEquals(4, highlyAvailable.getNumberOfPartitions());
		assertEquals(0, new SLA("s", 512, 1000).getNumberOfPartitions());
	}

	@Test
	public void capacityArithmetic() throws Exception {
		// Capacity is memory × containers × (backups + 1): 100 × 4 × 2 = 800 with one backup, or
		// 100 × 4 = 400 without.
		assertEquals(800, SlaUtils.calculateMaxMemoryCap(HighlyAvailable.ALWAYS, 100, 4));
		assertEquals(400, SlaUtils.calculateMaxMemoryCap(HighlyAvailable.DISABLED, 100, 4));
		// This is the inverse: 810 / (4 × 2) = 101.25, truncated to 101. Zero containers divides
		// by zero.
		assertEquals(101, SlaUtils.calculateContainerCapacity(HighlyAvailable.ALWAYS, 810, 4));
		assertThrows(ArithmeticException.class, () -> SlaUtils.calculateContainerCapacity(HighlyAvailable.ALWAYS, 810, 0));
		assertEquals(0, SlaUtils.getNoOfbackup(null));
		// SYSTEM gives no backup here, but with a second instance configured it gives one, so 100
		// × 1 × 2 = 200.
		assertEquals(0, SlaUtils.getNoOfbackup(HighlyAvailable.SYSTEM));

		PlatformConfigFixture.use(PlatformConfigFixture.ONE_NODE, "instance.2.host=otherhost");
		assertEquals(1, SlaUtils.getNoOfbackup(HighlyAvailable.SYSTEM));
		assertEquals(200, SlaUtils.calculateMaxMemoryCap(HighlyAvailable.SYSTEM, 100, 1));
	}
}
