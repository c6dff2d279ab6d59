/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name: the lease of a
 * written entry.
 */
package com.j_spaces.core;

public interface LeaseContext<T>
{
    /**
     * @return the entry written
     */
    T getObject();

    /**
     * Removes the entry from the space before its lease runs out.
     */
    void cancel();
}
