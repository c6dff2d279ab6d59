/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name, over the
 * in-process grid (org.openspaces.admin.InProcessGrid): the deployment of a processing unit
 * archive, named by the archive's base name.
 */
package org.openspaces.admin.pu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProcessingUnitDeployment extends DeploymentSettings<ProcessingUnitDeployment>
{
    private final File archive;
    private final List<String> dependencies = new ArrayList<String>();

    public ProcessingUnitDeployment(File archive)
    {
        this.archive = archive;
    }

    public File getArchive()
    {
        return archive;
    }

    public String getName()
    {
        String name = archive.getName();
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    public ProcessingUnitDeployment addDependency(String dependency)
    {
        dependencies.add(dependency);
        return this;
    }

    /**
     * @return the deployment's configuration, as text
     */
    public String create()
    {
        return toString();
    }

    @Override
    public String toString()
    {
        return "ProcessingUnitDeployment [" + getName() + ", archive=" + archive + ", dependencies=" + dependencies
                + ", " + super.toString() + "]";
    }
}
