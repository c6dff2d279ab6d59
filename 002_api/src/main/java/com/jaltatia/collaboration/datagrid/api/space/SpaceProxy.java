package com.jaltatia.collaboration.datagrid.api.space;

import com.jaltatia.collaboration.datagrid.api.exception.SpaceOperationException;
import com.jaltatia.collaboration.datagrid.api.space.entry.IEntry;
import com.gigaspaces.client.WriteModifiers;
import com.gigaspaces.query.ISpaceQuery;
import com.j_spaces.core.LeaseContext;

import org.openspaces.core.GigaSpace;

/**
 * <code>SpaceProxy</code> is created and returned to the client when a successful connection to the space is
 * established.
 *
 */
public class SpaceProxy
{
    /**
     * Every wrapped failure carries this message, so callers tell failures apart by the cause.
     */
    private static final String EXCEPTION_WHILE_PERFORMING_OPERATION = "Exception while performing space operation.";

    /**
     * This is volatile so that a clearResources() call on one thread is seen by operations running
     * on other threads.
     */
    private volatile GigaSpace spaceProxy;

    /*
     * constructor
     */
    SpaceProxy(GigaSpace spaceProxy)
    {
        // A null handle is accepted. Every operation then fails in checkForNullSpaceProxy.
        this.spaceProxy = spaceProxy;
    }

    /**
     * Get the native Gigaspaces space handle
     *
     * @return the native Gigaspaces GigaSpace handle
     */
    public GigaSpace getNativeGSHandle()
    {
        // There is no null check here. This returns null after clearResources(), and calls made on
        // the native handle bypass the wrapping below.
        return this.spaceProxy;
    }

    /**
     * Read the first matching entry of the specified type from space. If no matching entry is found, it returns null.
     * The returned entry is not removed from space.
     *
     * @param <T>
     *     the entry type
     * @param template
     *     template driving the criteria for filtering
     * @return the matching entry or null.
     * @throws SpaceOperationException if there is an exception while reading the entries or no space proxy is available
     */
    public <T extends IEntry> T read(T template) throws SpaceOperationException
    {
        // The check sits outside the try, so a missing proxy reports its own message instead of
        // the generic one.
        checkForNullSpaceProxy();
        T retVal = null;
        try
        {
            retVal = spaceProxy.read(template);
        }
        catch (Exception e)
        {
            // Catching Exception wraps runtime failures from the grid too, keeping the cause.
            // Errors pass through unwrapped.
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }
    
    /**
     * Read the first matching entry of the specified type from space . If no matching entry is found, it waits and blocks the
     * client for a timeout period specified. Space returns null if the timeout period expires and no matching entry can be
     * found. The returned entry is not removed from space, the timeout period is in milliseconds
     *
     * @param <T>
     *     the entry type
     * @param template
     *     template driving the criteria for filtering
     * @param timeout
     *     timeout period.
     * @return the matching entry or null if the timeout period expires and no matching entry can be found.
     * @throws SpaceOperationException if there is an exception while reading the entries or no space proxy is available
     */
    public <T extends IEntry> T read(T template, long timeout) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        T retVal = null;
        try
        {
            // This blocks the calling thread for up to timeout milliseconds when nothing matches.
            retVal = spaceProxy.read(template, timeout);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Read the first matching entry of the specified type from space, the entry will match the query criteria. If no
     * matching entry is found, it returns null. The returned entry is not removed from space.
     *
     * @param <T>
     *     the entry type
     * @param query
     *     - the query object driving the criteria for filtering
     * @return the matching entry or null.
     * @throws SpaceOperationException
     */
    public <T extends IEntry> T read(ISpaceQuery<T> query) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        T retVal = null;

        try
        {
            // The query's type parameter fixes the returned entry type.
            retVal = spaceProxy.read(query);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Read at most Integer.MAX_VALUE matching object from space. The object returned must match all the specified
     * non-default properties of the Object that was passed as template, the returned object is not removed from space
     *
     * @param <T>
     *          the object type
     * @param template
     *          the template which drives the filtering criteria
     * @return {@link IEntry} entries matching the selection template or an empty array if not found
     * @throws SpaceOperationException
     */
    public <T extends IEntry> T[] readMultiple(T template) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        T[] retVal;

        try
        {
            // With no cap, every match is brought back in one array, so result size depends only
            // on what is in the space.
            retVal = spaceProxy.readMultiple(template);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }
        return retVal;
    }

    /**
     * Read at most maxEntries matching object from space. The object returned must match all the specified non-default
     * properties of the Object that was passed as template, the returned object is not removed from space
     *
     * @param <T>
     *          the object type
     * @param template
     *          the template which drives the filtering criteria
     * @param maxEntries
     *          the maximum number of entries to return
     * @return {@link IEntry} entries matching the selection template or an empty array if not found
     * @throws SpaceOperationException
     */
    public <T extends IEntry> T[] readMultiple(T template, int maxEntries) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        T[] retVal;

        try
        {
            // The result holds at most maxEntries elements even when more entries match.
            retVal = spaceProxy.readMultiple(template, maxEntries);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Read the matching objects from space. The object returned must match the specified query object, the
     * <code>ISpaceQuery</code> provides with all the properties specifications necessary to match the entry.
     * The returned object is not removed from space
     *
     * @param <T>
     *          type of entry
     * @param query
     *          filtering query for the read operation
     * @return {@link IEntry} entries matching the selection template or an empty array if not found
     * @throws SpaceOperationException
     */
    public <T extends IEntry> T[] readMultiple(ISpaceQuery<T> query) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        T[] retVal = null;

        try
        {
            retVal = spaceProxy.readMultiple(query);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Write the entry to the space.
     *
     * @param <T>
     *     the space entry type
     * @param entry
     *     the entry to be stored in the space
     * @return the <code>LeaseContext<T></> for the entry written
     * @throws SpaceOperationException if there is an exception while writing the entry or no space proxy is available
     */
    public <T extends IEntry> LeaseContext<T> write(T entry) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        LeaseContext<T> retVal = null;
        try
        {
            // The returned lease context is the handle for renewing or cancelling this entry.
            retVal = spaceProxy.write(entry);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Write the entry to the space - the entry will be alive for only the duration/lease period, it will
     * be removed from the space once the lease time expires.
     *
     * @param <T> the type of Entry
     * @param entry - the entry to be written
     * @param lease - the time duration for which the entry is available in the space
     * @return the <code>LeaseContext<T></> for the entry written
     * @throws SpaceOperationException a wrapper for the exception thrown by the gigaspaces api call, or if there is
     *             no space proxy available
     */
    public <T extends IEntry> LeaseContext<T> write(T entry, long lease) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        LeaseContext<T> retVal = null;
        try
        {
            // After lease milliseconds the grid removes the entry without any further call.
            retVal = spaceProxy.write(entry, lease);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Write the entry to the space, the entry will be alive for only the duration/lease period, it will
     * be removed from the space once the lease time expires.
     *
     * @param <T> the type of Entry
     * @param entry - the entry to be written
     * @param lease - the time duration for which the entry is available in the space
     * @param timeout - the timeout of the write operation
     * @param modifiers - modifying write behavior
     * @return the <code>LeaseContext<T></> for the entry written
     * @throws SpaceOperationException a wrapper for the exception thrown by the gigaspaces api call, or if there is
     *             no space proxy available
     */
    public <T extends IEntry> LeaseContext<T> write(T entry, long lease, long timeout,
            WriteModifiers modifiers) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        LeaseContext<T> retVal = null;
        try
        {
            // Timeout and modifiers are passed through unchanged, so the grid's meaning of each
            // applies.
            retVal = spaceProxy.write(entry, lease, timeout, modifiers);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Write an array of entries to the space. After the all the entries are
     * written it returns an array of lease contexts which can be used for canceling the entry or for renewing the
     * lease.
     *
     * @param <T>
     *      The type of Entry
     * @param entries
     *      an array of entries to be written to the space
     * @return an arry <code>LeaseContext<T></> for the entries written
     * @throws SpaceOperationException
     */
    public <T extends IEntry> LeaseContext<T>[] writeMultiple(T[] entries) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        LeaseContext<T>[] retVal;
        try
        {
            // The whole array goes to the grid in one call, and any failure surfaces as a single
            // SpaceOperationException.
            retVal = spaceProxy.writeMultiple(entries);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Write an array of entries to the space, the entries will be alive for only the duration/lease period
     * specified for each entry, they will be removed from the space once the lease time expires for each entry. After
     * the all the entries are written it returns an array of lease contexts which can be used for canceling the entry
     * or for renewing the lease.
     *
     * @param <T>
     *       The type of Entry
     * @param entry
     *        an array of entries to be written to the space
     * @param lease
     *        the time duration for which the entry is available in the space
     * @return an array of <code>LeaseContext<T></> for the entries written
     * @throws SpaceOperationException
     */
    public <T extends IEntry> LeaseContext<T>[] writeMultiple(T[] entry, long lease) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        LeaseContext<T>[] retVal;

        try
        {
            // The same lease applies to every entry in the array.
            retVal = spaceProxy.writeMultiple(entry, lease);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Write an array of entries to the space, the entries will be alive for only the duration/lease period
     * specified for each entry, they will be removed from the space once the lease time expires. After the all the
     * entries are written it returns an array of lease contexts which can be used for canceling the entry or for
     * renewing the lease.
     *
     * @param <T>
     *           The type of Entry
     * @param  entry
     *           an array of entries to be written to the space
     * @param lease
     *           the time duration for which the entry is available in the space
     * @param modifiers - modifying write behavior
     * @return an array of <code>LeaseContext<T></> for the entries written
     * @throws SpaceOperationException
     */
    public <T extends IEntry> LeaseContext<T>[] writeMultiple(T[] entry, long lease, WriteModifiers modifiers)
            throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        LeaseContext<T>[] retVal;
        try
        {
            retVal = spaceProxy.writeMultiple(entry, lease, modifiers);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Takes the first matching entry of the specified type from space. If no matching entry is found, it returns null.
     * The returned entry is removed from space.
     *
     * @param <T>
     *     the entry type
     * @param template
     *     template driving the criteria for filtering
     * @return the matching entry or null.
     * @throws SpaceOperationException if there is an exception while taking the entries or no space proxy is available
     */
    public <T extends IEntry> T take(T template) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        T retVal = null;

        try
        {
            // Unlike read, a returned entry is removed, so other clients no longer find it.
            retVal = spaceProxy.take(template);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Takes the first matching entry of the specified type from space . If no matching entry is found, it waits and blocks the
     * client for a timeout period specified. Space returns null if the timeout period expires and no matching entry can be
     * found. The returned entry is removed from space, the timeout period is in milliseconds
     *
     * @param <T>
     *     the entry type
     * @param template
     *     template driving the criteria for filtering
     * @param timeout
     *     timeout period.
     * @return the matching entry or null if the timeout period expires and no matching entry can be found.
     * @throws SpaceOperationException if there is an exception while taking the entries or no space proxy is available
     */
    public <T extends IEntry> T take(T template, long timeout) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        T retVal = null;

        try
        {
            // This waits for up to timeout milliseconds for a match before returning null.
            retVal = spaceProxy.take(template, timeout);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Take the first matching entry of the specified type from space, the entry will match the query criteria. If no
     * matching entry is found, it returns null. The taken entry is removed from space.
     *
     * @param <T>
     *     the entry type
     * @param query
     *     - the query object driving the criteria for filtering
     * @return the matching entry or null.
     * @throws SpaceOperationException
     */
    public <T extends IEntry> T take(ISpaceQuery<T> query) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        T retVal = null;

        try
        {
            retVal = spaceProxy.take(query);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Takes at most Integer.MAX_VALUE matching object from space. The object returned must match all the specified
     * non-default properties of the Object that was passed as template, the returned object is removed from space
     *
     * @param <T>
     *          the object type
     * @param template
     *          the template which drives the filtering criteria
     * @return {@link IEntry} entries matching the selection template or an empty array if not found
     * @throws SpaceOperationException
     */
    public <T extends IEntry> T[] takeMultiple(T template) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        T[] retVal;

        try
        {
            // Every matching entry is removed in one call. Narrow the template or use the
            // maxEntries overload to bound it.
            retVal = spaceProxy.takeMultiple(template);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }
        return retVal;
    }

    /**
     * Takes at most maxEntries matching object from space. The object returned must match all the specified non-default
     * properties of the Object that was passed as template, the returned object is removed from space
     *
     * @param <T>
     *          the object type
     * @param template
     *          the template which drives the filtering criteria
     * @param maxEntries
     *          the maximum number of entries to return
     * @return {@link IEntry} entries matching the selection template or an empty array if not found
     * @throws SpaceOperationException
     */
    public <T extends IEntry> T[] takeMultiple(T template, int maxEntries) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        T[] retVal;

        try
        {
            // At most maxEntries are removed. Matches beyond that stay in the space.
            retVal = spaceProxy.takeMultiple(template, maxEntries);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Takes the matching objects from space. The object returned must match the specified query object, the
     * <code>ISpaceQuery</code> provides with all the properties specifications necessary to match the entry.
     * The returned object is removed from space
     *
     * @param <T>
     *          type of entry
     * @param query
     *          filtering query for the take operation
     * @return {@link IEntry} entries matching the selection template or an empty array if not found
     * @throws SpaceOperationException
     */
    public <T extends IEntry> T[] takeMultiple(ISpaceQuery<T> query) throws SpaceOperationException
    {
        checkForNullSpaceProxy();
        T[] retVal = null;

        try
        {
            // Removal follows the query's criteria instead of template field matching.
            retVal = spaceProxy.takeMultiple(query);
        }
        catch (Exception e)
        {
            throw new SpaceOperationException(EXCEPTION_WHILE_PERFORMING_OPERATION, e);
        }

        return retVal;
    }

    /**
     * Clears all the contextual resources that were used by a Client during
     * create of SpaceProxy.
     */
    public void clearResources()
    {
        // Only the handle is dropped and nothing is closed. No setter exists, so a cleared proxy
        // stays unusable and a new one must be created.
        this.spaceProxy = null;
    }

    /*
     * Method to check if spaceProxy is available.
     */
    private void checkForNullSpaceProxy() throws SpaceOperationException
    {
        // If clearResources() runs between this check and the grid call, the null dereference is
        // caught and wrapped with the generic message.
        if (spaceProxy == null)
        {
            throw new SpaceOperationException("No space proxy is available.");
        }
    }
}
