/*
 * STAND-IN for the platform application server's naming context: an InitialContext in which the
 * platform's beans are bound under their portable JNDI names; any other name is not found.
 */
package com.jaltatia.zephyr.utilities;

import com.jaltatia.zephyr.pfaServices.datagrid.GSDeployManagerSingleton;
import com.jaltatia.zephyr.pfaServices.datagrid.PfaGSDeployManager;

import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public class InitialContextSupplierImpl implements InitialContextSupplier
{
    private static final Map<String, Object> BINDINGS = new HashMap<String, Object>();

    static
    {
        BINDINGS.put(new BeanLookupAgentImpl().lookup("java:global/platformApp", "GSDeployManagerSingleton",
                PfaGSDeployManager.class.getName()), new GSDeployManagerSingleton());
    }

    @Override
    public InitialContext get() throws NamingException
    {
        return new InitialContext(true)
        {
            @Override
            public Object lookup(String name) throws NamingException
            {
                Object bound = BINDINGS.get(name);
                if (bound == null)
                {
                    throw new NameNotFoundException(name);
                }
                return bound;
            }
        };
    }
}
