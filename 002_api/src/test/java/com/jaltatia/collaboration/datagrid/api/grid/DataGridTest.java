/*
 * Checks each DataGrid job against the grid handed out by GridManagerImpl: getting a grid only
 * inside a cluster, starting and stopping containers by zone, deploying spaces, PU jars and
 * mirrors, and reading machines, locators, credentials and ports. The tests share that one grid,
 * so each removes what it deploys. Container counts come from the first machine's agent through
 * DCMUtil. Configuration variants are applied through PlatformConfigFixture and cleared after each
 * test.
 */
package com.jaltatia.collaboration.datagrid.api.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.collaboration.datagrid.api.PlatformConfigFixture;
import com.jaltatia.collaboration.datagrid.api.exception.DCMException;
import com.jaltatia.collaboration.datagrid.api.grid.factory.PUDeploymentFactory;
import com.jaltatia.collaboration.datagrid.api.util.CmdExecutor;
import com.jaltatia.collaboration.datagrid.api.util.DCMUtil;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openspaces.admin.Admin;
import org.openspaces.admin.gsc.GridServiceContainer;

/**
 * The DataGrid jobs, on the grid that GridManagerImpl hands out.
 */
public class DataGridTest {

	@TempDir
	Path folder;

	@AfterEach
	public void resetConfig() {
		PlatformConfigFixture.reset();
	}

	private static DataGrid grid() {
		DataGrid grid = GridManagerImpl.getInstance().getGrid();
		assertNotNull(grid);
		return grid;
	}

	/**
	 * Counts containers whose exact zones include the given name, so a zone_backup container does
	 * not count toward zone; it waits at most one second for an agent on the first machine.
	 */
	public static long containersIn(String zone) {
		Map<String, GridServiceContainer> containers = DCMUtil.getInstance().getAdmin().getMachines().getMachines()[0]
				.getGridServiceAgents().waitForAtLeastOne(1, TimeUnit.SECONDS).getGridServiceContainers().getUids();
		return containers.values().stream().filter(gsc -> gsc.getExactZones().getZones().contains(zone)).count();
	}

	static SLA sla(String name, String zone, int containers) {
		// Every SLA made here shares the same two capacity figures, so only name, zone and
		// container count vary between tests.
		SLA sla = new SLA(name, 64, 128);
		sla.setDeploymentZone(zone);
		sla.setNumberOfContainersPerNode(containers);
		return sla;
	}

	@Test
	public void getGridInClusterOnly() throws Exception {
		// With cluster.id set to 0 and the cached grid resources cleared, a fresh manager's
		// getGrid(100) yields null.
		PlatformConfigFixture.use("cluster.id=0", "my.instance.id=1", "instance.1.host=localhost");
		DCMUtil.getInstance().clearGSResources();
		assertNull(new GridManagerImpl().getGrid(100));

		PlatformConfigFixture.reset();
		DataGrid grid = GridManagerImpl.getInstance().getGrid();
		assertTrue(grid instanceof DataGridImpl);
		// The shared manager returns the same grid on every call.
		assertSame(grid, GridManagerImpl.getInstance().getGrid());

		// callers asking at once while there is no grid yet share the one that is made
		GridManagerImpl slow = new GridManagerImpl() {
			// Delays getAdmin by 300 ms so the asynchronous call and the direct one overlap while
			// no grid exists yet; both must get the same instance.
			@Override
			Admin getAdmin() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// Restores the interrupt flag, which catching InterruptedException clears.
					Thread.currentThread().interrupt();
				}
				return super.getAdmin();
			}
		};
		CompletableFuture<DataGrid> other = CompletableFuture.supplyAsync(() -> slow.getGrid());
		assertSame(slow.getGrid(), other.get());
	}

	@Test
	public void startAndStopGridContainers() throws Exception {
		SLA sla = sla("orders", "orders", 2);
		// With deterministic deployment and one backup container per node, two containers start in
		// the zone and one in its _backup zone.
		sla.setDeterministicDeployment(true);
		sla.setNumberOfBackupContainersPerNode(1);
		grid().startGridContainers(sla);
		assertEquals(2, containersIn("orders"));
		assertEquals(1, containersIn("orders_backup"));

		// the backup zone's containers do not count as the zone's own
		sla.setNumberOfContainersPerNode(3);
		sla.setDeterministicDeployment(false);
		// Starting again with three per node brings the zone to three in total, not three more.
		grid().startGridContainers(sla);
		assertEquals(3, containersIn("orders"));

		SLA elsewhere = sla("billing", "billing", 2);
		// A node list without this machine's address starts nothing here; adding the local address
		// starts the two containers.
		elsewhere.setGscNodes(Arrays.asList("192.0.2.10"));
		grid().startGridContainers(elsewhere);
		assertEquals(0, containersIn("billing"));
		elsewhere.setGscNodes(Arrays.asList("192.0.2.10", InetAddress.getLocalHost().getHostAddress()));
		grid().startGridContainers(elsewhere);
		assertEquals(2, containersIn("billing"));

		// Asking for zero containers per node is an error.
		assertThrows(DCMException.class, () -> grid().startGridContainers(sla("none", "none", 0)));

		// Stopping a zone also stops its _backup zone and leaves other zones running.
		assertTrue(grid().stopGridContainers("orders"));
		assertEquals(0, containersIn("orders"));
		assertEquals(0, containersIn("orders_backup"));
		assertEquals(2, containersIn("billing"));
		grid().stopGridContainers("billing");
	}

	@Test
	public void deploySpaceByPartitionsOrByCapacity() throws Exception {
		// two lookup services make the grid highly available: one backup for each primary
		PlatformConfigFixture.use(PlatformConfigFixture.ONE_NODE, "instance.2.host=otherhost", "instance.2.lu_order=2");
		SLA sized = sla("sized", "sized", 1);
		// With two lookup instances the SLA defaults to one backup and one partition. One
		// container then holds only the primary, so the status is COMPROMISED until a second
		// container starts.
		assertEquals(1, sized.getNumberOfBackupsPerPartition());
		assertEquals(1, sized.getNumberOfPartitions());
		assertTrue(grid().deploySpace("sized", sized));
		assertEquals(PUStatus.COMPROMISED, grid().getPUStatus("sized"));
		sized.setNumberOfContainersPerNode(2);
		grid().startGridContainers(sized);
		assertEquals(PUStatus.INTACT, grid().getPUStatus("sized"));

		SLA byCapacity = sla("capacity", "capacity", 1);
		// Zero partitions switches to sizing by capacity, which fails with zero capacity and
		// succeeds with 256.
		byCapacity.setNumberOfPartitions(0);
		byCapacity.setMaxMemoryCapacityMB(0);
		assertFalse(grid().deploySpace("capacity", byCapacity));
		byCapacity.setMaxMemoryCapacityMB(256);
		assertTrue(grid().deploySpace("capacity", byCapacity));
		assertEquals(PUStatus.COMPROMISED, grid().getPUStatus("capacity"));

		assertTrue(grid().undeploy("sized"));
		assertTrue(grid().undeploy("capacity"));
	}

	@Test
	public void deployPuJarWithAndWithoutService() throws Exception {
		File jar = Files.createFile(folder.resolve("inventory.jar")).toFile();
		SLA sla = sla("inventory", "inventory", 1);
		// Without backups one container is enough, so the PU is INTACT as soon as deploy returns.
		sla.setNumberOfBackupsPerPartition(0);
		assertTrue(grid().deploy(jar, sla));
		assertEquals(PUStatus.INTACT, grid().getPUStatus("inventory"));
		assertNotNull(DCMUtil.getInstance().getProcessingUnitByName(jar));

		// Given a service name and version, the deployment text carries them joined by a dash,
		// here inventory-2.1.
		assertTrue(grid().deploy(jar, sla, "inventory", "2.1"));
		assertTrue(new PUDeploymentFactory().getPUDeployment(jar, "inventory", sla, null).create()
				.contains("service=inventory-2.1"));

		File missing = folder.resolve("missing.jar").toFile();
		// A jar that does not exist and a null jar are both rejected with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> grid().deploy(missing, sla));
		assertThrows(IllegalArgumentException.class, () -> grid().deployPU(null, sla));

		assertTrue(grid().undeploy("inventory"));
		assertEquals(PUStatus.NA, grid().getPUStatus("inventory"));
		assertEquals(0, containersIn("inventory"));
		// undeploying what is not there succeeds
		assertTrue(grid().undeployPUSpace("inventory"));
	}

	@Test
	public void deployMirrorWhileHadbIsUp() throws Exception {
		File jar = Files.createFile(folder.resolve("mirror.jar")).toFile();
		// deployMirror rewrites this SLA to mirror-aware and STATELESS with zero backups and a max
		// memory figure of 20, as the assertions below expect.
		SLA sla = new SLA("mirror", 16, 8);
		sla.setDeploymentZone("mirror");
		sla.setNumberOfContainersPerNode(1);
		sla.setNumberOfBackupsPerPartition(1);
		assertTrue(grid().deployMirror(jar, sla, "Shop", "3"));
		assertTrue(sla.isMirrorAware());
		assertEquals(DeploymentType.STATELESS, sla.getDeploymentType());
		assertEquals(0, sla.getNumberOfBackupsPerPartition());
		assertEquals(20, sla.getMaxMemoryCapacityMB());
		assertEquals(PUStatus.INTACT, grid().getPUStatus("mirror"));
		assertTrue(grid().undeploy("mirror"));

		// Two command executors: one answers hadb down, the other throws; with either,
		// deployMirror must fail with DCMException.
		CmdExecutor down = new CmdExecutor() {
			@Override
			public List<String> runCommand(String command, int timeout) {
				return Arrays.asList("hadb down");
			}
		};
		CmdExecutor failing = new CmdExecutor() {
			@Override
			public List<String> runCommand(String command, int timeout) throws DCMException {
				throw new DCMException("cannot run " + command);
			}
		};
		for (CmdExecutor executor : Arrays.asList(down, failing)) {
			// Built on the shared grid's locators with no user; each attempt gets a new SLA built
			// from sla, since deployMirror already changed sla above.
			DataGrid grid = new DataGridImpl(grid().getLookUpLocators(), null, executor);
			assertThrows(DCMException.class, () -> grid.deployMirror(jar, new SLA(sla), "Shop", "3"));
		}
		assertEquals(PUStatus.NA, grid().getPUStatus("mirror"));
	}

	@Test
	public void machinesLocatorsUserAndPorts() throws Exception {
		// A single-machine grid: the machine reports this host's name and address, and the locator
		// list is the single lookup at port 4174.
		assertEquals(1, grid().getNumberOfMachines());
		List<GridMachine> machines = grid().getMachines();
		assertEquals(InetAddress.getLocalHost().getHostAddress(), machines.get(0).getHostAddress());
		assertEquals(InetAddress.getLocalHost().getHostName(), machines.get(0).getHostName());
		assertEquals("localhost:4174", grid().getLookUpLocators());
		// There are no credentials while the grid is not secure.
		assertNull(grid().getUserInfo());

		Map<String, String> ports = grid().getGSPorts();
		// Lookup, registry and http take the first three ports of the 4174-4300 range in ONE_NODE,
		// and the LRMI range ends at the top of that range.
		assertEquals("4174", ports.get("gsLookupLocatorPort"));
		assertEquals("4175", ports.get("gsRegistryPort"));
		assertEquals("4176", ports.get("gsHttpPort"));
		assertEquals("4227-4300", ports.get("gsLRMIBindPortRange"));

		PlatformConfigFixture.use(PlatformConfigFixture.ONE_NODE, "attribute.GridSecure=true",
				"attribute.GridPassword=s3cret");
		// A fresh manager picks up the secure settings; the user name is fixed by the grid, while
		// the password comes from the GridPassword attribute.
		DataGrid secure = new GridManagerImpl().getGrid();
		assertEquals("dcmuser", secure.getUserInfo().getUserName());
		assertEquals("s3cret", secure.getUserInfo().getPassword());
	}

	@Test
	public void platformDeployManagerBean() throws Exception {
		DataGridImpl grid = (DataGridImpl) grid();
		// The platform deploy manager is created once and the same instance is returned on later
		// calls.
		assertNotNull(grid.getPfaGSDeployManager());
		assertSame(grid.getPfaGSDeployManager(), grid.getPfaGSDeployManager());
	}
}
