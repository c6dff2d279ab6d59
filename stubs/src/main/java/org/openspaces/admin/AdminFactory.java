/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name. It serves the
 * one in-process grid of this JVM (see org.openspaces.admin.InProcessGrid): gives Admin views of it. Locators
 * and credentials are taken as given; the in-process grid is the one that answers.
 */
package org.openspaces.admin;

public class AdminFactory
{
    private String locators = "";

    public AdminFactory addLocators(String locators)
    {
        this.locators = locators;
        return this;
    }

    public AdminFactory credentials(String userName, String password)
    {
        return this;
    }

    public Admin createAdmin()
    {
        if (locators.isEmpty())
        {
            throw new IllegalStateException("no lookup locators given");
        }
        return new Admin(InProcessGrid.get());
    }

}
