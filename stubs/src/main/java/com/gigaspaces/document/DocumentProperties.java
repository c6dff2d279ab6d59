/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name: the dynamic
 * properties of an entry, by name.
 */
package com.gigaspaces.document;

import java.util.HashMap;
import java.util.Map;

public class DocumentProperties extends HashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    public DocumentProperties(Map<String, Object> properties)
    {
        super(properties);
    }
}
