/*
 * Deploys, undeploys and inspects grid processing units and spaces through the OpenSpaces Admin,
 * which is fetched from the DCMUtil singleton on every call rather than held here. Deploy paths
 * first start grid service containers on this machine's agent for the SLA zone, plus a backup zone
 * when the deployment is deterministic. They then ask an active GSM to deploy, unless a PU with
 * that name is found within five seconds. Undeploy removes the PU and then kills the local
 * containers of the same-named zone and its backup zone. Deploy failures mostly come back as
 * false, while container startup failures are thrown as DCMException.
 */
package com.jaltatia.collaboration.datagrid.api.grid;

import com.jaltatia.collaboration.datagrid.api.Constants;
import com.jaltatia.collaboration.datagrid.api.exception.DCMException;
import com.jaltatia.collaboration.datagrid.api.grid.factory.PUDeploymentFactory;
import com.jaltatia.collaboration.datagrid.api.grid.factory.SpaceDeploymentFactory;
import com.jaltatia.collaboration.datagrid.api.user.UserInfo;
import com.jaltatia.collaboration.datagrid.api.util.CmdExecutor;
import com.jaltatia.collaboration.datagrid.api.util.DCMUtil;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.zephyr.pfaServices.datagrid.PfaGSDeployManager;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.openspaces.admin.Admin;
import org.openspaces.admin.gsa.GridServiceAgent;
import org.openspaces.admin.gsa.GridServiceContainerOptions;
import org.openspaces.admin.gsc.GridServiceContainer;
import org.openspaces.admin.gsm.GridServiceManager;
import org.openspaces.admin.machine.Machine;
import org.openspaces.admin.machine.Machines;
import org.openspaces.admin.pu.ProcessingUnit;
import org.openspaces.admin.pu.ProcessingUnitAlreadyDeployedException;
import org.openspaces.admin.pu.ProcessingUnitDeployment;
import org.openspaces.admin.space.SpaceDeployment;

public class DataGridImpl implements DataGrid {
	
	/**
	 * The logger is keyed to the DataGrid interface, not this class.
	 */
	private static final Logger LOG = Logger.getLogger(DataGrid.class);

	/**
	 * Run through commandExecutor, with at most CMD_TIMEOUT_IN_MS to finish, by isHadbUp before
	 * any mirror deployment.
	 */
	private static final String CMD_GET_HADB_STATUS = "/usr/bin/sudo /opt/Jaltatia/aus/db/hadb_ctl.sh status";
	private static final int CMD_TIMEOUT_IN_MS = 10000;
	
	/**
	 * Shared as wait times in seconds and counts; for example, FIVE is the PU lookup wait and
	 * TWENTY is the agent wait, undeploy wait and mirror memory floor.
	 */
	protected static final int ONE = 1;
	protected static final int TWO = 2;
	protected static final int FIVE = 5;
	protected static final int TWENTY = 20;


	private String lookUpLocators;
	private UserInfo userInfo;
	
	/**
	 * Replaced only by the three-argument constructor; the other constructors keep this default.
	 */
	private CmdExecutor commandExecutor = new CmdExecutor(); 

	public DataGridImpl(String lookUpLocators) {
		// A null userInfo means deployments and getUserInfo carry no credentials.
		this(lookUpLocators, null);
	}	
	
	public DataGridImpl(String lookUpLocators, UserInfo userInfo) {
		this.lookUpLocators = lookUpLocators;
		this.userInfo = userInfo;
	}
	
	public DataGridImpl(String lookUpLocators, UserInfo userInfo, CmdExecutor commandExecutor) {
		this.lookUpLocators = lookUpLocators;
		this.userInfo = userInfo;
		this.commandExecutor = commandExecutor;
		
	}
	
	/* The Admin is always obtained from DCMUtil rather than cached here */
	Admin getAdmin(){
		// Package-private lookup used by most methods here; getLocalAgent and getGSCOptions call
		// DCMUtil directly instead.
		return DCMUtil.getInstance().getAdmin();
	}


	@Override
	public boolean deploy(File puJar, SLA sla) throws DCMException {
		// A null sla fails here with a NullPointerException, before validateParams runs.
		LOG.info("deploy: enter. " + sla.toString());
		validateParams("deploy", puJar, sla);
	
        // Containers are started first so the PU has somewhere to run; if startup throws, the PU
        // is never deployed.
        startGridContainers(sla);
        return deployPU(puJar, sla);
    }


	
	@Override
	public boolean deploy(File puJar, SLA sla, String serviceName,
			String serviceVersion) throws DCMException {
		
		// Mutates the caller's SLA, so the name and version stay set after this call returns.
		sla.setServiceName(serviceName);
		sla.setServiceVersion(serviceVersion);
		return deploy(puJar, sla);
	}
	
	
	@Override
	public boolean deployMirror(File puJar, SLA sla, String serviceName,
			String serviceVersion) throws DCMException {
		
		LOG.info("deployMirror: enter");
		
		validateParams("deployMirror", puJar, sla);
		
		//HADB is a must for the mirror service.
		if(!isHadbUp()) {
			LOG.error("deployMirror: hadb is not up");
			throw new DCMException("hadb is not up");
		}
		
		sla.setServiceName(serviceName);
		sla.setServiceVersion(serviceVersion);
		sla.setMirrorAware(true);
		sla.setDeploymentType(DeploymentType.STATELESS);
		// isHA decides the backups: one backup per partition in HA, none otherwise.
		sla.setNumberOfBackupsPerPartition(this.isHA() ? 1: 0);
		// Enforces a 20 MB floor; for example, 8 becomes 20, while 64 is kept.
		if(sla.getMaxMemoryCapacityMB() < TWENTY)
			sla.setMaxMemoryCapacityMB(TWENTY);

		// Goes through the plain deploy, which validates again and starts containers before
		// deploying.
		return deploy(puJar, sla);
	}


	@Override
	public boolean deploySpace(String spaceUrl, SLA sla) throws DCMException {
		LOG.info("deploySpace: enter. " + sla.toString());
		// Unlike deploy, no parameter validation happens here; the spaceUrl is used directly as
		// the space name.
		startGridContainers(sla);
		return deploySpacePU(spaceUrl, sla);
	}

	@Override
	public boolean deploySpacePU(String name, SLA sla) throws DCMException {
		boolean isDeployed = true;
		try {
			LOG.info("deploySpacePU: checking if the space "+name+" is already deployed ... ");
			Admin admin = getAdmin();
			// Waits up to five seconds; a null result is taken to mean no such space exists yet.
			ProcessingUnit pu = admin.getProcessingUnits().waitFor(name, FIVE, TimeUnit.SECONDS);
			if(pu == null) {
				LOG.info("deploySpacePU: "+name+" not found, deploying...");
				SpaceDeployment spaceDeployment = new SpaceDeploymentFactory().getSpaceDeployment(name, sla,
						getUserInfo());
				GridServiceManager gsm = DCMUtil.getInstance().waitForActiveGsm(admin, FIVE);
				
				if (gsm != null) {
					LOG.info("deploySpacePU: " + sla.toString());
					// Deployment is given 30 seconds; a timeout or error falls to the generic
					// catch and returns false.
					gsm.deploy(spaceDeployment, 30, TimeUnit.SECONDS);
					LOG.info("deploySpacePU: Space "+name+" is deployed");
				}
				else {
					LOG.warn("deploySpacePU: No GSM found, cannot deploy space "+name);
				}
			} else {
				LOG.info("deploySpacePU: space with name " + name + " is already deployed.");
			}
		}
		catch(ProcessingUnitAlreadyDeployedException e) {
			LOG.error("deploySpace: space "+name+" is already deployed.");
		} catch(Exception e) {
			LOG.error("deploySpace: Exception while deploying " + name, e);
			isDeployed = false;
		}
		
		return isDeployed;
	}


	
	@Override
	public void startGridContainers(SLA sla) throws DCMException {
		String zone = sla.getDeploymentZone();
		List<String> vmArgs = sla.getVmInputArguments();
		List<String> gscNodes = sla.getGscNodes();
		boolean overrideVmInputArguments = sla.isOverrideVmInputArguments();
		Map<String, String> environmentVariables = sla.getEnvironmentVariables();
        int numberOfContainers = sla.getNumberOfContainersPerNode();
        long millisecToWait = sla.getMillisecToWait();
        int containerMemoryInMB = sla.getMemoryCapacityPerContainerMB();
        
        // start regular containers 
        startGridContainers(vmArgs, overrideVmInputArguments, environmentVariables, gscNodes, numberOfContainers, containerMemoryInMB, zone, millisecToWait);
        
        // start backup containers if this is a deterministic deployment
        if (sla.getDeterministicDeployment()) {
            // Backup containers use the same VM arguments, environment, nodes and heap, but their
            // own count.
            int numberOfBackupContainers = sla.getNumberOfBackupContainersPerNode();
            // The backup zone name is the primary zone plus Constants.APPEND_BACKUP; getGscInZone
            // builds the same name when it matches containers.
            zone = zone + Constants.APPEND_BACKUP;
            startGridContainers(vmArgs, overrideVmInputArguments, environmentVariables, gscNodes, numberOfBackupContainers, containerMemoryInMB, zone, millisecToWait);
        }
	}
	
    @Override
    public void startGridContainers(List<String> vmArgs, boolean overrideVmInputArguments,
			Map<String, String> environmentVariables, List<String> gscNodes, int numberOfContainers,
			int containerMemoryInMB, String zone, long millisecToWait) throws DCMException {
		
        LOG.info("startGridContainers: enter");
        // Zero or negative counts are rejected before any network lookup, so a deterministic SLA
        // with no backup containers fails at the second call.
        if (numberOfContainers < 1) {
            throw new DCMException("startGridContainers: Number of containers should be more than zero to start. ");
        } 
        
        try {
		    GridServiceContainerOptions gscOptions = null;
		    // Compared as the literal address text, so a gscNodes entry given as a hostname never
		    // matches this machine.
		    String hostAddress = InetAddress.getLocalHost().getHostAddress();
		    // An empty gscNodes list means every node starts containers; otherwise only listed
		    // addresses do.
		    if(!gscNodes.isEmpty() && !gscNodes.contains(hostAddress)) {
		        StringBuilder strBuilder = new StringBuilder();
		        for(String str: gscNodes) {
		            strBuilder.append(str);
		            strBuilder.append(';');
		        }
		        LOG.info("startGridContainers: this machine " + hostAddress + " is not in gscNodes list(" +
		                strBuilder.toString()+ "), skip starting GSC for zone " + zone);
		        // Silently skips this node; the caller cannot tell this apart from a successful
		        // start.
		        return; 
		    }
		    LOG.info("startGridContainers: run " + numberOfContainers + 
		            " GSCs in zone " + zone + " with heap size of " + containerMemoryInMB +
		            "m on this machine");
		    // getLocalAgent can block for up to 40 seconds and returns null on any failure.
		    GridServiceAgent gsa = getLocalAgent();
		    if (gsa == null) {
		        // Thrown inside the try, so it reaches the caller wrapped again by the catch
		        // below.
		        throw new DCMException("Unable to get GSA for this node");
		    }
		    // We need to check if set number of containers are already running. 
		    List<GridServiceContainer> gsclist = new ArrayList<GridServiceContainer>();
		    // Collects containers in both the zone and its backup zone; the filter below narrows
		    // them to the exact zone.
		    getGscInZone(gsa, zone,gsclist);
		    // Only the zone's own GSCs count, not its zone_backup ones. For example, asking for 3
		    // with 1 running starts 2. Extra containers are never stopped.
		    gsclist.removeIf(gsc -> !gsc.getExactZones().getZones().contains(zone));
		    int needToStart = numberOfContainers - gsclist.size();
		    if (needToStart > 0 ) {
		        LOG.info("startGridContainers: Starting " + needToStart +" container on Machine " + gsa.getMachine().getHostAddress() + ", GSA ID "+ gsa.getUid());
		        // Options are built once and reused for every container started in the loop.
		        gscOptions = getGSCOptions(vmArgs, overrideVmInputArguments, environmentVariables, containerMemoryInMB, zone);
		        for(int i=0; i< needToStart; i++) { 
		            // Containers start one after another, each blocking up to millisecToWait, so
		            // total time grows with needToStart.
		            startGSC(gsa,gscOptions,millisecToWait);
		        }
		    } else {
		        LOG.info("startGridContainers: " + gsclist.size() + " GSCs is already Runnung exceeds " + numberOfContainers + 
		                " with zone " + zone);          
		    }
		} catch (Exception e) {
		    // Every failure, including the missing-GSA case, surfaces as a DCMException with the
		    // original as its cause.
		    throw new DCMException("startGridContainers: error in starting GSCs", e);
		}   
        LOG.info("startGridContainers: exit");
    }

    @Override
    public boolean stopGridContainers(String zoneName) {
        LOG.info("stopGridContainers: "+ zoneName);
        List<GridServiceContainer> gridServiceContainers; 
        // If no local agent is found, nothing is stopped and true is still returned.
        GridServiceAgent gsa = getLocalAgent();
        if(gsa != null) {
            gridServiceContainers = new ArrayList<GridServiceContainer>();
            // A null zoneName selects every container on this agent; otherwise backup-zone
            // containers are included too.
            getGscInZone(gsa, zoneName,gridServiceContainers);
            for(GridServiceContainer gridServiceContainer: gridServiceContainers) {
                if(gridServiceContainer != null) {
                    LOG.info("stopGridContainers: " + gridServiceContainer.getAgentId());
                    // Kills the process through the container's own agent, using the
                    // agent-assigned process id.
                    gridServiceContainer.getGridServiceAgent().killByAgentId(gridServiceContainer.getAgentId());
                }
            }
        }
        LOG.info("stopGridContainers: done");
        // Returns true on every path that does not throw.
        return true;
    }
    
    public boolean undeploy(String name) throws DCMException {
    	LOG.info("undeploy: " + name);
    	
    	// Both steps run even if the first fails, so containers are killed whether or not the PU
    	// was removed.
    	boolean rc = undeployPUSpace(name);
    	// The zone searched is the PU name itself, which matches deployPU, where the PU is named
    	// after the deployment zone.
    	boolean rc1 = stopGridContainers(name);
    	
    	return rc && rc1;
    }

	public boolean undeployPUSpace(String name) {
		LOG.info("undeployPU: " + name);
		Admin admin = null;
		
		try{
			admin = getAdmin();	
			
			// A PU not seen within five seconds is treated as already gone and counts as success.
			ProcessingUnit pu = admin.getProcessingUnits().waitFor(name, FIVE, TimeUnit.SECONDS);
			if (pu == null) {
				if (LOG.isFinestEnabled())
					LOG.finest("undeployPU:undeploying pu "+name+" is no-op. can not find it.");
				return true;
			}
			
			//will wait for the PU to complete the undeployment
			pu.undeployAndWait(TWENTY, TimeUnit.SECONDS);

			if (LOG.isFinestEnabled())
				LOG.finest("undeployPU: pu "+name+ " is undeployed.");
			return true;
		}
		catch (Exception e) {
			LOG.error("undeployPU: exception while undeploying the pu with name "+ name, e);
		}
		
		// Reached only when the lookup or the 20-second undeploy wait threw.
		return false;
	} 

	public PUStatus getPUStatus(String puName) throws DCMException {
		String methodName = "getPUStatus";
		Admin admin = null;
		try{
			admin = getAdmin();	
			ProcessingUnit pu = admin.getProcessingUnits().waitFor(puName, FIVE, TimeUnit.SECONDS);
			// Maps by constant name; a grid status with no same-named PUStatus constant makes
			// valueOf throw, which is rethrown as DCMException.
			if(pu != null) return PUStatus.valueOf(PUStatus.class, pu.getStatus().name());
		}
		catch (Exception e) {
			String message = "exception while getting the PU info for the pu "+puName+" from the grid";
			LOG.error(methodName+": "+ message, e);
			throw new DCMException(message , e);
		}
		
		// NA means the PU was not found within the five-second wait.
		return PUStatus.NA;
	}

	public int getNumberOfMachines() throws DCMException{
		return getGridMachines().getSize();
	}

	public List<GridMachine> getMachines() throws DCMException{
		List<GridMachine> listOfMachines = new ArrayList<GridMachine>();
		// Copies each machine into a GridMachine with host name and address, so callers get a
		// detached list.
		Machine[] machines = getGridMachines().getMachines();
		for(Machine machine : machines) {
			listOfMachines.add(new GridMachine(machine.getHostName(), machine.getHostAddress()));
		}
		return listOfMachines;
	}
	
	public String getLookUpLocators() {
		return lookUpLocators;
	}
	
	public UserInfo getUserInfo() {
		return userInfo;
	}
	
	public CmdExecutor getCmdExecutor(){
		return commandExecutor;
	}
	
	public Map<String, String> getGSPorts() throws DCMException {
		return DCMUtil.getInstance().getGSPorts();
	}


	private GridServiceAgent getLocalAgent() {
		GridServiceAgent localAgent = null;
		try {
			Admin gsAdmin = DCMUtil.getInstance().getAdmin(); 
			
			// Used both to find this machine in the Admin and, elsewhere, to compare against
			// gscNodes.
			String hostAddress = InetAddress.getLocalHost().getHostAddress();
			LOG.info("hostAddress=" + hostAddress);
			
			Machines machines = gsAdmin.getMachines();
			LOG.info("Found " +  machines.getSize() + " machines");
			
			// Logging only; the actual lookup follows.
			for (Machine entry : machines.getMachines()) {				
				LOG.info("Machine id=" + entry.getUid() + " hostname=" + entry.getHostName() + " address=" + entry.getHostAddress());
			}
			
			// Waits up to 20 seconds for this address; a null machine throws on the next line and
			// is caught, giving null.
			Machine machine = gsAdmin.getMachines().waitFor(hostAddress, TWENTY, TimeUnit.SECONDS);
			// Then waits up to another 20 seconds for at least one agent on that machine.
			localAgent = machine.getGridServiceAgents().waitForAtLeastOne(TWENTY, TimeUnit.SECONDS);


		} catch (Exception e) {
			LOG.error("Problem while looking for local GSA",e);
		} 
		return localAgent;




	}
	
	public PfaGSDeployManager getPfaGSDeployManager() throws DCMException {
		return DCMUtil.getInstance().getPfaGSDeployManager();
	}

	
	private GridServiceContainerOptions getGSCOptions(List<String> vmInputArguments, boolean overrideVmInputArguments,
			Map<String, String> environmentVariables, int containerMemoryInMB, String zone) {
	    
	    GridServiceContainerOptions gscOptions = new GridServiceContainerOptions();
	    // When set, the library's default VM arguments are overridden by the ones added below.
	    if (overrideVmInputArguments) {
	    	gscOptions.overrideVmInputArguments();
	    }
	    
		// Each generated argument is skipped only if the caller's list holds the exact same
		// string.
		String zoneArg = "-Dcom.gs.zones=" + zone;
		if(! vmInputArguments.contains(zoneArg)) {
		  gscOptions.vmInputArgument(zoneArg);
		}
		
		// For example, 512 gives "-Xmx512m"; a caller "-Xmx1024m" does not match, so both strings
		// are passed.
		String Xmx = "-Xmx" + containerMemoryInMB + "m";
		if(! vmInputArguments.contains(Xmx)) {
			gscOptions.vmInputArgument(Xmx);
		}

		String Xms = "-Xms" + containerMemoryInMB + "m";
		if(! vmInputArguments.contains(Xms)) {
			gscOptions.vmInputArgument(Xms);
		}
		
		// The caller's own arguments are appended after the generated zone and heap arguments.
		for (String vmInputArg : vmInputArguments) {
			gscOptions.vmInputArgument(vmInputArg);
		}

		// Credentials come from DCMUtil, not from this instance's userInfo field.
		UserInfo userInfo = DCMUtil.getInstance().createUserInfo();
		if (userInfo != null) {
			gscOptions.environmentVariable("GridUsername", userInfo.getUserName());
			gscOptions.environmentVariable("GridPassword", userInfo.getPassword());
			gscOptions.environmentVariable("SecureGrid", "true");
		}
		else {
			gscOptions.environmentVariable("SecureGrid", "false");			
		}
		
        // The caller's variables are added after GridUsername, GridPassword and SecureGrid.
        Set<Map.Entry<String, String>> entrySet = environmentVariables.entrySet();
        for(Map.Entry<String, String> entry : entrySet){
            gscOptions.environmentVariable(entry.getKey(), entry.getValue());
        }
		
		return gscOptions;
	}
	
	private void getGscInZone(GridServiceAgent gsa, String zoneName, List<GridServiceContainer> gscs) {
		
		// Keyed by container UID; each container is checked once against the zone.
		Map<String, GridServiceContainer> map = gsa.getGridServiceContainers().getUids();
		// Null is the stopGridContainers path for stopping every container on the agent.
		if (zoneName == null) {
		    gscs.addAll(map.values());
		    return;
		}
		String backupZoneName = zoneName+Constants.APPEND_BACKUP;
		for (Map.Entry<String, GridServiceContainer> entry : map.entrySet()) {
			Set<String> zones = entry.getValue().getExactZones().getZones();
			// Containers with no exact zones never match a named zone.
			if (zones != null && !zones.isEmpty()) {
			    if (zones.contains(zoneName) || zones.contains(backupZoneName)) {
			        gscs.add(entry.getValue());
			    }
			}
		}
	}

	private Machines getGridMachines() throws DCMException{
		try{
			Admin admin = getAdmin();
			// Waits up to one second for five machines and ignores whether that many appeared,
			// then returns what is known.
			admin.getMachines().waitFor(FIVE, ONE, TimeUnit.SECONDS);
			return admin.getMachines();
		}catch(Exception e){
			String message = "exception while getting the machines info from the grid";
			LOG.error("getMachines: "+ message, e);
			throw new DCMException(message, e);
		}
		
	}
	
	private void startGSC(GridServiceAgent gsa, GridServiceContainerOptions gscOptions, long millisecToWait ){
		LOG.info("startGSC : Creating GSC");
		// Blocks up to millisecToWait; a null container (not started in time) is only logged, not
		// reported as an error.
		GridServiceContainer container = gsa.startGridServiceAndWait(gscOptions,
				millisecToWait, TimeUnit.MILLISECONDS);
		if (container != null) {
		    LOG.info("startGSC: Started Container " + container.getUid() + " with wait time " + millisecToWait);
		}
		LOG.info("startGSC: done");
	}

	public boolean isHA() {
		// Delegates to the DCMUtil singleton; deployMirror uses it to pick the backup count.
		return DCMUtil.getInstance().isHA();
	}

	/* isHadbUp
	 * Attempts to run hadb_ctl status
	 * if the output is something like 
	 * "up <instance-name> <database-name>"
	 * then the method returns true, otherwise false
	 */
	private boolean isHadbUp() {
		String methodName = "isHadbUp";
		boolean hadbUp = false;
		try {
			// Output is expected as whitespace-separated tokens on the first line; an empty list
			// throws inside the try and yields false.
			List<String> output = this.getCmdExecutor().runCommand(CMD_GET_HADB_STATUS, CMD_TIMEOUT_IN_MS);
			if(output!=null) {
				if(LOG.isFinestEnabled())
					LOG.finest(methodName +": hadb_ctl status: " + output.toString());
				String[] statusStr = output.get(0).split(" ");
				if(LOG.isFinestEnabled())
					LOG.finest(methodName +": hadb_ctl status: " + output.toString());
				// True only when the first token is not "none" and the second token equals "up"; a
				// one-token line throws and yields false.
				if (!statusStr[0].equals("none") && statusStr[1].equals("up"))
					hadbUp= true;
			}
		} catch (Exception e) {
			hadbUp= false;
			LOG.warn(methodName + ": hadb_ctl status failed " + e);
		}
		return hadbUp;
	}

	protected List<GridServiceAgent> isolateGSAs(List<String> gscNodes, Map<String, GridServiceAgent> gsaMaps) {
		
		// No nodes or no agents both give an empty, modifiable list rather than null.
		if (gscNodes == null || gscNodes.isEmpty()) {
			LOG.info("isolateGSAs: No Machine to isolate because gscNodes is empty. ");
			return new ArrayList<GridServiceAgent>();
		}
		
		if(gsaMaps == null || gsaMaps.isEmpty()) {
			LOG.info("isolateGSAs: No GSAs is specified. ");
			return new ArrayList<GridServiceAgent>();
		} 
		
		List<GridServiceAgent> gsas = new ArrayList<GridServiceAgent>();
		// Keeps gscNodes order; nodes without an agent are skipped, and repeated nodes add the
		// same agent again.
		for (String machine : gscNodes) {
			GridServiceAgent gsa = gsaMaps.get(machine);
			if (gsa == null )continue;
			LOG.info("isolateGSAs: machine " + machine + " is added");
			gsas.add(gsa);
		}
				
		return gsas;
	}
	
	private void validateParams(String methodName, File puJar, SLA sla) {
		
		// Only puJar is checked and sla is ignored; failures are unchecked
		// IllegalArgumentException rather than DCMException.
		if((puJar != null) && !puJar.exists()) {
			String errorMessage = "File with name "+puJar.getName()+" does not exist. Can not deploy";
			LOG.error(methodName+": "+errorMessage);
			throw new IllegalArgumentException(errorMessage);        	
		}
		
		if(puJar == null) {
			LOG.error(methodName+": missing space name");
			throw new IllegalArgumentException("missing space name");
		}

	}
	

	/**
	 * Deploys the Processing unit from the given file, using the SLA's deployment zone as the pu name.
	 * 
	 * @param puJar, the pu file to deploy
	 * @param sla SLA object set by the consumer
	 * @return rc, true if deployment is successful 
	 */
	@Override
	public boolean deployPU(File puJar, SLA sla) {
		
		// Repeats the check deploy already made, because deployPU is also public on its own.
		validateParams("deployPU", puJar, sla);
		
		// The space name is passed to the factory, while the PU is looked up and named by zone.
		String name = sla.getSpaceName();
		String puNameToDeploy = sla.getDeploymentZone();
		
		boolean isDeployed = true;
		try {
			LOG.info("deployPU: checking if the pu "+puNameToDeploy+" is already deployed ... ");
			Admin admin = getAdmin();
			// Looked up by zone, so a PU deployed earlier under that zone is reused rather than
			// redeployed.
			ProcessingUnit pu = admin.getProcessingUnits().waitFor(puNameToDeploy, FIVE, TimeUnit.SECONDS);
			if(pu == null) {
				LOG.info("deployPU: pu "+puNameToDeploy+" not found, deploying...");
				// Without an active GSM, false is returned before any deployment object is built.
				GridServiceManager gsm = DCMUtil.getInstance().waitForActiveGsm(admin, FIVE);
				
				if (gsm == null) {
					LOG.info("deployPU: No GSM found, cannot deploy space "+puNameToDeploy);
					return false;
				}
				
				// Built only when the PU is absent; the user info set at construction is passed
				// in.
				ProcessingUnitDeployment puDeployment = new PUDeploymentFactory().getPUDeployment(puJar, name, sla, getUserInfo());
				gsm.deploy(puDeployment, 30, TimeUnit.SECONDS);
			}
			LOG.info("deployPU: pu "+puNameToDeploy+" is deployed.");
		} catch(ProcessingUnitAlreadyDeployedException upadExc) {
			LOG.info("deployPU: pu " + puNameToDeploy +" is already deployed.");
		} catch (Exception e) {
			LOG.error("deployPU: Exception while deploying pu " + puNameToDeploy + " : " + e.getMessage(), e);
			isDeployed = false;
		}
		return isDeployed;
	}
}
