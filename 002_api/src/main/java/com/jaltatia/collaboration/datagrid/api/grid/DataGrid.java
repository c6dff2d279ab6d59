package com.jaltatia.collaboration.datagrid.api.grid;

import com.jaltatia.collaboration.datagrid.api.exception.DCMException;
import com.jaltatia.collaboration.datagrid.api.user.UserInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 
 * Provides support for deploying and undeploying spaces. </br></br> 
 * 
 * The application can use exiting space by calling {@link SpaceManager#getSpace(String, long)} with space url for that space. If no space exist for 
 * that url then, new space has to be deployed using one of <code>deploy*</code> APIs. 
 * Application should account for deploy time and the {@link SpaceManager} APIs to query space status. The status of a space can be ORPHAN, LEADER, READY or NA(not available). 
 * @see SpaceManager 
 * 
 */

public interface DataGrid {
	
	
	/**
	 * Deploy the processing unit(PU) jar with provided PU configuration. Starts the grid containers described by the SLA
	 * on this node and then deploys the PU.
	 * 
	 * To get current status of the PU use <code>getPUStatus(String puName)</code>.
	 * 
	 * <b>Requires protected space implementation for security</b>
	 * 
	 * @param puJar (PU file)
	 * @param sla (PU configuration for deployment)
	 * @return true if deployment is successful, otherwise false.
	 * @throws DCMException when an error condition occurs.
	 * @see DCMException
	 * @see {@link SpaceUrl}  
	 */
	public boolean deploy(File puJar, SLA sla) throws DCMException;
	

	/**
	 * Deploy the processing unit(PU) jar with provided PU configuration, after setting the service name and version on the SLA.
	 * 
	 * To get current status of the PU use <code>getPUStatus(String puName)</code>.
	 * 
	 * <b>Requires protected space implementation for security</b>
	 * 
	 * @param puJar (PU file)
	 * @param sla (PU configuration for deployment)
	 * @param serviceName Name used to deploy the service
	 * @param serviceVersion Version of this service
	 * @return true if deployment is successful, otherwise false.
	 * @throws DCMException when an error condition occurs.
	 * @see DCMException
	 * @see SpaceDeployerApi#getSpaceUrl(String, String)
	 */
	public boolean deploy(File puJar, SLA sla, String serviceName, String serviceVersion) throws DCMException;
	

	/**
	 * Deploy the processing unit(PU) jar with provided PU configuration as a Mirror Service.
	 * Mirror service receives an update from single source of truth and writes it into space. Please see service writers implementation guide for details.<br/><br/>
	 * 
	 * SLA.mirrorAware is set to <code>true</code>.<br/>
	 * SLA.deploymentType is set to <code>STATELESS</code> </br>
	 * SLA.numberOfBackupsPerPartition is set to <code>1</code> for HA, or <code>0</code> for non-HA deployment.
	 * 
	 * <b>Requires protected space implementation for security</b>
	 * 
	 * @param puJar (PU file)
	 * @param sla (PU configuration for deployment)
	 * @param serviceName Name used to deploy the service - will be translated to grid.id
	 * @param serviceVersion Version of this service - will be translated to grid.version
	 * @return true if deployment is successful, otherwise false.
	 * @throws DCMException when an error condition occurs.
	 * @see DCMException
	 * @see {@link SpaceUrl} 
	 * @see SpaceDeployerApi#getSpaceUrl(String, String)
	 */
	public boolean deployMirror(File puJar, SLA sla, String serviceName, String serviceVersion) throws DCMException;
	
	/**
	 * Deploy space, or start GSC with given configuration. Deployment of the space using this API should be used by application
	 * which does not operate in cluster.  </br></br>
	 * 
	 * To get current status of the space use <code>getSpaceStatus(String spaceUrl)</code>.
	 * 
	 * <b>Requires protected space implementation for security</b>
	 *  
	 * @param spaceUrl : url used to retrieve server side configured properties.
	 * @param sla 
	 * @return true if deployment is successful, otherwise false.
	 * @throws DCMException when an error condition occurs.
	 */
	public boolean deploySpace(String spaceUrl, SLA sla) throws DCMException;
	
	/**
	 * Starts given number of GSCs on this node only if this node is in gscMachines list (or the list is empty). 
	 * 
	 * @param sla : SLA instance
	 * @throws DCMException when an error condition occurs.
	 * @see DCMException
	 */
	public void startGridContainers(SLA sla) throws DCMException;

	/**
	 *  Starts given number of GSCs on this node only if this node is in gscMachines list (or the list is empty).
	 *  
	 * @param vmArgs : JVM input arguments for the GSC
	 * @param zone : zone to be used to run as
	 * @param numberOfContainers : number of GSCs to forked
	 * @param millisecToWait : time to monitor the progress of GSC startup
	 * @throws DCMException when an error condition occurs.
	 * @see {@link SLA}
	 * @see DCMException
	 */
	public void startGridContainers(List<String> vmArgs, boolean  overrideVmInputArguments, Map<String, String> environmentVariables, List<String> gscMachines, int numberOfContainers, int containerMemoryInMB, String zone, long millisecToWait) throws DCMException;
	
	/**
	 * Deploys the processing unit from the given file.
	 * 
	 * @param puFile: pu file that contains the grid deployment description
	 * @param sla SLA object set by the consumer
	 * @throws DCMException when deployment failed
	 */
	public boolean deployPU(File puFile, SLA sla) throws DCMException;
	
	/**
	 * Deploys the Processing unit with given name.
	 * 
	 * @param name name with which the pu should be deployed
	 * @param sla SLA object set by the consumer
	 * @throws DCMException when an error condition occurs.
	 */
	public boolean deploySpacePU(String name, SLA sla) throws DCMException;
	
	/**
	 * DCM doesn't track deployments locally, it is the responsibility of the user to maintain state of the deployed modules 
	 * and call stopGridContainers for the names of that deployment. The undeploy will result in undeploying the PU
	 * and stopping the GSCs of the zone with the same name.
	 * 
	 * @param name
	 * @return true if both the PU undeploy and the GSC stop succeeded, otherwise false
	 * @throws DCMException
	 */
	
	public boolean undeploy(String name) throws DCMException;
	
	/**
	 * Stops/kills all the running GSC that are running in the local machine as directed in arguments.
	 * 
	 * 
	 * @param zoneName The name of the zone whose GSCs are to be stopped. All GSCs of the local agent are stopped if the value of zoneName is null
	 * @return true
	 */
	public boolean stopGridContainers(String zoneName);
	
	/**
	 * To undeploy the PU/Space
	 * 
	 * @param name, name of the pu/space to be undeployed
	 * @return true if undeployed successfully otherwise false
	 */
	public boolean undeployPUSpace(String name);
	
	/**
	 * Get the status of the PU available in grid
	 * 
	 * @param puName, name of the pu for which the status is required
	 * @return the status of the specified grid enum object
	 * @see PUStatus
	 * @throws DCMException when an error condition occurs.
	 */
	public PUStatus getPUStatus(String puName) throws DCMException;

	/**
	 * Retrieves the number of GigaSpaces Agents (Machines) running within the LookUp locators
	 * 
	 * @return the total number of GigaSpaces Agents running at the time of method invocation
	 */
	public int getNumberOfMachines() throws DCMException;
	
	/**
	 * Retrieves all the GigaSpaces Agents (Machines) running within the LookUp locators
	 * 
	 * @return a list of GridMachine objects containing all the GigaSpaces Agents info
	 */
	public List<GridMachine> getMachines() throws DCMException;
	
	/**
	 * Retrieves LookUp Locators for the specific deployment that interface GridManager is managed for
	 * 
	 * @return lookUpLocators
	 */
	public String getLookUpLocators();
	
	/**
	 * Retrieves UserInfo for the specific DataGrid implementation
	 * 
	 * @return userInfo if trusted space is deployed (security is turned on)
	 * or null if no userInfo object was provided (security was not turned on)
	 */
	public UserInfo getUserInfo();
	
	/**
	 *  Obtains the gscGroupMemberPort and gscHostPort for each GS
	 *  
	 * @return a map containing gscGroupMemberPort and gscHostPort as key and ACTUAL value as value
	 * @throws DCMException when an error condition occurs.
	 */
	public Map<String, String> getGSPorts() throws DCMException;


	
	
}
