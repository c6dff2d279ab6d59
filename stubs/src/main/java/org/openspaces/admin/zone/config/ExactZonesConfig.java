/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): the zones of a container.
 */
package org.openspaces.admin.zone.config;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ExactZonesConfig
{
    private final Set<String> zones;

    public ExactZonesConfig(Collection<String> zones)
    {
        this.zones = Collections.unmodifiableSet(new LinkedHashSet<String>(zones));
    }

    public Set<String> getZones()
    {
        return zones;
    }
}
