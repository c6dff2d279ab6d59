package com.jaltatia.collaboration.datagrid.api.grid;

/**
 * 
 * External services and applications may use this interface to obtain implementation
 * of the DataGrid class.
 * 
 *
 */


public interface GridManager {
	
	/**
	 * @return the DataGrid API object from the factory
	 * 
	 * To be used by applications that do not operate in cluster, use factory by passing grid specific parameters for this GRID host.
	 * @see {@link GridFactory}
	 */
	public DataGrid getGrid();
	
	/**
	 * @return the DataGrid API object from the factory
	 * 
	 * To be used by applications that do not operate in cluster, use factory by passing grid specific parameters for this GRID host.
	 * @see {@link GridFactory}
	 */
	public DataGrid getGrid(long timeout);
	

}
