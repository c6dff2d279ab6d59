package com.jaltatia.collaboration.datagrid.api;

/**
 * Constants for grid manager.
 *
 */
public final class Constants {

    /**
     * Private so the class cannot be instantiated; it only holds constants.
     */
    private Constants(){
    }
    //--< JavaGSM>----------------------------------------------------------------------------------

    public static final String GRID_CENTRALIZE_DEPLOYMENT = "GridCentralizeDeployment";

    /**
     * The dcm user name.
     */
    public static final String USER_NAME = "dcmuser";

    /**
     * The grid password.
     * The password should be specified when grid secure=true.
     */
    public static final String GRID_PASSWORD = "GridPassword";

    /**
     * The grid secure option.
     * The grid should be run in secure mode if secure=true.
     */
    public static final String GRID_SECURE = "GridSecure";

    /**
     * The grid required option.
     * The grid should be started if required=true.
     */
    public static final String GRID_REQUIRED = "GridRequired";

    /**
     * The ports to open.
     */
    public static final String PORT_TO_OPEN = "PortsToOpen";

    /**
     * Memory base usage.
     */
    public static final String MEMORY_BASE_USAGE = "MemoryBaseUsage";

    /**
     * Memory percentage for Websphere.
     */
    public static final String MEMORY_PERCENTAGE_FOR_WAS = "MemoryPercentageForWAS";

    /**
     * Memory WAS Limit.
     */
    public static final String MEMORY_WAS_LIMIT = "MemoryWASLimit";

    /**
     * Space heap size.
     */
    public static final String PLATFORM_SPACE_HEAP_SIZE = "PlatformSpaceHeapSize";

    /**
     * Public machine provision option.
     */
    public static final String GRID_PUBLIC_MACHINE_PROVISION = "GridPublicMachineProvision";

    /**
     *  Configuration option to indicate whether the grid
     *  should deploy DCM module or not
     */
    public static final String GRID_DEPLOY_MANAGER_MODULE = "GridDeployManagerModule";


    /**
     * GS Lookup locator.
     */
    public static final String GS_LOOKUPLOCATORS_PORT = "gsLookupLocatorPort";

    /**
     * GS Registry port.
     */
    public static final String GS_REGISTRY_PORT = "gsRegistryPort";

    /**
     * GS HTTP port.
     */
    public static final String GS_HTTP_PORT = "gsHttpPort";
    /**
     * Port ranges needed by JavaGS for network calls.
     */
    public static final String GS_LRMI_BIND_PORT_RANGE="gsLRMIBindPortRange";

    /**
     * Default base usage.
     */
    public static final int DEFAULT_BASE_USAGE_MB = 1380;

    /**
     * Minimum WAS memory.
     */
    public static final int MIN_WAS_MEM_MB = 256;

    /**
     * The maximum memory of a GS container, 4GB.
     */
    public static final int MAX_MEM_PER_CONTAINER = 4096;

    /**
     * Timeout for creating a space, in milliseconds.
     */
    public static final int CREATE_SPACE_TIMEOUT_IN_MS = 10000;

    /*
     * Leader Election properties.
     */
    /**
     * Amount of time that a dcmManager instance that is the LUS host will defer to any other
     * host in the deployment in their election to become the leader of the dcmManager Deployment.
     */
    public static final String ELECTION_YIELD_TIME = "300";
    /**
     * Fault detection delay.
     */
    public static final String FAULT_DETECTION_DELAY = "300";

    /**
     * Number of retries when a ping against a dcmManager instance does not receive a response.
     */
    public static final String DETECTION_RETRY_COUNT = "1";

    /**
     * Maximum amount of time to wait until a process has a valid opinion.
     */
    public static final String RETRY_TIMEOUT = "1";

    /**
     * Like the leader election values above, this is a String rather than an int, so parse it
     * before any numeric use.
     */
    public static final String LOOKUP_TIMEOUT = "5000";

    /**
     * These keys hold their own names as values, so they name the settings to look up rather than
     * holding the settings themselves.
     */
    public static final String MIRROR_DB_URL = "MIRROR_DB_URL";
    /**
     * Ends with a slash, so only a database name needs appending to form a full JDBC URL.
     */
    public static final String MIRROR_DB_URL_PREFIX = "jdbc:postgresql://VirtualHaDbMaster:5433/";
    public static final String MIRROR_DB_USERNAME = "MIRROR_DB_USERNAME";
    public static final String MIRROR_DB_PASSWORD = "MIRROR_DB_PASSWORD";
    /**
     * Starts with an underscore, so appending it to "orders" gives "orders_backup".
     */
    public static final String APPEND_BACKUP = "_backup";

    /**
     * Also a key whose value equals its own name.
     */
    public static final String PRIMARY_ZONE = "PRIMARY_ZONE";
}
