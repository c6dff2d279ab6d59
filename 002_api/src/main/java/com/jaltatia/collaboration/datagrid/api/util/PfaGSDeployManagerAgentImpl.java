/*
 * Fetches a remote PfaGSDeployManager through JNDI and caches it in the pfaGSDeployManager field
 * after the first successful lookup. The bean's lookup name comes from BeanLookupAgent, the naming
 * context comes from InitialContextSupplier, and any lookup or narrowing error is logged and
 * rethrown as DCMException.
 */
package com.jaltatia.collaboration.datagrid.api.util;

import com.jaltatia.collaboration.datagrid.api.exception.DCMException;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.zephyr.pfaServices.datagrid.PfaGSDeployManager;
import com.jaltatia.zephyr.utilities.BeanLookupAgent;
import com.jaltatia.zephyr.utilities.BeanLookupAgentImpl;
import com.jaltatia.zephyr.utilities.InitialContextSupplier;
import com.jaltatia.zephyr.utilities.InitialContextSupplierImpl;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class PfaGSDeployManagerAgentImpl implements PfaGSDeployManagerAgent {

    /**
     * Null until a lookup succeeds, so a failed call leaves it null and the next call tries again.
     */
    private PfaGSDeployManager pfaGSDeployManager = null;
    private final BeanLookupAgent beanLookupAgent;
    private final InitialContextSupplier initialContextSupplier;
    private final Logger logger;

    private static final String PFA_SERVICE_PACKAGE_NAME = "com.jaltatia.zephyr.pfaServices.datagrid";
    private static final String PFA_CONTEXT_PATH = "/platformApp";

    public PfaGSDeployManagerAgentImpl() {
        // Uses the default lookup agent, context supplier and class logger.
        this(new BeanLookupAgentImpl(), new InitialContextSupplierImpl(), Logger.getLogger(PfaGSDeployManagerAgentImpl.class));
    }

    /**
     * Takes all three collaborators from the caller, so each can be replaced.
     */
    PfaGSDeployManagerAgentImpl(final BeanLookupAgent beanLookupAgentParam, final InitialContextSupplier initialContextSupplierParam, final Logger loggerParam) {
        beanLookupAgent = beanLookupAgentParam;
        initialContextSupplier = initialContextSupplierParam;
        logger = loggerParam;
    }

    @Override
    public PfaGSDeployManager getPfaGSDeployManager() throws DCMException {
        if (pfaGSDeployManager != null) {
            return pfaGSDeployManager;
        }
        // Builds the lookup name from the global namespace joined to the context path, the
        // singleton bean name and the fully qualified interface name.
        final String pfaSpaceManagerLongBeanName = beanLookupAgent.lookup("java:global" + PFA_CONTEXT_PATH, "GSDeployManagerSingleton",
                PFA_SERVICE_PACKAGE_NAME + ".PfaGSDeployManager");

        try {
            final InitialContext initialContext = initialContextSupplier.get();
            // Any naming failure here, or a ClassCastException from narrow below, lands in the
            // catch block.
            final Object ejbSpaceManager = initialContext.lookup(pfaSpaceManagerLongBeanName);
            // narrow turns the looked-up remote stub into the PfaGSDeployManager interface type
            // before it is cached.
            pfaGSDeployManager = (PfaGSDeployManager) PortableRemoteObject.narrow(ejbSpaceManager, PfaGSDeployManager.class);
        } catch (Exception e) {
            logger.error("getPfaGSDeployManager e= ", e);
            throw new DCMException("getPfaGSDeployManager: lookup failed ", e);
        }

        return pfaGSDeployManager;
    }

}
