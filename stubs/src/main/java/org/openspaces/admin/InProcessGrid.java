/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name. It serves the
 * one in-process grid of this JVM (see org.openspaces.admin.InProcessGrid): one machine (this host), one
 * agent and one active manager on it, the containers that agent starts, the processing units that
 * are deployed, and the spaces those hold. Only the members that the libraries call exist.
 */
package org.openspaces.admin;

import com.j_spaces.core.IJSpace;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.openspaces.admin.gsa.GridServiceAgent;
import org.openspaces.admin.gsc.GridServiceContainer;
import org.openspaces.admin.gsm.GridServiceManager;
import org.openspaces.admin.machine.Machine;
import org.openspaces.admin.pu.ProcessingUnit;

public final class InProcessGrid
{
    private static final InProcessGrid GRID = new InProcessGrid();

    private final Machine machine;
    private final GridServiceAgent agent;
    private final GridServiceManager manager;
    private final Map<String, GridServiceContainer> containers = new LinkedHashMap<String, GridServiceContainer>();
    private final Map<String, ProcessingUnit> processingUnits = new LinkedHashMap<String, ProcessingUnit>();
    private int lastAgentId = 0;

    private InProcessGrid()
    {
        String hostName;
        String hostAddress;
        try
        {
            InetAddress localHost = InetAddress.getLocalHost();
            hostName = localHost.getHostName();
            hostAddress = localHost.getHostAddress();
        }
        catch (UnknownHostException e)
        {
            hostName = "localhost";
            hostAddress = InetAddress.getLoopbackAddress().getHostAddress();
        }
        machine = new Machine(this, hostName, hostAddress);
        agent = new GridServiceAgent(this, machine);
        manager = new GridServiceManager(this, machine);
    }

    public static InProcessGrid get()
    {
        return GRID;
    }

    public Machine getMachine()
    {
        return machine;
    }

    public GridServiceAgent getAgent()
    {
        return agent;
    }

    public GridServiceManager getManager()
    {
        return manager;
    }

    public synchronized GridServiceContainer addContainer(List<String> zones)
    {
        GridServiceContainer container = new GridServiceContainer(agent, ++lastAgentId, zones);
        containers.put(container.getUid(), container);
        notifyAll();
        return container;
    }

    public synchronized void removeContainer(int agentId)
    {
        containers.values().removeIf(container -> container.getAgentId() == agentId);
        notifyAll();
    }

    public synchronized List<GridServiceContainer> getContainers()
    {
        return new ArrayList<GridServiceContainer>(containers.values());
    }

    public synchronized void addProcessingUnit(ProcessingUnit processingUnit)
    {
        processingUnits.put(processingUnit.getName(), processingUnit);
        notifyAll();
    }

    public synchronized void removeProcessingUnit(ProcessingUnit processingUnit)
    {
        processingUnits.remove(processingUnit.getName(), processingUnit);
        notifyAll();
    }

    public synchronized ProcessingUnit getProcessingUnit(String name)
    {
        return processingUnits.get(name);
    }

    /**
     * The space deployed under this name, once at least one of its instances has a container.
     */
    public synchronized IJSpace findSpace(String name)
    {
        ProcessingUnit processingUnit = processingUnits.get(name);
        return processingUnit == null || processingUnit.getSpace() == null
                || processingUnit.getStatus() == org.openspaces.admin.pu.DeploymentStatus.SCHEDULED
                ? null : processingUnit.getSpace();
    }

    /**
     * Waits until the condition gives a value other than null, or until the timeout has passed.
     */
    public synchronized <T> T waitFor(Supplier<T> condition, long timeout, TimeUnit unit)
    {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        T value = condition.get();
        while (value == null)
        {
            long left = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
            if (left <= 0)
            {
                return null;
            }
            try
            {
                wait(left);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return null;
            }
            value = condition.get();
        }
        return value;
    }
}
