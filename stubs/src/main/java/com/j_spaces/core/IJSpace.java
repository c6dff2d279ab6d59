/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name: a space of the
 * in-process grid, holding entries until they are taken or their lease runs out.
 */
package com.j_spaces.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.openspaces.admin.pu.DeploymentSettings;

public class IJSpace
{
    private final DeploymentSettings<?> deployment;
    private final List<StoredEntry<?>> entries = new ArrayList<StoredEntry<?>>();

    public IJSpace(DeploymentSettings<?> deployment)
    {
        this.deployment = deployment;
    }

    public boolean admits(String userName, String password)
    {
        return deployment.admits(userName, password);
    }

    /**
     * @param lease milliseconds the entry lives, Long.MAX_VALUE for ever
     */
    public synchronized <T> LeaseContext<T> write(T entry, long lease)
    {
        if (entry == null)
        {
            throw new IllegalArgumentException("cannot write a null entry");
        }
        long now = System.currentTimeMillis();
        StoredEntry<T> stored = new StoredEntry<T>(entry, lease >= Long.MAX_VALUE - now ? Long.MAX_VALUE : now + lease);
        entries.add(stored);
        notifyAll();
        return stored;
    }

    /**
     * Finds up to max live entries that match, in the order written, waiting up to timeout
     * milliseconds for the first one; taken entries are removed.
     */
    public synchronized List<Object> find(Predicate<Object> matches, int max, boolean take, long timeout)
    {
        long deadline = System.currentTimeMillis() + Math.max(timeout, 0);
        List<Object> found = new ArrayList<Object>();
        while (true)
        {
            long now = System.currentTimeMillis();
            Iterator<StoredEntry<?>> iterator = entries.iterator();
            while (iterator.hasNext() && found.size() < max)
            {
                StoredEntry<?> stored = iterator.next();
                if (stored.expiration <= now)
                {
                    iterator.remove();
                }
                else if (matches.test(stored.entry))
                {
                    found.add(stored.entry);
                    if (take)
                    {
                        iterator.remove();
                    }
                }
            }
            if (!found.isEmpty() || now >= deadline)
            {
                return found;
            }
            try
            {
                wait(deadline - now);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return found;
            }
        }
    }

    private synchronized void cancel(StoredEntry<?> stored)
    {
        entries.remove(stored);
    }

    private final class StoredEntry<T> implements LeaseContext<T>
    {
        private final T entry;
        private final long expiration;

        StoredEntry(T entry, long expiration)
        {
            this.entry = entry;
            this.expiration = expiration;
        }

        @Override
        public T getObject()
        {
            return entry;
        }

        @Override
        public void cancel()
        {
            IJSpace.this.cancel(this);
        }
    }
}
