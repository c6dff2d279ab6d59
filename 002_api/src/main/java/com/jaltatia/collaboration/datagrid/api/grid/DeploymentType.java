/*
 * Deployment kinds for an SLA; deployMirror always sets STATELESS.
 */
package com.jaltatia.collaboration.datagrid.api.grid;

public enum DeploymentType {
	STATEFULL, STATELESS
}
