/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name: finds the space
 * named at the end of its jini URL in the in-process grid, within the lookup timeout.
 */
package org.openspaces.core.space;

import com.j_spaces.core.IJSpace;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.openspaces.admin.InProcessGrid;

public class UrlSpaceConfigurer
{
    private final String url;
    private final String spaceName;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    private String userName;
    private String password;
    private long lookupTimeout = 5000;
    private String lookupLocators;
    private boolean versioned;

    public UrlSpaceConfigurer(String url)
    {
        this.url = url;
        this.spaceName = url.substring(url.lastIndexOf('/') + 1);
    }

    public UrlSpaceConfigurer credentials(String userName, String password)
    {
        this.userName = userName;
        this.password = password;
        return this;
    }

    public UrlSpaceConfigurer addProperty(String name, String value)
    {
        properties.put(name, value);
        return this;
    }

    public UrlSpaceConfigurer lookupTimeout(int lookupTimeout)
    {
        this.lookupTimeout = lookupTimeout;
        return this;
    }

    public UrlSpaceConfigurer lookupLocators(String lookupLocators)
    {
        this.lookupLocators = lookupLocators;
        return this;
    }

    public UrlSpaceConfigurer versioned(boolean versioned)
    {
        this.versioned = versioned;
        return this;
    }

    /**
     * @throws IllegalStateException when no space of that name is up within the lookup timeout
     * @throws SecurityException when the space is secured and these credentials are not its own
     */
    public IJSpace space()
    {
        IJSpace space = InProcessGrid.get().waitFor(() -> InProcessGrid.get().findSpace(spaceName), lookupTimeout,
                TimeUnit.MILLISECONDS);
        if (space == null)
        {
            throw new IllegalStateException("space " + spaceName + " not found within " + lookupTimeout + " ms");
        }
        if (!space.admits(userName, password))
        {
            throw new SecurityException("access to space " + spaceName + " denied for user " + userName);
        }
        return space;
    }

    /**
     * The configurer holds no connection of its own, so there is nothing to close.
     */
    public void close()
    {
    }

    @Override
    public String toString()
    {
        return "UrlSpaceConfigurer [" + url + ", locators=" + lookupLocators + ", lookupTimeout=" + lookupTimeout
                + ", versioned=" + versioned + ", properties=" + properties + "]";
    }
}
