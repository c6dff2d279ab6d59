/*
 * Holds the settings for deploying a named space: memory sizing, partition and backup counts,
 * container placement, VM arguments, context properties, environment variables and dependencies.
 * It converts those settings between three forms. The first is a GsDeployParams object. The second
 * is a flat string-to-string map keyed by GSDeployParamType names. The third is this object, which
 * can also be built from another SLA or from a space name plus memory figures. toGsDeployParams
 * and toParamMap write the two outer forms, and matching constructors read them back. In both
 * outer forms, lists and maps travel as single ';'-terminated strings through the private
 * listToString/parseStringToList and mapToString/parseStringToMap helpers. Getters hand out the
 * live collections, so changes made through them alter this instance.
 */
package com.jaltatia.collaboration.datagrid.api.grid;

import com.jaltatia.asm.datamgr.DMFactory;
import com.jaltatia.collaboration.datagrid.GsDeployParams;
import com.jaltatia.collaboration.datagrid.api.util.DCMUtil;
import com.jaltatia.zephyr.pfaServices.datagrid.GSDeployParamType;
import com.jaltatia.zephyr.platform.dm.ZephyrDM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.openspaces.core.util.MemoryUnit;

public class SLA {

	private String spaceName = null;
	private String serviceName = null;
	private String serviceVersion = null;
	private String puPath = null;
	private String deploymentZone = null;
	private boolean deterministicDeployment = false;
	private int memoryCapacityPerContainerMB = 0;
	private int maxMemoryCapacityMB = 0;
	/**
	 * Starts at 1. The memory-based constructor replaces it with 0 or the result of getBackups,
	 * and the map and GsDeployParams constructors may overwrite it.
	 */
	private int numberOfBackupsPerPartition = 1;
	private int numberOfPartitions = 0;
	/**
	 * The maps and lists start empty rather than null, so a default instance can be copied and
	 * serialised. A setter can still store null, and listToString and mapToString turn that into
	 * an empty string.
	 */
	private Map<String, String> contextProperties = new HashMap<String, String>();
	private Map<String, String> environmentVariables = new HashMap<String, String>();
	private List<String> vmInputArguments = new ArrayList<String>();
	/**
	 * overrideVmInputArguments can only set this to true; clearing it takes one of the
	 * constructors.
	 */
	private boolean overrrideVMArguments = false;
	/**
	 * Defaults to SYSTEM. The map and GsDeployParams constructors resolve a stored name with
	 * HighlyAvailable.valueOf, so the text must match a constant exactly.
	 */
	private HighlyAvailable haStatus = HighlyAvailable.SYSTEM;
	private List<String> dependencies = new ArrayList<String>();
	private int deploymentTimeoutInMinutes = 5;
	/**
	 * Read by getBackups. In the memory-based constructor it still holds this STATEFULL default
	 * when getBackups runs, because field initialisers complete before the constructor body.
	 */
	private DeploymentType deploymentType = DeploymentType.STATEFULL;
	/**
	 * Serialised by both toGsDeployParams and toParamMap in the same key=value form as
	 * contextProperties, but not printed by toString.
	 */
	private Map<String, String> sensetiveContextProperties = new HashMap<String, String>();
	private boolean isMirrorAware = false;
	private int redoLogCapacity = 250000;
	private int redoLogMemoryCapacity = 2500;

	private int numberOfContainersPerNode = 0;
	private int numberOfBackupContainersPerNode = 0;
	/**
	 * Kept as a long, so both output forms write it with Long.toString and both input paths read
	 * it with Long.parseLong.
	 */
	private long millisecToWait = 0;

	private List<String> gscNodes = new ArrayList<String>();

	/**
	 * Looked up once per instance when the object is created, copies included.
	 */
	private final ZephyrDM ausDm = DMFactory.getInstance().getDataMgr(ZephyrDM.class);

	public SLA() {
	}

	/**
	 * Copies every setting into this instance's own lists and maps, so adding or removing entries
	 * on the copy leaves the source untouched; the string elements themselves are shared. The
	 * ZephyrDM field is looked up afresh rather than copied.
	 */
	public SLA(SLA sla) {
		this.spaceName = sla.spaceName;
		this.serviceName = sla.serviceName;
		this.serviceVersion = sla.serviceVersion;
		this.puPath = sla.puPath;
		this.vmInputArguments.addAll(sla.vmInputArguments);
		this.deploymentTimeoutInMinutes = sla.deploymentTimeoutInMinutes;
		this.deploymentType = sla.deploymentType;
		this.deploymentZone = sla.deploymentZone;
		this.haStatus = sla.haStatus;
		this.isMirrorAware = sla.isMirrorAware;

		// gsc
		this.gscNodes.addAll(sla.gscNodes);
		this.maxMemoryCapacityMB = sla.maxMemoryCapacityMB;
		this.memoryCapacityPerContainerMB = sla.memoryCapacityPerContainerMB;
		this.millisecToWait = sla.millisecToWait;
		this.numberOfBackupsPerPartition = sla.numberOfBackupsPerPartition;
		this.numberOfPartitions = sla.numberOfPartitions;
		this.numberOfContainersPerNode = sla.numberOfContainersPerNode;
		this.numberOfBackupContainersPerNode = sla.numberOfBackupContainersPerNode;
		this.deterministicDeployment = sla.deterministicDeployment;
		this.overrrideVMArguments = sla.overrrideVMArguments;
		this.redoLogCapacity = sla.redoLogCapacity;
		this.redoLogMemoryCapacity = sla.redoLogMemoryCapacity;
		this.contextProperties.putAll(sla.getContextProperties());
		this.environmentVariables.putAll(sla.environmentVariables);
		this.dependencies.addAll(sla.dependencies);
		this.sensetiveContextProperties.putAll(sla.sensetiveContextProperties);
	}

	/**
	 * Derives the partition count from the memory budget with integer division: partitions = max /
	 * perContainer / (1 + backups). Backups are 0 unless DCMUtil reports HA; with HA, getBackups
	 * gives 1 for the default STATEFULL type. Example: 4096 MB max and 512 MB per container give 8
	 * containers, so 8/2 = 4 partitions with HA and 8/1 = 8 without. Remainders are dropped, so
	 * 1000/512 = 1. A per-container value of 0 throws ArithmeticException.
	 */
	public SLA(String spaceName, int memoryCapacityPerContainerMB, int maxMemoryCapacityMB) {
		this.spaceName = spaceName;
		this.memoryCapacityPerContainerMB = memoryCapacityPerContainerMB;
		this.maxMemoryCapacityMB = maxMemoryCapacityMB;
		this.numberOfBackupsPerPartition = DCMUtil.getInstance().isHA() ? getBackups() : 0;
		this.numberOfPartitions = maxMemoryCapacityMB / memoryCapacityPerContainerMB / (1 + numberOfBackupsPerPartition);
	}

	public SLA(String spaceName, String deploymentParameter) {
		this.spaceName = spaceName;
		// A null, empty or all-whitespace name is rejected before the memory string is examined.
		if (this.spaceName == null || this.spaceName.trim().isEmpty()) {
			throw new IllegalArgumentException("\nspace Name cannot be null or Blank ");
		}

		// With no memory string, every setting keeps its field default, so both memory figures and
		// the partition count stay at 0.
		if (deploymentParameter == null || deploymentParameter.trim().isEmpty()) {
			return;
		}

		// Expects "perContainer,max". Only the first two comma-separated parts are read, and any
		// further parts are ignored. convertToMb trims each part, so "512, 1024" gives 512 and
		// 1024. A part it cannot read throws NumberFormatException out of the constructor. The
		// partition count is not recomputed here.
		String[] cmSpaceDetails = deploymentParameter.trim().split(",");

		// The check is needed because a parameter made only of commas, such as ",", splits to an
		// empty array once trailing empty strings are dropped.
		if (cmSpaceDetails.length > 0) {
			setMemoryCapacityPerContainerMB(convertToMb(cmSpaceDetails[0]));
		}

		if (cmSpaceDetails.length > 1) {
			setMaxMemoryCapacityMB(convertToMb(cmSpaceDetails[1]));
		}
	}

	/**
	 * Reads back the settings that toGsDeployParams writes, and no setting keeps its field
	 * default. Numeric strings go straight to Integer.parseInt or Long.parseLong, so a null, empty
	 * or non-numeric value throws NumberFormatException. deploymentType and haStatus must name an
	 * enum constant exactly, or valueOf throws.
	 */
	public SLA(GsDeployParams gsDeployParams) {
		this.spaceName = gsDeployParams.getName();
		this.serviceName = gsDeployParams.getServiceName();
		this.serviceVersion = gsDeployParams.getServiceVersion();
		this.puPath = gsDeployParams.getPuPath();
		// List and map strings use the ';' formats written by listToString and mapToString. A null
		// or empty string yields an empty, mutable collection rather than null.
		this.contextProperties = parseStringToMap(gsDeployParams.getContextProperties());
		this.vmInputArguments = parseStringToList(gsDeployParams.getVmInputArguments());
		this.deploymentTimeoutInMinutes = Integer.parseInt(gsDeployParams.getDeploymentTimeoutInMinutes());
		this.deploymentType = DeploymentType.valueOf(gsDeployParams.getDeploymentType());
		this.deploymentZone = gsDeployParams.getZone();
		this.dependencies = parseStringToList(gsDeployParams.getDependencies());
		this.haStatus = HighlyAvailable.valueOf(gsDeployParams.getHaStatus());
		this.isMirrorAware = gsDeployParams.getIsMirrorAware();
		this.gscNodes = parseStringToList(gsDeployParams.getGscNodes());
		this.vmInputArguments = parseStringToList(gsDeployParams.getVmInputArguments());

		// gsc
		this.maxMemoryCapacityMB = Integer.parseInt(gsDeployParams.getMaxMemoryCapacityMB());
		this.memoryCapacityPerContainerMB = Integer.parseInt(gsDeployParams.getMemoryCapacityPerContainerMB());
		this.millisecToWait = Long.parseLong(gsDeployParams.getMillisecToWait());
		this.numberOfBackupsPerPartition = Integer.parseInt(gsDeployParams.getNumberOfBackupsPerPartition());
		this.numberOfContainersPerNode = Integer.parseInt(gsDeployParams.getNumberOfContainersPerNode());
		this.numberOfBackupContainersPerNode = Integer.parseInt(gsDeployParams.getNumberOfBackupContainersPerNode());
		this.deterministicDeployment = gsDeployParams.getDeterministicDeployment();
		this.environmentVariables = parseStringToMap(gsDeployParams.getEnvironmentVariables());
		this.numberOfPartitions = Integer.parseInt(gsDeployParams.getNumberOfPartitions());
		this.overrrideVMArguments = gsDeployParams.getOverrrideVMArguments();
		this.redoLogCapacity = Integer.parseInt(gsDeployParams.getRedoLogCapacity());
		this.redoLogMemoryCapacity = Integer.parseInt(gsDeployParams.getRedoLogMemoryCapacity());
		this.sensetiveContextProperties = parseStringToMap(gsDeployParams.getSensetiveContextProperties());
	}

	/**
	 * Builds an SLA from a flat map keyed by GSDeployParamType names, the form that toParamMap
	 * writes. Each setting whose value is missing or empty keeps its field default, so a partial
	 * map is accepted. A value that is present but unparseable throws NumberFormatException, and
	 * an unknown enum name makes valueOf throw IllegalArgumentException.
	 */
	public SLA(Map<String, String> paramMap) {
		String deploymentTimeoutInMinutesStr = paramMap.get(GSDeployParamType.deploymentTimeoutInMinutes.name());
		if (deploymentTimeoutInMinutesStr != null && !deploymentTimeoutInMinutesStr.isEmpty()) {
			this.deploymentTimeoutInMinutes = Integer.parseInt(deploymentTimeoutInMinutesStr);
		}

		String deploymentTypeStr = paramMap.get(GSDeployParamType.deploymentType.name());
		if (deploymentTypeStr != null && !deploymentTypeStr.isEmpty()) {
			this.deploymentType = DeploymentType.valueOf(deploymentTypeStr);
		}

		String haStatusStr = paramMap.get(GSDeployParamType.haStatus.name());
		if (haStatusStr != null && !haStatusStr.isEmpty()) {
			this.haStatus = HighlyAvailable.valueOf(haStatusStr);
		}

		String isMirrorAwareStr = paramMap.get(GSDeployParamType.isMirrorAware.name());
		if (isMirrorAwareStr != null && !isMirrorAwareStr.isEmpty()) {
			// Boolean.valueOf gives true only for "true" in any letter case. Any other non-empty
			// text becomes false rather than raising an error.
			this.isMirrorAware = Boolean.valueOf(isMirrorAwareStr);
		}

		String maxMemoryCapacityMBStr = paramMap.get(GSDeployParamType.maxMemoryCapacityMB.name());
		if (maxMemoryCapacityMBStr != null && !maxMemoryCapacityMBStr.isEmpty()) {
			this.maxMemoryCapacityMB = Integer.parseInt(maxMemoryCapacityMBStr);
		}

		String memoryCapacityPerContainerMBStr = paramMap.get(GSDeployParamType.memoryCapacityPerContainerMB.name());
		if (memoryCapacityPerContainerMBStr != null && !memoryCapacityPerContainerMBStr.isEmpty()) {
			this.memoryCapacityPerContainerMB = Integer.parseInt(memoryCapacityPerContainerMBStr);
		}

		String millisecToWaiteStr = paramMap.get(GSDeployParamType.millisecToWait.name());
		if (millisecToWaiteStr != null && !millisecToWaiteStr.isEmpty()) {
			this.millisecToWait = Long.parseLong(millisecToWaiteStr);
		}

		String numberOfBackupsPerPartitionStr = paramMap.get(GSDeployParamType.numberOfBackupsPerPartition.name());
		if (numberOfBackupsPerPartitionStr != null && !numberOfBackupsPerPartitionStr.isEmpty()) {
			this.numberOfBackupsPerPartition = Integer.parseInt(numberOfBackupsPerPartitionStr);
		}

		String numberOfContainersPerNodeStr = paramMap.get(GSDeployParamType.numberOfContainersPerNode.name());
		if (numberOfContainersPerNodeStr != null && !numberOfContainersPerNodeStr.isEmpty()) {
			this.numberOfContainersPerNode = Integer.parseInt(numberOfContainersPerNodeStr);
		}

		String numberOfBackupContainersPerNodeStr = paramMap.get(GSDeployParamType.numberOfBackupContainersPerNode.name());
		if (numberOfBackupContainersPerNodeStr != null && !numberOfBackupContainersPerNodeStr.isEmpty()) {
			this.numberOfBackupContainersPerNode = Integer.parseInt(numberOfBackupContainersPerNodeStr);
		}

		String numberOfPartitionsStr = paramMap.get(GSDeployParamType.numberOfPartitions.name());
		if (numberOfPartitionsStr != null && !numberOfPartitionsStr.isEmpty()) {
			this.numberOfPartitions = Integer.parseInt(numberOfPartitionsStr);
		}

		String overrrideVMArgumentsStr = paramMap.get(GSDeployParamType.overrrideVMArguments.name());
		if (overrrideVMArgumentsStr != null && !overrrideVMArgumentsStr.isEmpty()) {
			this.overrrideVMArguments = Boolean.valueOf(overrrideVMArgumentsStr);
		}

		String puPathStr = paramMap.get(GSDeployParamType.puPath.name());
		if (puPathStr != null && !puPathStr.isEmpty()) {
			this.puPath = puPathStr;
		}

		String redoLogCapacityStr = paramMap.get(GSDeployParamType.redoLogCapacity.name());
		if (redoLogCapacityStr != null && !redoLogCapacityStr.isEmpty()) {
			this.redoLogCapacity = Integer.parseInt(redoLogCapacityStr);
		}

		String redoLogMemoryCapacityStr = paramMap.get(GSDeployParamType.redoLogMemoryCapacity.name());
		if (redoLogMemoryCapacityStr != null && !redoLogMemoryCapacityStr.isEmpty()) {
			this.redoLogMemoryCapacity = Integer.parseInt(redoLogMemoryCapacityStr);
		}

		// These three names are assigned without the empty check, so a missing key stores null and
		// an empty string is kept as is. Unlike the name-and-memory constructor, no blank space
		// name is rejected here.
		this.serviceName = paramMap.get(GSDeployParamType.serviceName.name());
		this.serviceVersion = paramMap.get(GSDeployParamType.serviceVersion.name());
		this.spaceName = paramMap.get(GSDeployParamType.spaceName.name());

		String contextPropertiesStr = paramMap.get(GSDeployParamType.contextProperties.name());
		if (contextPropertiesStr != null && !contextPropertiesStr.isEmpty()) {
			// Replaces the default map only when non-empty text is given. parseStringToMap drops
			// items that lack '=' or a value after it.
			this.contextProperties = parseStringToMap(contextPropertiesStr);
		}

		String dependenciesStr = paramMap.get(GSDeployParamType.dependencies.name());
		if (dependenciesStr != null && !dependenciesStr.isEmpty()) {
			this.dependencies = parseStringToList(dependenciesStr);
		}

		String vmInputArgumentStr = paramMap.get(GSDeployParamType.vmInputArguments.name());
		if (vmInputArgumentStr != null && !vmInputArgumentStr.isEmpty()) {
			this.vmInputArguments = parseStringToList(vmInputArgumentStr);
		}

		String gscNodesStr = paramMap.get(GSDeployParamType.gscNodes.name());
		if (gscNodesStr != null && !gscNodesStr.isEmpty()) {
			this.gscNodes = parseStringToList(gscNodesStr);
		}

		String environmentVariablesStr = paramMap.get(GSDeployParamType.environmentVariables.name());
		if (environmentVariablesStr != null && !environmentVariablesStr.isEmpty()) {
			this.environmentVariables = parseStringToMap(environmentVariablesStr);
		}

		String sensetiveContextPropertiesStr = paramMap.get(GSDeployParamType.sensetiveContextProperties.name());
		if (sensetiveContextPropertiesStr != null && !sensetiveContextPropertiesStr.isEmpty()) {
			this.sensetiveContextProperties = parseStringToMap(sensetiveContextPropertiesStr);
		}

		// The zone is stored under the key zone, not deploymentZone, matching what toParamMap
		// writes.
		String deploymentZoneStr = paramMap.get(GSDeployParamType.zone.name());
		if (deploymentZoneStr != null && !deploymentZoneStr.isEmpty()) {
			this.deploymentZone = deploymentZoneStr;
		}

	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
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

	public int getMemoryCapacityPerContainerMB() {
		return memoryCapacityPerContainerMB;
	}

	public void setMemoryCapacityPerContainerMB(int memoryCapacityPerContainerMB) {
		this.memoryCapacityPerContainerMB = memoryCapacityPerContainerMB;
	}

	/**
	 * Reads and writes the same field as getMemoryCapacityPerContainerMB, as does the setter
	 * below.
	 */
	public int getMemoryCapacityPerContainer() {
		return memoryCapacityPerContainerMB;
	}

	public void setMemoryCapacityPerContainer(int memoryCapacityPerContainerMB) {
		this.memoryCapacityPerContainerMB = memoryCapacityPerContainerMB;
	}

	public int getMaxMemoryCapacityMB() {
		return maxMemoryCapacityMB;
	}

	public void setMaxMemoryCapacityMB(int maxMemoryCapacityMB) {
		this.maxMemoryCapacityMB = maxMemoryCapacityMB;
	}

	/**
	 * Reads and writes the same field as getMaxMemoryCapacityMB, as does the setter below.
	 */
	public int getMaxMemmoryCapacity() {
		return maxMemoryCapacityMB;
	}

	public void setMaxMemmoryCapacity(int maxMemoryCapacityMB) {
		this.maxMemoryCapacityMB = maxMemoryCapacityMB;
	}

	/**
	 * Returns the live map, not a copy. Changes made through it appear in later serialisation and
	 * in copies made afterwards.
	 */
	public Map<String, String> getContextProperties() {
		return contextProperties;
	}

	/**
	 * Stores the given map itself, so later changes by the caller reach this SLA. A null map
	 * serialises as an empty string.
	 */
	public void setContextProperties(Map<String, String> contextProperties) {
		this.contextProperties = contextProperties;
	}

	public Map<String, String> getEnvironmentVariables() {
		return environmentVariables;
	}

	public void setEnvironmentVariables(Map<String, String> environmentVariables) {
		this.environmentVariables = environmentVariables;
	}

	public void overrideVmInputArguments() {
		this.overrrideVMArguments = true;
	}

	public boolean isOverrideVmInputArguments() {
		return overrrideVMArguments;
	}

	public void setNumberOfBackupsPerPartition(int numberOfBackupsPerPartition) {
		this.numberOfBackupsPerPartition = numberOfBackupsPerPartition;
	}

	public int getNumberOfBackupsPerPartition() {
		return numberOfBackupsPerPartition;
	}

	public void setNumberOfPartitions(int numberOfPartitions) {
		this.numberOfPartitions = numberOfPartitions;
	}

	public int getNumberOfPartitions() {
		return numberOfPartitions;
	}

	/**
	 * The list is always an ArrayList, so appending works. No setter replaces it, and every
	 * constructor fills it from the field initialiser or from parseStringToList.
	 */
	public void addCommandLineArgument(String vmArgument) {
		vmInputArguments.add(vmArgument);
	}

	/**
	 * Appends each given argument after those already held, and removes nothing already present. A
	 * null list throws NullPointerException in the loop.
	 */
	public void setVmInputArguments(List<String> vmArguments) {
		for (String entry : vmArguments) {
			vmInputArguments.add(entry);
		}
	}

	/**
	 * Returns the live list, so additions through it are serialised like those made with
	 * addCommandLineArgument.
	 */
	public List<String> getVmInputArguments() {
		return vmInputArguments;
	}

	public HighlyAvailable getHaStatus() {
		return haStatus;
	}

	public void setHaStatus(HighlyAvailable haStatus) {
		this.haStatus = haStatus;
	}

	public List<String> getDependencies() {
		return dependencies;
	}

	/**
	 * Stores the caller's list itself rather than copying it.
	 */
	public void setDependencies(List<String> dependencies) {
		this.dependencies = dependencies;
	}

	public int getDeploymentTimeoutInMinutes() {
		return deploymentTimeoutInMinutes;
	}

	public void setDeploymentTimeoutInMinutes(int deploymentTimeoutInMinutes) {
		this.deploymentTimeoutInMinutes = deploymentTimeoutInMinutes;
	}

	public DeploymentType getDeploymentType() {
		return deploymentType;
	}

	public void setDeploymentType(DeploymentType deploymentType) {
		this.deploymentType = deploymentType;
	}

	public String getPuPath() {
		return puPath;
	}

	public void setPuPath(String puPath) {
		this.puPath = puPath;
	}

	/**
	 * Returns the live map. Both serialisers write it out, but toString does not.
	 */
	public Map<String, String> getSensetiveContextProperties() {
		return sensetiveContextProperties;
	}

	public void setSensetiveContextProperties(Map<String, String> sensetiveContextProperties) {
		this.sensetiveContextProperties = sensetiveContextProperties;
	}

	public boolean isMirrorAware() {
		return isMirrorAware;
	}

	public void setMirrorAware(boolean isMirrorAware) {
		this.isMirrorAware = isMirrorAware;
	}

	public int getRedoLogCapacity() {
		return redoLogCapacity;
	}

	public void setRedoLogCapacity(int redoLogCapacity) {
		this.redoLogCapacity = redoLogCapacity;
	}

	public int getRedoLogMemoryCapacity() {
		return redoLogMemoryCapacity;
	}

	public void setRedoLogMemoryCapacity(int redoLogMemoryCapacity) {
		this.redoLogMemoryCapacity = redoLogMemoryCapacity;
	}

	public String getDeploymentZone() {
		return deploymentZone;
	}

	public void setDeploymentZone(String zone) {
		this.deploymentZone = zone;
	}

	public boolean getDeterministicDeployment() {
		return deterministicDeployment;
	}

	public void setDeterministicDeployment(boolean deterministicDeployment) {
		this.deterministicDeployment = deterministicDeployment;
	}

	public int getNumberOfBackupContainersPerNode() {
		return numberOfBackupContainersPerNode;
	}

	public void setNumberOfBackupContainersPerNode(int numberOfBackupContainersPerNode) {
		this.numberOfBackupContainersPerNode = numberOfBackupContainersPerNode;
	}

	public int getNumberOfContainersPerNode() {
		return numberOfContainersPerNode;
	}

	public void setNumberOfContainersPerNode(int numberOfContainersPerNode) {
		this.numberOfContainersPerNode = numberOfContainersPerNode;
	}

	public long getMillisecToWait() {
		return millisecToWait;
	}

	public void setMillisecToWait(long millisecToWait) {
		this.millisecToWait = millisecToWait;
	}

	public List<String> getGscNodes() {
		return gscNodes;
	}

	/**
	 * Stores the caller's list itself. Both serialisers join it with ';', so node entries must not
	 * contain ';'.
	 */
	public void setGscNodes(List<String> gscNodes) {
		this.gscNodes = gscNodes;
	}

	/**
	 * Writes every setting into a new GsDeployParams as strings, with slaType fixed to
	 * "NonElastic". Numbers become decimal text, enums become their constant names, and
	 * collections go through listToString and mapToString, so the GsDeployParams constructor can
	 * read them back. deploymentType and haStatus must be non-null because name() is called on
	 * them. Map entries with null or empty values are dropped on the way out.
	 */
	public GsDeployParams toGsDeployParams() {
		GsDeployParams gsDeployParams = new GsDeployParams();
		gsDeployParams.setSlaType("NonElastic");
		gsDeployParams.setName(this.spaceName);
		gsDeployParams.setServiceName(this.serviceName);
		gsDeployParams.setServiceVersion(this.serviceVersion);
		gsDeployParams.setPuPath(this.puPath);
		gsDeployParams.setDeploymentTimeoutInMinutes(Integer.toString(this.deploymentTimeoutInMinutes));
		gsDeployParams.setDeploymentType(this.deploymentType.name());
		gsDeployParams.setHaStatus(this.haStatus.name());
		gsDeployParams.setIsMirrorAware(this.isMirrorAware);

		// gsc
		gsDeployParams.setMaxMemoryCapacityMB(Integer.toString(maxMemoryCapacityMB));
		gsDeployParams.setMemoryCapacityPerContainerMB(Integer.toString(memoryCapacityPerContainerMB));
		gsDeployParams.setNumberOfBackupsPerPartition(Integer.toString(numberOfBackupsPerPartition));
		gsDeployParams.setNumberOfPartitions(Integer.toString(numberOfPartitions));
		gsDeployParams.setNumberOfBackupContainersPerNode(Integer.toString(numberOfBackupContainersPerNode));
		gsDeployParams.setNumberOfContainersPerNode(Integer.toString(numberOfContainersPerNode));
		gsDeployParams.setOverrrideVMArguments(this.overrrideVMArguments);
		gsDeployParams.setRedoLogCapacity(Integer.toString(this.redoLogCapacity));
		gsDeployParams.setRedoLogMemoryCapacity(Integer.toString(redoLogMemoryCapacity));
		gsDeployParams.setMillisecToWait(Long.toString(millisecToWait));

		gsDeployParams.setZone(this.deploymentZone);
		gsDeployParams.setDeterministicDeployment(deterministicDeployment);

		// Each list element is followed by ';', so [-Xmx1g, -Xms1g] becomes "-Xmx1g;-Xms1g;".
		gsDeployParams.setVmInputArguments(listToString(vmInputArguments));
		gsDeployParams.setContextProperties(mapToString(contextProperties));
		gsDeployParams.setDependencies(listToString(dependencies));
		gsDeployParams.setEnvironmentVariables(mapToString(environmentVariables));
		gsDeployParams.setSensetiveContextProperties(mapToString(sensetiveContextProperties));
		gsDeployParams.setGscNodes(listToString(gscNodes));

		return gsDeployParams;
	}

	/**
	 * Produces the flat map that the map constructor reads, with every key present and slaType
	 * fixed to "NonElastic". String settings such as puPath, serviceName and zone are put as they
	 * are and may be null. On reading back, null leaves puPath and zone at their defaults and is
	 * stored as null for the three name fields.
	 */
	public Map<String, String> toParamMap() {
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put(GSDeployParamType.deploymentTimeoutInMinutes.name(),
				Integer.toString(deploymentTimeoutInMinutes));
		paramMap.put(GSDeployParamType.deploymentType.name(), deploymentType.name());
		paramMap.put(GSDeployParamType.haStatus.name(), haStatus.name());
		paramMap.put(GSDeployParamType.isMirrorAware.name(), Boolean.toString(isMirrorAware));
		paramMap.put(GSDeployParamType.maxMemoryCapacityMB.name(), Integer.toString(maxMemoryCapacityMB));
		paramMap.put(GSDeployParamType.memoryCapacityPerContainerMB.name(),
				Integer.toString(memoryCapacityPerContainerMB));
		paramMap.put(GSDeployParamType.numberOfPartitions.name(), Integer.toString(numberOfPartitions));
		paramMap.put(GSDeployParamType.numberOfBackupsPerPartition.name(),
				Integer.toString(numberOfBackupsPerPartition));
		paramMap.put(GSDeployParamType.overrrideVMArguments.name(), Boolean.toString(overrrideVMArguments));
		paramMap.put(GSDeployParamType.puPath.name(), puPath);
		paramMap.put(GSDeployParamType.redoLogCapacity.name(), Integer.toString(redoLogCapacity));
		paramMap.put(GSDeployParamType.redoLogMemoryCapacity.name(), Integer.toString(redoLogMemoryCapacity));
		paramMap.put(GSDeployParamType.serviceName.name(), serviceName);
		paramMap.put(GSDeployParamType.serviceVersion.name(), serviceVersion);

		paramMap.put(GSDeployParamType.slaType.name(), "NonElastic");
		paramMap.put(GSDeployParamType.spaceName.name(), spaceName);
		paramMap.put(GSDeployParamType.zone.name(), deploymentZone);

		paramMap.put(GSDeployParamType.numberOfContainersPerNode.name(), Integer.toString(numberOfContainersPerNode));
		paramMap.put(GSDeployParamType.numberOfBackupContainersPerNode.name(),
				Integer.toString(numberOfBackupContainersPerNode));
		paramMap.put(GSDeployParamType.millisecToWait.name(), Long.toString(millisecToWait));

		paramMap.put(GSDeployParamType.contextProperties.name(), mapToString(contextProperties));
		paramMap.put(GSDeployParamType.vmInputArguments.name(), listToString(vmInputArguments));
		paramMap.put(GSDeployParamType.dependencies.name(), listToString(dependencies));
		paramMap.put(GSDeployParamType.gscNodes.name(), listToString(gscNodes));
		paramMap.put(GSDeployParamType.environmentVariables.name(), mapToString(environmentVariables));
		paramMap.put(GSDeployParamType.sensetiveContextProperties.name(), mapToString(sensetiveContextProperties));

		return paramMap;
	}

	@Override
	public String toString() {
		// Prints most settings on one line; dependencies and sensetiveContextProperties are left
		// out. Collections print through their own toString, not in the ';' format.
		return new StringBuilder("SLA [ ")
				.append("spaceName = ").append(spaceName)
				.append(", serviceName = ").append(serviceName)
				.append(", serviceVersion = ").append(serviceVersion)
				.append(", puPath = ").append(puPath)
				.append(", deploymentType = ").append(this.deploymentType)
				.append(", deploymentZone = ").append(this.deploymentZone)
				.append(", deterministicDeployment = ").append(this.deterministicDeployment)
				.append(", haStatus = ").append(this.haStatus.toString())
				.append(", isMirrorAware = ").append(this.isMirrorAware)
				.append(", memoryCapacityPerContainerMB = ").append(this.memoryCapacityPerContainerMB)
				.append(", maxMemoryCapacityMB = ").append(this.maxMemoryCapacityMB)
				.append(", millisecToWait = ").append(millisecToWait)
				.append(", numberOfBackupsPerPartition = ").append(this.numberOfBackupsPerPartition)
				.append(", numberOfPartitions = ").append(this.numberOfPartitions)
				.append(", numberOfBackupContainersPerNode = ").append(this.numberOfBackupContainersPerNode)
				.append(", numberOfContainersPerNode = ").append(numberOfContainersPerNode)
				.append(", redoLogCapacity = ").append(this.redoLogCapacity)
				.append(", redoLogMemoryCapacity = ").append(this.redoLogMemoryCapacity)
				.append(", vmInputArguments = ").append(this.vmInputArguments)
				.append(", overrrideVMArguments = ").append(this.overrrideVMArguments)
				.append(", contextProperties = ").append(this.contextProperties)
				.append(", environmentVariables = ").append(this.environmentVariables)
				.append(", gscNodes = ").append(this.gscNodes).append(" ]")
				.toString();

	}

	/**
	 * Puts ';' after every element, the last one included, so both an empty list and a null list
	 * give "". A null element is written as the text "null". Elements must not contain ';', since
	 * parseStringToList splits on it.
	 */
	private String listToString(List<String> list) {
		if (list == null) {
			return "";
		}

		StringBuilder strBuilder = new StringBuilder();
		Iterator<String> iterator = list.iterator();
		while (iterator.hasNext()) {
			String str = iterator.next();
			strBuilder.append(str);
			strBuilder.append(';');
		}
		return strBuilder.toString();
	}

	/**
	 * String.split drops trailing empty strings, so the final ';' from listToString adds no empty
	 * element: "a;b;" gives [a, b]. Empty items in the middle survive, so "a;;b;" gives [a, , b].
	 */
	private List<String> parseStringToList(String listStr) {
		if (listStr == null || listStr.isEmpty()) {
			return new ArrayList<String>();
		}

		// Mutable copy so that addCommandLineArgument and setVmInputArguments can append
		return new ArrayList<String>(Arrays.asList(listStr.split(";")));
	}

	/**
	 * Writes key=value; for each entry whose value is non-null and non-empty. Other entries are
	 * skipped, so they vanish on a round trip. Order follows the map's own iteration order.
	 * Example: {a=1, b=} gives "a=1;".
	 */
	private String mapToString(Map<String, String> map) {
		if (map == null) {
			return "";
		}

		StringBuilder strBuilder = new StringBuilder();
		Set<Entry<String, String>> entrySet = map.entrySet();
		Iterator<Entry<String, String>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			if (entry.getValue() == null || entry.getValue().isEmpty()) {
				continue;
			}

			strBuilder.append(entry.getKey());
			strBuilder.append('=');
			strBuilder.append(entry.getValue());
			strBuilder.append(';');
		}

		return strBuilder.toString();
	}

	/**
	 * Splits on ';' and then each item on '='. Items with nothing after '=' are dropped, since
	 * "a=".split("=") gives only [a]. Only the text up to a second '=' is kept as the value, so
	 * "a=b=c" maps a to b. A repeated key keeps its last value: "x=1;y=2;x=3" gives {x=3, y=2}.
	 */
	private Map<String, String> parseStringToMap(String mapStr) {
		Map<String, String> map = new HashMap<String, String>();

		if (mapStr == null || mapStr.isEmpty()) {
			return map;
		}

		String[] splitStr = mapStr.split(";");
		for (int i = 0; i < splitStr.length; i++) {
			String[] keyValue = splitStr[i].split("=");
			if (keyValue.length > 1) {
				map.put(keyValue[0], keyValue[1]);
			}
		}

		return map;
	}

	/**
	 * Chooses the backup count from deploymentType: 1 for STATEFULL, 0 for STATELESS, and for any
	 * other constant 1 when DCMUtil reports HA, else 0. Every branch overwrites the initial 1.
	 */
	private int getBackups() {
		int backups = 1;	
		switch (getDeploymentType()) {
		case STATEFULL:
			backups = 1;
			break;
		case STATELESS:
			backups = 0;
			break;
		default:
			backups = DCMUtil.getInstance().isHA() ? 1 : 0;
			break;
		}
		return backups;
	}

	/**
	 * Plain digits are taken as megabytes, so "512" gives 512. Digits beyond int range throw
	 * NumberFormatException. Other text is lowercased and handed to MemoryUnit, and text that
	 * MemoryUnit cannot read throws NumberFormatException naming the given value.
	 */
	public static int convertToMb(String value) throws NumberFormatException {

		// Trimming and lowercasing come first, so " 512 " is read as 512 and "512MB" is treated
		// the same as "512mb". The exception message still shows the caller's untrimmed text.
		String newvalue = value.trim().toLowerCase();
		if (newvalue.matches("\\p{Digit}+")) {
			return Integer.parseInt(newvalue);
		}

		// A single trailing 'b' is removed, so "512mb" reaches MemoryUnit as "512m".
		if (newvalue.endsWith("b")) {

			newvalue = newvalue.substring(0, newvalue.length() - 1);
		}
		try {
			// MemoryUnit returns a long, and the cast to int keeps only its low 32 bits if the
			// value exceeds int range.
			return (int) MemoryUnit.toMegaBytes(newvalue);
		} catch (NumberFormatException exp) {
			throw new NumberFormatException("not a memory size: " + value);
		}

	}

}
