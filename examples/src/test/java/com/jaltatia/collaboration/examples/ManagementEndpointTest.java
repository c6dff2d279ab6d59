/*
 * Runs a full round trip against a live grid: it starts the example endpoint, deploys a space
 * through RESTUtil and waits until the grid reports it intact. It then runs the redeploy script
 * from a fixed path and checks that the lookup hands back a different processing unit object, and
 * finally undeploys. It also checks that an operation the endpoint does not know counts as a
 * failure, and that posting after the endpoint has stopped throws DCMException.
 */
package com.jaltatia.collaboration.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.collaboration.datagrid.api.exception.DCMException;
import com.jaltatia.collaboration.datagrid.api.grid.DataGrid;
import com.jaltatia.collaboration.datagrid.api.grid.GridManagerImpl;
import com.jaltatia.collaboration.datagrid.api.grid.PUStatus;
import com.jaltatia.collaboration.datagrid.api.grid.SLA;
import com.jaltatia.collaboration.datagrid.api.util.DCMUtil;
import com.jaltatia.collaboration.datagrid.api.util.RESTUtil;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.openspaces.admin.pu.ProcessingUnit;

/**
 * RESTUtil and the redeploy script that the deploy task writes, against the example's endpoint.
 */
public class ManagementEndpointTest {

    /**
     * Polls every 500 ms for up to 40 s, which is about 80 reads. It returns the last status even
     * when that is not INTACT, so a failing assertEquals shows the real value.
     */
    private static PUStatus awaitIntact(DataGrid grid, String name) throws Exception {
        PUStatus status = grid.getPUStatus(name);
        for (long end = System.currentTimeMillis() + 40000; status != PUStatus.INTACT && System.currentTimeMillis() < end;) {
            Thread.sleep(500);
            status = grid.getPUStatus(name);
        }
        return status;
    }

    @Test
    public void postsReachTheDeployerAndTheScriptRedeploys() throws Exception {
        ManagementEndpoint endpoint = new ManagementEndpoint();
        DataGrid grid = GridManagerImpl.getInstance().getGrid();
        try {
            // the deployer's queue starts 5 s after the deployer
            Thread.sleep(5500);
            SLA sla = new SLA("relay", 64, 64);
            sla.setDeploymentZone("relay");
            sla.setNumberOfContainersPerNode(1);
            assertTrue(RESTUtil.getInstance().httpPost("deployspace", sla.toGsDeployParams()));
            assertEquals(PUStatus.INTACT, awaitIntact(grid, "relay"));
            // Kept only so that its reference can be compared with the unit found after the script
            // has run.
            ProcessingUnit first = DCMUtil.getInstance().getProcessingUnitByName("relay");

            // The space's script is run with bash and given 30 s; a non-zero exit code fails the
            // test before the grid is polled again.
            Process script = new ProcessBuilder("bash", "/var/jaltatia/dcm/scripts/relay").start();
            assertTrue(script.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, script.exitValue());
            assertEquals(PUStatus.INTACT, awaitIntact(grid, "relay"));
            ProcessingUnit second = DCMUtil.getInstance().getProcessingUnitByName("relay");
            assertNotNull(second);
            // Compares references, not names: the lookup after the script must give a different
            // object than the one found before it.
            assertNotSame(first, second);

            SLA undeploy = new SLA();
            undeploy.setSpaceName("relay");
            assertTrue(RESTUtil.getInstance().httpPost("undeploy", undeploy.toGsDeployParams()));
            // Read once without polling, so the undeploy must already be complete by the time the
            // POST is answered.
            assertEquals(PUStatus.NA, grid.getPUStatus("relay"));
            // an error answer is no success
            assertFalse(RESTUtil.getInstance().httpPost("redeploy", undeploy.toGsDeployParams()));
        } finally {
            endpoint.stop();
        }
        // After stop nothing listens on the port, so the post cannot connect and RESTUtil is
        // expected to raise DCMException.
        assertThrows(DCMException.class, () -> RESTUtil.getInstance().httpPost("undeploy", new SLA().toGsDeployParams()));
    }
}
