/*
 * Queues grid deployments and drives them to completion on one background thread. The deploy
 * methods first start grid containers. Then, on the LUS host only, they append a DeployTask to a
 * shared list and notify it. The timer thread waits on that same list, runs the head task one step
 * at a time, and moves it to the back on failure or timeout. Undeploy drops any queued task of the
 * same name before asking the DataGrid to undeploy. destroy sets a flag and notifies the list so
 * the loop ends.
 */
package com.jaltatia.collaboration.datagrid.api.deployer;

import com.jaltatia.collaboration.datagrid.GsDeployParams;
import com.jaltatia.collaboration.datagrid.api.grid.DataGrid;
import com.jaltatia.collaboration.datagrid.api.grid.GridManagerImpl;
import com.jaltatia.collaboration.datagrid.api.grid.SLA;
import com.jaltatia.collaboration.datagrid.api.util.DCMUtil;
import com.jaltatia.common.logging.client.Logger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;

/**
 * Implementation of Java Grid Deployer.
 * <p>
 *
 */
public class GSDeployerImpl implements GSDeployer {

    // default wait is 1 minute
    private static final long DEFAULT_WAIT = 60 * 1000;

    // 10 seconds
    private static final long WAIT_INTERVAL = 10 * 1000;

    private final Logger logger = Logger.getLogger(GSDeployerImpl.class);

    /**
     * Work queue and the monitor used for wait/notify; every access holds its lock. The head entry
     * is the task the loop is stepping, and tasks compare equal by name only.
     */
    private final List<DeployTask> deployTaskList = new LinkedList<DeployTask>();
    private Timer deployerTimer;
    /**
     * Scheduled once. Its run() loops until destroy, so it occupies the timer thread for the life
     * of the deployer.
     */
    private final DeployerTimerTask deployerTimerTask = new DeployerTimerTask();
    /**
     * Written by destroy under this object's lock but read by the timer thread outside it, so
     * volatile is what makes the stop visible to the while test.
     */
    private volatile boolean destroyed = false;

    /**
     * Timer task doing the actual grid deploy tasks.
     * <p>
     *
     */
    protected class DeployerTimerTask extends TimerTask {
        @Override
        public void run() {
            Thread.currentThread().setName("DeployerTimerTask-thread");
            long waitTime = DEFAULT_WAIT;
            while(!destroyed) {
                try {
                    synchronized(deployTaskList) {
                        try {
                            // Returns early when a deploy call or destroy notifies the list; an
                            // interrupt or a timeout falls through to the same checks.
                            deployTaskList.wait(waitTime);
                        } catch (InterruptedException e1) {
                            // nothing
                        }

                        // Re-checking destroyed keeps a task from being stepped after destroy has
                        // woken the loop.
                        if (!destroyed && !deployTaskList.isEmpty()) {
                            DeployTask deployTask = deployTaskList.get(0);
                            // Runs while holding the list lock, so deployPU, deploySpace and
                            // undeploy block until this step finishes.
                            DeployTask.TaskState taskState = deployTask.run();
                            processTaskRunResult(taskState, deployTask);

                            // A task is still queued, so poll again after 10 seconds rather than
                            // 60 to follow its progress.
                            waitTime = WAIT_INTERVAL;
                        } else {
                            waitTime = DEFAULT_WAIT;
                        }
                    }
                } catch (Exception e) {
                    // A DCMException from run, e.g. when the DataGrid is not ready, lands here.
                    // The task stays at the head in its prior state and the loop goes on with the
                    // previous wait time.
                    logger.error("Exception in DeployTimerTask.run: " + e, e);
                }
            }
        }

        /**
         * Works only on index 0, the task just run, which is safe because the caller still holds
         * the list lock.
         */
        private void processTaskRunResult(DeployTask.TaskState taskState, DeployTask deployTask) {
            if (taskState == DeployTask.TaskState.PROGRESS) {
                // check progressStartedTime, if parameter deploymentTimeout has
                // reached, move the task to the end of the list for retry.
                long currentTime = System.currentTimeMillis();
                long timeDelta = currentTime - deployTask.getProgressStartedTime();
                SLA sla = deployTask.getSla();
                // Example: a 5 minute timeout gives 300000 ms, so a task in PROGRESS for 301000 ms
                // is moved to the back. A negative delta, from a clock set back, counts as expired
                // too.
                long deploymentTimeoutInMinutes = sla != null ? sla.getDeploymentTimeoutInMinutes() : 5;
                if (timeDelta < 0 || timeDelta >= deploymentTimeoutInMinutes * 60 * 1000) {
                    deployTaskList.remove(0);
                    deployTask.setProgressStartedTime(0);
                    // Reset to PENDING with time zero so its next turn calls doDeploy again
                    // instead of only polling status.
                    deployTask.setState(DeployTask.TaskState.PENDING);
                    deployTaskList.add(deployTask);
                    logger.warn("DeployTimerTask.run: " + deployTask.getName() +
                            " is still not at the correct state, moved to back of tasks list for retry");
                }
            } else if (taskState == DeployTask.TaskState.FAILED) {
                // put the task to the end of the list for retry
                deployTaskList.remove(0);
                deployTask.setProgressStartedTime(0);
                deployTask.setState(DeployTask.TaskState.PENDING);
                deployTaskList.add(deployTask);
                logger.warn("DeployTimerTask.run: " + deployTask.getName() +
                        " deploy failed, moved to back of tasks list for retry");
            } else if (taskState == DeployTask.TaskState.DONE) {
                // pu state is at the expected state, remove from the list
                deployTaskList.remove(0);
            }
        }
    }

    /**
     * Constructor.
     */
    public GSDeployerImpl() {
        deployerTimer = new Timer();
        // Scheduled once, five seconds after construction; the task's own loop then keeps the
        // timer thread.
        deployerTimer.schedule(deployerTimerTask, 5 * 1000);
    }

    /**
     * Stop timer.
     */
    @Override
    public synchronized void destroy() {
        // A null timer marks an earlier destroy, so repeat calls do nothing.
        if (deployerTimer != null) {
            // cancel does not end a run already in progress, hence the flag and the notify below.
            deployerTimer.cancel();
            deployerTimer = null;
            // ends the running task's loop, waking it from its wait
            destroyed = true;
            synchronized (deployTaskList) {
                // Wakes the loop from its wait so it sees the flag at once rather than after up to
                // a minute.
                deployTaskList.notify();
            }
        }
    }

    @Override
    public int deployPU(GsDeployParams gsDeployParams) {
        return deployPU(new SLA(gsDeployParams));
    }

    @Override
    public int deployPU(SLA sla) {

        logger.info("deployPU: enter");

        // Without the grid required option, every deploy call answers 503 without touching the
        // grid.
        if (!isGridRequired()) {
            return HttpServletResponse.SC_SERVICE_UNAVAILABLE;
        }

        // Containers are started on every host, including the non-LUS hosts that return right
        // after this.
        int rc = startGridContainers(sla);
        //make sure containers has been started
        if (rc != HttpServletResponse.SC_OK) {
            return rc;
        }

        if (!isLUSHost()) {
            logger.info("deployPU: NO-OP on none LUS host");
            return HttpServletResponse.SC_OK;
        }

        DataGrid dataGrid = getDataGrid();

        if (dataGrid == null) {
            logger.info("deployPU: DataGrid not available");
            return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
        
        String puPath = sla.getPuPath();
        File puJar = null;
        if (puPath != null) {
            puJar = new File(puPath);
        }
        // A path that is null or names no existing file is refused with 400.
        if (puJar != null && puJar.exists()) {
            synchronized (deployTaskList) {
                // The task is named after the jar's base name, e.g. /opt/pu/orders.jar gives
                // orders. A repeat request for a name already queued is dropped, and the first SLA
                // is kept.
                DeployTask deployTask = new DeployTask(FilenameUtils.getBaseName(puPath), sla);
                if (!deployTaskList.contains(deployTask)) {
                    deployTaskList.add(deployTask);
                    deployTaskList.notify();
                }
            }
        } else {
            logger.error("deployPU: can't deploy PU without a PU jar");
            return HttpServletResponse.SC_BAD_REQUEST;
        }
        return HttpServletResponse.SC_OK;
    }

    @Override
    public int deploySpace(GsDeployParams gsDeployParams) {
        return deploySpace(new SLA(gsDeployParams));
    }

    @Override
    public int deploySpace(SLA sla) {

        // Checked before anything else, so a missing name gets 400 even when the grid is not
        // required.
        if (sla.getSpaceName() == null) {
            logger.error("deploySpace: can't deploy Space without a Space name");
            return HttpServletResponse.SC_BAD_REQUEST;
        }

        if (!isGridRequired()) {
            return HttpServletResponse.SC_SERVICE_UNAVAILABLE;
        }
        // start GSC at first, than deploy PU
        int rc = startGridContainers(sla);
        //make sure containers has been started
        if (rc != HttpServletResponse.SC_OK) {
            return rc;
        }
        if (!isLUSHost()) {
            logger.info("deploySpace: NO-OP on none LUS host");
            return HttpServletResponse.SC_OK;
        }

        DataGrid dataGrid = getDataGrid();

        if (dataGrid == null) {
            logger.info("deploySpace: DataGrid not available");
            return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }

        synchronized (deployTaskList) {
            DeployTask deployTask = new DeployTask(sla.getSpaceName(), sla);
            if (!deployTaskList.contains(deployTask)) {
                deployTaskList.add(deployTask);
                deployTaskList.notify();
            }
        }

        return HttpServletResponse.SC_OK;
    }

    @Override
    public int undeploy(String name) {

        if (name == null) {
            logger.error("undeploy: can't undeploy PU without a PU name");
            return HttpServletResponse.SC_BAD_REQUEST;
        }

        if (!isGridRequired()) {
            return HttpServletResponse.SC_SERVICE_UNAVAILABLE;
        }

        DataGrid dataGrid = getDataGrid();

        if (dataGrid == null) {
            logger.info("undeploy: DataGrid not available");
            return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }

        synchronized (deployTaskList) {
            // A null SLA is enough because equals uses only the name. Removing the task first
            // stops the loop from deploying again what is about to be undeployed.
            DeployTask deployTask = new DeployTask(name, null);
            if (!deployTaskList.isEmpty()) {
                deployTaskList.remove(deployTask);
            }
        }

        try {
            if (dataGrid.undeploy(name)) {
                return HttpServletResponse.SC_OK;
            } else {
                return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            }
        } catch (Exception e) {
            return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
    }

    /**
     * Deploy GSM or GSC.
     * NOTE: Space must be deployed onto a GSC and thus GSC needs be started or a time out warning will be given
     *
     * @param sla sla of PU
     * @return http return code
     */
    public int startGridContainers(SLA sla) {
        DataGrid dataGrid = getDataGrid();

        // This 503 is passed straight back by deployPU and deploySpace before they check the grid
        // themselves.
        if (dataGrid == null) {
            logger.info("startGridContainers: DataGrid not available");
            return HttpServletResponse.SC_SERVICE_UNAVAILABLE;
        }

        try {
            dataGrid.startGridContainers(sla);
            return HttpServletResponse.SC_OK;
        } catch (Exception e) {
            logger.error("startGridContainers: failed", e);
            return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
    }

    public int startGridContainers(GsDeployParams gsDeployParams) {
        return startGridContainers(new SLA(gsDeployParams));
    }

    /**
     * Stop GSM or GSC.
     *
     * @param zone zone of the containers to stop.
     * @return http return code
     */
    public int stopGridContainers(String zone) {
        DataGrid dataGrid = getDataGrid();

        if (dataGrid == null) {
            logger.info("deployPU: DataGrid not available");
            return HttpServletResponse.SC_SERVICE_UNAVAILABLE;
        }

        // A false result from the grid is reported as 408 Request Timeout.
        return dataGrid.stopGridContainers(zone) ? HttpServletResponse.SC_OK : HttpServletResponse.SC_REQUEST_TIMEOUT;
    }

    // methods needed by unit test
    protected DataGrid getDataGrid() {
        // Overridable hooks, so tests can supply their own grid and host checks.
        return GridManagerImpl.getInstance().getGrid();
    }

    protected boolean isGridRequired() {
        return DCMUtil.getInstance().isGridRequired();
    }

    protected boolean isLUSHost() {
        return DCMUtil.getInstance().isLUSHost();
    }
}
