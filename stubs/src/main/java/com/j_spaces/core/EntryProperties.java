/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name: reads the
 * properties of an entry (its bean properties and the dynamic properties of its
 * @SpaceDynamicProperties getter) and matches templates on their non-null properties.
 */
package com.j_spaces.core;

import com.gigaspaces.annotation.pojo.SpaceDynamicProperties;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;

public final class EntryProperties
{
    private EntryProperties()
    {
    }

    /**
     * @return the value of the named property, or of the dynamic property of that name
     */
    public static Object get(Object entry, String name)
    {
        for (PropertyDescriptor property : properties(entry.getClass()))
        {
            if (property.getName().equals(name) && property.getReadMethod() != null)
            {
                return invoke(property.getReadMethod(), entry);
            }
        }
        for (Method method : entry.getClass().getMethods())
        {
            if (method.isAnnotationPresent(SpaceDynamicProperties.class))
            {
                Map<?, ?> dynamic = (Map<?, ?>) invoke(method, entry);
                return dynamic == null ? null : dynamic.get(name);
            }
        }
        throw new IllegalArgumentException(entry.getClass().getName() + " has no property " + name);
    }

    /**
     * An entry matches a template of its class (or a super class) whose non-null properties it
     * shares; a map property matches when the entry's map holds every pair of the template's.
     */
    public static boolean matches(Object template, Object entry)
    {
        if (!template.getClass().isInstance(entry))
        {
            return false;
        }
        for (PropertyDescriptor property : properties(template.getClass()))
        {
            Method getter = property.getReadMethod();
            Object wanted = getter == null ? null : invoke(getter, template);
            if (wanted == null)
            {
                continue;
            }
            Object actual = invoke(getter, entry);
            if (wanted instanceof Map && actual instanceof Map)
            {
                if (!((Map<?, ?>) actual).entrySet().containsAll(((Map<?, ?>) wanted).entrySet()))
                {
                    return false;
                }
            }
            else if (!Objects.equals(wanted, actual))
            {
                return false;
            }
        }
        return true;
    }

    private static PropertyDescriptor[] properties(Class<?> type)
    {
        try
        {
            return Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors();
        }
        catch (IntrospectionException e)
        {
            throw new IllegalArgumentException("cannot read the properties of " + type.getName(), e);
        }
    }

    private static Object invoke(Method getter, Object entry)
    {
        try
        {
            return getter.invoke(entry);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("cannot read " + getter.getName() + " of " + entry, e);
        }
    }
}
