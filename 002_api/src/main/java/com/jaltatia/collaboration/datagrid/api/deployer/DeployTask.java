package com.jaltatia.collaboration.datagrid.api.deployer;

import com.jaltatia.collaboration.datagrid.api.exception.DCMException;
import com.jaltatia.collaboration.datagrid.api.grid.DataGrid;
import com.jaltatia.collaboration.datagrid.api.grid.DeploymentType;
import com.jaltatia.collaboration.datagrid.api.grid.GridManagerImpl;
import com.jaltatia.collaboration.datagrid.api.grid.SLA;
import com.jaltatia.collaboration.datagrid.api.util.DCMUtil;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.zephyr.pfaServices.datagrid.GSDeployParamType;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;

import org.openspaces.admin.Admin;
import org.openspaces.admin.gsm.GridServiceManager;
import org.openspaces.admin.pu.DeploymentStatus;
import org.openspaces.admin.pu.ProcessingUnit;

/**
 * Deploy Task for a PU to be deployed or a Space to be created.
 * <p>
 */
public class DeployTask {

    /**
     * PENDING can move to PROGRESS, DONE or FAILED in one run; PROGRESS can only move to DONE.
     * FAILED and DONE are never left inside run().
     */
    public enum TaskState {PENDING, PROGRESS, DONE, FAILED};

    private final Logger logger = Logger.getLogger(DeployTask.class);
    // file content
    private static final String CMD_BASH = "# !/bin/bash";
    /**
     * Pause between the undeploy and deploy calls in the generated script.
     */
    private static final String CMD_SLEEP = "sleep 2";
    private static final String CMD_CURL = "curl -v -H \"Content-Type: application/json\" -d ";

    /**
     * Loopback endpoints, so the generated script only reaches the instance on the host where it
     * runs.
     */
    private static final String HTTP_DEPLOY_PU = "http://127.0.0.1:9080/pfa-app/mgmt/datagrid/deploypu";
    private static final String HTTP_DEPLOY_SPACE = "http://127.0.0.1:9080/pfa-app/mgmt/datagrid/deployspace";
    private static final String HTTP_UNDEPLOY = "http://127.0.0.1:9080/pfa-app/mgmt/datagrid/undeploy";
    private static final String SCRIPT_PATH = "/var/jaltatia/dcm/scripts/";

    private TaskState state;
    private SLA sla;
    private String name;

    /**
     * Zero means the task has not entered PROGRESS; the deployer compares this against the
     * deployment timeout.
     */
    private long progressStartedTime = 0;

    /**
     * Constructor.
     *
     * @param name PU name or Space name.
     * @param sla SLA of the deployment.
     */
    public DeployTask(String name, SLA sla) {
        this.state = TaskState.PENDING;
        this.sla = sla;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses the name only, so the SLA is ignored. A task with a null SLA can therefore
        // find and remove a queued task of the same name.
        if (obj != null && obj instanceof DeployTask) {
            return name.equals(((DeployTask) obj).getName());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    public SLA getSla() {
        return sla;
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming changes both equality and hash code.
     */
    public void setName(String name) {
        this.name = name;
    }

    public long getProgressStartedTime() {
        return progressStartedTime;
    }

    public void setProgressStartedTime(long progressStartedTime) {
        this.progressStartedTime = progressStartedTime;
    }

    /**
     * Run one step process of the deploy task.
     *
     * @return TaskState new state of the deploy task.
     * @throws DCMException when failed to do anything with datagrid.
     */
    public TaskState run() throws DCMException {

        logger.fine("Run enter: name=" + name + " state=" + state + ", sla=" + this.sla);

        if (state == TaskState.PENDING) {
            if (doDeploy()) {
                // A deploy may already be complete, so check before entering PROGRESS.
                if (isPUAtExpectedState()) {
                    state = TaskState.DONE;
                } else {
                    state = TaskState.PROGRESS;
                    // Starts the timeout clock that the deployer checks while the task stays in
                    // PROGRESS.
                    progressStartedTime = System.currentTimeMillis();
                }
            } else {
                state = TaskState.FAILED;
            }
        } else if (state == TaskState.PROGRESS &&
                isPUAtExpectedState()) {
            state = TaskState.DONE;
        }

        if (state == TaskState.DONE) {
            logger.info("Run exit: state=" + state + ", sla=" + this.sla);
        } else {
            logger.fine("Run exit: state=" + state);
        }

        return state;
    }

    /**
     * Retrieve an Admin object.
     * Note: keep this method package protected for junit.
     *
     * @return Admin
     */
    protected Admin getAdmin() {
        return DCMUtil.getInstance().getAdmin();
    }

    /**
     * Retrieve an DataGrid object.
     * Note: keep this method package protected for junit.
     *
     * @return DataGrid
     */
    protected DataGrid getDataGrid() {
        return GridManagerImpl.getInstance().getGrid();
    }

    private boolean doDeploy() throws DCMException {
        boolean retval = false;

        DataGrid dataGrid = getLocalDataGrid();

        // for supporting multiple host deploy GS PU
        // generate scripts for the deployment
        Gson gson = new Gson();

        String jsonStr = gson.toJson(sla.toParamMap());
        // Plain text replacement over the whole JSON string, renaming the space name key to "name"
        // for the REST call.
        jsonStr = jsonStr.replace(GSDeployParamType.spaceName.name(), "name");

        // generate deploy script
        generateDeployScript(jsonStr);

        // Null means another host runs the active GSM. Returning true avoids a FAILED retry loop
        // on this host.
        if (dataGrid == null) {
            logger.info("doDeploy: Active GSM is not running on this host, return true with NO-OP");
            return true;
        }

        // A PU path selects a jar deploy; without one the name is deployed as a space.
        File puJar = sla.getPuPath() != null ?
                new File(sla.getPuPath()) : null;
        if (puJar != null) {
            logger.info("doDeploy: invoke deployPU with sla=" + jsonStr);
            retval = dataGrid.deployPU(puJar, sla);
        } else {
            logger.info("doDeploy: invoke deploySpacePU with sla=" + jsonStr);
            retval = dataGrid.deploySpacePU(name, sla);
        }
        return retval;
    }

    /**
     * Check whether the pu or space is at the expected state.
     *
     * @return true if at the state.
     */
    protected boolean isPUAtExpectedState() {
        ProcessingUnit pu = DCMUtil.getInstance().getProcessingUnitByName(name);
        if (pu != null) {
            DeploymentStatus status = pu.getStatus();
            logger.fine("isPUAtExpectedState: pu.status=" + status);
            // A STATELESS deployment counts as reached once the PU exists, whatever its status.
            // Other types need INTACT.
            if (this.sla.getDeploymentType() == DeploymentType.STATELESS) {
                return true;
            } else { // ClusterDeployment
                if (status == DeploymentStatus.INTACT) {
                    return true;
                }
            }
        } else {
            logger.fine("isPUAtExpectedState: pu is null return false");
        }

        return false;
    }

    /**
     * Check whether the DataGrid is Ready or not before deploying
     * the PU.
     *
     * @return the DataGrid, or null if this host is not running the active GSM.
     * @throws DCMException
     */
    public DataGrid getLocalDataGrid() throws DCMException {
        DataGrid dataGrid = getDataGrid();
        if (dataGrid == null) {
            String message = "getLocalDataGrid: DataGrid not ready";
            logger.info(message);
            throw new DCMException(message);
        }

        // With two or fewer instances, the grid is used directly without checking which host runs
        // the GSM.
        if(DCMUtil.getInstance().numberOfInstancesInCluster() > 2) {
            // Make sure we are deploying from the host with an active GSM
            Admin admin = getAdmin();
            if (admin != null) {
                GridServiceManager gsm = DCMUtil.getInstance().waitForActiveGsm(admin, 30);
                // If no active GSM is found, this falls through and returns the grid as if this
                // host were the deployer.
                if (gsm != null) {
                    try {
                        // we need to check whether this GS EC instance is running on the elected GSA host
                        String localHost = InetAddress.getLocalHost().getHostAddress();
                        // Compares IP address strings, so this host and the GSM machine must
                        // resolve to the same address form.
                        if (localHost.equals(gsm.getMachine().getHostAddress())) {
                            return dataGrid;
                        } else {
                            // means this host is not running an active GSM
                            return null;
                        }
                    } catch (Exception e) {
                        String message = "getLocalDataGrid: get localhost failed";
                        logger.error(message, e);
                        throw new DCMException(message, e);
                    }
                }
            }
        }
        // this is the case for 2 node or test case
        return dataGrid;
    }

    /**
     * Generate the script for involving the REST API.
     *
     * @param jsonString sla info
     */
    public void generateDeployScript(String jsonString){
        FileWriter fw = null;
        File scriptPath = new File(SCRIPT_PATH);
        File scriptFile = new File(SCRIPT_PATH, name);
        try {
            if (!scriptPath.exists()) {
                scriptPath.mkdirs();
            }
            // Canonical paths resolve "..", so a name such as "../x" is rejected instead of
            // writing outside the script folder.
            if (!isInsideFolder(scriptPath, scriptFile)) {
                logger.warn("Create redeploy script " + name + " failed: name is outside " + SCRIPT_PATH);
                return;
            }
            // Overwrites any earlier script of the same name.
            fw = new FileWriter(scriptFile, false);
            String fileString = CMD_BASH + "\n\n" + CMD_CURL +
                    quoteForShell("{\"name\":\""+ name+"\"}") +
                    " " + HTTP_UNDEPLOY + "\n\n" +
                    CMD_SLEEP + "\n\n"
                    + CMD_CURL + quoteForShell(jsonString) + " " +
                    ((sla.getPuPath() != null)?HTTP_DEPLOY_PU:HTTP_DEPLOY_SPACE+"\n");
            fw.write(fileString);
        }
        catch (Exception ex){
            logger.warn("Create redeploy script " + name + " failed", ex);
        }
        finally {
            // Close failures are ignored; the script may then be incomplete.
            try { if(fw!=null) fw.close();} catch (Exception ex){}
        }
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        // Without the separator, "/var/jaltatia/dcm/scripts-old/x" would pass the prefix test.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private static String quoteForShell(String value) {
        // Each single quote becomes '\'' so the whole value stays one shell word: it's becomes
        // 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
