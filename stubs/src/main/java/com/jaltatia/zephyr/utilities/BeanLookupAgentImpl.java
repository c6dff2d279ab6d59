/*
 * STAND-IN for the platform's bean name helper: builds portable JNDI names.
 */
package com.jaltatia.zephyr.utilities;

public class BeanLookupAgentImpl implements BeanLookupAgent
{
    @Override
    public String lookup(String prefix, String beanName, String interfaceName)
    {
        return prefix + "/" + beanName + "!" + interfaceName;
    }
}
