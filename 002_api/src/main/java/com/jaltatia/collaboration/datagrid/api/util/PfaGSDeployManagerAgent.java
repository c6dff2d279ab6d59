/*
 * Declares one accessor that supplies a PfaGSDeployManager or reports failure by throwing
 * DCMException.
 */
package com.jaltatia.collaboration.datagrid.api.util;

import com.jaltatia.collaboration.datagrid.api.exception.DCMException;
import com.jaltatia.zephyr.pfaServices.datagrid.PfaGSDeployManager;

public interface PfaGSDeployManagerAgent {

    public PfaGSDeployManager getPfaGSDeployManager() throws DCMException;
}
