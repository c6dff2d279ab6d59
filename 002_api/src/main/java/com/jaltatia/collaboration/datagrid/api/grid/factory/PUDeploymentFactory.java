/*
 * Turns an SLA, a packaged processing-unit file and optional credentials into a configured
 * ProcessingUnitDeployment. getPUDeployment starts from createDefault's fail-over tuning, service
 * tag and placement limits and validates the memory sizes. It then picks a partitioned layout when
 * the SLA asks for backups, or an instance count sized from memory otherwise. Dependencies, mirror
 * settings, caller-supplied context properties and security follow in that order, so SLA
 * properties are set after the defaults and mirror values.
 */
package com.jaltatia.collaboration.datagrid.api.grid.factory;

import com.jaltatia.collaboration.datagrid.api.Constants;
import com.jaltatia.collaboration.datagrid.api.grid.DeploymentType;
import com.jaltatia.collaboration.datagrid.api.grid.SLA;
import com.jaltatia.collaboration.datagrid.api.user.UserInfo;
import com.jaltatia.collaboration.datagrid.api.util.DCMUtil;
import com.jaltatia.common.logging.client.Logger;

import java.io.File;
import java.util.Map;

import org.openspaces.admin.pu.ProcessingUnitDeployment;

/**
 * A factory class for {@link ProcessingUnitDeployment}
 *
 */
public class PUDeploymentFactory
{

   private static final Logger LOG                      = Logger.getLogger(PUDeploymentFactory.class);
   /**
    * Query suffix appended to the mirror database URL built in mirrorAware.
    */
   private static final String PGSSL                    = "?ssl";

   /**
    *
    * @param puFile the packaged PU archive
    * @param name deployment name
    * @param sla sla
    * @param accessDetails user access details
    * @return ProcessingUnitDeployment
    */
   public ProcessingUnitDeployment getPUDeployment(File puFile, String name, SLA sla, UserInfo accessDetails)
   {
      LOG.info("getPUDeployment: enter - " + name);
      // createDefault may already add the SLA zone and a backup zone when deterministic deployment
      // is on. The zone is added here in every case, and each VM is limited to one instance
      // whatever the deployment type.
      ProcessingUnitDeployment puDeployment = createDefault(puFile, sla);

      puDeployment.addZone(sla.getDeploymentZone());
      puDeployment.maxInstancesPerVM(1);
      // Zero or negative per-container memory is rejected; this check runs after the default
      // deployment is built but before anything is returned.
      if (sla.getMemoryCapacityPerContainer() < 1)
      {
         throw new IllegalArgumentException(" MemoryCapacityPerContainer is not specified or is less than one for SLA ");
      }

      // The layout is chosen by backups, not partitions: any positive backup count takes the
      // partitioned path, and on that path max memory is never checked.
      if (sla.getNumberOfBackupsPerPartition() > 0)
      {
         createConfigOnPartition(sla, puDeployment);
      }
      else if (sla.getMaxMemoryCapacityMB() < 1)
      {
         throw new IllegalArgumentException("neither MaxMemoryCapacity nor PARTITION is specified or is less than one for SLA ");
      }
      else if (sla.getMaxMemoryCapacityMB() < sla.getMemoryCapacityPerContainer())
      {
         // For example, a max of 1024 with 2048 per container fails here, while 2048 with 512
         // passes and later yields 4 instances.
         throw new IllegalArgumentException(" MaxMemoryCapacity cannot be less than  MemoryCapacityPerContainer ");
      }
      else
      {
         createConfigOnSize(sla, puDeployment);
      }

      // updateProperties follows mirrorAware, so an SLA context property using a mirror key is set
      // last.
      manageDependencies(sla, puDeployment);

      mirrorAware(sla, puDeployment);

      updateProperties(sla, puDeployment);

      configureSecurity(accessDetails, puDeployment);

      // create() is invoked here only to render the resulting configuration in the log.
      LOG.info("getPUDeployment: exit, puDeployment.Config: " + puDeployment.create().toString());
      return puDeployment;
   }

   /**
    * Stateless mirror PUs get no partitioning at all, and other stateless PUs are forced to one
    * partition with zero backups. Stateful PUs use the SLA's counts, so 4 partitions and 1 backup
    * give partitioned(4, 1).
    */
   private void createConfigOnPartition(SLA sla, ProcessingUnitDeployment puDeployment)
   {
      LOG.info("createConfigOnPartition: Create Configuration based on Partition");
      int backups;
      int partition;

      if (DeploymentType.STATELESS == sla.getDeploymentType())
      {
         if (sla.isMirrorAware())
         {
            LOG.info("createConfigOnPartition: skip config cluster partition for Mirror PU");
            return;
         }

         LOG.info("createConfigOnPartition: Deployment Type is Stateless as such there will be only ONE partition with ZERO backups");
         partition = 1;
         backups = 0;
         puDeployment.partitioned(partition, backups);
         return;
      }

      backups = sla.getNumberOfBackupsPerPartition();
      partition = sla.getNumberOfPartitions();
      LOG.info("createConfigOnPartition: Configuring based on Partitions " + partition + " and backups " + backups);
      puDeployment.partitioned(partition, backups);
   }

   /**
    * Reached only when the SLA's backup count is not positive, and that value is passed through as
    * backups. Stateless non-mirror PUs keep one instance, stateless mirror PUs return with nothing
    * set, and stateful PUs get the memory ratio rounded up.
    */
   private void createConfigOnSize(SLA sla, ProcessingUnitDeployment puDeployment)
   {
      int backups = sla.getNumberOfBackupsPerPartition();
      int instances = 1;

      if (DeploymentType.STATELESS == sla.getDeploymentType())
      {
         if (sla.isMirrorAware())
         {
            LOG.info("createConfigOnSize: skip config cluster partition for Mirror PU");
            return;
         }
      }
      else
      {
         // For example, 2048 MB max over 512 MB per container gives 4 instances; the caller has
         // already ensured the divisor is at least one and not above the max.
         instances = (int)Math.ceil(sla.getMaxMemoryCapacityMB() / sla.getMemoryCapacityPerContainer());
         LOG.info("createConfigOnSize: configuring based on Capacity \n instances = (MaxMemoryCapacity / MemoryCapacityPerContainer). \ni.e "
                  + sla.getMaxMemoryCapacityMB() + "/" + sla.getMemoryCapacityPerContainer() + " = " + instances + " and backups " + backups);
      }

      puDeployment.numberOfBackups(backups);
      puDeployment.numberOfInstances(instances);
   }

   private void configureSecurity(UserInfo accessDetails, ProcessingUnitDeployment puDeployment)
   {
      LOG.info("configureSecurity: enter");
      // Credentials are applied only when the details, the user name and the password are all
      // non-null; otherwise the deployment is marked unsecured.
      if (accessDetails == null || accessDetails.getUserName() == null || accessDetails.getPassword() == null)
      {
         puDeployment.secured(false);
      }
      else
      {
         puDeployment.secured(true).userDetails(accessDetails.getUserName(), accessDetails.getPassword());
      }
   }

   /**
    * Initializer
    *  @param puFile the file object representing the packaged PU archive (i.e. JAR or dir)
    * @param sla
    * @return Creates a PU deployment w/ the default context properties for all spaces
    */
   ProcessingUnitDeployment createDefault(File puFile, SLA sla)
   {
      LOG.info("createDefault: Initilizing puDeployment using " + puFile);
      ProcessingUnitDeployment puDeployment = new ProcessingUnitDeployment(puFile);

      // Every PU gets the same active-election and lookup timing values from Constants, before any
      // SLA-specific properties are set.
      puDeployment.setContextProperty("cluster-config.groups.group.fail-over-policy.active-election.yield-time", Constants.ELECTION_YIELD_TIME)
               .setContextProperty("cluster-config.groups.group.fail-over-policy.active-election.fault-detector.invocation-delay", Constants.FAULT_DETECTION_DELAY)
               .setContextProperty("cluster-config.groups.group.fail-over-policy.active-election.fault-detector.retry-count", Constants.DETECTION_RETRY_COUNT)
               .setContextProperty("cluster-config.groups.group.fail-over-policy.active-election.fault-detector.retry-timeout", Constants.RETRY_TIMEOUT)
               .setContextProperty("space-config.proxy.router.active-server-lookup-timeout", Constants.LOOKUP_TIMEOUT);

      // Both parts must be present; a name of orders and a version of 2 give the context property
      // orders-2.
      if(sla.getServiceName() != null && sla.getServiceVersion() != null){
         puDeployment.setContextProperty("service", sla.getServiceName() + "-" + sla.getServiceVersion());
      }

      // A stateful PU gets at most one instance per VM, and per machine in a multi-node cluster
      if (sla.getDeploymentType() != DeploymentType.STATELESS)
      {
         puDeployment.maxInstancesPerVM(1);
         if (DCMUtil.getInstance().numberOfInstancesInCluster() > 1)
         {
            puDeployment.maxInstancesPerMachine(1);
         }
      }

      // Deterministic deployment pins the PU to its zone plus a derived backup zone. It makes the
      // first zone primary, allows one instance in each, and records the primary zone as a context
      // property.
      if (sla.getDeterministicDeployment())
      {
         String zone = sla.getDeploymentZone();
         String backupZone = zone + Constants.APPEND_BACKUP;
         puDeployment.addZone(zone);
         puDeployment.addZone(backupZone);
         puDeployment.primaryZone(zone);
         puDeployment.maxInstancesPerZone(zone, 1);
         puDeployment.maxInstancesPerZone(backupZone, 1);
         puDeployment.setContextProperty(Constants.PRIMARY_ZONE, zone);
      }

      return puDeployment;
   }

   void updateProperties(SLA sla, ProcessingUnitDeployment puDeployment)
   {
      LOG.info("updateProperties: Updating Context Properties");
      // Null or empty maps are skipped, and sensitive properties are set after ordinary ones.
      if (sla.getContextProperties() != null && !sla.getContextProperties().isEmpty())
      {
         addContextProperties(sla.getContextProperties(), puDeployment);
      }
      LOG.info("updateProperties: Updating sensitive Context Properties");
      if (sla.getSensetiveContextProperties() != null && !sla.getSensetiveContextProperties().isEmpty())
      {
         addContextProperties(sla.getSensetiveContextProperties(), puDeployment);
      }

   }

   void manageDependencies(SLA sla, ProcessingUnitDeployment puDeployment)
   {
      if (sla.getDependencies() == null || sla.getDependencies().isEmpty())
      {
         return;
      }
      LOG.info("manageDependencies: Manage Dependencies " + sla.getDependencies());
      // Null or empty dependency names are skipped rather than passed to addDependency.
      for (String dependency : sla.getDependencies())
      {
         if (dependency != null && !dependency.isEmpty())
         {
            puDeployment.addDependency(dependency);
         }
      }
   }

   void mirrorAware(SLA sla, ProcessingUnitDeployment puDeployment)
   {
      if (!sla.isMirrorAware())
      {
         return;
      }

      LOG.info("mirrorAware: SLA is morror aware , adding mirror properties");

      // Turns on the mirror service with the SLA's redo-log sizes and discards the oldest entries
      // when the redo log fills.
      puDeployment.setContextProperty("cluster-config.mirror-service.enabled", "true")
      .setContextProperty("cluster-config.mirror-service.redo-log-capacity", Integer.toString(sla.getRedoLogCapacity()))
      .setContextProperty("cluster-config.mirror-service.on-redo-log-capacity-exceeded", "drop-oldest")
      .setContextProperty("cluster-config.groups.group.repl-policy.redo-log-memory-capacity", Integer.toString(sla.getRedoLogMemoryCapacity()));

      if (sla.getServiceName() != null && sla.getServiceVersion() != null)
      {
         String serviceNameLC = sla.getServiceName().toLowerCase();
         // Service and space names are lower-cased, so service Orders and space Cache give the
         // prefix followed by orders_cache?ssl; the space name must be non-null here. The
         // lower-cased service name also serves as the database user name.
         String dbUrl = Constants.MIRROR_DB_URL_PREFIX + serviceNameLC + "_" + sla.getSpaceName().toLowerCase() + PGSSL;
         if (LOG.isFinestEnabled())
         {
            LOG.finest("mirrorAware: set MIRROR_DB_URL in pu.xml to " + dbUrl);
         }

         int numberOfBackupsPerPartition = sla.getNumberOfBackupsPerPartition();
         puDeployment.setContextProperty(Constants.MIRROR_DB_URL, dbUrl)
         .setContextProperty(Constants.MIRROR_DB_USERNAME, serviceNameLC)
         .setContextProperty(Constants.MIRROR_DB_PASSWORD, serviceNameLC + "01")
         .setContextProperty("space-config.mirror-service.cluster.backups-per-partition", Integer.toString(numberOfBackupsPerPartition));
      }

      // The partition count is passed to the mirror only when positive, whether or not the
      // database settings above were applied.
      int numberOfPartitions = sla.getNumberOfPartitions();
      if (numberOfPartitions > 0)
      {
         puDeployment.setContextProperty("space-config.mirror-service.cluster.partitions", Integer.toString(numberOfPartitions));
      }
   }

   private void addContextProperties(Map<String, String> contextProperties, ProcessingUnitDeployment puDeployment)
   {
      for (Map.Entry<String, String> contextProperty : contextProperties.entrySet())
      {
         // Null keys or values are logged and ignored, so one bad entry does not stop the
         // remaining entries from being set.
         if (contextProperty.getKey() == null || contextProperty.getValue() == null)
         {
            LOG.error("addContextProperties: Context Property(" + contextProperty.getKey() + ") name or value should not be null, Ignoring it");
         }
         else
         {
            puDeployment.setContextProperty(contextProperty.getKey(), contextProperty.getValue());
         }
      }
   }

}
