/*
 * STAND-IN for the platform's names of the deployment parameters, as SLA reads and writes them.
 */
package com.jaltatia.zephyr.pfaServices.datagrid;

public enum GSDeployParamType
{
    slaType, spaceName, serviceName, serviceVersion, puPath, zone, deploymentType, deploymentTimeoutInMinutes,
    haStatus, isMirrorAware, maxMemoryCapacityMB, memoryCapacityPerContainerMB, millisecToWait,
    numberOfBackupsPerPartition, numberOfPartitions, numberOfContainersPerNode, numberOfBackupContainersPerNode,
    overrrideVMArguments, redoLogCapacity, redoLogMemoryCapacity, contextProperties, sensetiveContextProperties,
    vmInputArguments, dependencies, gscNodes, environmentVariables
}
