/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name: the operations
 * on a space of the in-process grid. A template matches the entries of its class whose properties
 * equal its non-null ones; queries are served through com.j_spaces.core.client.SQLQuery.
 */
package org.openspaces.core;

import com.gigaspaces.client.WriteModifiers;
import com.gigaspaces.query.ISpaceQuery;
import com.j_spaces.core.EntryProperties;
import com.j_spaces.core.IJSpace;
import com.j_spaces.core.LeaseContext;
import com.j_spaces.core.client.SQLQuery;

import java.lang.reflect.Array;
import java.util.List;
import java.util.function.Predicate;

/**
 * Reads, takes and writes entries of one in-process space by turning each template or SQLQuery
 * into a predicate for the space's find method, along with a cap on matches and a flag that says
 * whether found entries are removed.
 */
public class GigaSpace
{
    private static final long FOREVER = Long.MAX_VALUE;

    private final IJSpace space;

    GigaSpace(IJSpace space)
    {
        this.space = space;
    }

    public <T> T read(T template)
    {
        return read(template, 0);
    }

    public <T> T read(T template, long timeout)
    {
        return first(space.find(byTemplate(template), 1, false, timeout));
    }

    public <T> T read(ISpaceQuery<T> query)
    {
        return first(space.find(sql(query)::matches, 1, false, 0));
    }

    public <T> T[] readMultiple(T template)
    {
        return readMultiple(template, Integer.MAX_VALUE);
    }

    public <T> T[] readMultiple(T template, int maxEntries)
    {
        return array(template.getClass(), space.find(byTemplate(template), maxEntries, false, 0));
    }

    public <T> T[] readMultiple(ISpaceQuery<T> query)
    {
        return array(sql(query).getType(), space.find(sql(query)::matches, Integer.MAX_VALUE, false, 0));
    }

    public <T> T take(T template)
    {
        return take(template, 0);
    }

    public <T> T take(T template, long timeout)
    {
        return first(space.find(byTemplate(template), 1, true, timeout));
    }

    public <T> T take(ISpaceQuery<T> query)
    {
        return first(space.find(sql(query)::matches, 1, true, 0));
    }

    public <T> T[] takeMultiple(T template)
    {
        return takeMultiple(template, Integer.MAX_VALUE);
    }

    public <T> T[] takeMultiple(T template, int maxEntries)
    {
        return array(template.getClass(), space.find(byTemplate(template), maxEntries, true, 0));
    }

    public <T> T[] takeMultiple(ISpaceQuery<T> query)
    {
        return array(sql(query).getType(), space.find(sql(query)::matches, Integer.MAX_VALUE, true, 0));
    }

    public <T> LeaseContext<T> write(T entry)
    {
        return space.write(entry, FOREVER);
    }

    public <T> LeaseContext<T> write(T entry, long lease)
    {
        return space.write(entry, lease);
    }

    /**
     * A write into the in-process space never waits, so the timeout has nothing to bound.
     */
    public <T> LeaseContext<T> write(T entry, long lease, long timeout, WriteModifiers modifiers)
    {
        return space.write(entry, lease);
    }

    public <T> LeaseContext<T>[] writeMultiple(T[] entries)
    {
        return writeMultiple(entries, FOREVER);
    }

    @SuppressWarnings("unchecked")
    public <T> LeaseContext<T>[] writeMultiple(T[] entries, long lease)
    {
        LeaseContext<T>[] leases = new LeaseContext[entries.length];
        for (int i = 0; i < entries.length; i++)
        {
            leases[i] = space.write(entries[i], lease);
        }
        return leases;
    }

    public <T> LeaseContext<T>[] writeMultiple(T[] entries, long lease, WriteModifiers modifiers)
    {
        // The modifiers are dropped here and in the four-argument write, unlike XAP, where they
        // change the write, for example UPDATE_ONLY.
        return writeMultiple(entries, lease);
    }

    private static Predicate<Object> byTemplate(Object template)
    {
        return entry -> EntryProperties.matches(template, entry);
    }

    private static <T> SQLQuery<T> sql(ISpaceQuery<T> query)
    {
        // Unlike XAP, which also serves other query types such as IdQuery, this stub rejects any
        // query that is not an SQLQuery.
        if (!(query instanceof SQLQuery))
        {
            throw new IllegalArgumentException("the in-process space serves SQLQuery only");
        }
        return (SQLQuery<T>) query;
    }

    @SuppressWarnings("unchecked")
    private static <T> T first(List<Object> found)
    {
        return found.isEmpty() ? null : (T) found.get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] array(Class<?> type, List<Object> found)
    {
        return found.toArray((T[]) Array.newInstance(type, found.size()));
    }
}
