/*
 * Lists the deployment and health states a processing unit can report.
 */
package com.jaltatia.collaboration.datagrid.api.grid;

public enum PUStatus
{
   NA, UNDEPLOYED, SCHEDULED, DEPLOYED, BROKEN, COMPROMISED, INTACT;
}
