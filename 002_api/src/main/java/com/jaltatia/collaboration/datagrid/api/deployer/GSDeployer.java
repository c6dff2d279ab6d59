package com.jaltatia.collaboration.datagrid.api.deployer;

import com.jaltatia.collaboration.datagrid.GsDeployParams;
import com.jaltatia.collaboration.datagrid.api.grid.SLA;

/**
 * Deployer API.
 * <p>
 *
 */
public interface GSDeployer {

    /**
     * Entry of deploy PU.
     * The end point of REST API.
     *
     * @param gsDeployParams deploy param of PU.
     * @return http return code.
     */
    public int deployPU(GsDeployParams gsDeployParams);
    /**
     * Entry of deploy Space.
     * The end point of REST API.
     *
     * @param gsDeployParams deploy param of Space.
     * @return http return code.
     */
    public int deploySpace(GsDeployParams gsDeployParams);
    /**
     * Entry of deploy PU.
     * It is for internal use.
     *
     * @param sla deploy param of PU.
     * @return http return code.
     */
    public int deployPU(SLA sla);
    /**
     * Entry of deploy Space.
     * It is for internal use.
     *
     * @param sla deploy param of Space.
     * @return http return code.
     */
    public int deploySpace(SLA sla);

    /**
     * Entry of undeploy PU or Space.
     *
     * @param name name of PU or Space.
     * @return http return code.
     */
    public int undeploy(String name);

    /**
     * Destroy the deployer. Make sure the timer is stopped.
     */
    public void destroy();

}
