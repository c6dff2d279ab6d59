/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name: the one query
 * the stand-in serves, a conjunction of equalities: "prop = ? and other = ?" with one parameter
 * for each ?, in order. A name that is no bean property of the type is looked up among the
 * entry's dynamic properties.
 */
package com.j_spaces.core.client;

import com.gigaspaces.query.ISpaceQuery;
import com.j_spaces.core.EntryProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SQLQuery<T> implements ISpaceQuery<T>
{
    private final Class<T> type;
    private final List<String> names = new ArrayList<String>();
    private final Object[] parameters;

    public SQLQuery(Class<T> type, String where, Object... parameters)
    {
        this.type = type;
        this.parameters = parameters == null ? new Object[0] : parameters;
        for (String term : where.trim().split("(?i)\\s+and\\s+"))
        {
            String[] sides = term.split("=");
            if (sides.length != 2 || !sides[1].trim().equals("?") || sides[0].trim().isEmpty())
            {
                throw new IllegalArgumentException("unsupported query term: " + term);
            }
            names.add(sides[0].trim());
        }
        if (names.size() != this.parameters.length)
        {
            throw new IllegalArgumentException(names.size() + " parameters expected, " + this.parameters.length + " given");
        }
    }

    public Class<T> getType()
    {
        return type;
    }

    public boolean matches(Object entry)
    {
        if (!type.isInstance(entry))
        {
            return false;
        }
        for (int i = 0; i < names.size(); i++)
        {
            if (!Objects.equals(parameters[i], EntryProperties.get(entry, names.get(i))))
            {
                return false;
            }
        }
        return true;
    }
}
