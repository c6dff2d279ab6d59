package com.jaltatia.collaboration.datagrid.api.util;

import com.jaltatia.asm.datamgr.DMFactory;
import com.jaltatia.collaboration.datagrid.api.Constants;
import com.jaltatia.collaboration.datagrid.api.exception.DCMException;
import com.jaltatia.collaboration.datagrid.api.grid.DataGrid;
import com.jaltatia.collaboration.datagrid.api.grid.GridManager;
import com.jaltatia.collaboration.datagrid.api.grid.GridManagerImpl;
import com.jaltatia.collaboration.datagrid.api.grid.SLA;
import com.jaltatia.collaboration.datagrid.api.space.SpaceProxy;
import com.jaltatia.collaboration.datagrid.api.space.SpaceProxyCreator;
import com.jaltatia.collaboration.datagrid.api.user.UserInfo;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.zephyr.pfaServices.datagrid.PfaGSDeployManager;
import com.jaltatia.zephyr.platform.dal.api.objectapi.AusInstance;
import com.jaltatia.zephyr.platform.dao.AusInstanceDAO;
import com.jaltatia.zephyr.platform.dao.ClusterAttributeDAO;
import com.jaltatia.zephyr.platform.dm.ZephyrDM;
import com.gigaspaces.management.GigaSpacesRuntime;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.openspaces.admin.Admin;
import org.openspaces.admin.AdminFactory;
import org.openspaces.admin.gsm.GridServiceManager;
import org.openspaces.admin.pu.ProcessingUnit;

/**
 * DCM utility class. Acts as ONLY INTERFACE to get Admin, UserInfo, LookupLocators, GSPorts from AUS.
 * 
 */
final public class DCMUtil
{

    /**
     * 
     * @param commandExecutor
     */
    public void setCmdExecutor(CmdExecutor commandExecutor)
    {
        // Replaces the executor used by every later script call (FIPS check, memory scripts).
        this.commandExecutor = commandExecutor;
    }

    final private Logger LOG;
    final private ZephyrDM ausDm;
    
    private CmdExecutor commandExecutor=new CmdExecutor();
    private Admin admin = null;
    private AdminFactory adminFactory = null;
    private PfaGSDeployManagerAgent pfaGSDeployManagerAgent = null;

    private static final int REQUIRE_NUMBER_OF_LOOKUPLOCATORS = 1;
    private static final String PLATFORM_SPACE_NAME = "CECommonSpace";
    private static final int MAX_MEMORY_CAPACITY_PER_MACHINE_MB = 200;
  	
    /** 
   	 * Shell script which has a formula used by Deploy To calculate the memory to be used by Websphere JVM. 
   	 */
  	private static final String CMD_GET_WAS_MEM = "/opt/Jaltatia/aus/bin/calculateWASMemory.sh";

	/**
	 * Shell script which calculates the base memory reserved on the machine.
	 */
	private static final String CMD_GET_BASE_MEM = "/opt/Jaltatia/aus/bin/calculateBaseMemory.sh";

	/**
	 * Shell script to calculated Total memory on the Machine.
	 */
	private static final String MEM_CALC_STR = "/opt/Jaltatia/aus/bin/calculatePhysicalMemory.sh";
	
	/** Max allowed time for the command to be executed. */
	private static final int CMD_TIMEOUT_IN_MS = 10000;

	private static final String DEPLOYED_SVAR_DIR = "/var/jaltatia/.deployed_svars/";

	public static final String PU_LOG_OUTPUT_DIR = "/var/log/Jaltatia/dcm/pu/";
	
    public static final String TRUE = "true";
	
	public static final String FIPS_MODE_CMD = "/opt/Jaltatia/bin/fips_mode.sh -q";
	
	public static final String FIPS_MODE_ENABLED = "enabled";
	
	public static final String LRMI_FILTER_FACTORY_KEY = "com.gs.lrmi.filter.factory";

    private static DCMUtil instance =null;

    /**
     * Package-private so code in this package can supply its own Logger and ZephyrDM instead of
     * the DMFactory one.
     */
    DCMUtil(Logger log, ZephyrDM ausDm){
        this.LOG=log;
        this.ausDm=ausDm;
    }

    /**
     * Created lazily on first call; synchronized so concurrent first calls still end up sharing
     * one instance with one Admin cache.
     */
    public static synchronized DCMUtil getInstance() {
        if (instance == null) {
            instance = new DCMUtil(Logger.getLogger(DCMUtil.class),DMFactory.getInstance().getDataMgr(ZephyrDM.class));
        }
        return instance;
    }

    /**
     * Admin is closed first, then space proxies, then the GigaSpaces runtime last, so both are
     * released while the runtime is still up. Clearing admin makes the next getAdmin build a new
     * one.
     */
    public synchronized void clearGSResources() {
        LOG.info("DCMUtil:clearGSResources enter");
        try {
            if (admin != null) {
                admin.close();
                admin = null;
            }
        } catch (Exception ignoredException) {
            // ignore exception if any
        }
        // destroy space proxy
        LOG.info("DCMUtil:clearGSResources, invoke SpaceProxyCreator.clearResources");
        SpaceProxyCreator.getInstance().clearResources();

        // Destroy GigaSpaces Runtime
        LOG.info("DCMUtil:clearGSResources, invoke GigaSpacesRuntime.shutdown");
        GigaSpacesRuntime.shutdown();
    }

    /**
     * It returns cached Admin object if it exists in DcmUtil for a VM. Else It creates new Admin object using DBinformation. 
     * 
     * @param none
     * @return Admin
     */
    public synchronized Admin getAdmin() {
        // Returns null when the DAO is missing, the node is not in a cluster, no locators exist or
        // creation fails; admin stays null then, so the next call tries again.
        if (admin == null) {
            AusInstanceDAO ausInstanceDao = ausDm.getAusInstanceDAO();
            if (ausInstanceDao == null) {
                LOG.warn("getAdmin: getAusInstanceDAO failed, DAO might not be ready");
            } else if (ausInstanceDao.getMyClusterId() > 0) {
                try {
                    if (adminFactory == null) {
                        adminFactory = new AdminFactory();
                    }

                    String lookupLocators = getLookupLocatorsStr();
                    // Credentials are added only when GridSecure enables them; otherwise the Admin
                    // connects without a user.
                    if (null != lookupLocators && !lookupLocators.isEmpty()) {
                        adminFactory.addLocators(lookupLocators);
                        String userName = null;
                        UserInfo userInfo = createUserInfo();
                        if (null != userInfo) {
                            adminFactory.credentials(userInfo.getUserName(), userInfo.getPassword());
                            userName = userInfo.getUserName();
                        }
                        LOG.info("getAdmin: Creating Admin object with lookUpLocators = " + lookupLocators + " for User = " + userName);
                        // Create admin
                        admin = adminFactory.createAdmin();
                    } else {
                        LOG.error("getAdmin failed, lookupLocator string is null");
                    }
                } catch (Exception ex) {
                    // Ensures a failed attempt never leaves a partly built Admin cached.
                    admin = null;
                    LOG.error("getAdmin failed", ex);
                }
            }
        }
        return admin;
    }

    /**
     * It retrieves information as per “GridCentralizeDeployment” from DB.
     * 
     * @param none
     * @return true or false
     */
    public boolean isCentralizeGSDeployment() {
        try {
            ClusterAttributeDAO clusterAttrDao = ausDm.getClusterAttributeDAO();
            if (clusterAttrDao == null) {
                LOG.warn("isCentralizeGSDeployment: getAusInstanceDAO failed, DAO might not be ready");
                return false;
            }

            String gridCentralizeDeployment = clusterAttrDao.getClusterAttribute(Constants.GRID_CENTRALIZE_DEPLOYMENT);
            // Exact, case-sensitive match: null or "True" give false.
            return TRUE.equals(gridCentralizeDeployment);

        } catch (Exception ex) {
            LOG.error("isCentralizeGSDeployment failed", ex);
        }
        return false;
    }

    public boolean isGridRequired() {
        try {
            ClusterAttributeDAO clusterAttrDao = ausDm.getClusterAttributeDAO();
            if (clusterAttrDao == null) {
                LOG.warn("isGridRequired: getAusInstanceDAO failed, DAO might not be ready");
                return false;
            }

            String gridRequired = clusterAttrDao.getClusterAttribute(Constants.GRID_REQUIRED);
            return TRUE.equals(gridRequired);
        } catch (Exception ex) {
            LOG.error("isGridRequired failed", ex);
        }
        return false;
    }

    public boolean isHA() {
        try {
            AusInstanceDAO ausInstanceDao = ausDm.getAusInstanceDAO();
            if (ausInstanceDao == null) {
                LOG.warn("isHA: getAusInstanceDAO failed, DAO might not be ready");
                return false;
            }

            List<AusInstance> lus = ausInstanceDao.getLookUpService();
            // More than one lookup service counts as HA; a single one does not.
            return lus.size() > 1;
        } catch (Exception ex) {
            LOG.error("isHA failed", ex);
        }
        return false;
    }

    public boolean isLUSHost() {
        try {
            AusInstanceDAO ausInstanceDao = ausDm.getAusInstanceDAO();
            if (ausInstanceDao == null) {
                LOG.warn("isLUSHost: getAusInstanceDAO failed, DAO might not be ready");
                return false;
            }

            AusInstance ausInstance = ausInstanceDao.getMyAusInstance();
            // A positive lookup order marks this node as a lookup service host.
            return (ausInstance.getLu_order() > 0);
        } catch (Exception ex) {
            LOG.error("isLUSHost failed", ex);
        }
        return false;
    }
    
    public boolean isFIPSMode() {
        String methodName = "isFIPSMode";

        boolean fipsMode = false;
        try {
            List<String> output = commandExecutor.runCommand(FIPS_MODE_CMD, CMD_TIMEOUT_IN_MS);

            if (output != null) {
                if(LOG.isFinestEnabled()) {
                    LOG.finest( methodName + ": fips_mode -q: " + output.toString());
                }
                // Only the first word of the first output line is checked, case-sensitively
                // against "enabled"; empty output or any failure leaves false.
                String[] statusStr = output.get(0).split(" ");

                if (LOG.isFinestEnabled()) {
                    LOG.finest(methodName + ": fips_mode -q: " + output.toString());
                }
                if (statusStr[0].equals(FIPS_MODE_ENABLED)) {
                    fipsMode = true;
                }

            }
        } catch (Exception e) {
            LOG.warn( methodName + ": fips_mode -q failed " + e);
        }
        return fipsMode;
    }

    public boolean isSSLFilterFactorySet() {
        // Any value counts, including an empty string.
        return System.getProperty(LRMI_FILTER_FACTORY_KEY) != null;
    }

    public boolean isGridDeployManagerModule() {
        try {
            ClusterAttributeDAO clusterAttrDao = ausDm.getClusterAttributeDAO();
            if (clusterAttrDao == null) {
                LOG.warn("isGridDeployManagerModule: getAusInstanceDAO failed, DAO might not be ready");
                return false;
            }
              
            String gridDeployManagerModule = clusterAttrDao.getClusterAttribute(Constants.GRID_DEPLOY_MANAGER_MODULE);
            return TRUE.equals(gridDeployManagerModule);
        } catch (Exception ex) {
            LOG.warn("isGridDeployManagerModule failed");
        }
        return false;
    }

    /**
     * It returns number of node in a cluster
     * 
     * @param none
     * @return integer
     */
    public int numberOfInstancesInCluster() {
        AusInstanceDAO ausInstanceDao = ausDm.getAusInstanceDAO();
        if (ausInstanceDao == null) {
            LOG.warn("numberOfInstancesInCluster: getAusInstanceDAO failed, DAO might not be ready");
            return 0;
        }
        // 0 only when the DAO is missing; a DAO failure here is not caught.
        return ausInstanceDao.getAusInstances().size();
    }

    /**
     * It retrieves essential information from DB and builds lookLocator String e,g 203.0.113.14:4174,203.0.113.13:4174 if 
     * present. If it gets an exception while creating lookupLocator string then it returns null
     *  
     * @param none
     * @return lookLocator String
     */
    public String getLookupLocatorsStr() {

        String lookupLocators =  null;
        try {
            AusInstanceDAO ausInstanceDao = ausDm.getAusInstanceDAO();

            if (ausInstanceDao == null) {
                LOG.warn("getLookupLocatorsStr: getAusInstanceDAO failed, DAO might not be ready");
                return null;
            } else if (ausInstanceDao.getMyClusterId() <= 0) {
                LOG.finest("getLookupLocatorsStr: not in a cluster returning Null lookuplocator String");
                return null;
            }

            List<AusInstance> lus = ausInstanceDao.getLookUpService();
            Map<String, String> portMap = getGSPorts();
            // Every host uses the same lookup port, e.g. "hostA:4174,hostB:4174". No lookup
            // service or no port map gives null.
            if (lus.size() >= REQUIRE_NUMBER_OF_LOOKUPLOCATORS && portMap != null) {
            	String lusPort = portMap.get(Constants.GS_LOOKUPLOCATORS_PORT);
                StringBuffer buf = new StringBuffer();
                for (AusInstance entry : lus) {
                    if (buf.length() > 0) {
                        buf.append(",");
                    }
                    buf.append(entry.getManagementAccessPointHostName());
                    buf.append(":");
                    buf.append(lusPort);
                }

                lookupLocators = buf.toString();

                if(LOG.isFinestEnabled())
                {
                   LOG.finest("getLookupLocatorsStr: " + lookupLocators);
                }
            } else {
                LOG.finest("getLookupLocatorsStr: returning Null lookuplocator String");
            }
        } catch (Exception ex) {
            LOG.error("getLookupLocatorsStr failed", ex);
        }
        return lookupLocators;
    }

    /**
     * Generic get function to get all various ports from Database  
     * 
     * @return Map <key, value>, where key contains following:
     *         gsLookupLocatorPort, gsRegistryPort, gsHttpPort, 
     *         gsLRMIBindPortRange
     */
    public Map<String, String> getGSPorts() {
        Map<String, String> portMap = new HashMap<String, String>();
        try {
            ClusterAttributeDAO clusterAttrDao = ausDm.getClusterAttributeDAO();
            if (clusterAttrDao == null) {
                LOG.warn("getGSPorts: getAusInstanceDAO failed, DAO might not be ready");
                return null;
            }
    		
            String portRange = clusterAttrDao.getClusterAttribute(Constants.PORT_TO_OPEN);
    		    		
    		// PortsToOpen is a "first-last" range; the first port is the lookup locator port,
    		// the following ones are used for registry and http, the LRMI bind range starts at first + 53
    	   		
    		String ports[] = portRange.split("-");
    		
    		// Worked example: PortsToOpen "4174-4300" gives lookup 4174, registry 4175, http 4176
    		// and LRMI range "4227-4300". A null attribute, a value without "-" or a non-numeric
    		// first port throws, is caught below and yields null.
    		int firstPort = Integer.valueOf(ports[0].trim());
    		String gsRegistryPort = Integer.toString(firstPort + 1);
    		String gsHttpPortStart = Integer.toString(firstPort + 2);
    		String gsLRMIBindPort = Integer.toString(firstPort + 53) + "-" + ports[1].trim();
    		
    		portMap.put(Constants.GS_LOOKUPLOCATORS_PORT, ports[0].trim());
    		portMap.put(Constants.GS_REGISTRY_PORT, gsRegistryPort);
    		portMap.put(Constants.GS_HTTP_PORT,gsHttpPortStart);
    		portMap.put(Constants.GS_LRMI_BIND_PORT_RANGE, gsLRMIBindPort);
    		
    		return portMap;		
        }
        catch (Exception ex) 
        {
            LOG.error("getGSPorts failed", ex);
        }
        return null;
    }

    /**
     * It retrieves encrypted grid password from Database if "GridSecure" parameter is "True" otherwise it returns null.
     *  
     * @param none
     * @return UserInfo with the grid password, or null
     */
    public UserInfo createUserInfo() {

        LOG.finest("createUserInfo: Enter");

        String gridPassword = null;

        AusInstanceDAO ausInstanceDao = ausDm.getAusInstanceDAO();

        if (ausInstanceDao == null) {
            LOG.warn("createUserInfo: getAusInstanceDAO failed, DAO might not be ready");
            return null;
        } else if (ausInstanceDao.getMyClusterId() <= 0) {
            LOG.finest("createUserInfo: not in a cluster returning Null UserInfo");
            return null;
        }

        // get cluster secure and password from DAO
        try {
            ClusterAttributeDAO clusterAttrDao = ausDm.getClusterAttributeDAO();

            String gridSecure = clusterAttrDao.getClusterAttribute(Constants.GRID_SECURE);
            // Only null or "false" in any case turns security off; any other value, e.g. "yes",
            // enables it.
            if (gridSecure == null || gridSecure.equalsIgnoreCase("false")) {
                LOG.finest("createUserInfo: return null UserInfo");
                return null;
            }

            gridPassword = clusterAttrDao.getClusterEncryptedAttribute(Constants.GRID_PASSWORD);
            // A blank password is only logged; the UserInfo is still returned with it.
            if (gridPassword == null || gridPassword.trim().isEmpty()) {
                LOG.warn("createUserInfo: got null password from DAO");
            }
        } catch (Exception ex) {
            if (LOG.isFinestEnabled()) {
                LOG.finest("createUserInfo: DAO exception return null UserInfo ", ex);
            }
            return null;
        }
        // The user name is fixed; only the password comes from the cluster attributes.
        return new UserInfo(Constants.USER_NAME, gridPassword);
    }

    /**
     * This method is used to fetch Processing unit based on the base name of a processing unit archive.
     * It waits up to 5 seconds for the PU. If PU can not be found it returns null
     * 
     * @param processingUnitFile
     * @return Processing Unit
     */
    public synchronized ProcessingUnit getProcessingUnitByName(File processingUnitFile) {
        // Uses the archive name without its extension, e.g. "myPu.jar" looks up "myPu".
        return getProcessingUnitByName(FilenameUtils.getBaseName(processingUnitFile.getName()));
    }

    /**
     * This method is used to fetch Processing unit based on its name.
     * It waits up to 5 seconds for the PU. If PU can not be found it returns null
     * 
     * @param puName
     * @return Processing Unit
     */
    public synchronized ProcessingUnit getProcessingUnitByName(String puName) {
        ProcessingUnit pu = null;
        Admin myAdmin = getAdmin();

        if (myAdmin != null) {
            // Blocks up to 5 seconds; null if the PU does not appear in that time. Without an
            // Admin it returns null at once.
            pu = myAdmin.getProcessingUnits().waitFor(puName, 5, TimeUnit.SECONDS);
            if (LOG.isFinestEnabled()) {
                LOG.finest("getProcessingUnitByName() done " + puName + ": " + pu);
            }
        }
        return pu;
    }

    /**
     * This method is used to construct Path ro processing unit based on service name and version.
     * For e.g. /var/jaltatia/.deployed_svars/CE-3.0.0.0-020/pu/
     * 
     * @param serviceName
     * @param serviceVersion
     * @return Processing Unit directory path
     */
    public String getPUFilepath(String serviceName, String serviceVersion) {
        String filepath = DEPLOYED_SVAR_DIR + serviceName;
        // A null or empty version omits the suffix: "CE" gives /var/jaltatia/.deployed_svars/CE/pu/.
        if (serviceVersion != null && !serviceVersion.isEmpty()) {
            filepath += "-" + serviceVersion;
        }

        filepath = filepath + "/pu/";
        return filepath;
    }

    /**
     * It calculates the reserved memory(MB) as the sum of WAS and base memory
     * 
     * @return reserved memory in MB
     */
    public int getReservedMemory() {

    	List<String> output = null;
    	int baseMem = 0;
    	int wasMem = 0;
    	    	
    	try{
			output = commandExecutor.runCommand(
					CMD_GET_WAS_MEM, CMD_TIMEOUT_IN_MS);
			
			// Every non-digit is dropped, so all digits in the first line are joined: "2048 MB"
			// gives 2048. Null or empty output throws, is caught and leaves 0.
			wasMem = Integer.valueOf(output.get(0).replaceAll("[^0-9]", ""));
    	}
    	catch (Exception e) {
    		if (LOG.isFinestEnabled()) {
				LOG.error("getReservedMemory: get WAS mem failed ", e);
			}
		}
    	
    	try
    	{
    		output = commandExecutor.runCommand(
					CMD_GET_BASE_MEM, CMD_TIMEOUT_IN_MS);
			
			baseMem = Integer.valueOf(output.get(0).replaceAll("[^0-9]", ""));
    	}
    	catch (Exception e) {
    		if (LOG.isFinestEnabled()) {
				LOG.error("getReservedMemory: get BASE mem failed ", e);
			}
		}
    	
    	// Set round off minimum values, if they doesnot return minimum mem that are set in the code
    	
    	if (baseMem <= 0) {
    		baseMem = Constants.DEFAULT_BASE_USAGE_MB;
    	}
    	
    	if (wasMem < Constants.MIN_WAS_MEM_MB) {
    		wasMem = Constants.MIN_WAS_MEM_MB;
    	}

    	return (baseMem + wasMem);
        
    }

    /**
     * @return name of platform space name, e.g.CECommonSpace
     */
    public static String getPlatformSpaceName() {
        return PLATFORM_SPACE_NAME;
    }

    /**
     * @return PfaGSDeployManager object
     * @throws DCMException
     */
    public synchronized PfaGSDeployManager getPfaGSDeployManager() throws DCMException {
        // Created once and reused for later calls.
        if (pfaGSDeployManagerAgent == null) {
            pfaGSDeployManagerAgent = new PfaGSDeployManagerAgentImpl();
        }
        return pfaGSDeployManagerAgent.getPfaGSDeployManager();
    }

    /**
     * get platform space proxy, if succeed.
     * 
     * @return SpaceProxy, null if not.
     * @throws DCMException 
     */
    public SpaceProxy getPlatformSpace() throws DCMException {
        AusInstanceDAO ausInstanceDao = ausDm.getAusInstanceDAO();
        if (ausInstanceDao == null) {
            LOG.warn("getPlatformSpace: getAusInstanceDAO failed, DAO might not be ready");
            throw new DCMException("Get AusInstance DAO failed");
        } else if (ausInstanceDao.getMyClusterId() <= 0) {
            if (LOG.isFinestEnabled()) {
                LOG.finest("getPlatformSpace: not in a cluster");
            }
            throw new DCMException("Not in a cluster");
        }
        GridManager gridManager = GridManagerImpl.getInstance();
        DataGrid grid = gridManager.getGrid();

        if (grid == null) {
            LOG.warn("Get DataGrid failed for now. However, " + PLATFORM_SPACE_NAME
                    + " might still exist so will try to create SpaceProxy for it");
        } else {
            // retrieve platform space properties to use in SLA
            int numberOfInstances = ausInstanceDao.getAusInstances().size();

            int platformSpaceContainerHeapMB = getPlatformSpaceContainerHeapSize();
            int millisecToWait = 20000;
            // One node gets exactly one heap; otherwise room for two heaps per node (primary plus
            // backup). Example: 3 nodes with a 200 MB heap give 1200 MB.
            int maxMemmoryCapacityMB = numberOfInstances == 1 ? platformSpaceContainerHeapMB : numberOfInstances * 2 * platformSpaceContainerHeapMB;
            // Capped at 3 containers per node: 1 node gives 1, 2 give 2, 5 give 3.
            int numberOfContainersPerNode = numberOfInstances > 2 ? 3 : numberOfInstances;
            Map<String, String> contextPropMap = new HashMap<String, String>();
            // Percentages rise from low watermark (90) through write-only check (92) and
            // write-only block (93) to high watermark (95); keep that order when changing one.
            contextPropMap.put("space-config.engine.memory_usage.high_watermark_percentage", "95");
            contextPropMap.put("space-config.engine.memory_usage.write_only_block_percentage", "93");
            contextPropMap.put("space-config.engine.memory_usage.write_only_check_percentage", "92");
            contextPropMap.put("space-config.engine.memory_usage.low_watermark_percentage", "90");
            SLA sla = new SLA(PLATFORM_SPACE_NAME, platformSpaceContainerHeapMB, maxMemmoryCapacityMB);
            sla.setContextProperties(contextPropMap);
            sla.setDeploymentZone(PLATFORM_SPACE_NAME);
            sla.setNumberOfPartitions(numberOfInstances);
            // A single node has nowhere else to hold a backup, so it gets none; any larger cluster
            // keeps one backup per partition.
            sla.setNumberOfBackupsPerPartition(numberOfInstances == 1 ? 0 : 1);
            sla.setNumberOfContainersPerNode(numberOfContainersPerNode);
            sla.setMillisecToWait(millisecToWait);
            if (LOG.isFinestEnabled()) {
                LOG.finest("getPlatformSpace: deploy space " + PLATFORM_SPACE_NAME + " with SLA=" + sla.toString());
            }
            // grid deploy to create the space
            grid.deploySpace(sla.getSpaceName(), sla);
        }
        // Reached whether or not deploySpace ran, so an already deployed space can still be
        // attached to when the grid is unavailable.
        SpaceProxyCreator spaceProxyCreator = SpaceProxyCreator.getInstance();
        return spaceProxyCreator.create(PLATFORM_SPACE_NAME, Constants.CREATE_SPACE_TIMEOUT_IN_MS);
    }

    /**
     * It returns container heap size of platformspace
     * 
     * @param none
     * @return Integer
     */
    public int getPlatformSpaceContainerHeapSize() {
        AusInstanceDAO ausInstanceDao = ausDm.getAusInstanceDAO();
        if (ausInstanceDao == null) {
            LOG.warn("isPublicMachineProvision: getAusInstanceDAO failed, DAO might not be ready");
            return MAX_MEMORY_CAPACITY_PER_MACHINE_MB; //if AusInstanceDAO is NUll unable to determine so default 200MB
        } else if (ausInstanceDao.getMyClusterId() <= 0) {
            LOG.finest("isPublicMachineProvision: not in a cluster returning Null UserInfo");
            return MAX_MEMORY_CAPACITY_PER_MACHINE_MB; // If not in cluster still we are unknowns so default 200MB
        }

        // get platform space heap size from DAO
        try {
            ClusterAttributeDAO clusterAttrDao = ausDm.getClusterAttributeDAO();

            String platformSpaceHeapStr = clusterAttrDao.getClusterAttribute(Constants.PLATFORM_SPACE_HEAP_SIZE);
            // A missing attribute makes valueOf throw; the catch then falls back to 200 MB.
            return Integer.valueOf(platformSpaceHeapStr);

        } catch (Exception ex) {
            if (LOG.isFinestEnabled()) {
                LOG.finest("isPublicMachineProvision: DAO exception return null PlatformSpaceHeapSize", ex);
            }
        }
        return MAX_MEMORY_CAPACITY_PER_MACHINE_MB;
    }

    /**
     * Uses the DAO without a null check; call only once the DAO is available.
     */
    public String getMyHostAddress() {
        AusInstanceDAO ausInstanceDao = ausDm.getAusInstanceDAO();
        return ausInstanceDao.getMyIp();
    }

    public long getMyInstanceId() {
        AusInstanceDAO ausInstanceDao = ausDm.getAusInstanceDAO();
        return ausInstanceDao.getMyInstanceId();
    }

    /**
     * Method to calculate total physical memory in the system. Uses /opt/Jaltatia/aus/bin/calculatePhysicalMemory.sh.
     * 
     * @return total physical memory, 0 on failure
     */
    public long getTotalPhysicalMemory() {

    	List<String> output = null;

    	try{
    		LOG.info("getTotalPhysicalMemory: Running " + MEM_CALC_STR);
			output = commandExecutor.runCommand(MEM_CALC_STR, CMD_TIMEOUT_IN_MS);

			// Same digit stripping as getReservedMemory; the unit is whatever the script prints.
			return Long.valueOf(output.get(0).replaceAll("[^0-9]", ""));
			
    	}
    	catch (Exception e) {
			LOG.error("getTotalPhysicalMemory: Unable to get Total Physical Memory", e);
		}
    	
    	LOG.error("getTotalPhysicalMemory: returng ZERO ");
    	return 0;      
    }

    public List<String> getDefaultLoggingProperties(String serviceName,String serviceVersion) {
        String puFolder = DCMUtil.getInstance().getPUFilepath(serviceName, serviceVersion);
        return Arrays.asList(new String[] {
            "-DPU_LOGGING_CONFIG_DIRECTORY=" + puFolder + File.separator + "config",
            "-DPU_LOGGING_OUTPUT_DIRECTORY=" + PU_LOG_OUTPUT_DIR + serviceName,
            "-DPRODUCT_NAME=" + serviceName,
            "-DSERVICE_NAME=" + serviceName,
            "-DSERVICE_VERSION=" + serviceVersion,
            "-DPU_RSYSLOG_UDP_PORT_KEY=514",
            "-Dlogback.configurationFile=" + puFolder + File.separator + "config" + File.separator + "application-logback.xml"
        });
    }
    
    public GridServiceManager waitForActiveGsm(Admin admin, long timeout) {
        GridServiceManager gsm = null;
        final int managerCount = 1;
        // Timeout is in seconds and applies to each wait, so the call can take up to twice the
        // timeout.
        admin.getGridServiceManagers().waitFor(managerCount, timeout, TimeUnit.SECONDS);
        // With more than two nodes it waits for the active manager; with smaller clusters any
        // manager found is accepted.
        if (numberOfInstancesInCluster() > 2) {
            gsm = admin.getGridServiceManagers().waitForActiveManager(timeout, TimeUnit.SECONDS);
        } else {
            gsm = admin.getGridServiceManagers().waitForAtLeastOne(timeout, TimeUnit.SECONDS);
        }

        if ( gsm == null ) {
            LOG.info("waitForActiveGsm: Active GSM was not found");
        }
        return gsm;
    }

    public void updateGSSystemParams() {
        LOG.finer("updateGSSystemParams: ENTER");

        LOG.finer("updateGSSystemParams: EXIT");
    }
}
