package com.jaltatia.collaboration.datagrid.api.grid;

/**
 * Selects whether high availability is forced on, turned off, or follows the DCM installed mode.
 */
public enum HighlyAvailable
{
   /**
    * Always HA regardless of DCM installed mode
    */
   ALWAYS,
   /**
    * Never HA regardless of DCM installed mode
    */
   DISABLED,
   /**
    * Depends on DCM installed mode
    */
   SYSTEM;
}
