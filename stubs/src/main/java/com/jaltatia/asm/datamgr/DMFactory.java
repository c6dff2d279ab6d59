/*
 * STAND-IN for the platform's data manager factory: hands out one data manager of each requested
 * class, made with its no-argument constructor.
 */
package com.jaltatia.asm.datamgr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DMFactory
{
    private static final DMFactory INSTANCE = new DMFactory();

    private final Map<Class<?>, Object> dataManagers = new ConcurrentHashMap<Class<?>, Object>();

    private DMFactory()
    {
    }

    public static DMFactory getInstance()
    {
        return INSTANCE;
    }

    public <T> T getDataMgr(Class<T> type)
    {
        return type.cast(dataManagers.computeIfAbsent(type, key -> {
            try
            {
                return key.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalArgumentException("no data manager " + key.getName(), e);
            }
        }));
    }
}
