/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): the states of a deployment that the
 * in-process grid reaches.
 */
package org.openspaces.admin.pu;

public enum DeploymentStatus
{
    SCHEDULED, COMPROMISED, INTACT
}
