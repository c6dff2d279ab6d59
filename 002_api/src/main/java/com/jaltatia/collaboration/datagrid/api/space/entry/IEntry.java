package com.jaltatia.collaboration.datagrid.api.space.entry;

/**
 * This is the root type for all the entry classes that can be stored in
 * the DataCenter Space. This is an empty interface. 
 *
 */
public interface IEntry {

}
