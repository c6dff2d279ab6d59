/*
 * STAND-IN for the remote interface of the platform's deploy manager bean. The libraries only look
 * it up and hand it on; none of its members is called here.
 */
package com.jaltatia.zephyr.pfaServices.datagrid;

public interface PfaGSDeployManager
{
}
