package com.jaltatia.collaboration.datagrid.api.grid;

/**
 * A machine of the grid, as DataGrid.getMachines reports it.
 */
public class GridMachine {

	private final String hostName;
	private final String hostAddress;

	public GridMachine(String hostName, String hostAddress) {
		this.hostName = hostName;
		this.hostAddress = hostAddress;
	}

	public String getHostName() {
		return hostName;
	}

	public String getHostAddress() {
		return hostAddress;
	}
}
