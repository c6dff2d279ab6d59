/*
 * Carries one deployment request as the management endpoint's JSON body, with each value held as
 * it was received. The bean property names form the JSON keys, as the deploy scripts in the tests
 * show with keys such as name and puPath. Strings left out of the JSON stay null, while the three
 * flags are primitives and read false when absent. The tests build these from an SLA through
 * toGsDeployParams, and the deployer answers 400 when name is null.
 */
package com.jaltatia.collaboration.datagrid;

/**
 * Deployment parameters as the management endpoint receives them in JSON. The field names are the
 * GSDeployParamType names, with name for the space name; numbers travel as text, lists and maps as
 * the ';'-separated text of SLA.
 */
public class GsDeployParams {

	private String slaType;
	/**
	 * The deployer names its deploy script after this value, and the script's undeploy call sends
	 * it as the only field of its body.
	 */
	private String name;
	private String serviceName;
	private String serviceVersion;
	/**
	 * Path of the PU jar, copied verbatim into the PU deploy script; in the tests an SLA without a
	 * PU path is refused with 400.
	 */
	private String puPath;
	private String zone;
	private String deploymentType;
	/**
	 * Like every numeric field here, it arrives as decimal text, for example "2" for two
	 * partitions, and the receiver has to parse it.
	 */
	private String deploymentTimeoutInMinutes;
	private String haStatus;
	private String maxMemoryCapacityMB;
	private String memoryCapacityPerContainerMB;
	private String millisecToWait;
	/**
	 * In the tests, an SLA on a grid with two lookup instances defaults to one backup per
	 * partition, while zero backups with one container lets a PU reach INTACT.
	 */
	private String numberOfBackupsPerPartition;
	/**
	 * In the tests, zero partitions together with zero max memory capacity makes deploySpace fail,
	 * whereas zero partitions with a capacity of 256 deploys the space by capacity.
	 */
	private String numberOfPartitions;
	private String numberOfContainersPerNode;
	/**
	 * Backup containers start in the zone name with _backup appended, and stopping the zone stops
	 * them as well, as the container tests show.
	 */
	private String numberOfBackupContainersPerNode;
	private String redoLogCapacity;
	private String redoLogMemoryCapacity;
	private String contextProperties;
	private String sensetiveContextProperties;
	private String vmInputArguments;
	private String dependencies;
	/**
	 * Host addresses the containers may start on; in the tests, a list that names no local address
	 * starts no containers on this machine.
	 */
	private String gscNodes;
	private String environmentVariables;
	/**
	 * deployMirror sets this on the SLA, together with a stateless type and zero backups.
	 */
	private boolean isMirrorAware;
	private boolean overrrideVMArguments;
	/**
	 * With this on and one backup container per node, the container test starts two primaries plus
	 * one backup container.
	 */
	private boolean deterministicDeployment;

	public void setSlaType(String slaType) {
		this.slaType = slaType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceVersion() {
		return serviceVersion;
	}

	public void setServiceVersion(String serviceVersion) {
		this.serviceVersion = serviceVersion;
	}

	public String getPuPath() {
		return puPath;
	}

	public void setPuPath(String puPath) {
		this.puPath = puPath;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getDeploymentType() {
		return deploymentType;
	}

	public void setDeploymentType(String deploymentType) {
		this.deploymentType = deploymentType;
	}

	public String getDeploymentTimeoutInMinutes() {
		return deploymentTimeoutInMinutes;
	}

	public void setDeploymentTimeoutInMinutes(String deploymentTimeoutInMinutes) {
		this.deploymentTimeoutInMinutes = deploymentTimeoutInMinutes;
	}

	public String getHaStatus() {
		return haStatus;
	}

	public void setHaStatus(String haStatus) {
		this.haStatus = haStatus;
	}

	public String getMaxMemoryCapacityMB() {
		return maxMemoryCapacityMB;
	}

	public void setMaxMemoryCapacityMB(String maxMemoryCapacityMB) {
		this.maxMemoryCapacityMB = maxMemoryCapacityMB;
	}

	public String getMemoryCapacityPerContainerMB() {
		return memoryCapacityPerContainerMB;
	}

	public void setMemoryCapacityPerContainerMB(String memoryCapacityPerContainerMB) {
		this.memoryCapacityPerContainerMB = memoryCapacityPerContainerMB;
	}

	public String getMillisecToWait() {
		return millisecToWait;
	}

	public void setMillisecToWait(String millisecToWait) {
		this.millisecToWait = millisecToWait;
	}

	public String getNumberOfBackupsPerPartition() {
		return numberOfBackupsPerPartition;
	}

	public void setNumberOfBackupsPerPartition(String numberOfBackupsPerPartition) {
		this.numberOfBackupsPerPartition = numberOfBackupsPerPartition;
	}

	public String getNumberOfPartitions() {
		return numberOfPartitions;
	}

	public void setNumberOfPartitions(String numberOfPartitions) {
		this.numberOfPartitions = numberOfPartitions;
	}

	public String getNumberOfContainersPerNode() {
		return numberOfContainersPerNode;
	}

	public void setNumberOfContainersPerNode(String numberOfContainersPerNode) {
		this.numberOfContainersPerNode = numberOfContainersPerNode;
	}

	public String getNumberOfBackupContainersPerNode() {
		return numberOfBackupContainersPerNode;
	}

	public void setNumberOfBackupContainersPerNode(String numberOfBackupContainersPerNode) {
		this.numberOfBackupContainersPerNode = numberOfBackupContainersPerNode;
	}

	public String getRedoLogCapacity() {
		return redoLogCapacity;
	}

	public void setRedoLogCapacity(String redoLogCapacity) {
		this.redoLogCapacity = redoLogCapacity;
	}

	public String getRedoLogMemoryCapacity() {
		return redoLogMemoryCapacity;
	}

	public void setRedoLogMemoryCapacity(String redoLogMemoryCapacity) {
		this.redoLogMemoryCapacity = redoLogMemoryCapacity;
	}

	public String getContextProperties() {
		return contextProperties;
	}

	public void setContextProperties(String contextProperties) {
		this.contextProperties = contextProperties;
	}

	public String getSensetiveContextProperties() {
		return sensetiveContextProperties;
	}

	public void setSensetiveContextProperties(String sensetiveContextProperties) {
		this.sensetiveContextProperties = sensetiveContextProperties;
	}

	public String getVmInputArguments() {
		return vmInputArguments;
	}

	public void setVmInputArguments(String vmInputArguments) {
		this.vmInputArguments = vmInputArguments;
	}

	public String getDependencies() {
		return dependencies;
	}

	public void setDependencies(String dependencies) {
		this.dependencies = dependencies;
	}

	public String getGscNodes() {
		return gscNodes;
	}

	public void setGscNodes(String gscNodes) {
		this.gscNodes = gscNodes;
	}

	public String getEnvironmentVariables() {
		return environmentVariables;
	}

	public void setEnvironmentVariables(String environmentVariables) {
		this.environmentVariables = environmentVariables;
	}

	/**
	 * Because of the get prefix, bean-based JSON mappers see this property as isMirrorAware,
	 * matching the field and setter.
	 */
	public boolean getIsMirrorAware() {
		return isMirrorAware;
	}

	public void setIsMirrorAware(boolean isMirrorAware) {
		this.isMirrorAware = isMirrorAware;
	}

	public boolean getOverrrideVMArguments() {
		return overrrideVMArguments;
	}

	public void setOverrrideVMArguments(boolean overrrideVMArguments) {
		this.overrrideVMArguments = overrrideVMArguments;
	}

	public boolean getDeterministicDeployment() {
		return deterministicDeployment;
	}

	public void setDeterministicDeployment(boolean deterministicDeployment) {
		this.deterministicDeployment = deterministicDeployment;
	}
}
