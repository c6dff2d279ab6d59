/*
 * STAND-IN for the platform application's deploy manager bean, bound in the stand-in naming
 * context (see InitialContextSupplierImpl).
 */
package com.jaltatia.zephyr.pfaServices.datagrid;

public class GSDeployManagerSingleton implements PfaGSDeployManager
{
}
