/*
 * Exercises the deployer obtained from its factory, whose results are status codes: 200 when
 * accepted, 400 for bad input and 503 when the platform configuration marks the grid as not
 * required. Deploys are queued and carried out later, so the tests wait for the queue to start and
 * then poll the grid status. Deploy tasks are also run directly to check each state they report.
 * Configuration changes go through PlatformConfigFixture and are cleared after each test.
 */
package com.jaltatia.collaboration.datagrid.api.deployer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.collaboration.datagrid.api.PlatformConfigFixture;
import com.jaltatia.collaboration.datagrid.api.grid.DataGrid;
import com.jaltatia.collaboration.datagrid.api.grid.DataGridTest;
import com.jaltatia.collaboration.datagrid.api.grid.DeploymentType;
import com.jaltatia.collaboration.datagrid.api.grid.GridManagerImpl;
import com.jaltatia.collaboration.datagrid.api.grid.PUStatus;
import com.jaltatia.collaboration.datagrid.api.grid.SLA;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The deployer as the management endpoint drives it, and the deploy task it queues.
 */
public class GSDeployerTest {

    private static GSDeployer deployer;
    private static long created;

    @TempDir
    Path folder;

    @BeforeAll
    public static void createDeployer() {
        deployer = GSDeployerFactory.createGSDeployer();
        created = System.currentTimeMillis();
    }

    @AfterEach
    public void resetConfig() {
        PlatformConfigFixture.reset();
    }

    private static DataGrid grid() {
        return GridManagerImpl.getInstance().getGrid();
    }

    private static SLA sla(String name, int containers) {
        SLA sla = new SLA(name, 64, 64);
        sla.setDeploymentZone(name);
        sla.setNumberOfContainersPerNode(containers);
        return sla;
    }

    /** The deployer's queue starts 5 s after the deployer; a request before that waits a minute. */
    private static void afterQueueStarts() throws InterruptedException {
        // Sleeps until 5.5 s after creation, half a second past the queue start: created at 1000
        // and now 3000 gives a sleep of 3500 ms, and a negative wait is clamped to zero.
        Thread.sleep(Math.max(0, created + 5500 - System.currentTimeMillis()));
    }

    private static PUStatus awaitStatus(String name, PUStatus expected) throws Exception {
        PUStatus status = grid().getPUStatus(name);
        // Polls every 500 ms for up to 40 s and returns the last status it saw, so a timeout shows
        // the actual status in the assertion.
        for (long end = System.currentTimeMillis() + 40000; status != expected && System.currentTimeMillis() < end;) {
            Thread.sleep(500);
            status = grid().getPUStatus(name);
        }
        return status;
    }

    @Test
    public void deploySpaceAndPuThroughTheQueue() throws Exception {
        File jar = Files.createFile(folder.resolve("shipping.jar")).toFile();
        // With the grid marked not required, both deploy forms get 503 ahead of input checks; the
        // PU here has no jar path yet, which otherwise yields 400.
        PlatformConfigFixture.use(PlatformConfigFixture.ONE_NODE.replace("GridRequired=true", "GridRequired=false"));
        assertEquals(503, deployer.deploySpace(sla("queued", 1)));
        assertEquals(503, deployer.deployPU(sla("shipping", 1)));
        PlatformConfigFixture.reset();
        // Back on the default configuration, a null space name and a PU without a jar path are
        // each refused with 400.
        assertEquals(400, deployer.deploySpace(sla(null, 1).toGsDeployParams()));
        assertEquals(400, deployer.deployPU(sla("shipping", 1)));

        afterQueueStarts();
        // The 200 only means the request was queued; the deploy itself is seen only through
        // awaitStatus.
        assertEquals(200, deployer.deploySpace(sla("queued", 1).toGsDeployParams()));
        SLA pu = sla("shipping", 1);
        pu.setPuPath(jar.getPath());
        assertEquals(200, deployer.deployPU(pu));
        assertEquals(PUStatus.INTACT, awaitStatus("queued", PUStatus.INTACT));
        assertEquals(PUStatus.INTACT, awaitStatus("shipping", PUStatus.INTACT));

        // Each accepted deploy leaves a script named after the unit in a fixed directory, so this
        // test needs that directory. The space script holds both an undeploy call carrying the
        // name and a deployspace call.
        String spaceScript = new String(Files.readAllBytes(Paths.get("/var/jaltatia/dcm/scripts/queued")));
        assertTrue(spaceScript.contains("-d '{\"name\":\"queued\"}' http://127.0.0.1:9080/pfa-app/mgmt/datagrid/undeploy"),
                spaceScript);
        assertTrue(spaceScript.contains("http://127.0.0.1:9080/pfa-app/mgmt/datagrid/deployspace"), spaceScript);
        String puScript = new String(Files.readAllBytes(Paths.get("/var/jaltatia/dcm/scripts/shipping")));
        assertTrue(puScript.contains("\"puPath\":\"" + jar.getPath() + "\""), puScript);
        // The PU script ends with the deploypu call, and the jar path appears in its JSON body.
        assertTrue(puScript.endsWith("http://127.0.0.1:9080/pfa-app/mgmt/datagrid/deploypu"), puScript);

        assertEquals(200, deployer.undeploy("queued"));
        assertEquals(200, deployer.undeploy("shipping"));
        // The status is NA as soon as undeploy returns.
        assertEquals(PUStatus.NA, grid().getPUStatus("queued"));
    }

    @Test
    public void undeployContainersAndDestroy() throws Exception {
        GSDeployerImpl impl = (GSDeployerImpl) deployer;
        assertEquals(400, deployer.undeploy(null));
        // Container start and stop are called on the implementation and act before returning, so
        // the counts can be checked at once.
        assertEquals(200, impl.startGridContainers(sla("boxes", 2).toGsDeployParams()));
        assertEquals(2, DataGridTest.containersIn("boxes"));
        assertEquals(200, impl.stopGridContainers("boxes"));
        assertEquals(0, DataGridTest.containersIn("boxes"));
        PlatformConfigFixture.use(PlatformConfigFixture.ONE_NODE.replace("GridRequired=true", "GridRequired=false"));
        // Undeploy is also turned away with 503 while the grid is marked not required.
        assertEquals(503, deployer.undeploy("boxes"));
        PlatformConfigFixture.reset();

        // a destroyed deployer accepts requests but its queue, once started, no longer runs
        GSDeployerImpl destroyed = new GSDeployerImpl();
        // Waits past the 5 s queue start, so destroy acts on a started queue; the second destroy
        // must be harmless.
        Thread.sleep(5500);
        destroyed.destroy();
        destroyed.destroy();
        assertEquals(200, destroyed.deploySpace(sla("stopped", 1)));
        Thread.sleep(1000);
        // A second later nothing has been deployed; the container stop below cleans up the zone
        // either way.
        assertEquals(PUStatus.NA, grid().getPUStatus("stopped"));
        grid().stopGridContainers("stopped");
    }

    @Test
    public void deployTaskStates() throws Exception {
        SLA sla = sla("tasked", 2);
        sla.setNumberOfBackupsPerPartition(1);
        DeployTask task = new DeployTask("tasked", sla);
        // The first run starts the deploy, reports PROGRESS and records when it began; with no
        // containers in the zone yet, the second run is still in PROGRESS.
        assertEquals(DeployTask.TaskState.PROGRESS, task.run());
        assertTrue(task.getProgressStartedTime() > 0);
        assertEquals(DeployTask.TaskState.PROGRESS, task.run());
        grid().startGridContainers(sla);
        // Once the two containers exist, the task reports DONE.
        assertEquals(DeployTask.TaskState.DONE, task.run());
        grid().undeploy("tasked");

        SLA stateless = sla("loose", 1);
        stateless.setDeploymentType(DeploymentType.STATELESS);
        // A stateless unit reports DONE on its first run while the grid still lists it as
        // SCHEDULED.
        assertEquals(DeployTask.TaskState.DONE, new DeployTask("loose", stateless).run());
        assertEquals(PUStatus.SCHEDULED, grid().getPUStatus("loose"));
        grid().undeploy("loose");

        SLA broken = sla("broken", 1);
        broken.setMaxMemoryCapacityMB(0);
        broken.setNumberOfPartitions(0);
        // Zero capacity with zero partitions cannot be deployed, so the task reports FAILED.
        assertEquals(DeployTask.TaskState.FAILED, new DeployTask("broken", broken).run());
    }
}
