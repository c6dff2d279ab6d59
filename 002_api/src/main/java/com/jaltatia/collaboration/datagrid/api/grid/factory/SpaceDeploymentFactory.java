/*
 * Builds a SpaceDeployment for a named space from an SLA and optional credentials.
 * getSpaceDeployment starts from createDefault's fail-over tuning, zone and placement limits and
 * checks the memory settings. It then uses a partitioned layout when the SLA sets partitions, or
 * an instance count sized from memory otherwise, and finally applies security and the mirror
 * flags. Unlike the PU factory, the layout choice keys on partitions, and size-based backups come
 * from the cluster's HA mode.
 */
package com.jaltatia.collaboration.datagrid.api.grid.factory;

import com.jaltatia.collaboration.datagrid.api.Constants;
import com.jaltatia.collaboration.datagrid.api.grid.DeploymentType;
import com.jaltatia.collaboration.datagrid.api.grid.SLA;
import com.jaltatia.collaboration.datagrid.api.user.UserInfo;
import com.jaltatia.collaboration.datagrid.api.util.DCMUtil;
import com.jaltatia.common.logging.client.Logger;

import org.openspaces.admin.space.SpaceDeployment;

/**
 * A factory class for {@link SpaceDeployment}
 *
 */
public class SpaceDeploymentFactory
{
   private static final Logger LOG = Logger.getLogger(SpaceDeploymentFactory.class);

   /**
    * Space Deployment that can be used to deploy a Space.
    *
    * @param name name of space
    * @param sla sla
    * @param accessDetails user access details
    * @return SpaceDeployment
    */
   public SpaceDeployment getSpaceDeployment(String name, SLA sla, UserInfo accessDetails)
   {
      LOG.info("getSpaceDeployment: enter - space=" + name);
      // A null name falls back to the SLA's space name for the deployment, but the log lines still
      // show the name as passed.
      SpaceDeployment spaceDeployment = createDefault(name == null ? sla.getSpaceName() : name, sla);
      // Only an exact zero is rejected here, both for per-container memory and for max memory on
      // the size path.
      if (sla.getMemoryCapacityPerContainer() == 0)
      {
         throw new IllegalArgumentException(" MemoryCapacityPerContainer is not specified for SLA ");
      }

      // Any positive partition count takes the partitioned path and skips the max-memory checks.
      if (sla.getNumberOfPartitions() > 0)
      {
         createConfigOnPartition(sla, spaceDeployment);
      }
      else if (sla.getMaxMemoryCapacityMB() == 0)
      {
         throw new IllegalArgumentException("neither MaxMemoryCapacity nor PARTITION is specified for SLA ");
      }
      else if (sla.getMaxMemoryCapacityMB() < sla.getMemoryCapacityPerContainer())
      {
         throw new IllegalArgumentException(" MaxMemoryCapacity cannot be less than  MemoryCapacityPerContainer ");
      }
      else
      {
         createConfigOnSize(sla, spaceDeployment);
      }
      configureSecurity(accessDetails, spaceDeployment);
      mirrorAware(sla, spaceDeployment);

      LOG.info("getSpaceDeployment: exit - space=" + name);
      return spaceDeployment;
   }

   /**
    * Initializer
    *  @param spaceName the name of the deployed space
    * @param sla
    * @return SpaceDeployment
    */
   SpaceDeployment createDefault(String spaceName, SLA sla)
   {
      LOG.info("createDefault: Initializing SpaceDeployment using " + spaceName);
      SpaceDeployment spaceDeployment = new SpaceDeployment(spaceName);

      spaceDeployment.setContextProperty("cluster-config.groups.group.fail-over-policy.active-election.yield-time", Constants.ELECTION_YIELD_TIME)
               .setContextProperty("cluster-config.groups.group.fail-over-policy.active-election.fault-detector.invocation-delay", Constants.FAULT_DETECTION_DELAY)
               .setContextProperty("cluster-config.groups.group.fail-over-policy.active-election.fault-detector.retry-count", Constants.DETECTION_RETRY_COUNT)
               .setContextProperty("cluster-config.groups.group.fail-over-policy.active-election.fault-detector.retry-timeout", Constants.RETRY_TIMEOUT)
               .setContextProperty("space-config.proxy.router.active-server-lookup-timeout", Constants.LOOKUP_TIMEOUT);

      if(sla.getServiceName() != null && sla.getServiceVersion() != null){
         spaceDeployment.setContextProperty("service", sla.getServiceName() + "-" + sla.getServiceVersion());
      }

      // Zone defaults to the space name when the SLA gives none
      spaceDeployment.addZone(sla.getDeploymentZone() == null ? spaceName : sla.getDeploymentZone());
      // Every space, stateless or not, is limited to one instance per VM, and to one per machine
      // when the cluster has more than one instance.
      spaceDeployment.maxInstancesPerVM(1);
      if (DCMUtil.getInstance().numberOfInstancesInCluster() > 1)
      {
         spaceDeployment.maxInstancesPerMachine(1);
      }

      // Uses the same defaulted zone as above and adds a derived backup zone, allowing one
      // instance in each and recording the primary as a context property.
      if (sla.getDeterministicDeployment())
      {
         String zone = sla.getDeploymentZone() == null ? spaceName : sla.getDeploymentZone();
         String backupZone = zone + Constants.APPEND_BACKUP;
         spaceDeployment.addZone(zone);
         spaceDeployment.addZone(backupZone);
         spaceDeployment.primaryZone(zone);
         spaceDeployment.maxInstancesPerZone(zone, 1);
         spaceDeployment.maxInstancesPerZone(backupZone, 1);
         spaceDeployment.setContextProperty(Constants.PRIMARY_ZONE, zone);
      }

      return spaceDeployment;
   }

   /**
    * Stateless spaces always get one partition with zero backups whatever the SLA says. Stateful
    * ones take the SLA's partitions and backups, so 3 and 1 give partitioned(3, 1).
    */
   private void createConfigOnPartition(SLA sla, SpaceDeployment spaceDeployment)
   {
      LOG.info("createConfigOnPartition: Create Configuration based on Partition");
      int backups;
      int partition;

      if (DeploymentType.STATELESS == sla.getDeploymentType())
      {
         LOG.info("createConfigOnPartition: Deployment Type is Stateless as such there will be only ONE partition with ZERO backups");
         partition = 1;
         backups = 0;
      }
      else
      {
         backups = sla.getNumberOfBackupsPerPartition();
         partition = sla.getNumberOfPartitions();
         LOG.info("createConfigOnPartition: Configuring based on Partitions " + partition + " and backups " + backups);
      }
      spaceDeployment.partitioned(partition, backups);

   }

   private void createConfigOnSize(SLA sla, SpaceDeployment spaceDeployment)
   {
      LOG.info("createConfigOnSize: enter");

      // One backup in HA mode, none otherwise
      int backups = DCMUtil.getInstance().isHA() ? 1 : 0;
      // The backup count is set before the stateless check, so a stateless space in HA mode still
      // gets one backup along with its single instance.
      spaceDeployment.numberOfBackups(backups);
      if (DeploymentType.STATELESS == sla.getDeploymentType())
      {
         spaceDeployment.numberOfInstances(1);
         return;
      }

      // The memory ratio is rounded up, so 4096 MB over 1024 MB per container gives 4 instances;
      // the caller has already ensured the divisor is non-zero and not above the max.
      int instances = (int)Math.ceil(sla.getMaxMemoryCapacityMB() / sla.getMemoryCapacityPerContainer());
      LOG.info("createConfigOnSize: configuring based on Capacity \n instances = (MaxMemoryCapacity / MemoryCapacityPerContainer). \ni.e "
               + sla.getMaxMemoryCapacityMB() + "/" + sla.getMemoryCapacityPerContainer() + " = " + instances + " and backups " + backups);
      spaceDeployment.numberOfInstances(instances);
   }

   private void configureSecurity(UserInfo accessDetails, SpaceDeployment spaceDeployment)
   {
      LOG.info("configureSecurity: enter");
      // Credentials are applied only when the details, the user name and the password are all
      // non-null; otherwise the space is marked unsecured.
      if (accessDetails == null || accessDetails.getUserName() == null || accessDetails.getPassword() == null)
      {
         spaceDeployment.secured(false);
      }
      else
      {
         spaceDeployment.secured(true).userDetails(accessDetails.getUserName(), accessDetails.getPassword());
      }
   }

   void mirrorAware(SLA sla, SpaceDeployment spaceDeployment)
   {
      if (!sla.isMirrorAware())
      {
         return;
      }

      LOG.info("mirrorAware: SLA is morror aware , adding mirror properties");

      // Only the mirror flag and redo-log settings are set here; no mirror database or partition
      // properties are added for a space.
      spaceDeployment.setContextProperty("cluster-config.mirror-service.enabled", "true");
      spaceDeployment.setContextProperty("cluster-config.mirror-service.redo-log-capacity", Integer.toString(sla.getRedoLogCapacity()));
      spaceDeployment.setContextProperty("cluster-config.mirror-service.on-redo-log-capacity-exceeded", "drop-oldest");
      spaceDeployment.setContextProperty("cluster-config.groups.group.repl-policy.redo-log-memory-capacity",
               Integer.toString(sla.getRedoLogMemoryCapacity()));
   }

}
