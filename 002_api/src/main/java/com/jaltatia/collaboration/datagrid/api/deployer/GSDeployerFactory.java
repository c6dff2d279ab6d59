package com.jaltatia.collaboration.datagrid.api.deployer;

/**
 * Create one and only one instant of GSDeployer.
 * <p>
 *
 */
public final class GSDeployerFactory {
    static GSDeployer instance = null;

    private GSDeployerFactory() {
    }

    /**
     * Create a deployer.
     * It will create one only without destroy any more.
     *
     * @return GSDeployer instance
     */
    public static synchronized GSDeployer createGSDeployer() {
        // Runs under the class lock, so concurrent first calls create only one deployer.
        if (instance == null) {
            instance = new GSDeployerImpl();
        }

        return instance;
    }
}
